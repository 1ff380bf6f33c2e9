/*
 * Builds orders from goods ids passed in the intent, shows them with item totals and a delivery
 * address, and then pays them. onCreate binds the views, and init sets up the list and calls
 * getData, which posts the ids to the build-order API. On success, setData fills the adapter,
 * totals and address from the returned orders. The address can be replaced through
 * AddressSelectActivity, or entered through AddressEditActivity when building fails, and
 * onActivityResult routes both results back by request code. Submit asks for confirmation before
 * payOrder posts the order ids with the chosen address id.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.blankj.utilcode.util.StringUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.nordabex.meituan.R
import com.nordabex.meituan.adapter.PublishOrderAdapter
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.Address
import com.nordabex.meituan.model.Order
import com.nordabex.meituan.utils.CalcUtils
import com.nordabex.meituan.utils.DialogHelper
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils

import java.util.ArrayList
import java.util.HashMap

class PublishOrderActivity : BaseActivity(), View.OnClickListener {
    @BindView(R.id.topbar)
    lateinit var mTopbar: QMUITopBarLayout

    @BindView(R.id.rec_goods)
    lateinit var rec_goods: RecyclerView

    @BindView(R.id.tv_total_num)
    lateinit var tv_total_num: TextView

    @BindView(R.id.tv_total_price)
    lateinit var tv_total_price: TextView

    @BindView(R.id.ll_select_addr)
    lateinit var ll_select_addr: LinearLayout

    @BindView(R.id.tv_no_addr_info)
    lateinit var tv_no_addr_info: TextView

    @BindView(R.id.tv_addr_receiver)
    lateinit var tv_addr_receiver: TextView

    @BindView(R.id.tv_addr_detail)
    lateinit var tv_addr_detail: TextView

    @BindView(R.id.btn_submit)
    lateinit var btn_submit: Button

    /**
     * Orders returned by the build-order call; null until a build succeeds, and read by setData,
     * showTotalInfo and payOrder.
     */
    private var mData: List<Order>? = null
    private var orderAdapter: PublishOrderAdapter? = null
    private var context: Activity? = null
    /**
     * Request codes that tell the two address screens apart in onActivityResult, so the two values
     * must stay different.
     */
    private val CODE_EDIT_ADDR = 1
    private var CODE_SELECT_ADDR = 0
    /**
     * Current delivery address; payOrder only sends a payment when this is non-null and has a
     * non-empty id.
     */
    private var mAddress: Address? = null
    private var linearLayoutManager: LinearLayoutManager? = null


    companion object {
        /**
         * Starts the screen without asking for a result, so the caller is not told whether the
         * orders were paid.
         */
        fun start(context: Context, ids: String) {
            var intent = Intent(context, PublishOrderActivity::class.java)
            intent.putExtra("ids", ids)
            context.startActivity(intent)
        }

        /**
         * The caller hears RESULT_OK under requestCode once the orders are paid.
         */
        fun start(context: Activity, ids: String, requestCode: Int) {
            val intent = Intent(context, PublishOrderActivity::class.java)
            intent.putExtra("ids", ids)
            context.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish_order)
        ButterKnife.bind(this)
        context = this;
        initTopbar()
        init()
    }

    private fun initTopbar() {
        mTopbar.setTitle("订单")
        mTopbar.addLeftBackImageButton().setOnClickListener { finish() }
    }

    private fun init() {
        // Overrides the default item layout params to full width and wrapped height, so order rows
        // created with default params span the list.
        linearLayoutManager = object : LinearLayoutManager(context) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            }
        }
        rec_goods.layoutManager = linearLayoutManager
        getData()

        ll_select_addr.setOnClickListener(this)
        btn_submit.setOnClickListener(this)

    }

    /**
     * 提交选中的商品创建订单，并展示返回的订单
     */
    private fun getData() {
        // The ids extra is a JSON list of maps, which is sent as it stands as simGoodsFormList in
        // the request below.
        var list = FastjsonHelper.deserializeList(intent.getStringExtra("ids"), Map::class.java)
        var userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)

        for (item in list!!) {
            item[0]
        }


        ToastUtils.showLoading("请稍后...")

        var map = HashMap<String, Any?>()
        map["userId"] = userId
        map["simGoodsFormList"] = list

        ZWAsyncHttpClient.post(context, comm.API_BUILD_ORDER, map,
            object : HttpCallback {
                override fun OnSuccess(i: Int, res: String?) {
                    ToastUtils.hideTip()

                    // The response body is parsed as a list of orders; a null or empty list leaves
                    // the screen blank, without totals or address.
                    mData = FastjsonHelper.deserializeList(res, Order::class.java)
                    if (mData != null && !mData!!.isEmpty()) setData()
                }

                override fun OnFailure(i: Int, res: String?) {
                    ToastUtils.hideTip()
                    // A failure closes the screen unless the body is null or mentions setting a
                    // default address. In those cases the address editor opens, and its result
                    // decides in onActivityResult whether to rebuild or close.
                    if (res != null && res.indexOf("设置默认收货地址") == -1) {
                        finish()
                    } else {
                        AddressEditActivity.start(context as Activity, null, CODE_EDIT_ADDR)
                    }
                }
            })

    }

    private fun setData() {
        // The adapter receives the same list that later drives the totals and the payment ids.
        orderAdapter = PublishOrderAdapter(context!!, mData as ArrayList<Any>)
        rec_goods.adapter = orderAdapter
        showTotalInfo()
        mAddress = Address()
        // The address fields are copied from the first order only, and showAddrInfo treats an
        // empty addressId as no address.
        var order = mData!![0]
        mAddress!!.id = order.addressId
        mAddress!!.name = order.name
        mAddress!!.province = order.province
        mAddress!!.city = order.city
        mAddress!!.county = order.county
        mAddress!!.detailed = order.detailed
        showAddrInfo()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ll_select_addr -> {
                AddressSelectActivity.start(context as Activity, "select", CODE_SELECT_ADDR)
            }
            R.id.btn_submit -> {
                showPayConfirmDialog()
            }
        }

    }

    private fun showTotalInfo() {
        // Adds num and money over every sub-item of every order, using CalcUtils.add for the
        // money. For example, sub-items (2, 10.5) and (1, 3.0) show "共3件，" and 13.5.
        var sum = 0
        var price = 0.0
        for (item in mData!!) {
            if (item.orderSonResultList.isNotEmpty()) {
                for (good in item.orderSonResultList) {
                    sum += good.num
                    price = CalcUtils.add(price, good.money)
                }
            }
        }

        tv_total_num.text = "共${sum}件，"
        tv_total_price.text = "$price"

    }

    private fun showAddrInfo() {
        // With no address or an empty id, only the placeholder is made visible and the receiver
        // fields are left unchanged.
        if (mAddress == null || StringUtils.isEmpty(mAddress!!.id)) {
            tv_no_addr_info.visibility = View.VISIBLE
        } else {
            tv_addr_receiver.text = mAddress!!.name
            tv_addr_detail.text = "${mAddress!!.province}${mAddress!!.city}${mAddress!!.county} ${mAddress!!.detailed}"
        }
    }


    /**
     * The dialog cannot be dismissed by cancelling, so one of the two actions must be chosen, and
     * only the second action calls payOrder.
     */
    fun showPayConfirmDialog() {
        QMUIDialog.MessageDialogBuilder(context)
            .setTitle("温馨提示")
            .setCancelable(false)
            .setMessage("确定支付订单？")
            .addAction("取消") { dialog, index -> dialog.dismiss() }
            .addAction("确定") { dialog, index ->
                dialog.dismiss()
                payOrder()
            }
            .create(DialogHelper.mCurrentDialogStyle).show()
    }

    fun payOrder() {
        // Without a chosen address id, nothing is posted and only a tip asks for an address.
        if (mAddress != null && !StringUtils.isEmpty(mAddress!!.id)) {
            // Joins every order id with a trailing comma, so orders 5 and 7 give "5,7,".
            var ids = ""
            for (item in mData!!) {
                ids += "${item.id},"
            }

            ToastUtils.showLoading("请稍后...")
            var userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
            var map = HashMap<String, Any>()
            map["ids"] = ids
            map["userId"] = userId
            map["addressId"] = mAddress!!.id
            ZWAsyncHttpClient.post(context, comm.API_ORDER_PAY, map,
                object : HttpCallback {
                    // Success and failure both close the screen, and only success shows a tip and
                    // returns RESULT_OK.
                    override fun OnSuccess(i: Int, res: String?) {
                        ToastUtils.hideTip()
                        ToastUtils.showInfoTip("支付成功")
                        setResult(Activity.RESULT_OK)

                        finish()
                    }

                    override fun OnFailure(i: Int, res: String?) {
                        ToastUtils.hideTip()
                        finish()
                    }
                })
        } else {
            ToastUtils.showInfoTip("请先选择地址")
        }

    }


    /**
     * Only RESULT_OK results are handled, so cancelling either address screen leaves the current
     * state as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CODE_SELECT_ADDR) {
                if (data == null) return
                // The selected address replaces mAddress entirely, and its id is the one payOrder
                // will send.
                mAddress = data.getSerializableExtra("address") as Address
                showAddrInfo()
            } else if (requestCode == CODE_EDIT_ADDR) {
                if (data == null) return
                // Status "1" repeats the build request now that an address may exist, status "0"
                // closes the screen, and any other value is ignored.
                when (data.getStringExtra("status")) {
                    "1" -> {
                        getData()
                    }
                    "0" -> {
                        finish()
                    }
                }
            }
        }
    }

}
