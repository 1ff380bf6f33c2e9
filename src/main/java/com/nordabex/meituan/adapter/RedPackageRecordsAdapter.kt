/*
 * Binds red packages to item_redpackage_record rows. The public type field, set by the caller
 * before binding, decides whether the last column shows the sender or the claimed count.
 */
package com.nordabex.meituan.adapter

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordabex.meituan.R
import com.nordabex.meituan.redpackage.RedPackage

class RedPackageRecordsAdapter  : BaseQuickAdapter<RedPackage, BaseViewHolder>(R.layout.item_redpackage_record,null) {

    /**
     * 0：领取的 1：发出的
     */
    var type : Int = 0

    override fun convert(helper: BaseViewHolder, item: RedPackage?) {
        // A stock above 1 gives the first title, otherwise the second. item is asserted non-null,
        // so a null entry throws here.
        helper.setText(R.id.tv_title,if(item!!.stock>1) "拼手气红包" else "普通红包")
        helper.setText(R.id.tv_money,item.money.toString())
        // createTime is shown relative to the current time through TimeUtils.
        helper.setText(R.id.tv_time,TimeUtils.getFriendlyTimeSpanByNow(item.createTime))
        if(type ==0 ){
            helper.setText(R.id.tv_num ,"来自"+item.createBy)
        }else{
            // Shows claimed over total, e.g. count 2 and stock 5 gives "2/5". A status of 2 adds
            // the expired-and-returned prefix.
            helper.setText(R.id.tv_num ,if(item.status==2 && item.status>0) "已过期退回 ${item.count}/${item.stock}" else "${item.count}/${item.stock}")
        }
    }
}
