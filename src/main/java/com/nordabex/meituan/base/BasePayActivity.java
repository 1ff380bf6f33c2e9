/*
 * Base activity that hosts a payment picker. initPayView binds a WeChat row, an Alipay row, their
 * checkboxes and a pay button from a supplied view, and the activity handles all of their clicks.
 * Choosing a row makes its checkbox the only one checked and records the pay type. The pay button
 * hands that type to the registered OnPayClickListener, which can call Pay to send an
 * amount-and-type map to PayUtils. A non-null result from the payment screen finishes this
 * activity with RESULT_OK.
 */
package com.nordabex.meituan.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.nordabex.meituan.R;
import com.nordabex.meituan.comm.comm;
import com.nordabex.meituan.jpay.PayUtils;

import java.util.HashMap;
import java.util.Map;

public class BasePayActivity extends BaseActivity implements View.OnClickListener {

    private Double payMoney;
    private Button btn_pay;
    private LinearLayout ll_wechat, ll_alipay;
    private CheckBox cb_wechat, cb_alipay;
    private OnPayClickListener onPayClickListener;
    private int payType;//1 微信 2支付宝
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the pay helpers can cast it to Activity for PayUtils and use it for toasts.
        context=this;
    }

    /**
     * Implemented by callers to start payment; it receives comm.PAY_TYPE_WX, comm.PAY_TYPE_ALI, or
     * 0 if no row has been tapped yet.
     */
    public interface OnPayClickListener{
        void OnPayClick(int type);
    }
    /**
     * Like the other view helpers, this needs initPayView to have run first, or the view fields
     * are still null.
     */
    public void setPayBtnTxt(String txt){
        btn_pay.setText(txt);
    }
    public void hidePayBtn(Boolean isHide){
        if (isHide){
            btn_pay.setVisibility(View.GONE);
        }else {
            btn_pay.setVisibility(View.VISIBLE);
        }
    }

    public void hideAlipay(Boolean isHide){
        if (isHide){
            ll_alipay.setVisibility(View.GONE);
        }else {
            ll_alipay.setVisibility(View.VISIBLE);
        }
    }






    /**
     * Must be called with the inflated payment layout before any other pay method. Listeners go on
     * the two rows, not on the checkboxes, so a selection change comes from tapping a row.
     */
    public void initPayView(View payView){
        btn_pay = (Button) payView.findViewById(R.id.m_btn_pay);
        ll_wechat = (LinearLayout) payView.findViewById(R.id.ll_wechat);
        ll_alipay = (LinearLayout) payView.findViewById(R.id.ll_alipay);
        cb_wechat = (CheckBox) payView.findViewById(R.id.cb_wechat);
        cb_alipay = (CheckBox) payView.findViewById(R.id.cb_alipay);

        btn_pay.setOnClickListener(this);
        ll_wechat.setOnClickListener(this);
        ll_alipay.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.ll_alipay:
                // Clearing both checkboxes first keeps at most one method checked.
                resetCheckBox();
                cb_alipay.setChecked(true);
                payType = comm.PAY_TYPE_ALI;
                break;
            case R.id.ll_wechat:
                resetCheckBox();
                cb_wechat.setChecked(true);
                payType = comm.PAY_TYPE_WX;
                break;
            case R.id.m_btn_pay:
                if (onPayClickListener != null){
                    onPayClickListener.OnPayClick(payType);
                }
                break;
        }
    }


    /**
     * Chooses the channel from the checkbox state rather than from payType. If neither box is
     * checked, it shows a prompt and does nothing.
     */
    public void Pay(String payMoney){
        if (!checkIsSelect()){
            return;
        }

        if (cb_wechat.isChecked()){
            WxPay(payMoney);
        }else if (cb_alipay.isChecked()){
            AliPay(payMoney);
        }
    }


    public Boolean checkIsSelect() {
        if (!cb_wechat.isChecked() && !cb_alipay.isChecked()){
            ToastUtils.showShort("请先选择方式");
            return false;
        }
        return true;
    }

    private void resetCheckBox() {
        cb_wechat.setChecked(false);
        cb_alipay.setChecked(false);
    }


    private void WxPay(String payMoney) {
        Map<String, String> params = new HashMap<>();
        params.put("money", payMoney);
        // "1" marks WeChat in the map; AliPay sends "2" with the same keys.
        params.put("type","1");
        PayUtils.Pay((Activity) context, params);
    }


    private void AliPay(String payMoney) {
        Map<String, String> params = new HashMap<>();
        params.put("money", payMoney);
        params.put("type","2");
        PayUtils.Pay((Activity) context, params);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            LogUtils.e("支付回调>>", requestCode + " " + resultCode);
            // Any non-null data counts as success, whatever the result code, and the activity then
            // closes with RESULT_OK for its caller.
            if (data != null) {
                ToastUtils.showLong("支付成功");
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(context, "返回为NULL", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){e.printStackTrace();}
        super.onActivityResult(requestCode, resultCode, data);
    }
    public void setOnPayClickListener(OnPayClickListener onPayClickListener) {
        this.onPayClickListener = onPayClickListener;
    }
}
