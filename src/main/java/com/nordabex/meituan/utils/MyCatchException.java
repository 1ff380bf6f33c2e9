package com.nordabex.meituan.utils;

import android.content.Context;
import android.util.Log;

import com.blankj.utilcode.util.LogUtils;

/**
 * Writes an uncaught exception's stack trace to the log file, then hands it on to the handler
 * that was installed before this one.
 */
public class MyCatchException implements Thread.UncaughtExceptionHandler {
    private static MyCatchException instance;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private MyCatchException() {
    }

    public static synchronized MyCatchException getInstance() {
        if (instance == null) {
            instance = new MyCatchException();
        }
        return instance;
    }

    public void init(Context context) {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtils.file(LogUtils.E, "未捕获异常(" + thread.getName() + ")：" + Log.getStackTraceString(ex));
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
