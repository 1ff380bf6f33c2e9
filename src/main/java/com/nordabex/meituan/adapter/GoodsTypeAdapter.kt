/*
 * Shows each GoodsType as a titled icon in the circle-type item layout.
 */
package com.nordabex.meituan.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordabex.meituan.R
import com.nordabex.meituan.model.GoodsType
import com.nordabex.meituan.utils.GlideUtils

class GoodsTypeAdapter : BaseQuickAdapter<GoodsType,BaseViewHolder>(R.layout.item_circle_type,null) {
    override fun convert(helper: BaseViewHolder, item: GoodsType?) {
        helper.setText(R.id.tv_title,item?.name)
        // The image source is imgurl, falling back to icon when imgurl is null.
        GlideUtils.loadImg(mContext, (item?.imgurl?:item?.icon) as Any,helper.getView(R.id.icon))
    }
}
