/*
 * Binds a list of ChatGroup entries to rows that show the group name and a round avatar, and
 * reports row taps by position. onBindVH casts each element, fills MyHolder's views and installs a
 * click listener. That listener forwards the tap to the one set through setOnItemClickListener,
 * and taps do nothing while none is set.
 */
package com.nordabex.meituan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseAdapter
import com.nordabex.meituan.model.ChatGroup
import com.nordabex.meituan.utils.GlideUtils

/**
 * The constructor arguments go to BaseAdapter and are also kept in activity and data, which the
 * inflate and bind steps read.
 */
class ChatGroupAdapter(mActivity: Context, data: ArrayList<Any>?) :
    BaseAdapter<ChatGroupAdapter.MyHolder>(mActivity, data) {
    private var activity: Context? = null
    private var data: ArrayList<Any>? = null

    init {
        activity = mActivity
        this.data = data
    }

    interface OnItemClickListener {
        fun OnItemClick(index: Int)
    }

    private var onItemClickListener: OnItemClickListener? = null
    protected override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
        inflater: LayoutInflater
    ): MyHolder {
        // With a null parent, the row's root layout params from the XML are not applied.
        return MyHolder(LayoutInflater.from(activity).inflate(R.layout.item_chat_group, null))
    }

    protected override fun onBindVH(holder: MyHolder, position: Int) {
        // Any element that is not a ChatGroup makes this cast throw ClassCastException.
        val mGroup: ChatGroup = data?.get(position) as ChatGroup
        val title: String? = mGroup.name
        holder.tv_name.setText(title)
        // A null avatar shows the default photo (Glide's placeholder for a null model).
        if (mGroup.avatar != null) GlideUtils.loadCircleImg(
            activity!!,
            mGroup.avatar as Any,
            holder.img_photo,
            R.mipmap.icon_default_photo
        ) else GlideUtils.loadCircleImg(activity!!, null, holder.img_photo, R.mipmap.icon_default_photo)
        // The listener is replaced on each bind, so a recycled row reports the position it was
        // last bound to.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (onItemClickListener != null) onItemClickListener!!.OnItemClick(position)
            }
        })
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Nested rather than inner, so it holds no adapter reference and only caches the three view
     * lookups made once per row.
     */
    class MyHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        var img_photo: QMUIRadiusImageView
        var tv_name: TextView
        var img_right: ImageView

        init {
            img_photo = mView.findViewById<QMUIRadiusImageView>(R.id.img_photo)
            tv_name = mView.findViewById<TextView>(R.id.tv_name)
            img_right = mView.findViewById<ImageView>(R.id.img_right)
        }
    }
}
