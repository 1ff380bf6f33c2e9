/*
 * Shows the user's money records as a paged list that refreshes on a swipe-down and loads more on
 * scrolling. onCreate binds the views, then init wires the RecyclerView, the adapter's load-more
 * listener and the swipe listener, and starts the first load. refreshData and the load-more
 * listener both go through getInfo, which posts the user id and page and hands the parsed "list"
 * array to setData. setData replaces or appends rows and advances currentPage, which getInfo reads
 * for the next request.
 */
package com.nordabex.meituan.activity

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import butterknife.BindView
import butterknife.ButterKnife

import com.alibaba.fastjson.JSONObject
import com.chad.library.adapter.base.BaseQuickAdapter
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.nordabex.meituan.R
import com.nordabex.meituan.adapter.MoneyRecordsAdapter
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.MoneyRecord
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils

class MoneyRecordsActivity : BaseActivity() {
    private lateinit var context:Context


    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout

    @BindView(R.id.swipeLayout)
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout

    @BindView(R.id.recycleView)
    lateinit var recycleView: RecyclerView


    private lateinit var mAdapter: MoneyRecordsAdapter
    var mData = ArrayList<MoneyRecord>()

    lateinit var layoutManager: LinearLayoutManager




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        context=this@MoneyRecordsActivity

        setContentView(R.layout.activity_money_records)
        // Binding must come before initTopBar and init, since both read the lateinit view fields,
        // which throw if read before they are set.
        ButterKnife.bind(this)

        initTopBar()

        init()
    }

    private fun initTopBar() {

        mTopBar.setTitle("零钱明细")

        //返回按钮
        mTopBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }

    }

    private fun init() {
        // Rows created with default params get the full width and only the height of their
        // content.
        layoutManager = object : LinearLayoutManager(context) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )
            }
        }

        recycleView.layoutManager = layoutManager

        mData = ArrayList()
        mAdapter = MoneyRecordsAdapter()

        // The empty layout is inflated into the RecyclerView's parent and shows while the adapter
        // has no rows.
        mAdapter.setEmptyView(R.layout.layout_empty, recycleView.parent as ViewGroup)
        val loadMoreListener = object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                getInfo()
            }
        }
        // Each load-more request reuses getInfo, whose currentPage was already moved on by the
        // last successful setData.
        mAdapter.setOnLoadMoreListener(loadMoreListener,recycleView)
        recycleView.adapter = mAdapter

        refreshData()

        mSwipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                refreshData()
            }
        })
    }

    private var currentPage = 1
    // Counts list requests; only the answer to the latest one is shown.
    private var lastRequest = 0

    private val PAGE_SIZE = 10

    private fun refreshData() {
        currentPage = 1
        // Load-more stays off while page 1 loads, so reaching the list end cannot start a second
        // request meanwhile.
        mAdapter.setEnableLoadMore(false)
        getInfo()
    }

    private fun getInfo() {
        val userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)

        val map = HashMap<String, String>()
        map["userId"] = userId
        // The offset carries the page number, not a row count: page 3 sends offset "3" with limit
        // "10".
        map["offset"] = currentPage.toString()
        map["limmit"] = PAGE_SIZE.toString()

        ToastUtils.showLoading("请稍后...")
        // Each request keeps its own number, so only the newest one's success reaches setData.
        val request = ++lastRequest
        ZWAsyncHttpClient.post(context, comm.API_GET_MONEY_RECORDS, map, object : HttpCallback {
            override fun OnSuccess(statusCode: Int, res: String) {
                // A later refresh or page request replaces this one.
                if (request != lastRequest) return
                ToastUtils.hideTip()

                var jsonObject = JSONObject.parseObject(res)
                var listJson = jsonObject.getString("list")

                var list = FastjsonHelper.deserializeList(listJson, MoneyRecord::class.java)

                // currentPage only moves on inside setData, so a response to a refresh still sees
                // page 1 and replaces the list.
                setData(currentPage == 1, list)
            }

            override fun OnFailure(statusCode: Int, res: String) {
                ToastUtils.hideTip()
                // currentPage is left unchanged here, so the retried load-more asks for the same
                // page again.
                mAdapter.setEnableLoadMore(true)
                mAdapter.loadMoreFail()
                mSwipeRefreshLayout.isRefreshing = false
            }

        })
    }

    private fun setData(isRefresh: Boolean, ls: List<MoneyRecord>?) {
        // The page advances on every successful response, even an empty one.
        currentPage++
        val size: Int = ls?.size ?: 0
        if (isRefresh) {
            mAdapter.setNewData(ls)

            // mData mirrors the adapter's rows: rebuilt on refresh, extended on append.
            mData = ArrayList()
            mData.addAll(ls!!)
        } else {
            if (size > 0) {
                mAdapter.addData(ls!!)

                mData.addAll(ls!!)
            }
        }
        mAdapter.setEnableLoadMore(true)
        mSwipeRefreshLayout.isRefreshing = false
        // A short page is taken as the last: 10 rows call loadMoreComplete and allow another page,
        // while 7 rows call loadMoreEnd.
        if (size < PAGE_SIZE) {
            //第一页如果不够一页就不显示没有更多数据布局
            mAdapter.loadMoreEnd(isRefresh)
        } else {
            mAdapter.loadMoreComplete()
        }
    }


}
