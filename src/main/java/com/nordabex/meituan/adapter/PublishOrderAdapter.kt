/*
 * Displays a list of orders, each as a shop name above a nested list of its goods. For every bound
 * row, onBindVH casts the entry at that position to Order, fills the shop name and passes the
 * order's goods to setGoods. setGoods gives the row's inner SwipeRecyclerView a vertical
 * LinearLayoutManager the first time, then attaches a new PublishOrderGoodsAdapter.
 */
package com.nordabex.meituan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseAdapter
import com.nordabex.meituan.model.CartGoods
import com.nordabex.meituan.model.Order

class PublishOrderAdapter(mActivity: Context, data: ArrayList<Any>?) :
    BaseAdapter<PublishOrderAdapter.MyHolder>(mActivity, data) {


    private var context: Context? = mActivity
    /**
     * The list that onBindVH indexes by position. Every entry must be an Order, since any other
     * type fails the cast in onBindVH.
     */
    private var data: ArrayList<Any>? = data

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int,inflater: LayoutInflater): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_cart, null)
        return  MyHolder(view)
    }

    override fun onBindVH(holder: MyHolder, position: Int) {
        val item = data?.get(position)
        // Smart-casts item so the Order fields below can be read. A null or non-Order entry throws
        // here.
        item as Order
        holder.tv_shop_name.text=item.merchantName
        setGoods(position,holder.rec_goods,item.orderSonResultList )
    }

    private fun setGoods(
        parentIndex: Int,
        rec_goods: SwipeRecyclerView,
        list: List<CartGoods>
    ) {
        // A recycled holder keeps its layout manager, so one is created only the first time a
        // row's inner list is bound.
        if (rec_goods.layoutManager == null) {
            rec_goods.layoutManager = object : LinearLayoutManager(context) {
                // Child rows default to full width and wrap their height.
                override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                    return RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
            }
        }
        // A new adapter is built on every bind, so a recycled row always shows the goods of the
        // order now at this position.
        val adapter = PublishOrderGoodsAdapter( context!!, list as java.util.ArrayList<Any>)
        rec_goods.adapter = adapter
    }


    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_shop_name: TextView = itemView.findViewById(R.id.tv_shop_name)
        var rec_goods: SwipeRecyclerView = itemView.findViewById(R.id.rec_goods)

    }
}
