/*
 * Sends a recharge request and, once the server answers, starts WeChat or Alipay payment from the
 * returned data. The request map's "type" entry selects the channel: "1" for WeChat, where the
 * reply holds prepay fields, and "2" for Alipay, where the reply holds a signed body. A successful
 * payment sets RESULT_OK on the calling activity and finishes it. Cancel and error only show a
 * toast and leave the activity open.
 */
package com.nordabex.meituan.jpay;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jpay.wxpay.JPay;
import com.nordabex.meituan.comm.comm;
import com.nordabex.meituan.http.HttpCallback;
import com.nordabex.meituan.http.ZWAsyncHttpClient;

import java.util.Map;

import org.json.JSONObject;

public class PayUtils {

    //支付相关
    public static void Pay(final Activity context, Map<String, String> map){

        // Read before the request so the anonymous callback can capture it; it is checked only
        // after the server replies.
        final String payType = map.get("type");

        ZWAsyncHttpClient.post(context, comm.API_RECHARGE, map, new HttpCallback() {
            @Override
            public void OnSuccess(int code, String data) {

                if(StringUtils.isEmpty(payType)){
                    ToastUtils.showShort("请选择支付方式");
                    return;
                }

                // The data arrives already unwrapped from the response envelope by the HTTP layer.
                exePay(context, data, payType);

            }

            @Override
            public void OnFailure(int code, String errorMsg) {

            }
        });

    }

    private static void exePay(Activity context, String data, String payType){
        try {
            if (data != null) {

                System.out.println("TestPayPrepay result>" + data);

                // payType is non-empty here; values other than "1" and "2" do nothing.
                if (payType.equals("1")) {
                    JSONObject json = new JSONObject(data);
                    // A "code" key marks an error reply carrying "message"; otherwise all six
                    // WeChat fields must be present, or getString throws into the catch.
                    if (!json.has("code")) {//返回prepay_id
                        String paySign = json.getString("paySign");
                        String timestamp = json.getString("timestamp");
                        String nonceStr = json.getString("noncestr");
                        String partnerId = json.getString("partnerid");
                        String prepayId = json.getString("prepayid");
                        String appId = json.getString("appid");

                        Toast.makeText(context, "正在调起支付", Toast.LENGTH_SHORT).show();
                        startWXPay(context, appId, partnerId, prepayId, nonceStr, timestamp, paySign);
                    } else {//返回错误
                        String errorMsg = json.getString("message");
                        Log.d("PAY_GET", "返回错误" + errorMsg);
                        Toast.makeText(context, "返回错误:" + errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } else if (payType.equals("2")) {
                    Toast.makeText(context, "正在调起支付", Toast.LENGTH_SHORT).show();
                    // fastjson's getString returns null for a missing "body", and that null is
                    // passed on to the Alipay call.
                    com.alibaba.fastjson.JSONObject jObj = com.alibaba.fastjson.JSONObject.parseObject(data);
                    String body = jObj.getString("body");
                    startAliPay(context, body);

                }
            } else {
                System.out.println("get  prepayid exception, is null");
            }
        } catch (Exception e) {
            Log.e("PAY_GET", "异常：" + e.getMessage());
            Toast.makeText(context, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();

        }
    }

    private static void startWXPay(final Activity context, String appId, String partnerId,
                                  String prepayId, String nonceStr, String timestamp, String sign) {

        JPay.getIntance(context).toWxPay(appId, partnerId, prepayId, nonceStr, timestamp,
                sign, new JPay.WxPayListener() {
                    @Override
                    public void onPaySuccess() {
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                        // The result is set before finish so the caller's onActivityResult sees
                        // RESULT_OK.
                        context.setResult(Activity.RESULT_OK);
                        context.finish();
                    }

                    @Override
                    public void onPayError(int error_code, String message) {
                        Toast.makeText(context, "支付失败>" + error_code + " " + message, Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onPayCancel() {
                        Toast.makeText(context, "取消了支付", Toast.LENGTH_SHORT).show();

                    }
                });
    }

    private static void startAliPay( final Activity context, String body) {
        com.jpay.alipay.JPay.getIntance(context).toAliPay(body, new com.jpay.alipay.JPay.AliPayListener() {
            @Override
            public void onPaySuccess() {
                Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                // Same success handling as the WeChat path, so callers see one result whichever
                // channel was used.
                context.setResult(Activity.RESULT_OK);
                context.finish();
            }

            @Override
            public void onPayError(int error_code, String message) {
                Toast.makeText(context, "支付失败>" + error_code + " " + message, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onPayCancel() {
                Toast.makeText(context, "取消了支付", Toast.LENGTH_SHORT).show();

            }
        });
    }
}
