/*
 * Shows the rows of the moments list. Views are inflated from item_my_moments, and MyHolder looks
 * up its four child views once per row. onBindVH then fills them. What gets bound does not come
 * from the stored data list: every position gets the same fixed name, text and remote image.
 */
package com.nordabex.meituan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseAdapter
import com.nordabex.meituan.utils.GlideUtils

import java.util.ArrayList

class MyMomentsAdapter(mActivity: Context, data: ArrayList<Any>?) : BaseAdapter<MyMomentsAdapter.MyHolder>(mActivity, data) {
    private val activity: Context
    private val data: ArrayList<Any>?

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int, inflater: LayoutInflater): MyHolder {
        // With a null root, layout_* attributes on the item's root view are not resolved against
        // the RecyclerView, and the parent and inflater arguments go unused.
        val view: View = LayoutInflater.from(activity).inflate(R.layout.item_my_moments, null)
        return MyHolder(view)
    }

    /**
     * tv_time is never set here, so it keeps whatever the item layout gives it.
     */
    override fun onBindVH(holder: MyHolder, position: Int) {
        holder.tv_name.setText("示例用户")
        holder.tv_content.setText("早上好\n有人在奔跑，有人在睡觉；有人在感恩，有人在抱怨；有目标的睡不着，没目标的睡不醒；努力才是人生应有的态度，睁开眼就是新的开始。")
            GlideUtils.loadImg(activity, "http://b-ssl.duitang.com/uploads/item/201809/26/20180926162125_vjbwi.jpg", holder.img_photo)
    }

    /**
     * Caches the row's child views so that binding does not repeat findViewById for each row.
     */
    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var img_photo: QMUIRadiusImageView
        var tv_name: TextView
        var tv_time: TextView
        var tv_content: TextView
        init {
            img_photo = itemView.findViewById(R.id.img_photo)
            tv_name = itemView.findViewById(R.id.tv_name)
            tv_time = itemView.findViewById(R.id.tv_time)
            tv_content = itemView.findViewById(R.id.tv_content)
        }
    }

    init {
        activity = mActivity
        this.data = data
    }
}
