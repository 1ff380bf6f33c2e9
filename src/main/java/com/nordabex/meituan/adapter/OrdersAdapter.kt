/*
 * Lists orders with shop, status, goods and receiver address, plus shipping fields and a
 * collapsible panel for orders that have an address. convert binds one order per row and builds a
 * nested OrderGoodsAdapter for its goods through setGoods. selectedItem holds the position of the
 * one row treated as expanded, so rebinding restores its open state. The send button passes the
 * row position and the trimmed courier name and number to the listener set through
 * setOnSendClickListener. Listeners capture the layout position at bind time.
 */
package com.nordabex.meituan.adapter

import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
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
import net.cachapa.expandablelayout.ExpandableLayout

class OrdersAdapter :
        BaseQuickAdapter<Order, BaseViewHolder>(R.layout.item_order, null) {

    /**
     * Null until set, and a tap on send then does nothing.
     */
    private var onSendClickListener: OnSendClickListener? = null

    //点击确认按钮事件
    interface OnSendClickListener {
        /**
         * index is the row's layout position at bind time; both strings are trimmed and may be
         * empty.
         */
        fun OnSendClick(index: Int, expressName: String, expressNum: String)
    }

    fun setOnSendClickListener(onSendClickListener: OnSendClickListener) {
        this.onSendClickListener = onSendClickListener
    }

    /**
     * Means no row is expanded; positions start at 0, so -1 never matches a row.
     */
    private val UNSELECTED = -1
    private var selectedItem = UNSELECTED
    override fun convert(helper: BaseViewHolder, item: Order?) {
        val position = helper.layoutPosition
        val isExpand = if (position == selectedItem)
            true
        else
            false

        val recGoods = helper.getView<SwipeRecyclerView>(R.id.rec_goods)
        val tvStatus = helper.getView<TextView>(R.id.tv_status)

        val btnSend = helper.getView<Button>(R.id.btn_send)

        //订单输出单号与物流公司编辑框
        val et_expressName = helper.getView<EditText>(R.id.et_expressName)
        val et_expressNum = helper.getView<EditText>(R.id.et_expressNum)

        //商品名称相关
        val orderSonResultList = item?.orderSonResultList
        // orderSonResultList must be non-null, or this throws.
        setGoods(position, recGoods, orderSonResultList!!)

        //店铺名称
        helper.setText(R.id.tv_shop_name, item?.merchantName)

        //订单状态
        helper.setText(R.id.tv_status, item?.orderStatusStr)

        //收货人信息
        val tv_no_addr_info = helper.getView<TextView>(R.id.tv_no_addr_info)
        val tv_addr_receiver = helper.getView<TextView>(R.id.tv_addr_receiver)
        val tv_addr_detail = helper.getView<TextView>(R.id.tv_addr_detail)
        val tv_addr_phone = helper.getView<TextView>(R.id.tv_addr_phone)

        // Without an addressId, only the no-address hint is shown. Shipping input, send and expand
        // are not set up for the row, and a recycled row's address and taps are cleared.
        if (item == null || StringUtils.isEmpty(item.addressId)) {
            tv_no_addr_info.visibility = View.VISIBLE
            tv_addr_receiver.text = ""
            tv_addr_detail.text = ""
            tv_addr_phone.text = ""
            btnSend.setOnClickListener(null)
            helper.getView<LinearLayout>(R.id.expand_button).setOnClickListener(null)
        } else {
            tv_no_addr_info.visibility = View.GONE
            tv_addr_receiver.text = item.name
            tv_addr_detail.text = "${item.province}${item.city}${item.county} ${item.detailed}"
            tv_addr_phone.text = item.phone

            //订单状态为1时发货输入框可用,为2时不可用并显示物流信息
            if (item.orderStatus == 1) {
                et_expressName.isEnabled = true
                et_expressNum.isEnabled = true
                btnSend.visibility = View.VISIBLE
                // Cleared so a recycled row does not keep courier details typed for another order.
                et_expressName.setText("")
                et_expressNum.setText("")
            } else if (item.orderStatus == 2) {
                et_expressName.isEnabled = false
                et_expressNum.isEnabled = false
                btnSend.visibility = View.GONE
                et_expressName.setText(item.expressName)
                et_expressNum.setText(item.expressNum)
            }
            //发送点击事件
            btnSend.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    // Read when the button is tapped, so whatever is in the boxes at that moment
                    // is sent, trimmed: " SF " becomes "SF".
                    var expressName = et_expressName.text.toString().trim()
                    var expressNum = et_expressNum.text.toString().trim()
                    onSendClickListener?.apply {
                        OnSendClick(position, expressName, expressNum)
                    }
                }

            })

            val expandButton = helper.getView<LinearLayout>(R.id.expand_button)
            val expandableLayout = helper.getView<ExpandableLayout>(R.id.expandable_layout)
            val imgExpand = helper.getView<ImageView>(R.id.img_expand)
            // Set without animation so a rebound row opens or closes at once to match
            // selectedItem.
            expandableLayout.setExpanded(isExpand, false)
            expandableLayout.setInterpolator(OvershootInterpolator())
            //动画过程监听事件
            expandableLayout.setOnExpansionUpdateListener(object: ExpandableLayout.OnExpansionUpdateListener{
                override fun onExpansionUpdate(expansionFraction: Float, state: Int) {
                    if (state == ExpandableLayout.State.EXPANDING){
                        // While opening, the outer list scrolls toward this row so the panel comes
                        // into view; nothing happens if the adapter has no recyclerView.
                        recyclerView?.smoothScrollToPosition(position)
                    }
                }

            })
            //点击事件
            expandButton.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // Each tap first collapses this row and shows the closed icon. If the row was
                    // the selected one it stays closed and selectedItem is cleared; otherwise it
                    // expands and becomes selected. With selectedItem 2, tapping row 2 gives -1
                    // and tapping row 4 gives 4.
                    expandButton.isSelected = false
                    expandableLayout.collapse()
                    imgExpand.setImageResource(R.mipmap.icon_73)
                    if(position == selectedItem){
                        selectedItem = UNSELECTED
                    }else{
                        expandButton.isSelected = true
                        expandableLayout.expand()
                        selectedItem = position
                        imgExpand.setImageResource(R.mipmap.icon_87)
                    }

                }

            })
        }

    }

    private fun setGoods(parentIndex: Int, recGoods: SwipeRecyclerView, list: List<CartGoods>) {

        // The layout manager is created once per goods list view and kept across recycling; its
        // default item params are full width and wrapped height.
        if (null == recGoods.layoutManager) {
            recGoods.layoutManager = object : LinearLayoutManager(mContext) {
                override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                    return RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                }
            }
        }
        // A new goods adapter is set on each bind, and the list must be an ArrayList at runtime
        // for this cast to succeed.
        recGoods.adapter = OrderGoodsAdapter(mContext, list as ArrayList<Any>)
    }
}
