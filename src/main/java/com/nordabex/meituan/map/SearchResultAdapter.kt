/*
 * A ListView adapter over PoiItem search results. The owner calls setData and sets
 * selectedPosition, and the list shows those changes only after notifyDataSetChanged.
 */
package com.nordabex.meituan.map

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RadioButton
import android.widget.TextView
import com.amap.api.services.core.PoiItem
import com.nordabex.meituan.R

/**
 * Places found around the map centre, one row each (name and address); the row at
 * selectedPosition is checked, -1 means none.
 */
class SearchResultAdapter(private val activity: Activity) : BaseAdapter() {
    private var data: MutableList<PoiItem> = ArrayList()
    var selectedPosition = -1

    fun setData(list: MutableList<PoiItem>?) {
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        data = list ?: ArrayList()
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun getItem(position: Int): Any {
        return data[position]
    }

    override fun getItemId(position: Int): Long {
        // The position serves as the id, so ids are not stable across setData calls.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: activity.layoutInflater.inflate(R.layout.item_search_result, parent, false)
        val item = data[position]
        view.findViewById<TextView>(R.id.tv_title)?.text = item.title
        view.findViewById<TextView>(R.id.tv_address)?.text = item.snippet
        // The check is set on every bind, true or false, so a recycled row never keeps a stale
        // selection.
        view.findViewById<RadioButton>(R.id.rb_selected)?.isChecked = position == selectedPosition
        return view
    }
}
