package com.norrovex.uicompat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.core.view.LayoutInflaterCompat;

import java.lang.reflect.Field;

/**
 * Installs an InflaterFactoryDelegate on each activity's LayoutInflater as the activity is
 * created, so registered inflaters see every view inflated there.
 */
public class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {
    /**
     * Instances are made only through attachApp.
     */
    private ActivityLifecycle() {
    }

    public static void attachApp(Application app) {
        app.registerActivityLifecycleCallbacks(new ActivityLifecycle());
    }

    private InflaterFactoryDelegate getDelegate(LayoutInflater.Factory oldFactory) {
        return new InflaterFactoryDelegate(oldFactory);
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        LayoutInflater.Factory oldFactory = layoutInflater.getFactory();
        // LayoutInflater accepts a factory only once. When one is already set, the private
        // mFactorySet flag is cleared by reflection so setFactory can install the delegate. On a
        // reflection failure the error is printed and the delegate is not installed.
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
        // The previous factory becomes the delegate's fallback. It may be null, and then there is
        // no fallback.
        LayoutInflaterCompat.setFactory(layoutInflater, getDelegate(oldFactory));
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStarted(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityResumed(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPaused(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStopped(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityDestroyed(Activity activity) {
    }
}
