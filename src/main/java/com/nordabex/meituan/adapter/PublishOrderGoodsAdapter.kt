/*
 * Displays the goods of one order as read-only rows showing name, first image, price and quantity.
 * onBindVH casts each entry to CartGoods and passes its comma-separated imgurl to splitImg. Only
 * the first non-empty path is loaded through GlideUtils. The row's checkbox and plus and minus
 * buttons are then hidden.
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

class PublishOrderGoodsAdapter(mActivity: Context, data: ArrayList<Any>?) :
    BaseAdapter<PublishOrderGoodsAdapter.MyHolder>(mActivity, data) {
    private var context: Context? = mActivity
    private var data: ArrayList<Any>? = data
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int,inflater: LayoutInflater): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_cart_goods, null)
        return MyHolder(view)
    }

    override fun onBindVH(holder: MyHolder, position: Int) {
        val item = data?.get(position)
        item as CartGoods
        holder.tv_title.text = item.name
        val list =splitImg(item.imgurl)
        // Nothing is loaded when imgurl holds no non-empty path, for example ",,".
        if(list.isNotEmpty()){
            GlideUtils.loadImg(context!!,list[0],holder.img)
        }
        holder.tv_price.text = item.money.toString()
        // Quantity is shown with a unit suffix, e.g. num 3 gives "3件".
        holder.tvCount.text = item.num.toString() + "件"
        // The layout carries selection and quantity controls, and hiding them keeps each row
        // display-only.
        holder.checkBox.visibility=View.GONE
        holder.btnMinus.visibility=View.GONE
        holder.btnPlus.visibility=View.GONE
    }
    /**
     * Splits on commas and drops zero-length pieces, keeping their order. For example,
     * "a.jpg,,b.jpg," gives [a.jpg, b.jpg]. Pieces made only of spaces are kept.
     */
    private fun splitImg(imgStr :String):List<String>{
        val list = imgStr.split(",")
        val imgs:MutableList<String> = mutableListOf()
        for (str in list) {
            if (!StringUtils.isEmpty(str)) {
                imgs.add(str)
            }
        }
        return imgs
    }
    /**
     * Looks up the row's views once per inflated view, so binding does not search the view tree
     * again.
     */
    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var btnMinus: ImageButton =
            itemView.findViewById(R.id.btn_quantity_minus)
        var tvCount: TextView = itemView.findViewById(R.id.et_quantity_input)
        var btnPlus: ImageButton = itemView.findViewById(R.id.btn_quantity_plus)
        var checkBox: CheckBox = itemView.findViewById(R.id.checkbox)
        var tv_title: TextView = itemView.findViewById(R.id.tv_title)
        var tv_price: TextView = itemView.findViewById(R.id.tv_price)
        var img : ImageView = itemView.findViewById(R.id.img)

    }
}
