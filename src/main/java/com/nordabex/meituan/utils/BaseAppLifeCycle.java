package com.nordabex.meituan.utils;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

/**
 * Hooks the app into utilcode, whose activity lifecycle callbacks keep the activity stack that
 * ActivityUtils (getTopActivity, finishAllActivitiesExceptNewest, isActivityAlive) and its toasts
 * and dialogs read. Run once from Application.onCreate, before any activity starts.
 */
public class BaseAppLifeCycle {

    public void init(Application application) {
        Utils.init(application);
    }
}
