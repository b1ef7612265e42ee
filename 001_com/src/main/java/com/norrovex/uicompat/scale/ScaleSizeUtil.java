package com.norrovex.uicompat.scale;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Scales sizes designed for a 1920x1080 screen to the real screen: widths by the width ratio,
 * heights by the height ratio, text by the smaller of the two. Each view is scaled once, however
 * often it is handed in.
 */
public class ScaleSizeUtil {
    private static volatile ScaleSizeUtil sInstance;
    private final Set<View> scaled = Collections.newSetFromMap(new WeakHashMap<>());
    private final int screenWidth;
    private final int screenHeight;
    private int baseWidth = 1920;
    private int baseHeight = 1080;

    private ScaleSizeUtil(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
        screenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public static void init(Context context) {
        if (sInstance == null) {
            synchronized (ScaleSizeUtil.class) {
                if (sInstance == null) {
                    sInstance = new ScaleSizeUtil(context.getApplicationContext());
                }
            }
        }
    }

    public static ScaleSizeUtil getInstance() {
        return sInstance;
    }

    public void setBaseWidth(int baseWidth) {
        this.baseWidth = baseWidth;
    }

    public void setBaseHeight(int baseHeight) {
        this.baseHeight = baseHeight;
    }

    public int scaleWidth(int width) {
        return Math.round(width * (float) screenWidth / baseWidth);
    }

    public int scaleHeight(int height) {
        return Math.round(height * (float) screenHeight / baseHeight);
    }

    public float scaleTextSize(float size) {
        return size * Math.min((float) screenWidth / baseWidth, (float) screenHeight / baseHeight);
    }

    public int scaleStrokeWith(float width) {
        return width > 0 ? Math.max(1, scaleWidth(Math.round(width))) : 0;
    }

    /**
     * Scales the view and every view inside it.
     */
    public void scaleView(View view) {
        if (view == null) {
            return;
        }
        scaleSelf(view);
        if (view instanceof ViewGroup) {
            scaleViewGroup((ViewGroup) view);
        }
    }

    public void scaleViewNew(View view) {
        scaleView(view);
    }

    /**
     * Scales the views inside the group, not the group itself.
     */
    public void scaleViewGroup(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            scaleView(group.getChildAt(i));
        }
    }

    /**
     * Replaces a shape background given by resource id with a copy whose stroke is scaled.
     */
    public void scaleBackground(View view, int resId) {
        if (view == null || resId == 0 || !(view.getBackground() instanceof GradientDrawable)) {
            return;
        }
        Drawable drawable = scaleDrawable(view.getResources(), view.getContext().getTheme(), resId, ScaleGradientDrawable.class);
        if (drawable != null) {
            view.setBackground(drawable);
        }
    }

    /**
     * Inflates the drawable resource into an instance of the given class, so its overridden
     * setters scale what the resource sets; null when the resource can't be read so.
     */
    public Drawable scaleDrawable(Resources res, Resources.Theme theme, int resId, Class<? extends Drawable> type) {
        try {
            XmlResourceParser parser = res.getXml(resId);
            int event;
            while ((event = parser.next()) != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
            }
            Drawable drawable = type.newInstance();
            drawable.inflate(res, parser, Xml.asAttributeSet(parser), theme);
            return drawable;
        } catch (Exception e) {
            return null;
        }
    }

    private void scaleSelf(View view) {
        if (!scaled.add(view)) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            if (params.width > 0) {
                params.width = scaleWidth(params.width);
            }
            if (params.height > 0) {
                params.height = scaleHeight(params.height);
            }
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.setMargins(scaleWidth(margins.leftMargin), scaleHeight(margins.topMargin),
                        scaleWidth(margins.rightMargin), scaleHeight(margins.bottomMargin));
            }
            view.setLayoutParams(params);
        }
        view.setPadding(scaleWidth(view.getPaddingLeft()), scaleHeight(view.getPaddingTop()),
                scaleWidth(view.getPaddingRight()), scaleHeight(view.getPaddingBottom()));
        // The Scale* text widgets of this package scale their own text size.
        if (view instanceof TextView && view.getClass().getPackage() != ScaleSizeUtil.class.getPackage()) {
            TextView text = (TextView) view;
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(text.getTextSize()));
        }
    }
}
