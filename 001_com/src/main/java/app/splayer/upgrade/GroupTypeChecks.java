package app.splayer.upgrade;

/**
 * Told by SplayerLoader when loading ends, with the handle of the started service (0 if none).
 */
public interface GroupTypeChecks {
    void onLoaded(long handle);
}
