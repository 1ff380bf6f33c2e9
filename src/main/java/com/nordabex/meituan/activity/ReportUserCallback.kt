/*
 * Handles the report-user request result: both outcomes hide the pending tip, and only success
 * shows a confirmation toast.
 */
package com.nordabex.meituan.activity

import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.utils.ToastUtils

internal class ReportUserCallback : HttpCallback {
    override fun OnSuccess(code: Int, res: String) {
        ToastUtils.hideTip()
        ToastUtils.showInfoTip("举报成功")
    }

    override fun OnFailure(code: Int, res: String) {
        ToastUtils.hideTip()
    }
}
