/*
 * Shows a list of ContactPY entries for picking members, each row with a display name, a round
 * avatar and a check icon. BaseAdapter calls onBindVH for each row, which reads the item at that
 * position from the shared data list. Row taps go to the one OnItemClickListener set through
 * setOnItemClickListener. The check icon depends on the item's checked flag, the stored USER_ID
 * and isSelectMine.
 */
package com.nordabex.meituan.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.StringUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseAdapter
import com.nordabex.meituan.model.ContactPY
import com.nordabex.meituan.utils.GlideUtils
import com.nordabex.meituan.utils.SharedPreferenceUtils

class MemberSelectAdapter(
    mActivity: Activity,
    data: ArrayList<Any>,
    type: Int,
    isSelectMine: Boolean
) : BaseAdapter<MemberSelectAdapter.MyHolder>(mActivity, data) {

    /**
     * Only one listener is held, and setting a new one replaces it; without one, taps do nothing.
     */
    private var onItemClickListener: OnItemClickListener? = null
    private var activity: Activity? = mActivity
    private var data: ArrayList<Any>? = data
    private var type: Int? = type
    /**
     * When true, the row whose friendId matches the stored USER_ID always shows icon_56.
     */
    private var isSelectMine: Boolean = isSelectMine

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int, inflater: LayoutInflater): MyHolder {
        return MyHolder(LayoutInflater.from(activity).inflate(R.layout.item_member_select, null))
    }

    override fun onBindVH(holder: MyHolder, position: Int) {
        // Every item in data must be a ContactPY, or this cast throws.
        val contactPY = data?.get(position) as ContactPY
        val nickname = contactPY.nickname
        // A non-empty friendNickname wins, e.g. friendNickname "Bob" is shown over nickname
        // "Robert"; an empty or null one falls back to nickname.
        holder.tv_name.text = if (!StringUtils.isEmpty(contactPY.friendNickname)) contactPY.friendNickname else nickname
        val checked = contactPY.checked
        // icon_57 is used only when the item is unchecked and is not the locked own row. icon_56
        // is used when checked is true, or when isSelectMine is true and friendId equals the
        // stored USER_ID, so the current user's row stays marked while checked is false.
        if (!checked && (contactPY.friendId != SharedPreferenceUtils.getParam(mActivity, SharedPreferenceUtils.USER_ID) || !isSelectMine)) {
            holder.img_check.setImageResource(R.mipmap.icon_57)
        } else {
            holder.img_check.setImageResource(R.mipmap.icon_56)
        }
        val headimgurl = contactPY.headimgurl
        if (headimgurl != null) {
            // A null URL shows the default photo (Glide's placeholder for a null model).
            GlideUtils.loadCircleImg(activity!!, headimgurl, holder.img_photo, R.mipmap.icon_default_photo)
        } else {
            GlideUtils.loadCircleImg(activity!!, null, holder.img_photo, R.mipmap.icon_default_photo)
        }
        // The lambda captures the position from this bind, so it reports that index until the row
        // is bound again.
        holder.itemView.setOnClickListener {
            if (onItemClickListener != null) {
                onItemClickListener!!.OnItemClick(position)
            }
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }

    interface OnItemClickListener {
        fun OnItemClick(index: Int)
    }

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var img_photo: QMUIRadiusImageView = itemView.findViewById(R.id.img_photo)
        var tv_name: TextView = itemView.findViewById(R.id.tv_name)
        var img_check: ImageView = itemView.findViewById(R.id.img_check)
    }
}
