/*
 * Shows the goods of one order as a read-only list. Each row gets the first image from the
 * comma-separated URL string, the name, the total money and the count. The cart goods row layout
 * is reused, and its checkbox and quantity buttons are hidden so nothing can be changed.
 */
package com.nordabex.meituan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.StringUtils
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseAdapter
import com.nordabex.meituan.model.CartGoods
import com.nordabex.meituan.utils.GlideUtils

class OrderGoodsAdapter(mActivity: Context, data: ArrayList<Any>?) : BaseAdapter<OrderGoodsAdapter.MyHolder>(mActivity, data) {
    private var context = mActivity
    private var data = data


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int, inflater: LayoutInflater): MyHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_cart_goods, null)
        return MyHolder(itemView)
    }

    override fun onBindVH(holder: MyHolder, position: Int) {
        // Every element of data must be a CartGoods, or this cast throws.
        val goods = data?.get(position) as CartGoods

        holder.tv_title.text = goods.name

        val imgUrl = goods.imgurl
        val imgUrlArray = splitImg(imgUrl)
        if (imgUrlArray.isNotEmpty())
            // Only the first URL is loaded, e.g. "a.jpg,b.jpg" loads a.jpg; with no non-empty URL
            // the image view is left as it was.
            GlideUtils.loadImg(context, imgUrlArray[0], holder.img)

        holder.tv_price_mark.text = "合计:￥"
        holder.tv_price.text = "${goods.money}"

        // Shown as, for example, "3件" for a num of 3.
        holder.tvCount.text = "${goods.num}件"

        // Hidden on each bind, so recycled rows never show the selection and quantity controls.
        holder.checkBox.visibility = View.GONE
        holder.btnMinus.visibility = View.GONE
        holder.btnPlus.visibility = View.GONE

    }

    //将逗号分隔的多个图片URL再切割为数组
    private fun splitImg(imgStr: String): List<String> {
        // Splits on commas and drops empty pieces, so a trailing comma or an empty string adds no
        // URL.
        val array = imgStr.split(",")
        val ls = ArrayList<String>()
        array.forEach {
            if (!StringUtils.isEmpty(it))
                ls.add(it)
        }
        return ls
    }


    /**
     * Each view is looked up once per holder; a cast throws if the layout has no view with one of
     * these ids.
     */
    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var img = itemView.findViewById(R.id.img) as ImageView

        var tv_title = itemView.findViewById(R.id.tv_title) as TextView
        var tv_price = itemView.findViewById(R.id.tv_price) as TextView
        var tv_price_mark = itemView.findViewById(R.id.tv_price_mark) as TextView

        var btnMinus = itemView.findViewById(R.id.btn_quantity_minus) as ImageButton
        var btnPlus = itemView.findViewById(R.id.btn_quantity_plus) as ImageButton
        var tvCount = itemView.findViewById(R.id.et_quantity_input) as TextView
        var checkBox = itemView.findViewById(R.id.checkbox) as CheckBox
    }
}
