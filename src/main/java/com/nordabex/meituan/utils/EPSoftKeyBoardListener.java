/*
 * Detects the soft keyboard from the height of the window's visible frame. A global-layout
 * listener on the decor view compares each new height with a stored baseline and reports only
 * jumps over 200 px, as a show when the frame shrank and a hide when it grew. setListener is the
 * entry point: it builds the detector and attaches the callback.
 */
package com.nordabex.meituan.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes, from the change in the visible height of the
 * activity's window. A change under 200 px (e.g. the status bar) is not a keyboard.
 */
public class EPSoftKeyBoardListener {
    private View rootView;
    private int rootViewVisibleHeight;
    private OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;

    public EPSoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();
                // The first layout only records the baseline; 0 means none has been stored yet.
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                // Positive when the frame shrank. For example, 1800 to 1000 gives 800 and
                // keyBoardShow(800); 1000 back to 1800 gives -800 and keyBoardHide(800).
                int change = rootViewVisibleHeight - visibleHeight;
                if (Math.abs(change) <= 200) {
                    return;
                }
                if (onSoftKeyBoardChangeListener != null) {
                    if (change > 0) {
                        onSoftKeyBoardChangeListener.keyBoardShow(change);
                    } else {
                        onSoftKeyBoardChangeListener.keyBoardHide(-change);
                    }
                }
                // Reached only after a jump over 200 px, so small shifts keep being measured
                // against the last keyboard state.
                rootViewVisibleHeight = visibleHeight;
            }
        });
    }

    /**
     * Returns nothing; the view tree observer's reference to the layout listener keeps the
     * detector alive.
     */
    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
        EPSoftKeyBoardListener softKeyBoardListener = new EPSoftKeyBoardListener(activity);
        softKeyBoardListener.onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
