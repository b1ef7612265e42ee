/*
 * Callback interface with three parameterless hooks for start, resume and stop.
 */
package lifecycle;

public interface LifecycleCallback {
    void onStart2();

    void onResume2();

    void onStop2();
}
