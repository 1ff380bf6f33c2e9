/*
 * Lists chat sessions, binding each Session's name, last message, friendly time, circular avatar
 * and unread badge into an item_msg row. Clicks and long-clicks pass the row position to the
 * listeners set through setOnItemClickListener and setOnItemLongClickListener. Either call is
 * skipped while its listener is unset.
 */
package com.nordabex.meituan.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseAdapter
import com.nordabex.meituan.model.Session
import com.nordabex.meituan.utils.GlideUtils
import com.nordabex.meituan.utils.TimeUtils

class MsgsAdapter(
        private val activity: Activity,//当前页面
        private var data: ArrayList<Any>?//数据
) : BaseAdapter<MsgsAdapter.MyHolder>(activity, data) {

    private var onItemClickListener: OnItemClickListener? = null

    private var onItemLongClickListener: OnItemLongClickListener? = null

    interface OnItemClickListener {
        fun OnItemClick(index: Int)
    }

    interface OnItemLongClickListener {
        fun OnItemLongClick(index: Int, view: View)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int, inflater: LayoutInflater): MyHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_msg, null)
        return MyHolder(view)
    }

    override fun onBindVH(holder: MyHolder, position: Int) {
        // Entries must be Session objects; a null list or another type makes this cast throw.
        val session = data?.get(position) as Session
        holder.tv_msg.text = session.msg_last
        holder.tv_name.text = session.name

        // A non-empty time is parsed with toLong, which throws on non-numeric text; an empty time
        // shows blank.
        val time = if (!StringUtils.isEmpty(session.time)) TimeUtils.getFriendlyTime(session.time.toLong()) else ""
        holder.tv_time.text = time

        //有多少条消息
        if (session.num_unread == -1) {
            val layoutParams = RelativeLayout.LayoutParams(
                    SizeUtils.dp2px(10f), SizeUtils.dp2px(10f)
            )
            holder.tv_unread.layoutParams = layoutParams
            holder.tv_unread.visibility = View.VISIBLE
            holder.tv_unread.text = ""
        } else if (session.num_unread > 0) {
            // Counts above 99 show the text 99, e.g. 150 shows 99, in a 20dp badge; zero and
            // negatives other than -1 hide the badge.
            val num = if (session.num_unread > 99) "99" else session.num_unread.toString()
            holder.tv_unread.layoutParams = RelativeLayout.LayoutParams(SizeUtils.dp2px(20f), SizeUtils.dp2px(20f))
            holder.tv_unread.visibility = View.VISIBLE
            holder.tv_unread.text = num
        } else {
            holder.tv_unread.visibility = View.GONE
        }

        //加载头像
        if (!StringUtils.isEmpty(session.avatar)) GlideUtils.loadCircleImg(activity, session.avatar, holder.img_photo, R.mipmap.icon_default_photo)
        else GlideUtils.loadCircleImg(activity, null, holder.img_photo, R.mipmap.icon_default_photo)

        holder.itemView.setOnClickListener {
            onItemClickListener?.OnItemClick(position)
        }

        // Returning true consumes the long click, so the item's click listener is not also
        // triggered.
        holder.itemView.setOnLongClickListener {
            onItemLongClickListener?.OnItemLongClick(position, holder.itemView)
            true
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener) {
        onItemLongClickListener = listener
    }

    /**
     * Looks up each row view once when the holder is created, so binding only assigns values.
     */
    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var img_photo: QMUIRadiusImageView
        lateinit var tv_name: TextView
        lateinit var tv_time: TextView
        lateinit var tv_msg: TextView
        lateinit var tv_unread: TextView

        init {
            img_photo = itemView.findViewById(R.id.img_photo)
            tv_name = itemView.findViewById(R.id.tv_name)
            tv_time = itemView.findViewById(R.id.tv_time)
            tv_msg = itemView.findViewById(R.id.tv_msg)
            tv_unread = itemView.findViewById(R.id.tv_unread)
        }
    }
}
