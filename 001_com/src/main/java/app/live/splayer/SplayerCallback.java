package app.live.splayer;

/**
 * Result of starting the SPlayer service: 2 when it is up.
 */
public interface SplayerCallback {
    void onComplete(long state);
}
