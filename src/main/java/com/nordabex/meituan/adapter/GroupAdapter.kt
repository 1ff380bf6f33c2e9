/*
 * Lists contacts as rows with a round avatar and display name, and passes the tapped row's index
 * to one listener. Binding casts each entry of the data list to Contact, picks the friend nickname
 * over the plain nickname when it is non-empty, and loads the avatar with a default-photo
 * placeholder. The listener is looked up only when a row is clicked.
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
import com.nordabex.meituan.model.Contact
import com.nordabex.meituan.utils.GlideUtils

class GroupAdapter(private var activity: Activity, private var data: ArrayList<Any>?) : BaseAdapter<GroupAdapter.MyHolder>(activity,data) {
    /**
     * Stays null until setOnItemClickListener runs; clicks are ignored until then.
     */
    private var onItemClickListener: OnItemClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int, inflater: LayoutInflater): MyHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_group, null)
        return MyHolder(view)
    }

    override fun onBindVH(holder: MyHolder, position: Int) {
        val contact = data?.get(position) as Contact
        var name = contact.nickname
        // StringUtils.isEmpty treats null and the empty string alike, so nickname A with an empty
        // friendNickname shows A, while a friendNickname of B shows B.
        if (!StringUtils.isEmpty(contact.friendNickname)) {
            name = contact.friendNickname
        }
        holder.tv_name.text=name
        // With a null headimgurl the row shows the default photo (Glide's placeholder for a null model).
        if (contact.headimgurl != null) {
            GlideUtils.loadCircleImg(
                activity, contact.headimgurl?:"", holder.img_photo,
                R.mipmap.icon_default_photo
            )
        } else {
            GlideUtils.loadCircleImg(activity, null, holder.img_photo, R.mipmap.icon_default_photo)
        }
        holder.itemView.setOnClickListener {
            // Passes the position bound to this row, not the Contact; the listener has to look the
            // entry up itself.
            onItemClickListener?.OnItemClick(position)
        }
    }

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var img_photo: QMUIRadiusImageView
        var tv_name: TextView
        var img_right: ImageView
        var red_mark: TextView

        init {
            img_photo = itemView.findViewById(R.id.img_photo)
            tv_name = itemView.findViewById(R.id.tv_name)
            img_right = itemView.findViewById(R.id.img_right)
            red_mark = itemView.findViewById(R.id.red_mark)
        }
    }

    interface OnItemClickListener {
        fun OnItemClick(index: Int)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }
}
