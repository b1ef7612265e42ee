/*
 * Remembers registered views with a tag. On cancel, it clears Glide's request for a registered
 * view and drops its entry.
 */
package app.util;

import android.view.View;

import com.bumptech.glide.Glide;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Image views whose pending loads a screen may cancel, by the screen's tag.
 */
public class ImageCacheManager {
    private static final ImageCacheManager instance = new ImageCacheManager();
    /**
     * Weak keys let a registered view be collected without being cancelled.
     */
    private final Map<View, String> views = new WeakHashMap<>();

    public static ImageCacheManager getInstance() {
        return instance;
    }

    public synchronized void registerView(View view, String tag) {
        views.put(view, tag);
    }

    public synchronized void cancel(View view) {
        // Only a view that is still registered is cleared, so a second cancel does nothing.
        if (view != null && views.remove(view) != null) {
            Glide.with(view).clear(view);
        }
    }
}
