/*
 * Binds each WithdrawlRecord into an item_withdrawl_record row with a status label, the amount
 * followed by 元, and createTime as given.
 */
package com.nordabex.meituan.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordabex.meituan.R
import com.nordabex.meituan.model.WithdrawlRecord

class WithdrawlRecordsAdapter : BaseQuickAdapter<WithdrawlRecord?, BaseViewHolder>(R.layout.item_withdrawl_record, null) {
    override fun convert(helper: BaseViewHolder, item: WithdrawlRecord?) {
        // Code 1 shows success and code 2 failure, while a null item or any other code shows the
        // unknown label.
        var status = when {
            item != null && item!!.status == 1 -> {
                "成功"
            }
            item != null && item!!.status == 2 -> {
                "失败"
            }
            else -> {
                "未知"
            }
        }
        helper.setText(R.id.tv_status, status)
        // Example: money 20 shows as "20元".
        helper.setText(R.id.tv_price, "${item?.money}元")
        helper.setText(R.id.tv_time, item?.createTime)
    }
}
