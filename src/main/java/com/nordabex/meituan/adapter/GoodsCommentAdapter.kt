/*
 * Binds a GoodsCommDto to each comment row, filling avatar, user name, star rating, text and
 * creation time through the quick-adapter helper.
 */
package com.nordabex.meituan.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordabex.meituan.R
import com.nordabex.meituan.model.GoodsCommDto
import com.nordabex.meituan.utils.GlideUtils

class GoodsCommentAdapter : BaseQuickAdapter<GoodsCommDto,BaseViewHolder>(R.layout.item_goods_comment,null) {
    override fun convert(helper: BaseViewHolder, item: GoodsCommDto?) {
        // A null avatar URL is passed on as an empty string rather than null.
        GlideUtils.loadImg(mContext,item?.headimgurl?:"",helper.getView(R.id.img_photo))
        helper.setText(R.id.tv_name,item!!.username)
        helper.setRating(R.id.rb_score,item.star)
        helper.setText(R.id.tv_content,item.content)
        helper.setText(R.id.tv_time,item.createTime)
    }
}
