/*
 * Binds a list of CircleImg entries into image tiles. Ordinary entries load their url through
 * GlideUtils, while an entry flagged addBtn shows an add icon. Tapping a picture opens
 * MNImageBrowser over the urls of all non-add entries, and tapping the add tile reports to an
 * OnAddClickListener. With canDelete on, each picture tile shows a delete button that removes the
 * entry from the list passed in by the caller, then informs an OnDeleteClickListener. The list is
 * typed ArrayList<Any>, but every element is cast to CircleImg.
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

import java.util.ArrayList

class CircleAdImgAdapter(
    mActivity: Context,
    data: ArrayList<Any>?
) : BaseAdapter<CircleAdImgAdapter.MyHolder>(mActivity, data) {
    private val activity: Context = mActivity
    private var data: ArrayList<Any>? = data
    /**
     * Read on each bind, so a change only shows once rows are rebound. The add tile never gets a
     * delete button.
     */
    private var canDelete = false
    /**
     * Urls of all non-add entries in list order, rebuilt by setPreImg and handed to the image
     * browser.
     */
    private var prevImgs = arrayListOf<String>()

    fun setCanDelete(canDelete: Boolean) {
        this.canDelete = canDelete
    }

    /**
     * Read when a preview opens, so a change applies to the next preview.
     */
    var transformType: ImageBrowserConfig.TransformType =
        ImageBrowserConfig.TransformType.Transform_Default
    var indicatorType: ImageBrowserConfig.IndicatorType =
        ImageBrowserConfig.IndicatorType.Indicator_Number

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int, inflater: LayoutInflater): MyHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_moments_ad_img, null)
        return MyHolder(view)
    }


    override fun onBindVH(holder: MyHolder, position: Int) {
        // A non-CircleImg element makes this cast throw ClassCastException.
        val item = data!![position] as CircleImg
        if (!item.addBtn) {

            setPreImg()
            GlideUtils.loadImg(activity, item.url, holder.img)
        } else {
            // The add icon is drawn only for positions 0 to 8.
            if (item.addBtn && position < 9) {
                GlideUtils.loadImg(activity, R.mipmap.icon_65, holder.img)
            }
        }

        if (canDelete && !item.addBtn){
            holder.btn_delete.visibility = ImageView.VISIBLE
        }else{
            holder.btn_delete.visibility = ImageView.GONE
        }



        holder.img.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                if (item.addBtn) {
                    // Passes the list size minus one. For example, three pictures plus the add
                    // tile give size 4 and report 3.
                    onAddClickListener?.OnAddClick(data!!.size - 1)
                } else {
                    previewImg(prevImgs, p0, position)
                }
            }

        })

        // position is captured at bind time, which is why remove refreshes the rows after it.
        holder.btn_delete.setOnClickListener{
            remove(position)
            onDeleteClickListener?.OnDeleteClick(position)
        }
    }

    private fun remove(position: Int) {
        data?.removeAt(position)
        notifyItemRemoved(position)
        // Rebinds the rows after the removed one so their listeners capture their new positions.
        // For example, removing position 1 from five entries leaves four and refreshes positions 1
        // to 3.
        notifyItemRangeChanged(position, data!!.size - position)
    }


    private fun setPreImg() {
        prevImgs.clear()
        data!!.forEach {
            it as CircleImg
            if (!it.addBtn) {
                prevImgs.add(it.url)
            }
        }
    }


    private var onAddClickListener: OnAddClickListener? = null
    private var onDeleteClickListener: OnDeleteClickListener? = null

    interface OnAddClickListener {
        fun OnAddClick(num: Int)
    }
    interface OnDeleteClickListener {
        fun OnDeleteClick(position: Int)
    }

    fun setOnAddClickListener(onAddClickListener: OnAddClickListener) {
        this.onAddClickListener = onAddClickListener
    }
    fun setOnDeleteClickListener(onDeleteClickListener: OnDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener
    }


    private fun previewImg(path: ArrayList<String>, img: View, position: Int) {
        MNImageBrowser.with(activity)
            //当前位置
            .setCurrentPosition(position)
            //图片引擎
            .setImageEngine(GlideImageEngine())
            //图片数据源
            .setImageList(path)
            //动画效果
            .setTransformType(transformType)
            //指示器的样式
            .setIndicatorType(indicatorType)

            //是否隐藏指示器
            .setIndicatorHide(false)
            //全屏显示
            .setFullScreenMode(true)
            //开启下拉退出手势效果
            .setOpenPullDownGestureEffect(true)
            //显示
            .show(img)

    }

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var img: ImageView = itemView.findViewById(R.id.img)
        var btn_delete: ImageView = itemView.findViewById(R.id.btn_delete)
    }
}
