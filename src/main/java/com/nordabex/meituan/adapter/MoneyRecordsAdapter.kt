/*
 * Binds each MoneyRecord into an item_money_records row: title, amount, remark, and creation time
 * shown as a friendly span relative to now.
 */
package com.nordabex.meituan.adapter

import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordabex.meituan.R
import com.nordabex.meituan.model.MoneyRecord

class MoneyRecordsAdapter : BaseQuickAdapter<MoneyRecord, BaseViewHolder>(R.layout.item_money_records, null) {
    override fun convert(helper: BaseViewHolder, item: MoneyRecord?) {
        // Both branches set visibility, so a recycled row never keeps the state of its previous
        // record; a null or empty remark hides the line.
        if (StringUtils.isEmpty(item?.remarks)) helper.getView<TextView>(R.id.tv_remark).visibility = View.GONE
        else helper.getView<TextView>(R.id.tv_remark).visibility = View.VISIBLE

        helper.setText(R.id.tv_remark, item?.remarks)
        helper.setText(R.id.tv_time, TimeUtils.getFriendlyTimeSpanByNow(item?.createTime))
        helper.setText(R.id.tv_type, item?.title)
        helper.setText(R.id.tv_money, item?.money.toString())
    }
}
