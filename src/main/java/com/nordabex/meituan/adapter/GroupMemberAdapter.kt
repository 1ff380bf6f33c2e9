/*
 * Lists group members as rows with a round avatar and name, reporting taps by row index to one
 * listener. Each data entry is cast to GroupMember when bound. The shown name is friendNickname
 * when non-empty, otherwise nickname, and the avatar loads with a default-photo placeholder.
 */
package com.nordabex.meituan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.StringUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseAdapter
import com.nordabex.meituan.model.GroupMember
import com.nordabex.meituan.utils.GlideUtils

class GroupMemberAdapter(private val activity: Context, private var data: ArrayList<Any>?) : BaseAdapter<GroupMemberAdapter.MyHolder>(activity,data) {
    /**
     * Null until setOnItemClickListener; the click lambda reads it on each tap, so a later
     * assignment takes effect without rebinding.
     */
    private var onItemClickListener: OnItemClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int, inflater: LayoutInflater): MyHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_group_member, null)
        return MyHolder(view)
    }

    override fun onBindVH(holder: MyHolder, position: Int) {
        val contact = data?.get(position) as GroupMember
        var name = contact.nickname
        // For example, nickname X with a null friendNickname shows X; a non-empty friendNickname
        // replaces it.
        if (!StringUtils.isEmpty(contact.friendNickname)) {
            name = contact.friendNickname
        }
        holder.tv_name.text= name
        // A null avatar shows the default photo (Glide's placeholder for a null model).
        if (contact.avatar != null) {
            GlideUtils.loadCircleImg(activity, contact.avatar as Any, holder.img_photo, R.mipmap.icon_default_photo)
        } else {
            GlideUtils.loadCircleImg(activity, null, holder.img_photo, R.mipmap.icon_default_photo)
        }
        // A fresh handler is set on every bind, so a recycled holder reports its new position.
        holder.itemView.setOnClickListener { onItemClickListener?.OnItemClick(position) }
    }

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var img_photo: QMUIRadiusImageView
        var tv_name: TextView

        init {
            img_photo = itemView.findViewById(R.id.img_photo)
            tv_name = itemView.findViewById(R.id.tv_name)
        }
    }

    interface OnItemClickListener {
        fun OnItemClick(index: Int)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }
}
