package com.norrovex.uicompat.scale;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Scales sizes given in pixels of the design resolution (base width x height, 1920x1080 unless
 * UICompatManager sets another) to the screen. Widths follow the horizontal ratio, heights the
 * vertical one, text the smaller of the two. A view's layout size, margins and padding are scaled
 * once: views already scaled are remembered and left alone.
 */
public class ScaleSizeUtil {
    private static final String TAG = "ScaleSizeUtil";
    private static volatile ScaleSizeUtil sInstance;

    private final int screenWidth;
    private final int screenHeight;
    private int baseWidth = 1920;
    private int baseHeight = 1080;
    private final Set<View> scaledViews = Collections.newSetFromMap(new WeakHashMap<>());
    private final Set<View> placedViews = Collections.newSetFromMap(new WeakHashMap<>());

    private ScaleSizeUtil(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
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

    public int scaleTextSize(float size) {
        return Math.round(size * Math.min((float) screenWidth / baseWidth, (float) screenHeight / baseHeight));
    }

    /** A stroke that is there stays at least one pixel wide. */
    public int scaleStrokeWith(float width) {
        return width > 0 ? Math.max(1, Math.round(width * (float) screenWidth / baseWidth)) : 0;
    }

    /**
     * Scales the view's own layout size, margins and padding. A view that has no layout params yet,
     * as in its own constructor, gets its size and margins scaled when it is next passed here placed.
     */
    public void scaleView(View view) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && placedViews.add(view)) {
            if (lp.width > 0) {
                lp.width = scaleWidth(lp.width);
            }
            if (lp.height > 0) {
                lp.height = scaleHeight(lp.height);
            }
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                boolean relative = mlp.isMarginRelative();
                int start = mlp.getMarginStart();
                int end = mlp.getMarginEnd();
                mlp.setMargins(scaleWidth(mlp.leftMargin), scaleHeight(mlp.topMargin),
                        scaleWidth(mlp.rightMargin), scaleHeight(mlp.bottomMargin));
                if (relative) {
                    mlp.setMarginStart(scaleWidth(start));
                    mlp.setMarginEnd(scaleWidth(end));
                }
            }
            view.setLayoutParams(lp);
        }
        if (scaledViews.add(view)) {
            view.setPadding(scaleWidth(view.getPaddingLeft()), scaleHeight(view.getPaddingTop()),
                    scaleWidth(view.getPaddingRight()), scaleHeight(view.getPaddingBottom()));
        }
    }

    /** Scales the direct children of an inflated group; nested Scale groups scale their own. */
    public void scaleViewGroup(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            scaleView(group.getChildAt(i));
        }
    }

    /** Scales the view and its whole subtree, for layouts whose groups are not Scale widgets. */
    public void scaleViewNew(View view) {
        scaleView(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scaleViewNew(group.getChildAt(i));
            }
        }
    }

    /**
     * Replaces a shape or selector background given by resource id with a copy whose strokes are
     * scaled. Other drawables are left as they are.
     */
    public void scaleBackground(View view, int drawableId) {
        if (view == null || drawableId == 0) {
            return;
        }
        Resources res = view.getResources();
        TypedValue value = new TypedValue();
        res.getValue(drawableId, value, true);
        if (value.string == null || !value.string.toString().endsWith(".xml")) {
            return;
        }
        try (XmlResourceParser parser = res.getXml(drawableId)) {
            int type;
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            }
            Class<? extends Drawable> cls;
            if ("shape".equals(parser.getName())) {
                cls = ScaleGradientDrawable.class;
            } else if ("selector".equals(parser.getName())) {
                cls = ScaleStateListDrawable.class;
            } else {
                return;
            }
            view.setBackground(scaleDrawable(res, view.getContext().getTheme(), drawableId, cls));
        } catch (Exception e) {
            Log.e(TAG, "scaleBackground", e);
        }
    }

    /** Inflates the drawable resource as an instance of the given class. */
    public Drawable scaleDrawable(Resources res, Resources.Theme theme, int drawableId, Class<? extends Drawable> cls)
            throws IOException, XmlPullParserException {
        try (XmlResourceParser parser = res.getXml(drawableId)) {
            int type;
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            }
            AttributeSet attrs = Xml.asAttributeSet(parser);
            Drawable drawable = cls.getDeclaredConstructor().newInstance();
            drawable.inflate(res, parser, attrs, theme);
            return drawable;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(cls.getName(), e);
        }
    }
}
