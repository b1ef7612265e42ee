/*
 * Builds a state-list drawable from a selector's XML and adds each <item> through addState. Items
 * whose drawable comes from a resource reference and turns out to be a GradientDrawable or
 * ShapeDrawable are swapped for a copy reloaded by ScaleSizeUtil as a ScaleGradientDrawable. Both
 * inflate overloads walk the items with inflateChildElements first and only then hand the same
 * parser to the superclass, so the item walk always runs before the framework's own parsing.
 */
package com.norrovex.uicompat.scale;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ScaleStateListDrawable extends StateListDrawable {

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void inflateChildElements(Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
        // Direct <item> children sit one level below the selector tag the parser is on when the
        // walk starts.
        int innerDepth = parser.getDepth() + 1;
        int type;
        int depth;
        // Stops at the end of the document or at the first end tag shallower than the items, which
        // is the selector's own closing tag.
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT && (((depth = parser.getDepth())) >= innerDepth || type != XmlPullParser.END_TAG)) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            // The depth test skips tags nested inside an item, such as an inline drawable's own
            // elements, so only direct children become states.
            if (depth <= innerDepth && parser.getName().equals("item")) {
                final TypedArray a = r.obtainAttributes(attrs, R.styleable.StateListDrawableItem);
                // A resource id of 0 means android:drawable is absent; this id is kept so the
                // drawable can be reloaded in scaled form below.
                int drawableRes = a.getResourceId(R.styleable.StateListDrawableItem_android_drawable, 0);
                Drawable dr = a.getDrawable(R.styleable.StateListDrawableItem_android_drawable);
                a.recycle();
                final int[] states = extractStateSet(attrs);
                if (dr == null) {
                    // Skips any whitespace text, so the next event must be the inline drawable's
                    // start tag.
                    while ((type = parser.next()) == XmlPullParser.TEXT) { }
                    if (type != XmlPullParser.START_TAG) {
                        throw new XmlPullParserException(parser.getPositionDescription() + ": <item> tag requires a 'drawable' attribute or " + "child tag defining a drawable");
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        dr =  Drawable.createFromXmlInner(r, parser, attrs, theme);
                    }else {
                        dr = Drawable.createFromXml(r, parser);
                    }
                }

                // Only drawables from an android:drawable reference are rescaled, because an
                // inline child drawable leaves drawableRes at 0.
                if (null != dr && ((dr instanceof GradientDrawable) || (dr instanceof ShapeDrawable)) && drawableRes > 0) {
                    dr = ScaleSizeUtil.getInstance().scaleDrawable(r, theme, drawableRes, ScaleGradientDrawable.class);
                }
                addState(states, dr);
            }
        }
    }

    /**
     * Turns the item's attributes into a state spec, where a true value adds the attribute id and
     * a false value adds its negation. For example, state_pressed="true" with
     * state_enabled="false" gives [pressed, -enabled].
     */
    public int[] extractStateSet(AttributeSet attrs) {

        final int count = attrs.getAttributeCount();

        int[] states = new int[count];

        int i;
        int j = 0;

        for (i = 0; i < count; i++) {
            final int stateResId = attrs.getAttributeNameResource(i);

            // Attributes with no framework resource id, plus id and drawable, are not states and
            // are left out.
            if (stateResId == 0) continue;
            if (stateResId == android.R.attr.id) continue;
            if (stateResId == android.R.attr.drawable) continue;

            if (attrs.getAttributeBooleanValue(i, false)) {
                states[j++] = stateResId;
            } else {
                states[j++] = -stateResId;
            }
        }

        // Cuts the array to the j states kept, since skipped attributes leave unused slots at the
        // end.
        states = StateSet.trimStateSet(states, j);
        return states;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void inflate(@NonNull Resources r, @NonNull XmlPullParser parser,
                        @NonNull AttributeSet attrs) throws IOException, XmlPullParserException {
        inflateChildElements(r, parser, attrs, null);
        super.inflate(r, parser, attrs);

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
        inflateChildElements(r, parser, attrs, theme);
        super.inflate(r, parser, attrs, theme);
    }

}
