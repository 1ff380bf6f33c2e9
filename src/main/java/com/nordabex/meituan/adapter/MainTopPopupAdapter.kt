/*
 * Backs a list-style popup menu from a fixed array of MainMenu entries, each shown as a background
 * icon and a title.
 */
package com.nordabex.meituan.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.nordabex.meituan.R
import com.nordabex.meituan.model.MainMenu

class MainTopPopupAdapter(private val context: Context, private val mData: Array<MainMenu>) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: MyHolder
        val view: View
        // Row views are reused: a new view is inflated and its holder stored in the tag only when
        // convertView is null; otherwise the holder is read back from the tag, skipping the
        // findViewById calls.
        if (convertView == null) {
            view = View.inflate(context, R.layout.item_main_top_menu, null)
            holder = MyHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as MyHolder
        }
        val menu = mData[position]
        holder.icon.setBackgroundResource(menu.resourceId)
        holder.title.text = menu.name
        return view
    }

    override fun getItem(position: Int) = mData[position]

    /**
     * The id is just the position, for example 2 for the third menu entry.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getCount() = mData.size

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var icon: ImageView = itemView.findViewById(R.id.icon)
        var title: TextView = itemView.findViewById(R.id.tv_title)

    }
}
