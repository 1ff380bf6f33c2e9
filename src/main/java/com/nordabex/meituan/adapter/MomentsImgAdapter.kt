/*
 * Shows moment pictures from a list of CircleImg entries, where an entry flagged addBtn is drawn
 * as an add tile instead of a picture. Binding loads each picture, refreshes the shared prevImgs
 * URL list and wires clicks. A picture opens the full-screen browser on prevImgs, the add tile
 * reports to onAddClickListener, and the delete button removes the entry before telling
 * onDeleteClickListener. Since prevImgs is rebuilt from data, it holds the URL of each non-add
 * entry in list order.
 */
package com.nordabex.meituan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.maning.imagebrowserlibrary.MNImageBrowser
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseAdapter
import com.nordabex.meituan.model.CircleImg
import com.nordabex.meituan.utils.GlideImageEngine
import com.nordabex.meituan.utils.GlideUtils

class MomentsImgAdapter(
        private val activity: Context,//当前页面
        private var data: ArrayList<Any>?//数据
) : BaseAdapter<MomentsImgAdapter.MyHolder>(activity, data) {

    //转换动画形式
    var transformType = ImageBrowserConfig.TransformType.Transform_Default

    var indicatorType = ImageBrowserConfig.IndicatorType.Indicator_Number

    private val prevImgs = ArrayList<String>()

    private var onAddClickListener: OnAddClickListener? = null
    private var onDeleteClickListener: OnDeleteClickListener? = null

    /**
     * Read only during binding, so rows already on screen keep their delete button state until
     * they are bound again.
     */
    private var canDelete = false//能否删除

    fun setCanDelete(canDelete: Boolean) {
        this.canDelete = canDelete
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int, inflater: LayoutInflater): MyHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_moments_img, null)
        return MyHolder(view)
    }

    override fun onBindVH(holder: MyHolder, position: Int) {
        // data must be non-null and every entry a CircleImg, or this line throws.
        val img = data!![position] as CircleImg

        if (!img.addBtn) {
            // Rebuilt from the whole list on each picture bind (and on remove), so removals and
            // additions show up here.
            setPreImg()//设置大图
            val url = img.url//获取图片地址
            GlideUtils.loadImg(activity, url, holder.img)
        } else {
            img.addBtn.apply {
                // The add icon is loaded only while the add tile sits at an index below 9.
                if (position < 9) GlideUtils.loadImg(activity, R.mipmap.icon_65, holder.img)
            }
        }

        //编辑
        holder.btn_delete.visibility = if (canDelete && !img.addBtn) View.VISIBLE else View.GONE
        // The add tile reports the list size minus one, e.g. 3 for four entries; a picture opens
        // the browser at its adapter position within prevImgs.
        holder.img.setOnClickListener { v ->
            if (img.addBtn) onAddClickListener?.OnAddClick(data!!.size - 1)
            else previewImg(prevImgs, v, position)
        }
        // The entry is removed before the listener runs, so the listener sees the shortened list
        // but gets the old position.
        holder.btn_delete.setOnClickListener {
            remove(position)
            onDeleteClickListener?.OnDeleteClick(position)
        }
    }

    /**
     * Marks later rows changed so they rebind with shifted positions; e.g. removing index 1 of
     * five entries leaves four and rebinds 3 rows starting at 1.
     */
    private fun remove(position: Int) {
        data?.removeAt(position)
        setPreImg()
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, data!!.size - position)
    }

    private fun setPreImg() {
        prevImgs.clear()
        for (o in data!!) {
            val img = o as CircleImg
            if (!img.addBtn) prevImgs.add(img.url)
        }
    }

    fun setOnAddClickListener(onAddClickListener: OnAddClickListener) {
        this.onAddClickListener = onAddClickListener
    }

    fun setOnDeleteClickListener(onDeleteClickListener: OnDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener
    }

    fun interface OnAddClickListener {
        fun OnAddClick(num: Int)
    }

    fun interface OnDeleteClickListener {
        fun OnDeleteClick(position: Int)
    }

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var img: ImageView
        var btn_delete: ImageView

        init {
            img = itemView.findViewById(R.id.img)
            btn_delete = itemView.findViewById(R.id.btn_delete)
        }
    }


    /**
     * The tapped view is the browser's transition source, and the current transformType and
     * indicatorType are read at each call.
     */
    private fun previewImg(path: ArrayList<String>, img: View, position: Int) {
        MNImageBrowser.with(activity)
                .setCurrentPosition(position)
                .setImageEngine(GlideImageEngine())
                .setImageList(path) //数据源
                .setTransformType(transformType)    //设置转换动画
                .setIndicatorType(indicatorType)    //指示器样式
                .setIndicatorHide(false)    //是否隐藏指示器
                .setFullScreenMode(true)    //是否是全面屏模式
                .setOpenPullDownGestureEffect(true)    //是否开启下拉手势效果
                .show(img)
    }
}
