// Stand-in for JPay's Alipay client (com.jpay.alipay), a billing service these machines do not
// have. It always answers unpaid: every payment ends in onPayError, on the main looper, with a
// message saying payment is not available here. No setting turns it paid.
package com.jpay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class JPay {

    private static final int PAY_NOT_AVAILABLE = -1;
    private static final String NOT_AVAILABLE = "支付不可用：此处没有支付服务 (payment is not available here)";

    private JPay() {
    }

    public static JPay getIntance(Activity activity) {
        return new JPay();
    }

    public void toAliPay(String orderInfo, final AliPayListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPayError(PAY_NOT_AVAILABLE, NOT_AVAILABLE);
            }
        });
    }

    public interface AliPayListener {
        void onPaySuccess();

        void onPayError(int code, String msg);

        void onPayCancel();
    }
}
