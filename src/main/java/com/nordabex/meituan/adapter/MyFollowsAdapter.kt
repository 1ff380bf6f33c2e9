/*
 * Binds each followed UserInfo into an item_contact row, showing the nickname and loading the
 * avatar image.
 */
package com.nordabex.meituan.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordabex.meituan.R
import com.nordabex.meituan.model.UserInfo
import com.nordabex.meituan.utils.GlideUtils

class MyFollowsAdapter : BaseQuickAdapter<UserInfo, BaseViewHolder>(R.layout.item_contact, null) {

    override fun convert(helper: BaseViewHolder, item: UserInfo?) {
        val img = helper.getView<ImageView>(R.id.img_photo)
        helper.setText(R.id.tv_name, item?.nickname)
        // A null avatar is passed as an empty string, while the context and image view are
        // asserted non-null.
        GlideUtils.loadImg(mContext!!, item?.avatar ?: "", img!!)
    }
}
