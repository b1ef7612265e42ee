package app.util;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
    public static <T extends View> T inflate(Class<T> type, ViewGroup container) {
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
