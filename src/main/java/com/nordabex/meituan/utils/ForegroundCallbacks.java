/*
 * Tracks whether the app is visible by counting activities that have started but not stopped. The
 * count going from 0 to 1 fires onBecameForeground, and going from 1 to 0 fires
 * onBecameBackground, on every added listener. init registers one shared instance with the
 * Application on its first call; later calls return that instance and do not register again.
 */
package com.nordabex.meituan.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners when the app comes to the foreground (its first activity starts) and when it
 * goes to the background (its last started activity stops).
 */
public class ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {
    private static ForegroundCallbacks instance;
    private int startedCount = 0;
    /**
     * Copy-on-write, so a listener may be added while a callback is iterating.
     */
    private List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static ForegroundCallbacks init(Application application) {
        if (instance == null) {
            instance = new ForegroundCallbacks();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment tests the count before it rises, so only the first start of the app
        // fires.
        if (startedCount++ == 0) {
            for (Listener l : listeners) {
                l.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The > 0 guard keeps the count from going negative when a stop arrives without a counted
        // start, e.g. for an activity started before init.
        if (startedCount > 0 && --startedCount == 0) {
            for (Listener l : listeners) {
                l.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }
}
