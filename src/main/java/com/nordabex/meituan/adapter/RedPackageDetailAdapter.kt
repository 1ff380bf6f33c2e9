/*
 * Binds red-package claim records to item_red_package_detail rows. Each row shows the claim time,
 * the nickname, the amount with a currency suffix, and the avatar, which GlideUtils loads into a
 * rounded image view.
 */
package com.nordabex.meituan.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.nordabex.meituan.R
import com.nordabex.meituan.redpackage.RedPackageRecord
import com.nordabex.meituan.utils.GlideUtils

class RedPackageDetailAdapter : BaseQuickAdapter<RedPackageRecord, BaseViewHolder>(R.layout.item_red_package_detail,null) {


    override fun convert(helper: BaseViewHolder, item: RedPackageRecord?) {
        val img = helper.getView<QMUIRadiusImageView>(R.id.img_avatar)
        helper.setText(R.id.tv_time,item?.createTime)
        helper.setText(R.id.tv_user_name,item?.nickname)
        helper.setText(R.id.tv_price,item?.money.toString()+"元")
        // A null item or avatar URL is passed on as an empty string, so loadImg is never handed
        // null.
        GlideUtils.loadImg(mContext,item?.headimgurl ?: "",img)
    }

}
