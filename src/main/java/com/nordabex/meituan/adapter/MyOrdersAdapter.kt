/*
 * Shows a list of orders, each row holding a shop name, a status, a nested goods list and the
 * delivery address, plus express details and a comment button for shipped orders. BaseQuickAdapter
 * calls convert for each row. convert first hands the order's goods to setGoods, which gives the
 * nested SwipeRecyclerView a new OrderGoodsAdapter. It then sets visibility from addressId,
 * orderStatus and isComment. A tap on the comment button is passed on by row position to the
 * OnCommentClickListener set through setOnCommentClickListener.
 */
package com.nordabex.meituan.adapter

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.nordabex.meituan.R
import com.nordabex.meituan.model.CartGoods
import com.nordabex.meituan.model.Order

import java.util.ArrayList

/**
 * 我的订单 适配器
 */
class MyOrdersAdapter :
    BaseQuickAdapter<Order, BaseViewHolder>(R.layout.item_my_order, null) {

    /**
     * Stays null until setOnCommentClickListener is called, and comment taps do nothing until
     * then.
     */
    private var onCommentClickListener: OnCommentClickListener? = null

    override fun convert(helper: BaseViewHolder, item: Order?) {
        // The click listener below captures this value, so the index it reports is where the row
        // sat when it was bound.
        val position = helper.layoutPosition
        val recGoods = helper.getView<SwipeRecyclerView>(R.id.rec_goods)
        val etExpressName = helper.getView<TextView>(R.id.et_expressName)
        val etExpressNum = helper.getView<TextView>(R.id.et_expressNum)
        val btnComment = helper.getView<Button>(R.id.btn_comment)
        val llExpress = helper.getView<LinearLayout>(R.id.ll_express)

        helper.setText(R.id.tv_shop_name, item?.merchantName)
        helper.setText(R.id.tv_status, item?.orderStatusStr)
        // The elvis throws NullPointerException when item or its orderSonResultList is null,
        // before any later line runs.
        setGoods(position, recGoods, item?.orderSonResultList ?: throw NullPointerException())
        //订单地址信息非空
        val tvNoAddrInfo = helper.getView<TextView>(R.id.tv_no_addr_info)
        val tvAddrReceiver = helper.getView<TextView>(R.id.tv_addr_receiver)
        val tvAddrDetail = helper.getView<TextView>(R.id.tv_addr_detail)
        val tvAddrPhone = helper.getView<TextView>(R.id.tv_addr_phone)

        // Without an address only the no-address label shows; address, express and comment views
        // are cleared and hidden, as a recycled row may still show another order's.
        if (item == null || StringUtils.isEmpty(item.addressId)) {
            tvNoAddrInfo.visibility = View.VISIBLE
            tvAddrReceiver.text = ""
            tvAddrDetail.text = ""
            tvAddrPhone.text = ""
            llExpress.visibility = View.GONE
            btnComment.visibility = View.GONE
            return
        }
        tvNoAddrInfo.visibility = View.GONE

        tvAddrReceiver.text = item.name
        tvAddrDetail.text = item.province + item.city + item.county + " " + item.detailed
        tvAddrPhone.text = item.phone

        //未发货
        if (item.orderStatus == 1) {
            llExpress.visibility = View.GONE
            btnComment.visibility = View.GONE
        }
        //已发货
        else if (item.orderStatus == 2) {
            //物流信息
            llExpress.visibility = View.VISIBLE
            etExpressName.text = item.expressName
            etExpressNum.text = item.expressNum
            //点击评论
            if (item.isComment == 1) {
                btnComment.visibility = View.GONE
            } else {
                btnComment.visibility = View.VISIBLE
                // Each bind replaces the previous listener with one holding this row's captured
                // position.
                btnComment.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (onCommentClickListener != null) {
                            // The field is read at tap time, so a listener set after binding still
                            // receives the tap.
                            onCommentClickListener!!.OnCommentClick(position)
                        }
                    }
                })

            }

        }
    }

    private fun setGoods(parentIndex: Int, rec_goods: SwipeRecyclerView, list: List<CartGoods>) {
        // The layout manager is created only once per nested list; recycled rows keep it and only
        // get a new adapter.
        if (rec_goods.layoutManager == null) {
            //子列表项宽度撑满父容器
            rec_goods.layoutManager = object : LinearLayoutManager(mContext) {
                // RecyclerView uses these default params for children without their own, which is
                // what gives goods rows the full width.
                override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                    return RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT
                    )
                }
            }
        }
        // The cast needs the goods list to be an ArrayList at runtime. A new adapter is built on
        // every bind, so the nested list is rebuilt each time a row is shown.
        rec_goods.adapter = OrderGoodsAdapter(mContext!!, list as ArrayList<Any>)
    }

    /**
     * Receives the bound layout position of the row whose comment button was tapped.
     */
    interface OnCommentClickListener {
        fun OnCommentClick(index: Int)
    }

    fun setOnCommentClickListener(onCommentClickListener: OnCommentClickListener) {
        this.onCommentClickListener = onCommentClickListener
    }
}
