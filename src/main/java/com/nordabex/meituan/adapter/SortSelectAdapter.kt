/*
 * Lists SortParent entries by name and marks the one whose sort_id equals the id given to the
 * constructor with a check icon. MyHolder caches the name and check views. onBindVH sets them for
 * each position and forwards taps, by position, to the listener registered with
 * setOnItemClickListener.
 */
package com.nordabex.meituan.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseAdapter
import com.nordabex.meituan.model.SortParent

import java.util.ArrayList

class SortSelectAdapter : BaseAdapter<SortSelectAdapter.MyHolder> {

    private var activity: Activity
    private var data: ArrayList<Any>?
    private var onItemClickListener: OnItemClickListener? = null
    /**
     * The selected id is fixed at construction, and no member of this class changes it afterwards.
     */
    private var sort_id: Long?

    constructor(mActivity: Activity, data: ArrayList<Any>?, sort_id: Long) : super(mActivity, data) {
        this.activity = mActivity
        this.data = data
        this.sort_id = sort_id
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int, inflater: LayoutInflater): MyHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_sort_select, null)
        return MyHolder(view)
    }

    override fun onBindVH(holder: MyHolder, position: Int) {
        val parent = data?.get(position) as SortParent
        holder.tvParent.text = parent.name
        // Both visibilities are set on every bind because holders are recycled, and a reused row
        // could otherwise keep an old check mark. Example: with sort_id 3, only rows whose
        // parent.sort_id is 3 show the check.
        if (sort_id == parent.sort_id)
            holder.img_check.visibility = View.VISIBLE
        else
            holder.img_check.visibility = View.GONE

        // Only the position is reported, and a null listener ignores the tap.
        holder.itemView.setOnClickListener {
            onItemClickListener?.OnItemClick(position)
        }
    }

    class MyHolder : RecyclerView.ViewHolder {
        var tvParent: TextView
        var img_check: ImageView

        constructor(itemView: View) : super(itemView) {
            tvParent = itemView.findViewById(R.id.tvParent)
            img_check = itemView.findViewById(R.id.img_check)
        }
    }

    interface OnItemClickListener {
        fun OnItemClick(index: Int)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }
}
