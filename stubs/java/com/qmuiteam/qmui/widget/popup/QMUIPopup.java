// Stand-in for QMUI 1.x's com.qmuiteam.qmui.widget.popup.QMUIPopup, which the served QMUI 2.0.1
// replaces with a class without DIRECTION_NONE and the 1.x list popup (tools/android-res.sh leaves
// 2.0.1's copy out of the class path). A PopupWindow placed above or below an anchor view.
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class QMUIPopup {

    public static final int ANIM_GROW_FROM_CENTER = 3;

    /** Above the anchor when it fits there, else below. */
    public static final int DIRECTION_TOP = 0;
    /** Below the anchor when it fits there, else above. */
    public static final int DIRECTION_NONE = 2;

    protected final Context mContext;
    private final PopupWindow mWindow;
    private int mDirection;
    private View mContentView;
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mMaxHeight = Integer.MAX_VALUE;

    public QMUIPopup(Context context, int direction) {
        mContext = context;
        mDirection = direction;
        mWindow = new PopupWindow(context);
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** The popup's content, on a white rounded card; width in px (or WRAP_CONTENT), height capped at maxHeight px. */
    protected void setContentView(View view, int width, int maxHeight) {
        GradientDrawable card = new GradientDrawable();
        card.setColor(Color.WHITE);
        card.setCornerRadius(dp(6));
        card.setStroke(1, 0xFFDDDDDD);
        view.setBackground(card);
        mContentView = view;
        mWidth = width;
        mMaxHeight = maxHeight;
        mWindow.setContentView(view);
    }

    public void setAnimStyle(int animStyle) {
        // the platform's dialog animation grows from the centre and fades; -1 is the default one
        mWindow.setAnimationStyle(animStyle == ANIM_GROW_FROM_CENTER ? android.R.style.Animation_Dialog : -1);
    }

    public void setPreferredDirection(int direction) {
        mDirection = direction;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mWindow.setOnDismissListener(listener);
    }

    /** Shows the popup centred on the anchor, on the preferred side when it fits there. */
    public void show(View anchor) {
        DisplayMetrics screen = mContext.getResources().getDisplayMetrics();
        int widthSpec = mWidth >= 0
                ? View.MeasureSpec.makeMeasureSpec(mWidth, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.AT_MOST);
        mContentView.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(
                Math.min(mMaxHeight, screen.heightPixels), View.MeasureSpec.AT_MOST));
        int width = mContentView.getMeasuredWidth();
        int height = mContentView.getMeasuredHeight();
        mWindow.setWidth(width);
        mWindow.setHeight(height);

        int[] at = new int[2];
        anchor.getLocationOnScreen(at);
        int margin = dp(8);
        int x = at[0] + (anchor.getWidth() - width) / 2;
        x = Math.max(margin, Math.min(x, screen.widthPixels - width - margin));
        int above = at[1] - height;
        int below = at[1] + anchor.getHeight();
        boolean fitsAbove = above >= 0;
        boolean fitsBelow = below + height <= screen.heightPixels;
        int y;
        if (mDirection == DIRECTION_TOP) {
            y = fitsAbove || !fitsBelow ? above : below;
        } else {
            y = fitsBelow || !fitsAbove ? below : above;
        }
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, Math.max(0, y));
    }

    public void dismiss() {
        mWindow.dismiss();
    }

    private int dp(int value) {
        return Math.round(value * mContext.getResources().getDisplayMetrics().density);
    }
}
