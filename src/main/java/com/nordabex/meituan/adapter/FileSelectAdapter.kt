/*
 * Shows a list of files, one row each with name and size, and reports row taps by index to a
 * single listener. Entries of the shared data list are cast to File when bound. The listener set
 * through setOnItemClickListener is read at tap time, so it can be set before or after the list is
 * shown.
 */
package com.nordabex.meituan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.FileUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseAdapter

import java.io.File

class FileSelectAdapter(private var activity: Context, private var data: ArrayList<Any>?) : BaseAdapter<FileSelectAdapter.MyHolder>(activity,data) {
    /**
     * Null until setOnItemClickListener is called; taps before then do nothing because of the safe
     * call.
     */
    private var onItemClickListener: OnItemClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int, inflater: LayoutInflater): MyHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_file_select, null)
        return MyHolder(view)
    }

    override fun onBindVH(holder: MyHolder, position: Int) {
        // Each entry must be a File; any other type fails this cast with ClassCastException.
        val file = data?.get(position) as File
        run {
            // Only existing files get name, size and a click handler; a missing file's row is left
            // blank, with no click handler.
            if (FileUtils.isFileExists(file)) {
                val name = file.name
                holder.tv_name.text=name
                holder.tv_size.text=FileUtils.getSize(file)
                // The listener gets the position captured at bind time, for example 3 for the
                // fourth row.
                holder.itemView.setOnClickListener {
                    onItemClickListener?.OnItemClick(position)
                }
            } else {
                holder.tv_name.text = ""
                holder.tv_size.text = ""
                // Clearing the handler matters because holders are reused: a row that once showed
                // an existing file would otherwise keep its old handler.
                holder.itemView.setOnClickListener(null)
            } }
    }

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var img: QMUIRadiusImageView
        var tv_name: TextView
        var tv_size: TextView
        var img_right: ImageView

        init {
            img = itemView.findViewById(R.id.img)
            tv_name = itemView.findViewById(R.id.tv_name)
            tv_size = itemView.findViewById(R.id.tv_size)
            img_right = itemView.findViewById(R.id.img_right)
        }
    }

    interface OnItemClickListener {
        fun OnItemClick(index: Int)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }
}
