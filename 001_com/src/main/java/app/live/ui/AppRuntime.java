/*
 * Wraps one handler on the main looper and the shared TaskExecutor. post, postDelayed and
 * runDelayed queue work on the main thread, and removeCallbacks drops queued copies of the same
 * Runnable. runOnMainThread runs at once when already on the main thread, and runInBackground
 * hands work to the executor.
 */
package app.live.ui;

import android.os.Handler;
import android.os.Looper;

import core.internal.engine.util.TaskExecutor;

/**
 * The main-thread handler, and the way to background work.
 */
public class AppRuntime {
    private static final AppRuntime INSTANCE = new AppRuntime();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static AppRuntime getInstance() {
        return INSTANCE;
    }

    public Handler getHandler() {
        return handler;
    }

    public void post(Runnable r) {
        handler.post(r);
    }

    public void postDelayed(Runnable r, long delayMs) {
        handler.postDelayed(r, delayMs);
    }

    public void runDelayed(Runnable r, long delayMs) {
        handler.postDelayed(r, delayMs);
    }

    public void removeCallbacks(Runnable r) {
        handler.removeCallbacks(r);
    }

    /** Runs r now when on the main thread, else posts it there. */
    public void runOnMainThread(Runnable r) {
        // On the main thread the runnable runs before this call returns; from any other thread it
        // runs later, in the main queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    public void runOnUiThread(Runnable r) {
        runOnMainThread(r);
    }

    public void runInBackground(Runnable r) {
        TaskExecutor.getInstance().execute(r);
    }
}
