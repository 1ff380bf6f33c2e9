package com.nordabex.meituan.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on a "get code" TextView: it is disabled and shows the seconds left, then gets its
 * own text back and is enabled again.
 */
public class CountDownTimerUtils extends CountDownTimer {
    private Activity mActivity;
    private TextView mTextView;
    private CharSequence mText;

    public CountDownTimerUtils(Activity activity, TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mActivity = activity;
        mTextView = textView;
        mText = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // A screen closed mid-count is left alone.
        if (mActivity.isFinishing()) {
            cancel();
            return;
        }
        mTextView.setEnabled(false);
        mTextView.setText((millisUntilFinished + 999) / 1000 + "s后重新获取");
    }

    @Override
    public void onFinish() {
        mTextView.setText(mText);
        mTextView.setEnabled(true);
    }
}
