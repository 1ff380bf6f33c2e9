/*
 * Shows a list of contact requests held as ContactPY items, each row with a name, a message, a
 * round avatar and agree and refuse buttons. onCreateViewHolder inflates item_new_contact, and
 * MyHolder caches the child views. onBindVH reads the item at the position and fills the views. It
 * then wires both buttons to the listeners set through setOnAgreeClickListener and
 * setOnRefuseClickListener, passing the bound position.
 */
package com.nordabex.meituan.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.StringUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseAdapter
import com.nordabex.meituan.model.ContactPY
import com.nordabex.meituan.utils.GlideUtils

import java.util.ArrayList

class NewContactAdapter(mActivity: Activity, data: ArrayList<Any>?) :
    BaseAdapter<NewContactAdapter.MyHolder>(mActivity, data) {

    private val activity: Activity
    private val data: ArrayList<Any>?
    private var onAgreeClickListener: OnAgreeClickListener? = null
    private var onRefuseClickListener: OnRefuseClickListener? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
        inflater: LayoutInflater
    ): MyHolder {
        // With a null root, layout_* attributes on the item's root view are not resolved against
        // the parent.
        val view = LayoutInflater.from(activity).inflate(R.layout.item_new_contact, null)
        return MyHolder(view)
    }

    override fun onBindVH(holder: MyHolder, position: Int) {
        // Every element must be a ContactPY, and a null data list makes this cast throw.
        val py = data?.get(position) as ContactPY
        // friendNickname is shown when set; if it is null or empty, nickname is used instead, e.g.
        // friendNickname "" and nickname "x" show "x".
        holder.tv_name.text = if (StringUtils.isEmpty(py.friendNickname)) py.nickname else py.friendNickname
        holder.tv_info.text = py.content

        // A null headimgurl shows the default photo (Glide's placeholder for a null model).
        py.headimgurl?.let {
            GlideUtils.loadCircleImg(activity, py.headimgurl as Any, holder.img_photo, R.mipmap.icon_default_photo)
        } ?: GlideUtils.loadCircleImg(activity, null, holder.img_photo, R.mipmap.icon_default_photo)

        // Position is captured at bind time, while the listener is looked up at tap time, so a
        // listener set later still gets taps; with none set, taps are ignored.
        holder.btn_agree.setOnClickListener {
            if (onAgreeClickListener != null) {
                onAgreeClickListener!!.OnAgreeClick(position)
            }
        }
        // Works like the agree button, but reports to the refuse listener.
        holder.btn_refuse.setOnClickListener {
            if (onRefuseClickListener != null) {
                onRefuseClickListener!!.OnRefuseClick(position)
            }
        }
    }

    fun setOnAgreeClickListener(onAgreeClickListener: OnAgreeClickListener) {
        this.onAgreeClickListener = onAgreeClickListener
    }

    fun setOnRefuseClickListener(onRefuseClickListener: OnRefuseClickListener) {
        this.onRefuseClickListener = onRefuseClickListener
    }

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var img_photo: QMUIRadiusImageView
        var tv_info: TextView
        var tv_name: TextView
        var btn_agree: Button
        var btn_refuse: Button

        init {
            img_photo = itemView.findViewById(R.id.img_photo)
            tv_info = itemView.findViewById(R.id.tv_info)
            tv_name = itemView.findViewById(R.id.tv_name)
            btn_agree = itemView.findViewById(R.id.btn_agree)
            btn_refuse = itemView.findViewById(R.id.btn_refuse)
        }
    }

    /**
     * Stores the constructor arguments in this class's own fields, which onCreateViewHolder and
     * onBindVH read.
     */
    init {
        this.activity = mActivity
        this.data = data
    }

    interface OnItemClickListener {
        fun OnItemClick(index: Int)
    }

    /**
     * Receives the bound position of the row whose agree button was tapped.
     */
    interface OnAgreeClickListener {
        fun OnAgreeClick(index: Int)
    }

    /**
     * Receives the bound position of the row whose refuse button was tapped.
     */
    interface OnRefuseClickListener {
        fun OnRefuseClick(index: Int)
    }
}
