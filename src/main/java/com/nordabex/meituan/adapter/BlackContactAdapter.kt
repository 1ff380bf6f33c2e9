/*
 * Renders Contact items into item_contact rows with BaseQuickAdapter, which starts with no data.
 * Each row shows an avatar and a display name, and row clicks go to one optional listener set
 * through setOnItemClickListener.
 */
package com.nordabex.meituan.adapter

import android.view.View
import android.widget.ImageView

import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordabex.meituan.R
import com.nordabex.meituan.model.Contact
import com.nordabex.meituan.utils.GlideUtils

class BlackContactAdapter : BaseQuickAdapter<Contact, BaseViewHolder>(R.layout.item_contact, null){
    override fun convert(helper: BaseViewHolder, item: Contact?) {
        // An empty or null headimgurl loads the bundled default photo resource instead of a URL.
        if (!StringUtils.isEmpty(item?.headimgurl)){
            GlideUtils.loadImg(mContext,item!!.headimgurl,helper.getView<ImageView>(R.id.img_photo))
        }else{
            GlideUtils.loadImg(mContext,null,helper.getView<ImageView>(R.id.img_photo),R.mipmap.icon_default_photo)
        }
        //不为空用好友昵称，为空用微信昵称
        helper.setText(
            R.id.tv_name,
            if (StringUtils.isEmpty(item?.friendNickname)) item?.nickname else item?.friendNickname
        )
        // The position is read from the holder when the click happens, so it follows the row's
        // current layout position rather than the one at bind time.
        helper.itemView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                if (onItemClickListener != null) {
                    onItemClickListener!!.OnItemClick(helper.layoutPosition)
                }
            }
        })
    }

    private var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun OnItemClick(index: Int)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }
}
