/*
 * Process-wide entry point for the scaling setup. init builds a single instance, which installs
 * InflaterFactoryDelegate on the application context's inflater and registers ActivityLifecycle so
 * that each activity's inflater gets one too. The delegates read the factory list held here on
 * every inflation, so factories added through addInflater or useAutoScale after init still apply
 * to later inflations. getInstance returns null until init has run.
 */
package com.norrovex.uicompat;

import android.app.Application;
import android.view.LayoutInflater;

import androidx.core.view.LayoutInflaterCompat;
import androidx.core.view.LayoutInflaterFactory;

import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.norrovex.uicompat.scale.ScaleViewInflater;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class UICompatManager {
    /**
     * Static, but created only by the constructor, so it is null before init. addInflater and
     * useAutoScale append to it, and list order decides which factory is asked first.
     */
    private static List<LayoutInflaterFactory> mInflaters;
    private static volatile UICompatManager sInstance;
    private Application mApp;

    private UICompatManager(Application app) {
        this.mApp = app;
        resetApplicationContextInflateFactory();
        mInflaters = new ArrayList<>();
        ActivityLifecycle.attachApp(this.mApp);
    }

    public static UICompatManager getInstance() {
        return sInstance;
    }

    /**
     * Double-checked locking on the volatile sInstance builds the instance once. Later calls
     * return that instance and ignore their app argument.
     */
    public static UICompatManager init(Application app) {
        if (sInstance == null) {
            synchronized (UICompatManager.class) {
                if (sInstance == null) {
                    sInstance = new UICompatManager(app);
                }
            }
        }
        return sInstance;
    }

    /**
     * Uses the same reflection step as ActivityLifecycle. When a factory already exists,
     * mFactorySet is cleared so setFactory may run again; if reflection fails, no delegate is
     * installed.
     */
    private void resetApplicationContextInflateFactory() {
        LayoutInflater layoutInflater = LayoutInflater.from(this.mApp.getApplicationContext());
        LayoutInflater.Factory oldFactory = layoutInflater.getFactory();
        if (oldFactory != null) {
            // Clear the "factory already set" flag so a new factory can be installed
            try {
                Field field = LayoutInflater.class.getDeclaredField("mFactorySet");
                field.setAccessible(true);
                field.setBoolean(layoutInflater, false);
            } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
                e.printStackTrace();
                return;
            }
        }
        LayoutInflaterCompat.setFactory(layoutInflater, new InflaterFactoryDelegate(oldFactory));
    }

    public UICompatManager addInflater(LayoutInflaterFactory factory) {
        mInflaters.add(factory);
        return this;
    }

    /**
     * Returns the live list rather than a copy, and the delegate iterates it during every
     * inflation.
     */
    public List<LayoutInflaterFactory> getInflaters() {
        return mInflaters;
    }

    /**
     * Each call appends another ScaleViewInflater, so calling this twice registers two of them.
     */
    public UICompatManager useAutoScale() {
        ScaleSizeUtil.init(this.mApp);
        mInflaters.add(new ScaleViewInflater());
        return this;
    }

    public UICompatManager useAutoScale(int baseWidth, int baseHeight) {
        ScaleSizeUtil.init(this.mApp);
        // The base sizes are set only after ScaleSizeUtil.init, because getInstance is read right
        // after that call.
        ScaleSizeUtil.getInstance().setBaseWidth(baseWidth);
        ScaleSizeUtil.getInstance().setBaseHeight(baseHeight);
        mInflaters.add(new ScaleViewInflater());
        return this;
    }
}
