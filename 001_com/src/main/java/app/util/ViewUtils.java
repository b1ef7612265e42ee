package app.util;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Small view helpers shared by the panels, menus and overlays.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * Creates a view of the given class with its (Context) constructor and adds it to the
     * container, filling it; null when the class has no such constructor.
     */
    public static <T extends View> T inflate(Class<? extends T> type, ViewGroup container) {
        if (type == null || container == null) {
            return null;
        }
        try {
            T view = type.getConstructor(Context.class).newInstance(container.getContext());
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * inflate, then shows the container (the menus' panels share one container that is hidden
     * while it holds none).
     */
    public static <T extends View> T createView(Class<T> type, ViewGroup container) {
        T view = inflate(type, container);
        if (view != null) {
            container.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public static void removeView(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void loadBackground(Context context, int resId, View view) {
        if (view != null) {
            view.setBackground(context.getResources().getDrawable(resId, context.getTheme()));
        }
    }

    /**
     * Shows the default drawable (none for 0) as the view's background until the image at the URL
     * has loaded in its place.
     */
    public static void loadBackgroundUrl(Context context, String url, int defaultId, View view) {
        if (view == null) {
            return;
        }
        view.setBackgroundResource(defaultId);
        Glide.with(context).load(url).into(new CustomViewTarget<View, Drawable>(view) {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                getView().setBackground(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
            }

            @Override
            public void onResourceCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void setVisible(View view, boolean visible) {
        setVisibility(view, visible ? View.VISIBLE : View.GONE);
    }

    /**
     * An inactive row is disabled and dimmed.
     */
    public static void setActive(View view, boolean active) {
        if (view != null) {
            view.setEnabled(active);
            view.setAlpha(active ? 1f : 0.5f);
        }
    }

    /**
     * Sets the text drawn in a left-to-right gradient from startColor to endColor (one colour when
     * both are the same).
     */
    public static void setTextWithColors(TextView textView, String text, int startColor, int endColor) {
        if (textView == null) {
            return;
        }
        textView.setText(text);
        float width = textView.getPaint().measureText(text == null ? "" : text);
        textView.getPaint().setShader(startColor == endColor ? null
                : new LinearGradient(0, 0, Math.max(width, 1f), 0, startColor, endColor, Shader.TileMode.CLAMP));
        textView.setTextColor(startColor);
        textView.invalidate();
    }

    /**
     * Readies a grid item for its bind: it takes the focus and the OK key.
     */
    public static void prepareItemView(View view) {
        if (view != null) {
            view.setFocusable(true);
            view.setClickable(true);
        }
    }
}
