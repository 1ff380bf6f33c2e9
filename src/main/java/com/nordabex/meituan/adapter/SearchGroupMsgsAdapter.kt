/*
 * Binds Session objects from the list passed to the constructor into search-result rows. Each row
 * shows the name, a friendly time, a circular avatar, and the last message run through App's
 * matcherSearchTitle with the theme color and the search keyword. MyHolder looks up the four views
 * once per created row, and onBindVH fills them on every bind. Taps and long presses report the
 * row position to listeners set through the two setters. Those listeners are read only when a tap
 * happens, so they can be set after the adapter is attached.
 */
package com.nordabex.meituan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.StringUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.nordabex.meituan.App
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseAdapter
import com.nordabex.meituan.model.Session
import com.nordabex.meituan.utils.GlideUtils
import com.nordabex.meituan.utils.TimeUtils

import java.util.ArrayList

class SearchGroupMsgsAdapter(
    mActivity: Context,
    data: ArrayList<Any>?,
    keyword: String
) : BaseAdapter<SearchGroupMsgsAdapter.MyHolder>(mActivity, data) {

    private var activity: Context?

    private var data: ArrayList<Any>?

    private var keyword: String?

    private var onItemClickListener: OnItemClickListener? = null
    private var onItemLongClickListener: OnItemLongClickListener? = null

    init {
        this.activity = mActivity
        this.data = data
        this.keyword = keyword
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int, inflater: LayoutInflater): MyHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_search_msg, null)
        return MyHolder(view)
    }

    override fun onBindVH(holder: MyHolder, position: Int) {
        // Every element of data must be a Session. Any other element makes this cast throw, and a
        // null list yields null, which the non-null cast also rejects.
        val session = data?.get(position) as Session
        // The text is whatever matcherSearchTitle returns, and it becomes null if App.app is null.
        // A null keyword field falls back to an empty string.
        holder.tv_msg.text = App.app?.matcherSearchTitle(ColorUtils.getColor(R.color.theme),session.msg_last,keyword ?: "")
        holder.tv_name.text = session.name
        // A non-empty time string is parsed as a Long for getFriendlyTime, while an empty or null
        // one leaves the label blank.
        holder.tv_time.text = if (!StringUtils.isEmpty(session.time)) TimeUtils.getFriendlyTime(session.time.toLong()) else ""
        // Without an avatar, null is passed, and the default photo resource is given in both
        // branches.
        if (!StringUtils.isEmpty(session.avatar))
            GlideUtils.loadCircleImg(activity as Context, session.avatar as Any, holder.img_photo, R.mipmap.icon_default_photo)
        else GlideUtils.loadCircleImg(activity as Context, null, holder.img_photo, R.mipmap.icon_default_photo)
        // Listeners are reattached on each bind, capturing this position. A null listener makes
        // the tap do nothing.
        holder.itemView.setOnClickListener {
            onItemClickListener?.OnItemClick(position)
        }
        holder.itemView.setOnLongClickListener {
            onItemLongClickListener?.OnItemLongClick(position, holder.itemView)
            // Returning true consumes the long press, so the click listener does not also fire for
            // it.
            true
        }
    }

    class MyHolder : RecyclerView.ViewHolder {
        lateinit var img_photo: QMUIRadiusImageView
        lateinit var tv_name: TextView
        lateinit var tv_time: TextView
        lateinit var tv_msg: TextView

        constructor(itemView: View) : super(itemView) {
            img_photo = itemView.findViewById(R.id.img_photo)
            tv_name = itemView.findViewById(R.id.tv_name)
            tv_time = itemView.findViewById(R.id.tv_time)
            tv_msg = itemView.findViewById(R.id.tv_msg)
        }
    }

    interface OnItemClickListener {
        fun OnItemClick(index: Int)
    }

    interface OnItemLongClickListener {
        fun OnItemLongClick(index: Int, view: View)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener) {
        this.onItemLongClickListener = listener
    }
}
