/*
 * Binds recharge records to item_recharge_record rows. It turns the numeric payment type and
 * status into display labels and appends a currency suffix to the amount.
 */
package com.nordabex.meituan.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordabex.meituan.R
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.model.RechargeRecord

class RechargeRecordsAdapter :BaseQuickAdapter<RechargeRecord, BaseViewHolder>(R.layout.item_recharge_record,null) {

    override fun convert(helper: BaseViewHolder, item: RechargeRecord?) {
        // A type that matches neither comm constant, or a null item, falls back to the third
        // label.
        val type :String =if(item?.type==comm.PAY_TYPE_WX) "微信" else if(item?.type==comm.PAY_TYPE_ALI)"支付宝" else "其他"
        // Status 0, 1 and 2 each get their own label. Any other value, or a null item, shows the
        // last one.
        val status :String =if(item?.status==0) "未支付" else if(item?.status==1)"成功" else if(item?.status==2)"失败" else "未知"

        helper.setText(R.id.tv_type,type)
        helper.setText(R.id.tv_status,status)
        helper.setText(R.id.tv_price,item?.money.toString()+"元")
        helper.setText(R.id.tv_time,item?.createTime)

    }


}
