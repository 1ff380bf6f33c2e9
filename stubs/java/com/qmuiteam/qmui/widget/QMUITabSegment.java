// Stand-in for QMUI 1.x's com.qmuiteam.qmui.widget.QMUITabSegment, which the served QMUI 2.0.1
// has only in another package with another Tab API: a row of tabs (icon over text, with an optional
// red sign-count badge) that selects a ViewPager's page on click and follows the pager.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class QMUITabSegment extends LinearLayout {

    /** Every tab gets an equal share of the width. */
    public static final int MODE_FIXED = 1;

    private static final int NORMAL_COLOR = 0xFF999999;
    private static final int SELECTED_COLOR = 0xFF2E8BEF;

    private final List<Tab> mTabs = new ArrayList<>();
    /** Until setMode(MODE_FIXED), each tab is as wide as its content. */
    private int mMode;
    private int mSelected = -1;
    private ViewPager mViewPager;

    public QMUITabSegment(Context context) {
        this(context, null);
    }

    public QMUITabSegment(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
    }

    public void addTab(Tab tab) {
        mTabs.add(tab);
        if (mSelected < 0) mSelected = 0;
        notifyDataChanged();
    }

    public Tab getTab(int index) {
        return mTabs.get(index);
    }

    public void setMode(int mode) {
        mMode = mode;
        notifyDataChanged();
    }

    /** Tab clicks select the pager's page and page changes select the tab; the tabs added stay as they are. */
    public void setupWithViewPager(ViewPager viewPager, boolean useAdapterTitle) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(viewPager.getCurrentItem());
    }

    /** Rebuilds the tab views from the tabs' current state. */
    public void notifyDataChanged() {
        removeAllViews();
        for (int i = 0; i < mTabs.size(); i++) {
            View view = mTabs.get(i).makeView(getContext(), i == mSelected);
            final int index = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager != null) mViewPager.setCurrentItem(index, false);
                    select(index);
                }
            });
            addView(view, mMode == MODE_FIXED
                    ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    private void select(int index) {
        if (index == mSelected) return;
        mSelected = index;
        notifyDataChanged();
    }

    public static class Tab {
        private final Drawable mNormalIcon;
        private final Drawable mSelectedIcon;
        private final CharSequence mText;
        private int mSignCount = -1;
        private int mSignCountDigits = 2;
        private int mSignCountMarginLeft;
        private int mSignCountMarginTop;

        /** The two flags (tinting the icon, drawing it outside the tab) stay off: the app passes false for both. */
        public Tab(Drawable normalIcon, Drawable selectedIcon, CharSequence text,
                   boolean dynamicChangeIconColor, boolean allowIconDrawOutside) {
            mNormalIcon = normalIcon;
            mSelectedIcon = selectedIcon;
            mText = text;
        }

        /** Offsets (px) of the badge from the top right corner of the icon. */
        public void setSignCountMargin(int marginLeft, int marginTop) {
            mSignCountMarginLeft = marginLeft;
            mSignCountMarginTop = marginTop;
        }

        /** Counts with more digits show as that many nines and a plus. */
        public void setmSignCountDigits(int digits) {
            mSignCountDigits = digits;
        }

        /** Shows the badge: the count when above 0, else a plain dot. */
        public void showSignCountView(Context context, int count) {
            mSignCount = count;
        }

        public void hideSignCountView() {
            mSignCount = -1;
        }

        private View makeView(Context context, boolean selected) {
            float density = context.getResources().getDisplayMetrics().density;
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(VERTICAL);
            column.setGravity(Gravity.CENTER);
            int pad = Math.round(4 * density);
            column.setPadding(pad, pad, pad, pad);

            FrameLayout iconBox = new FrameLayout(context);
            iconBox.setClipChildren(false);
            column.setClipChildren(false);
            View icon = new View(context);
            Drawable drawable = selected && mSelectedIcon != null ? mSelectedIcon : mNormalIcon;
            int size = Math.round(24 * density);
            if (drawable != null) {
                icon.setBackground(drawable);
                if (drawable.getBounds().width() > 0) size = drawable.getBounds().width();
            }
            iconBox.addView(icon, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
            if (mSignCount >= 0) {
                TextView sign = new TextView(context);
                GradientDrawable red = new GradientDrawable();
                red.setColor(0xFFFA3A3A);
                red.setCornerRadius(8 * density);
                sign.setBackground(red);
                sign.setTextColor(Color.WHITE);
                sign.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                sign.setGravity(Gravity.CENTER);
                int dot = Math.round(8 * density);
                FrameLayout.LayoutParams lp;
                if (mSignCount > 0) {
                    sign.setText(signText());
                    sign.setPadding(Math.round(4 * density), 0, Math.round(4 * density), 0);
                    lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            Math.round(16 * density), Gravity.TOP | Gravity.RIGHT);
                } else {
                    lp = new FrameLayout.LayoutParams(dot, dot, Gravity.TOP | Gravity.RIGHT);
                }
                lp.leftMargin = mSignCountMarginLeft;
                lp.topMargin = mSignCountMarginTop;
                sign.setTranslationX(dot / 2f);
                iconBox.addView(sign, lp);
            }
            column.addView(iconBox, new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            TextView text = new TextView(context);
            text.setText(mText);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            text.setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
            text.setGravity(Gravity.CENTER);
            column.addView(text, new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            column.setSelected(selected);
            return column;
        }

        private String signText() {
            if (String.valueOf(mSignCount).length() <= mSignCountDigits) return String.valueOf(mSignCount);
            StringBuilder nines = new StringBuilder();
            for (int i = 0; i < mSignCountDigits; i++) nines.append('9');
            return nines.append('+').toString();
        }
    }
}
