/*
 * Base RecyclerView adapter that keeps the subclass's rows in one list and shows a centered gray
 * "no data" message when that list starts empty. Creation and binding go through the abstract
 * hooks. The placeholder row is the exception: it clears its holder's views and adds its own
 * TextView instead.
 */
package com.nordabex.meituan.base

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.nordabex.meituan.R

abstract class BaseAdapter<VH : RecyclerView.ViewHolder>
    (val mActivity: Context, data: ArrayList<Any>?) : RecyclerView.Adapter<VH>() {
    enum class TYPE {
        EMPTY
    }

    var _data: MutableList<Any>

    /**
     * LayoutInflater of the context
     */
    var mInflater: LayoutInflater


    init {
        // An empty list gets a placeholder entry so the "no data" view is shown
        if (data!!.size == 0) data.add(TYPE.EMPTY)
        // The caller's list is kept, not copied, so the placeholder is added to it as well, and
        // later edits to that list show up here.
        _data = data
        mInflater = LayoutInflater.from(mActivity)
    }

    /**
     * Returns the number of items in the adapter
     *
     * @return the number of items in the adapter
     */
    override fun getItemCount(): Int {
        return _data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return onCreateViewHolder(parent, viewType, mInflater)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // Comparing with the enum constant picks out the placeholder row. Every other entry goes
        // to onBindVH with the same position.
        if (_data[position] == TYPE.EMPTY) {
            (holder.itemView as ViewGroup).removeAllViews()
            val tv = TextView(mActivity)
            val lp = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The margin is in pixels and pushes the message down from the top of the item.
            lp.topMargin = 100
            tv.setLayoutParams(lp)
            tv.gravity = Gravity.CENTER
            tv.textSize = 13f
            tv.setTextColor(mActivity.resources.getColor(R.color.gray_6))
            tv.text = "暂无数据"
            (holder.itemView as ViewGroup).addView(tv)
        } else {
            onBindVH(holder, position)
        }
    }

    protected abstract fun onCreateViewHolder(parent: ViewGroup, type: Int, inflater: LayoutInflater): VH
    protected abstract fun onBindVH(holder: VH, position: Int)

}
