/*
 * Shows one image per row, loading each string item through GlideUtils; a null item becomes an
 * empty string.
 */
package com.nordabex.meituan.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordabex.meituan.R
import com.nordabex.meituan.utils.GlideUtils

class GoodsDetailImgAdapter : BaseQuickAdapter<String,BaseViewHolder>(R.layout.item_goods_detail_img,null) {
    override fun convert(helper: BaseViewHolder, item: String?) {
        GlideUtils.loadImg(mContext,item?:"",helper.getView(R.id.img))
    }
}
