/*
 * Shows the signed-in user's orders as a paged list filtered by a status tab, with
 * pull-to-refresh, load-more and a comment action on each order. Tab clicks, pull-to-refresh and a
 * successful return from the comment screen all go through refreshData, which resets to page 1.
 * Load-more calls getDatas directly with the current page. getDatas posts the page, status and
 * user id, and setData then replaces or appends the returned orders in both the adapter and mData
 * before advancing currentPage. mData mirrors the adapter's rows, so a comment click can look up
 * its order by row index.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.content.Intent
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
import com.nordabex.meituan.adapter.MyOrdersAdapter
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.Order
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.view.CustomTabTitle

//我的订单
class MyOrdersActivity : BaseActivity(), View.OnClickListener {
    private lateinit var mAdapter: MyOrdersAdapter
    private lateinit var context: Activity
    @BindView(R.id.topbar) lateinit var mTopBar: QMUITopBarLayout
    @BindView(R.id.tabTop) lateinit var tabTop: CustomTabTitle
    @BindView(R.id.recycleView) lateinit var recycleView: RecyclerView
    lateinit var layoutManager: LinearLayoutManager
    var mData = ArrayList<Order>()
    private val tabDataStr = arrayOf("全部", "待发货", "已发货")
    /**
     * Index-aligned with tabDataStr; the empty value for the first tab means no status filter, so
     * getDatas leaves orderStatus out of the request.
     */
    private var tabData = arrayOf("", "1", "2")
    private var curStatus = ""
    /**
     * Page number sent as offset; it starts at 1 and only setData moves it forward, by one per
     * accepted response.
     */
    private var currentPage = 1
    // Counts list requests; only the answer to the latest one is shown.
    private var lastRequest = 0
    private val PAGE_SIZE = 10
    private val CODE_COMMENT = 1
    @BindView(R.id.swipeLayout) lateinit var mSwipeRefreshLayout: SwipeRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_orders)
        context = this
        ButterKnife.bind(context)
        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar.setTitle("我的订单")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
    }

    private fun init() {
        // Rows added without their own layout params get full width and wrapped height.
        layoutManager = object : LinearLayoutManager(context) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
        recycleView.layoutManager = layoutManager
        setTypes()
        mAdapter = MyOrdersAdapter()
        recycleView.adapter = mAdapter
        val parent = recycleView.parent as ViewGroup  //获取recyclerView的父容器
        //为recyclerView使用此布局
        mAdapter.setEmptyView(R.layout.layout_empty, parent)
        //添加加载更多
        val listener = BaseQuickAdapter.RequestLoadMoreListener { getDatas() }
        // Load-more uses whatever currentPage setData left behind, so each request asks for the
        // page after the last one received.
        mAdapter.setOnLoadMoreListener(listener, recycleView)
        refreshData()
        //下拉刷新监听
        mSwipeRefreshLayout.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { refreshData() })
        mAdapter.setOnCommentClickListener(object : MyOrdersAdapter.OnCommentClickListener {
            override fun OnCommentClick(index: Int) {
                // The index comes from the adapter, and mData holds the same orders in the same
                // order, so it selects that row's order.
                val json = FastjsonHelper.serialize(mData[index].orderSonResultList)  //获取此商品的json
                val id = mData[index].id  //传递此订单的id
                // Passing CODE_COMMENT as the request code lets onActivityResult reload the list
                // once a comment is saved.
                AddGoodsCommentActivity.start(context, json, id, CODE_COMMENT)
            }
        })


    }

    override fun onClick(v: View?) {
        when (v?.id) {

        }
    }

    private fun refreshData() {
        currentPage = 1
        // Load-more stays off while page 1 loads, so scrolling cannot ask for page 2 from a list
        // that is about to be replaced.
        mAdapter.setEnableLoadMore(false)
        getDatas()
    }

    private fun setTypes() {
        tabTop.setData(tabDataStr)
        tabTop.setItemSelected(0)
        curStatus = ""
        tabTop.setOnItemClickListener(object : CustomTabTitle.OnItemClickListener {
            override fun OnItemClick(index: Int) {
                curStatus = tabData[index]
                refreshData()
            }
        })
    }

    //获取列表数据
    fun getDatas() {
        val id = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val map = HashMap<String, String>()
        //      /offset 当前页码
        //limmit 每页显示条数
        //orderStatus(1:待发货，2:已发货) 空 查询全部
        //userId 用户id
        //type 系统类型 1是app
        map["offset"] = currentPage.toString()
        map["limmit"] = PAGE_SIZE.toString()
        if (!StringUtils.isEmpty(curStatus))
            map["orderStatus"] = curStatus
        map["userId"] = id
        map["type"] = "1"
        // Each call takes a new number, and the callback keeps it so it can compare against later
        // calls.
        val request = ++lastRequest
        ZWAsyncHttpClient.post(context, comm.API_GET_ORDERS, map, object : HttpCallback {
            override fun OnSuccess(code: Int, result: String) {
                // A later refresh or page request replaces this one.
                if (request != lastRequest) return
                val json = JSONObject.parseObject(result).getString("list")
                val ls = FastjsonHelper.deserializeList(json, Order::class.java)
                // A response that arrives while currentPage is still 1 is treated as a refresh and
                // replaces the list. For example, after a tab switch, page 1 comes back and
                // replaces the list. The next load-more then sends offset 2, and its rows are
                // appended.
                val isRefresh = currentPage == 1
                setData(isRefresh, ls)
            }

            override fun OnFailure(code: Int, result: String) {
                // currentPage is left unchanged here, so the next load-more asks for the same page
                // again.
                mAdapter.setEnableLoadMore(true)
                mAdapter.loadMoreFail()
                mSwipeRefreshLayout.setRefreshing(false)
            }
        })
    }

    private fun setData(isRefresh: Boolean, ls: List<Order>?) {
        // The page advances even when the response is empty.
        currentPage++
        val size = ls?.size ?: 0
        if (isRefresh) {  //如果是刷新  就替换数据
            mAdapter.setNewData(ls)
            // mData is rebuilt as a new list, so it matches the adapter's new rows rather than
            // keeping the old pages.
            mData = ArrayList<Order>()
            mData.addAll(ls!!)
        } else { //如果不是刷新  即是加载更多
            if (size > 0) {
                mAdapter.addData(ls!!)
                mData.addAll(ls)
            }
        }
        mAdapter.setEnableLoadMore(true)
        mSwipeRefreshLayout.isRefreshing = false
        // With PAGE_SIZE 10, a page of 7 ends paging. A full page of 10 keeps load-more on, so the
        // next request may return 0 rows, and that ends paging.
        if (size < PAGE_SIZE) {
            //第一页如果不够一页就不显示没有更多数据布局
            mAdapter.loadMoreEnd(isRefresh)
        } else {
            mAdapter.loadMoreComplete()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK together with CODE_COMMENT triggers a reload; any other result leaves the
        // list as it is.
        when (resultCode) {
            RESULT_OK -> {
                when (requestCode) {
                    CODE_COMMENT -> {  //评论成功的返回数据
                        refreshData()
                    }
                }
            }
        }
    }
}
