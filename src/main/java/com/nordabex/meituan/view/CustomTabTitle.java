/*
 * A sideways-scrolling row of TextViews held in one LinearLayout, rebuilt by setData. Selection is
 * the selected index plus the styling of that child, so setItemSelected restyles only the old tab
 * and the new one. A tap selects its tab before calling the listener, so the listener already sees
 * the new styling. setData clears the selection, so callers must select a tab again after
 * replacing the tabs.
 */
package com.nordabex.meituan.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nordabex.meituan.R;

/**
 * A row of text tabs that scrolls sideways when they do not fit. Few tabs share the width evenly.
 * The selected tab is bold and in the theme colour; a tap selects it and reports its index.
 */
public class CustomTabTitle extends HorizontalScrollView {
    private LinearLayout llTabs;
    /**
     * Empty rather than null, so getData returns an empty array before setData.
     */
    private String[] data = new String[0];
    /**
     * -1 means no tab is selected.
     */
    private int selected = -1;
    private OnItemClickListener onItemClickListener;

    public CustomTabTitle(Context context) {
        this(context, null);
    }

    public CustomTabTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // When the tabs are narrower than the view, llTabs is stretched to the full width so the
        // tab weights can share out the space; when they are wider, the row scrolls.
        setFillViewport(true);
        llTabs = new LinearLayout(context);
        llTabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(llTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public String[] getData() {
        return data;
    }

    /**
     * Replaces the tabs; none is selected until setItemSelected.
     */
    public void setData(String[] data) {
        this.data = data;
        // The old index may not exist among the new tabs, and the new views start unstyled.
        selected = -1;
        llTabs.removeAllViews();
        // 12 dp converted to pixels for this screen's density, e.g. 36 px at density 3.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < data.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(data[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_6));
            tab.setPadding(padding, padding, padding, padding);
            // A final copy, so each click listener captures its own tab's index.
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setItemSelected(index);
                    if (onItemClickListener != null) {
                        onItemClickListener.OnItemClick(index);
                    }
                }
            });
            // Width wraps the text, and weight 1 splits any leftover width evenly among the tabs.
            llTabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setItemSelected(int index) {
        // Bounds checks let setItemSelected(-1) clear the selection, and an out-of-range index
        // restyles nothing although it is still stored.
        if (selected >= 0 && selected < llTabs.getChildCount()) {
            TextView old = (TextView) llTabs.getChildAt(selected);
            old.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_6));
            old.setTypeface(Typeface.DEFAULT);
        }
        selected = index;
        if (index >= 0 && index < llTabs.getChildCount()) {
            TextView tab = (TextView) llTabs.getChildAt(index);
            tab.setTextColor(ContextCompat.getColor(getContext(), R.color.theme));
            tab.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void OnItemClick(int index);
    }
}
