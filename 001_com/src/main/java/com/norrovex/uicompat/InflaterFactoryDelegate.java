/*
 * Serves as the LayoutInflater factory for activities and the application context. Each inflated
 * tag is first offered to the factories registered on UICompatManager, in the order they were
 * registered, and then to the factory the inflater held before this one. Whatever view results has
 * its android:background resource id handed to ScaleSizeUtil.scaleBackground. When no source
 * builds a view, null is returned and the inflater creates the view itself.
 */
package com.norrovex.uicompat;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.LayoutInflaterFactory;

import com.norrovex.uicompat.scale.ScaleSizeUtil;

import java.util.Iterator;

public class InflaterFactoryDelegate implements LayoutInflaterFactory {
    private static final String TAG = "InflaterFactoryDelegate";
    /**
     * The factory that was installed before this one. It is null when the inflater had none, and
     * then only the registered factories are tried.
     */
    private LayoutInflater.Factory mDefaultFactory;

    public InflaterFactoryDelegate(LayoutInflater.Factory defaultFactory) {
        this.mDefaultFactory = defaultFactory;
    }

    /**
     * The first factory that returns a non-null view wins, and later factories are not asked. An
     * empty list gives null.
     */
    private View createViewFromInflater(View parent, String name, @NonNull Context context, @NonNull AttributeSet attrs) {
        View view = null;
        Iterator<LayoutInflaterFactory> it = UICompatManager.getInstance().getInflaters().iterator();
        while (true) {
            if (it.hasNext()) {
                LayoutInflaterFactory factory = it.next();
                view = factory.onCreateView(parent, name, context, attrs);
                if (view != null) {
                    break;
                }
            } else {
                break;
            }
        }
        return view;
    }

    @Override // androidx.core.view.LayoutInflaterFactory
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = createViewFromInflater(parent, name, context, attrs);
        if (view == null && this.mDefaultFactory != null) {
            view = this.mDefaultFactory.onCreateView(name, context, attrs);
        }
        if (view != null) {
            TypedArray a = null;
            try {
                // When the tag has no background attribute, the id is 0, and 0 is still passed to
                // scaleBackground.
                a = context.obtainStyledAttributes(attrs, androidx.appcompat.R.styleable.ViewBackgroundHelper, 0, 0);
                int drawableId = a.getResourceId(androidx.appcompat.R.styleable.ViewBackgroundHelper_android_background, 0);
                ScaleSizeUtil.getInstance().scaleBackground(view, drawableId);
                if (a != null) {
                    a.recycle();
                }
            } catch (Throwable e) {
                // A failure while reading attributes or scaling is only logged, and the view is
                // still returned to the inflater.
                Log.e(TAG, "", e);
            }
        }
        return view;
    }
}
