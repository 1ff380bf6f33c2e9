package com.nordabex.meituan.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Keeps the app alive through crashes: exceptions thrown on the main thread are caught around the
 * main looper, which is then started again, and uncaught ones on other threads are caught too.
 * Both are handed to the installed CustomExceptionHandler.
 */
public class ExceptionHandler {
    private static CustomExceptionHandler sExceptionHandler;
    private static boolean sInstalled = false;

    public static synchronized void install(CustomExceptionHandler exceptionHandler) {
        if (sInstalled) {
            return;
        }
        sInstalled = true;
        sExceptionHandler = exceptionHandler;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Looper.loop();
                    } catch (Throwable e) {
                        // Thrown on purpose to leave this loop.
                        if (e instanceof QuitExceptionHandler) {
                            return;
                        }
                        if (sExceptionHandler != null) {
                            sExceptionHandler.handlerException(Looper.getMainLooper().getThread(), e);
                        }
                    }
                }
            }
        });
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                if (sExceptionHandler != null) {
                    sExceptionHandler.handlerException(t, e);
                }
            }
        });
    }

    public interface CustomExceptionHandler {
        void handlerException(Thread thread, Throwable throwable);
    }
}
