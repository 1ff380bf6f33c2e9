/*
 * Binds a list of ContactPY entries to item_contact rows through the project's BaseAdapter. Each
 * row shows the friend nickname if one is set, otherwise the nickname, plus a red mark that can be
 * toggled and a round avatar. Row taps are passed by position to a listener registered with
 * setOnItemClickListener.
 */
package com.nordabex.meituan.adapter

import android.content.Context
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

class ContactAdapter(mActivity: Context, data: ArrayList<Any>?) : BaseAdapter<ContactAdapter.MyHolder>(mActivity, data) {
    private val activity: Context = mActivity
    private var onItemClickListener: OnItemClickListener? = null

    /**
     * Kept as a property so onBindVH can read items; every element must be a ContactPY or the cast
     * there fails.
     */
    private val data = data

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int, inflater: LayoutInflater): MyHolder {
        // The view is inflated with no parent, so this call does not apply the root's layout_
        // attributes from item_contact.
        val view = LayoutInflater.from(activity).inflate(R.layout.item_contact, null)
        return MyHolder(view)
    }

    override fun onBindVH(holder: MyHolder, position: Int) {
        val py = data?.get(position) as ContactPY
        val friendNickname = py.friendNickname
        val nickname = py.nickname

        // An empty or null friendNickname falls back to nickname; for example, friendNickname ""
        // with nickname "Li" shows "Li".
        holder.tv_name.text = if (StringUtils.isEmpty(friendNickname)) nickname else friendNickname

        holder.red_mark.visibility = if (py.isShowRedMark) View.VISIBLE else View.GONE
        // Only a non-null avatar URL is loaded, with icon_default_photo as the placeholder; without
        // one the row shows icon_default_photo.
        if (py.headimgurl != null) {
            GlideUtils.loadCircleImg(activity, py.headimgurl as Any, holder.img_photo, R.mipmap.icon_default_photo)
        } else {
            GlideUtils.loadCircleImg(activity, null, holder.img_photo, R.mipmap.icon_default_photo)
        }
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Reports the position captured at bind time; nothing happens until a listener is
                // set.
                onItemClickListener?.OnItemClick(position)
            }
        })
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var img_photo: QMUIRadiusImageView = itemView.findViewById(R.id.img_photo)
        var tv_name: TextView = itemView.findViewById(R.id.tv_name)
        var img_right: ImageView = itemView.findViewById(R.id.img_right)
        var red_mark: TextView = itemView.findViewById(R.id.red_mark)
    }

    /**
     * Declared as a fun interface so callers can pass a lambda.
     */
    fun interface OnItemClickListener {
        fun OnItemClick(index: Int)
    }
}
