/*
 * Shows each Transfer as a record row. The status code picks a label, and comparing memberId with
 * the user id stored in shared preferences picks the sign and counterpart name. createTime is
 * shown as a relative time.
 */
package com.nordabex.meituan.adapter

import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordabex.meituan.R
import com.nordabex.meituan.transfer.Transfer
import com.nordabex.meituan.utils.SharedPreferenceUtils

class TransferRecordsAdapter : BaseQuickAdapter<Transfer?, BaseViewHolder>(R.layout.item_transfer_record, null) {
    override fun convert(helper: BaseViewHolder, item: Transfer?) {
        var status = ""
        var title = ""
        var money = ""
        val tv_status = helper.getView<View>(R.id.tv_status) as TextView
        // The view is made visible first because rows are recycled, and the unknown-status branch
        // hides it.
        tv_status.visibility = View.VISIBLE
        // Codes 1, 2 and 3 give the pending, succeeded and timed-out-returned labels. Any other
        // code, or a null item, hides the status view.
        status = when {
            item != null && item!!.status == 1 -> {
                "待收款"
            }
            item != null && item!!.status == 2 -> {
                "转账成功"
            }
            item != null && item!!.status == 3 -> {
                "超时已退回"
            }
            else -> {
                tv_status.visibility = View.GONE
                "未知"
            }
        }
        // This is read again on every bind.
        val userId = SharedPreferenceUtils.getParam(mContext, SharedPreferenceUtils.USER_ID)
        // Outgoing transfers show the recipient, incoming ones the sender
        if (item?.memberId == userId) {
            // Example: when memberId equals the stored id and money is 50, the row shows "-50"
            // with friendName as the title.
            money = "-${item?.money}"
            title = item?.friendName.toString()
        } else {
            money = "+${item?.money}"
            title = item?.memberName.toString()
        }
        helper.setText(R.id.tv_title, title)
        helper.setText(R.id.tv_status, status)
        helper.setText(R.id.tv_money, money)
        // createTime is parsed as epoch milliseconds, and a null value falls back to "0".
        var time = item?.createTime ?: "0"
        helper.setText(R.id.tv_time, TimeUtils.getFriendlyTimeSpanByNow(TimeUtils.millis2String(time.toLong())))

    }
}
