/*
 * Shows the user's shopping cart as merchant entries that each hold a list of goods, and turns the
 * selected goods into an order request. Each list load posts the stored user id to the cart
 * endpoint. On success the parsed list goes to setData, which builds a fresh adapter and then
 * wires the refresh, count, selection, delete and select-all handlers to it. Count changes and
 * deletions go to the server first, and only on success is mData changed locally or the list
 * reloaded. mData is the shared state from which the price total, the select-all checkbox and the
 * order payload are all computed.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import butterknife.BindView
import butterknife.ButterKnife

import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ToastUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.nordabex.meituan.R
import com.nordabex.meituan.adapter.CartAdapter
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.CartGoods
import com.nordabex.meituan.model.CartItem
import com.nordabex.meituan.utils.CalcUtils
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.SharedPreferenceUtils

class CartActivity : BaseActivity(), View.OnClickListener {

    /**
     * Request code for PublishOrderActivity; onActivityResult reloads the cart only when a result
     * arrives with this code and RESULT_OK.
     */
    private var CODE_SUBMIT = 0
    private var context: Activity? = null
    /**
     * Merchant entries from the last successful load, null until then; the adapter's index pairs,
     * the total, the selection state and the order payload are all read from this list.
     */
    private var mData: List<CartItem>? = null
    private var cartAdapter: CartAdapter? = null
    private var linearLayoutManager: LinearLayoutManager? = null

    @BindView(R.id.topbar)
    lateinit var mTopbar: QMUITopBarLayout

    @BindView(R.id.swipeLayout)
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout

    @BindView(R.id.rec_goods)
    lateinit var rec_goods: RecyclerView

    @BindView(R.id.btn_submit)
    lateinit var btn_submit: Button

    @BindView(R.id.tv_total_price)
    lateinit var tv_total_price: TextView

    @BindView(R.id.cb_select_all)
    lateinit var cb_select_all: CheckBox

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, CartActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart)

        ButterKnife.bind(this)
        // Set before init runs, because the layout manager, the requests and the order launch
        // below all take this context, several with !!.
        context = this

        initTopbar()
        init()
    }

    private fun initTopbar() {
        mTopbar.setTitle("购物车")
        mTopbar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
    }

    private fun init() {
        // Rows whose views carry no layout params get the full width and their own height.
        linearLayoutManager = object : LinearLayoutManager(context) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )
            }
        }

        rec_goods.layoutManager = linearLayoutManager

        //获取购物车列表
        getCartGoodsData()

        btn_submit.setOnClickListener(this)

    }

    //点击监听
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_submit -> {
                // Filled by getSelectGoods with one map per merchant that has selected goods, so
                // it stays empty when nothing is selected.
                var ids = ArrayList<HashMap<String, Any>>()
                val isSelected = getSelectGoods(ids)
                if (!isSelected) {
                    ToastUtils.showShort("还未选择商品")
                    return
                }
                // The payload travels as a serialized string, and the result comes back through
                // onActivityResult under CODE_SUBMIT.
                PublishOrderActivity.start(context!!, FastjsonHelper.serialize(ids), CODE_SUBMIT)
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //当是Result_ok才进行获取
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // Any other request code is ignored, even with RESULT_OK.
        if (requestCode == CODE_SUBMIT) {
            //刷新列表
            getCartGoodsData()
        }
    }

    /**
     * 初始化购物车事件
     */
    private fun initCartEvent() {
        //下拉刷新事件
        mSwipeRefreshLayout.setOnRefreshListener {
            // Pull-to-refresh gets its listener only here, so it reloads only once a load has
            // reached setData; each load sets these listeners again on its new adapter.
            getCartGoodsData()
        }
        //添加商品购物车数量改变回传
        cartAdapter?.setOnCountChangeListener(object : CartAdapter.OnCountChangeListener {
            override fun OnCountChange(goods: CartGoods, changeCount: Int, tvCount: TextView, parentIndex: Int, position: Int) {
                // The count is not changed here; updateShopGoods changes it after the server
                // accepts the change.
                updateShopGoods(changeCount, goods.id, tvCount, parentIndex, position)
            }
        })
        //商品选中事件回调
        cartAdapter?.setOnItemSelectListener(object : CartAdapter.OnItemSelectListener {
            override fun OnItemSelect(parentIndex: Int, index: Int, isCheck: Boolean?) {
                // The adapter's index pair points into mData, whose copy in the adapter holds the
                // same entries in the same order; a null isCheck is stored as it is.
                mData?.get(parentIndex)?.shopCartSonResultList?.get(index)!!.select = isCheck
                //计算选中的商品价格
                selectGoodsTotalPrice()
                //刷新全选按钮状态
                refreshSelectAllBtnStatus()
            }
        })
        //商品删除事件回调
        cartAdapter?.setOnDeleteGoodsListener(object : CartAdapter.OnDeleteGoodsListener {
            override fun OnDeleteGoods(parentIndex: Int, index: Int) {
                // Only the goods id is sent; mData stays as it is, and the whole list is reloaded
                // once the deletion succeeds.
                val id = mData?.get(parentIndex)!!.shopCartSonResultList[index].id
                deleteShopGoods(id)
            }
        })


    }

    /**
     * 获取购物车商品列表
     */
    private fun getCartGoodsData() {
        val userId = SharedPreferenceUtils.getParam(
            context,
            SharedPreferenceUtils.USER_ID
        )
        val hashMap = HashMap<String, Any>()
        hashMap["userId"] = userId
        hashMap["limmit"] = "100"
        hashMap["offset"] = "1"

        ZWAsyncHttpClient.post(
            context,
            comm.API_CART_LIST,
            hashMap,
            object : HttpCallback {
                override fun OnSuccess(code: Int, res: String) {
                    // mData is replaced entirely, so selections made on screen give way to
                    // whatever the response carries.
                    val result = JSONObject.parseObject(res)
                    val list = result.getString("list")
                    mData = FastjsonHelper.deserializeList(list, CartItem::class.java)
                    // An empty or missing list is shown too, so goods deleted or paid for leave the
                    // screen.
                    if (mData == null) {
                        mData = ArrayList()
                    }
                    setData(mData!!)
                }

                override fun OnFailure(code: Int, res: String) {
                    // mData and the shown list stay as they were; only the message is shown and
                    // the spinner is stopped.
                    ToastUtils.showShort(res)
                    mSwipeRefreshLayout.isRefreshing = false
                }
            })
    }

    /**
     * 设置数据
     */
    private fun setData(mData: List<CartItem>?) {
        // This mData is the parameter, which shadows the field; the only caller passes the field
        // itself.
        if (mData == null) {
            return
        }
        // The adapter gets a copy holding the same goods, so the "no data" entry it adds to an
        // empty list stays out of mData.
        cartAdapter = CartAdapter(context!!, ArrayList<Any>(mData))
        // Because each load makes a new adapter, its listeners must be set again, which
        // initCartEvent does below.
        rec_goods.adapter = cartAdapter

        mSwipeRefreshLayout.isRefreshing = false

        //计算选中的商品的总价格
        selectGoodsTotalPrice()
        //初始化购物车相关事件
        initCartEvent()
        //初始化全选事件
        initSelectAllGoods()

    }

    /**
     * 修改购物车商品数量
     */
    private fun updateShopGoods(
        changeCount: Int,
        id: String,
        tvCount: TextView?,
        parentPosition: Int,
        position: Int
    ) {
        val userId = SharedPreferenceUtils.getParam(
            context,
            SharedPreferenceUtils.USER_ID
        )
        // Only the sign of changeCount is sent, not its size. For example, num 3 with changeCount
        // -1 sends type 2, and on success num becomes 2 and tvCount shows 2; a zero change also
        // sends type 2.
        val type = if (changeCount > 0) {
            "1"
        } else {
            "2"
        }
        val hashMap = HashMap<String, Any>()
        hashMap["type"] = type
        hashMap["id"] = id
        hashMap["userId"] = userId

        // The loading tip is hidden in both callbacks.
        com.nordabex.meituan.utils.ToastUtils.showLoading("处理中...")

        ZWAsyncHttpClient.post(
            context,
            comm.API_UPDATE_CART_GOODS_NUM,
            hashMap,
            object : HttpCallback {
                override fun OnSuccess(code: Int, res: String) {
                    com.nordabex.meituan.utils.ToastUtils.hideTip()
                    // The change is applied locally only after success, using the indexes captured
                    // when the request was made.
                    mData!![parentPosition].shopCartSonResultList[position].num += changeCount
                    tvCount?.text =
                        mData!![parentPosition].shopCartSonResultList[position].num.toString()
                    selectGoodsTotalPrice()
                }

                override fun OnFailure(code: Int, res: String) {
                    com.nordabex.meituan.utils.ToastUtils.hideTip()
                }
            })
    }

    /**
     * 删除购物车商品
     */
    private fun deleteShopGoods(id: String) {
        val hashMap = HashMap<String, Any>()
        val userId = SharedPreferenceUtils.getParam(
            context,
            SharedPreferenceUtils.USER_ID
        )
        // A single goods id is sent under the ids key.
        hashMap["ids"] = id
        hashMap["userId"] = userId

        com.nordabex.meituan.utils.ToastUtils.showLoading("删除中...")

        ZWAsyncHttpClient.post(
            context,
            comm.API_DELETE_CART_GOODS,
            hashMap,
            object : HttpCallback {
                override fun OnSuccess(code: Int, res: String) {
                    com.nordabex.meituan.utils.ToastUtils.hideTip()
                    //重新加载列表
                    getCartGoodsData()
                }

                override fun OnFailure(code: Int, res: String) {
                    com.nordabex.meituan.utils.ToastUtils.hideTip()
                }
            })
    }

    /**
     * 初始化选中所有商品
     */
    private fun initSelectAllGoods() {
        // Each click copies the checkbox's new state onto every goods entry and redraws all rows;
        // with no data, the click changes only the checkbox itself.
        cb_select_all.setOnClickListener {
            if (mData != null && !mData!!.isEmpty()) {
                for (item in mData!!) {
                    for (shopCartSonResult in item.shopCartSonResultList) {
                        shopCartSonResult.select = cb_select_all.isChecked
                    }
                }
                cartAdapter?.notifyDataSetChanged()

                //计算选中的商品总价格
                selectGoodsTotalPrice()
            }
        }
    }

    /**
     * 刷新全选按钮状态
     */
    private fun refreshSelectAllBtnStatus() {
        // Becomes true as soon as one entry has select equal to false, and a null select does not
        // count. For example, entries true, false, true stop at the second and leave the checkbox
        // unchecked; an empty list leaves it checked.
        var isAllSelect = false
        if (mData == null) {
            cb_select_all.isChecked = false
            return
        }

        out@ for (item in mData!!) {
            for (shopCartSonResult in item.shopCartSonResultList) {
                if (shopCartSonResult.select == false) {
                    isAllSelect = true
                    break@out
                }
            }
        }
        cb_select_all.isChecked = !isAllSelect
    }

    /**
     * 获取选中的商品
     */
    private fun getSelectGoods(ids: ArrayList<HashMap<String, Any>>): Boolean {
        // Every goods entry needs a non-null select here. For example, merchant A with g1 selected
        // at num 2 and g2 not, plus merchant B with nothing selected, adds one map {orderSonList
        // [{goodsId g1, num "2"}], merchantId A} to ids and returns true; B is left out.
        var isSelected = false
        if (mData != null && mData?.size != 0) {
            for (item in mData!!) {
                val merchantOrder = HashMap<String, Any>()
                val orderSonList = ArrayList<HashMap<String, Any>>()
                for (shopCartSonResult in item.shopCartSonResultList) {
                    val orderGoods = HashMap<String, Any>()
                    if (shopCartSonResult.select!!) {
                        isSelected = true
                        orderGoods["goodsId"] = shopCartSonResult.goodsId
                        // num is sent as a string.
                        orderGoods["num"] = shopCartSonResult.num.toString()
                        orderSonList.add(orderGoods)
                    }
                }
                if (!orderSonList.isEmpty()) {
                    merchantOrder["orderSonList"] = orderSonList
                    merchantOrder["merchantId"] = item.merchantId
                    ids.add(merchantOrder)
                }
            }
        }
        return isSelected
    }

    /**
     * 计算选中的商品总价格
     */
    private fun selectGoodsTotalPrice() {
        // Nullable because the CalcUtils result is assigned back to it; once it is null, later
        // merchant entries are skipped.
        var totalPrice: Double? = 0.0
        // Returns before writing, so the shown total keeps its earlier text until a load has
        // succeeded.
        if (mData == null) {
            return
        }
        for (item in mData!!) {
            if (totalPrice == null) {
                continue
            }
            for (shopCartSonResult in item.shopCartSonResultList) {
                if (shopCartSonResult.select!!) {
                    // Each selected entry adds money times num through CalcUtils; select must be
                    // non-null for every entry, and money for every selected one.
                    totalPrice = CalcUtils.add(
                        totalPrice,
                        CalcUtils.multiply(
                            shopCartSonResult.money!!,
                            shopCartSonResult.num.toDouble()
                        )
                    )
                }
            }
        }
        // An empty cart, or one with nothing selected, shows the starting 0.0.
        tv_total_price.text = "${totalPrice!!}"
    }

}
