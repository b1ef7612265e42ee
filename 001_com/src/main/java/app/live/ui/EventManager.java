package app.live.ui;

import android.os.Handler;
import android.os.Looper;

import app.base.common.BaseBindingFragment;

import java.lang.ref.WeakReference;

/**
 * Hides the registered channel panel when it has been left idle: every selection made in its
 * lists re-arms the timer, and the panel cancels it while it moves the focus itself.
 */
public class EventManager {
    public static final long IDLE_HIDE_MILLIS = 30_000L;
    private static final EventManager INSTANCE = new EventManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WeakReference<BaseBindingFragment<?>> panel = new WeakReference<>(null);
    private final Runnable hideTask = () -> {
        BaseBindingFragment<?> fragment = panel.get();
        if (fragment != null) {
            fragment.hide();
        }
    };

    public static EventManager getInstance() {
        return INSTANCE;
    }

    public void register(BaseBindingFragment<?> fragment) {
        panel = new WeakReference<>(fragment);
    }

    public void notifyEvent() {
        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, IDLE_HIDE_MILLIS);
    }

    public void cancelPending() {
        handler.removeCallbacks(hideTask);
    }
}
