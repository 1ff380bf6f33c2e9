/*
 * Shows a merchant's orders as a paged list, filtered by status tabs, with pull-to-refresh,
 * load-more and a per-row ship action. A tab click or a swipe resets currentPage to 1 and calls
 * getDatas, and the adapter's load-more listener calls getDatas for whatever page currentPage
 * holds. getDatas posts the page, page size, optional status, stored user id and a fixed type, and
 * numbers each request through lastRequest so that replies to superseded requests are dropped.
 * setData then replaces or appends rows, advances currentPage and tells the adapter whether
 * another page may exist. Shipping an order posts the express details and reloads from page 1 on
 * success.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import butterknife.BindView
import butterknife.ButterKnife
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.nordabex.meituan.R
import com.nordabex.meituan.adapter.OrdersAdapter
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.Order
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils
import com.nordabex.meituan.view.CustomTabTitle

class OrdersActivity : BaseActivity(), View.OnClickListener {
    private lateinit var context: Activity

    @BindView(R.id.topbar)
    lateinit   var mTopBar: QMUITopBarLayout

    @BindView(R.id.recycleView)
    lateinit var recycleView: RecyclerView


    @BindView(R.id.swipeLayout)
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    lateinit var layoutManager: LinearLayoutManager

    @BindView(R.id.tabTop)
    lateinit var tabTop: CustomTabTitle


    private lateinit var mAdapter: OrdersAdapter

    /**
     * Holds the same rows as the adapter, replaced and appended together in setData, so a row
     * index from the send callback maps to an Order.
     */
    var mData = ArrayList<Order>()
    private var tabDataStr = arrayOf("全部", "待发货", "已发货")

    /**
     * Matched to tabDataStr by index; the empty code for the first tab means no orderStatus filter
     * is sent.
     */
    private var tabData = arrayOf("", "1", "2")
    private var curStatus = ""

    /**
     * Next page to request: refreshData sets it to 1 and setData advances it after each accepted
     * reply.
     */
    private var currentPage = 1
    // Counts list requests; only the answer to the latest one is shown.
    private var lastRequest = 0
    private val PAGE_SIZE = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orders)
        context = this
        ButterKnife.bind(this)
        initTopBar()
        init();
    }

    private fun initTopBar() {
        mTopBar.setTitle("商户订单")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
    }

    private fun init() {
        // Default item params fill the list's width and wrap their height.
        layoutManager = object : LinearLayoutManager(context) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        }
        recycleView.layoutManager = layoutManager
        setTypes()
        mAdapter = OrdersAdapter()
        mAdapter.setEmptyView(R.layout.layout_empty, recycleView.parent as ViewGroup);

        // Asks for currentPage, which setData has already moved past the last page shown.
        var listener = BaseQuickAdapter.RequestLoadMoreListener {
            getDatas();
        }
        mAdapter.setOnLoadMoreListener(
            listener, recycleView
        )
        recycleView.adapter = mAdapter
        refreshData();

        mSwipeRefreshLayout.setOnRefreshListener {
            refreshData();
        }

        mAdapter.setOnSendClickListener(object : OrdersAdapter.OnSendClickListener {
            override fun OnSendClick(
                index: Int,
                expressName: String, expressNum: String
            ) {
                // The index is a row position, valid for mData because it mirrors the adapter's
                // rows.
                var id = mData.get(index).id;
                sendGoods(id, expressName, expressNum);
            }

        })
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {


        }


    }

    private fun refreshData() {
        currentPage = 1;
        // Load-more stays off until setData or OnFailure turns it back on, so no further page is
        // requested while page 1 is loading.
        mAdapter.setEnableLoadMore(false)
        getDatas();

    }

    private fun setTypes() {
        tabTop.data = tabDataStr
        // Tab 0 and an empty curStatus agree, so the first load shows every status.
        tabTop.setItemSelected(0)
        curStatus = "";
        tabTop.setOnItemClickListener(object : CustomTabTitle.OnItemClickListener {
            override fun OnItemClick(i: Int) {
                curStatus = tabData[i]
                refreshData();
            }

        })
    }

    fun getDatas() {
        var userId: String = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID);
        val params: MutableMap<String, String> = HashMap<String, String>()
        // Sends the page number rather than a row offset: the third page goes out as "3" with a
        // size of "10".
        params["offset"] = currentPage.toString()
        params["limmit"] = PAGE_SIZE.toString()
        if (!StringUtils.isEmpty(curStatus)) {
            params["orderStatus"] = curStatus;
        }
        params["userId"] = userId;
        params["type"] = "2";
        // Pre-increment gives this request its own number, which the callback compares with
        // lastRequest.
        val request = ++lastRequest
        ZWAsyncHttpClient.post(context, comm.API_GET_ORDERS, params, object : HttpCallback {
            override fun OnSuccess(i: Int, res: String) {
                // A later refresh, tab or page request replaces this one.
                if (request != lastRequest) return
                var jsonObj = JSONObject.parseObject(res);
                var listJson = jsonObj.getString("list");
                var ls = FastjsonHelper.deserializeList(listJson, Order::class.java)
                // Whether this is a refresh is judged from currentPage, unchanged since this latest
                // request. A reply for page 1 replaces the list, and any later page is appended.
                setData(currentPage == 1, ls)
            }
            // currentPage is left unchanged, so a retry asks for the same page again.
            override fun OnFailure(i: Int, res: String) {
                mAdapter.setEnableLoadMore(true)
                mAdapter.loadMoreFail()
                mSwipeRefreshLayout.isRefreshing = false;

            }
        })
    }

    private fun setData(isRefresh: Boolean, ls: List<Order>?) {
        // After the reply for page 1 this becomes 2, which the next load-more requests.
        currentPage++;
        // A null list counts as zero rows for the end-of-data check below.
        var size: Int = if (ls != null) ls.size else 0;
        if (isRefresh) {
            mAdapter.setNewData(ls)
            mData = ArrayList();
            mData.addAll(ls!!)
        } else {
            if (size > 0) {
                mAdapter.addData(ls!!)
                mData .addAll(ls);
            }
        }
        mAdapter.setEnableLoadMore(true)
        mSwipeRefreshLayout.isRefreshing = false;
        // A short page means the last page: 7 rows ends loading, while exactly 10 allows one more
        // request.
        if (size < PAGE_SIZE) {
            //第一页如果不够一页就不显示没有更多数据布局
            mAdapter.loadMoreEnd(isRefresh);

        } else {
            mAdapter.loadMoreComplete()
        }
    }



    fun sendGoods(orderId: String, expressName: String, expressNum: String) {
        // The loading tip is hidden in both callbacks.
        ToastUtils.showLoading("请稍后...");
        var userId: String = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID);
        val params: MutableMap<String, String> = HashMap<String, String>()
        params["id"] = orderId
        params["userId"] = userId
        params["expressName"] = expressName;
        params["expressNum"] = expressNum;

        ZWAsyncHttpClient.post(context, comm.API_SEND_GOODS, params, object : HttpCallback {
            override fun OnSuccess(i: Int, res: String) {
                // Reloads from page 1 under the current tab, so the shipped order appears with its
                // new status.
                refreshData();
                ToastUtils.hideTip()
                ToastUtils.showInfoTip("发货成功");
            }

            override fun OnFailure(i: Int, res: String) {
                ToastUtils.hideTip()
            }
        })
    }
}
