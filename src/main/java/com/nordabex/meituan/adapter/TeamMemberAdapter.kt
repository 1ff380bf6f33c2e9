/*
 * Fills each item_team_member row with a UserInfo's nickname and avatar through BaseQuickAdapter's
 * convert callback.
 */
package com.nordabex.meituan.adapter

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordabex.meituan.R
import com.nordabex.meituan.model.UserInfo
import com.nordabex.meituan.utils.GlideUtils

class TeamMemberAdapter : BaseQuickAdapter<UserInfo?, BaseViewHolder>(R.layout.item_team_member, null) {

    override fun convert(helper: BaseViewHolder, item: UserInfo?) {
        helper.setText(R.id.tv_name, item?.nickname)
        // A null item or null avatar becomes an empty string before it reaches GlideUtils.loadImg.
        var avatar = item?.avatar ?: ""
        GlideUtils.loadImg(mContext, avatar, helper.getView<View>(R.id.img_photo) as ImageView)
    }

}
