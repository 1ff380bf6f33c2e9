package com.nordabex.meituan.utils

import android.app.ProgressDialog
import android.os.Handler
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.nordabex.meituan.App

class ToastUtils {

    companion object StaticParams {

        @JvmStatic
        fun showErrorTip(msg: String) {
            // Error, info and ok tips all end in the same short toast.
            showTip(msg)
        }

        @JvmStatic
        fun showInfoTip(msg: String) {
            showTip(msg)
        }

        fun showTip(msg: String) {
            com.blankj.utilcode.util.ToastUtils.showShort(msg)
        }

        @JvmStatic
        fun showOkTip(msg: String) {
            showTip(msg)
        }

        @JvmStatic
        fun hideTip(): Boolean {
            if (App.app?.progressDialog != null && App.app?.progressDialog!!.isShowing) {
                App.app?.progressDialog!!.dismiss()
                // Clearing the reference makes later hideTip calls return false until showLoading
                // runs again.
                App.app?.progressDialog = null
                return true
            }
            return false
        }

        @JvmStatic
        fun showLoading(text: String) {
            // Loading dialogs are cancelable unless stated otherwise.
            showLoading(text, true)
        }

        @JvmStatic
        fun showLoading(text: String, cancleable: Boolean) {
            // The dialog is bound to the activity currently on top, and replaces one still shown.
            hideTip()
            App.app?.progressDialog = ProgressDialog(ActivityUtils.getTopActivity())

            App.app?.progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            App.app?.progressDialog!!.setMessage(if (StringUtils.isEmpty(text)) "" else text)
            App.app?.progressDialog!!.setCancelable(cancleable)
            App.app?.progressDialog!!.show()

            // Dismiss the loading dialog after 30 seconds and report a timeout
            val handler = Handler()
            val dialog = App.app?.progressDialog
            handler.postDelayed(
                {
                    // The timeout toast appears only when hideTip actually dismissed this showing
                    // dialog, so a dialog already hidden or replaced by a later one stays silent.
                    if (dialog == App.app?.progressDialog && hideTip()) {
                        showInfoTip("请求超时")
                    }
                },
                (1000 * 30).toLong())
        }
    }
}
