// Stand-in for SimpleSearchBar (com.ckfree.common), which no registry serves: a search box with a
// Cancel button. Typing hands the text to the watcher and shows the result list; Cancel clears the
// text and hides the list again.
package com.ckfree.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class SimpleSearchBar extends LinearLayout {

    /** Told the whole text after every change (also when it becomes empty). */
    public abstract static class SearchBarWathcer {
        public abstract void _onTextChanged(String text);
    }

    private final EditText input;
    private final TextView cancel;
    private RecyclerView resultList;
    private SearchBarWathcer watcher;

    public SimpleSearchBar(Context context) {
        this(context, null);
    }

    public SimpleSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(8);
        setPadding(pad, pad / 2, pad, pad / 2);

        input = new EditText(context);
        input.setHint("搜索");
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        input.setPadding(dp(10), dp(6), dp(10), dp(6));
        GradientDrawable box = new GradientDrawable();
        box.setColor(0xFFF0F0F0);
        box.setCornerRadius(dp(4));
        input.setBackground(box);
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setTextColor(Color.GRAY);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        cancel.setPadding(dp(10), dp(6), 0, dp(6));
        cancel.setVisibility(GONE);
        addView(cancel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (text.length() > 0) {
                    cancel.setVisibility(VISIBLE);
                    if (resultList != null) resultList.setVisibility(VISIBLE);
                }
                if (watcher != null) watcher._onTextChanged(text);
            }
        });
        input.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) cancel.setVisibility(VISIBLE);
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                input.setText("");
                input.clearFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                cancel.setVisibility(GONE);
                if (resultList != null) resultList.setVisibility(GONE);
            }
        });
    }

    /** resultList shows the watcher's results: hidden until something is typed, and again after Cancel. */
    public void init(RecyclerView resultList, SearchBarWathcer watcher) {
        this.resultList = resultList;
        this.watcher = watcher;
        resultList.setVisibility(GONE);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
