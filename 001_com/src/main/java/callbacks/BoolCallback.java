/*
 * Single-method callback that delivers a changed enabled flag.
 */
package callbacks;

public interface BoolCallback {
    void onEnabledChanged(boolean enabled);
}
