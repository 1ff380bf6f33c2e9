package com.nordabex.meituan.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nordabex.meituan.R;

/**
 * Bottom dialog asking for one line of text. Cancel closes it; confirm only reports the input, so
 * the listener decides whether it closes (a rejected input keeps it open with the text intact).
 */
public class CustomInputDlg extends Dialog implements View.OnClickListener {
    private TextView tvTitleSub;
    private EditText etInput;
    private OnCloseListener onCloseListener;
    private Integer param1;

    public CustomInputDlg(Context context, int themeResId, String title) {
        super(context, themeResId);
        // Built here rather than in onCreate, so setInput and the other setters work before show.
        setContentView(R.layout.dlg_custom_input);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        tvTitleSub = findViewById(R.id.tv_title_sub);
        etInput = findViewById(R.id.et_input);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        boolean confirm = v.getId() == R.id.btn_confirm;
        if (!confirm) {
            dismiss();
        }
        if (onCloseListener != null) {
            onCloseListener.onClick(this, etInput.getText().toString(), confirm);
        }
    }

    public void setInput(String input) {
        etInput.setText(input);
        etInput.setSelection(etInput.getText().length());
    }

    public void setInputHint(String hint) {
        etInput.setHint(hint);
    }

    public void setTitleSub(String titleSub) {
        tvTitleSub.setText(titleSub);
        tvTitleSub.setVisibility(View.VISIBLE);
    }

    /**
     * A value kept for the caller, e.g. the list position the input is for.
     */
    public void setParam1(Integer param1) {
        this.param1 = param1;
    }

    public Integer getParam1() {
        return param1;
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, String input, boolean confirm);
    }
}
