/*
 * Shows a paged, pull-to-refresh list of withdrawal records for the stored user. init connects
 * both the swipe gesture and the adapter's load-more listener to getInfo, which posts the user id
 * and page to the records API and hands the parsed list to setData. currentPage and lastRequest
 * are shared by these paths: a refresh resets the page, each accepted success advances it, and
 * replies to superseded requests are dropped. setData replaces or appends rows, then tells the
 * adapter whether another page may exist.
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
import com.nordabex.meituan.adapter.WithdrawlRecordsAdapter
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.WithdrawlRecord
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils

class WithdrawlRecordsActivity : BaseActivity() {
    /**
     * Holds the same rows as the adapter, kept in step by setData.
     */
    var mData: ArrayList<WithdrawlRecord> = ArrayList()
    /**
     * The next page number to request. It is sent as "offset" and is advanced only after a
     * successful load, so a failed page is requested again on retry.
     */
    private var currentPage = 1
    // Counts list requests; only the answer to the latest one is shown.
    private var lastRequest = 0
    private val PAGE_SIZE = 10
    lateinit var layoutManager: LinearLayoutManager
    private lateinit var context: Context
    private lateinit var mAdapter: WithdrawlRecordsAdapter

    @BindView(R.id.swipeLayout)
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout

    @BindView(R.id.recycleView)
    lateinit var recycleView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context=this
        // The layout must be set before ButterKnife.bind, and both init steps need the bound
        // views.
        setContentView(R.layout.activity_withdrawl_records)
        ButterKnife.bind(this)
        initTopBar()
        init()
    }

    private fun initTopBar(){
        mTopBar.setTitle("提现明细")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
    }
    private fun init(){
        layoutManager = object : LinearLayoutManager(context) {
            // Items fill the width and wrap their content height
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            }
        }
        recycleView.layoutManager = layoutManager
        mData = ArrayList()
        mAdapter = WithdrawlRecordsAdapter()
        // The empty view is attached to the RecyclerView's parent, so it shows when the list has
        // no rows.
        mAdapter.setEmptyView(R.layout.layout_empty, recycleView.parent as ViewGroup)
        val mRequestLoadMoreListener: BaseQuickAdapter.RequestLoadMoreListener =
            object : BaseQuickAdapter.RequestLoadMoreListener {
                override fun onLoadMoreRequested() {
                    // currentPage has already been advanced by the last setData, so this fetches
                    // the following page.
                    getInfo() }
            }
        mAdapter.setOnLoadMoreListener(mRequestLoadMoreListener, recycleView)
        recycleView.adapter =mAdapter
        // Loads the first page as soon as the screen opens.
        refreshData()
        mSwipeRefreshLayout.setOnRefreshListener {
            refreshData()
        }

    }

    /**
     * Reloads the list from the first page.
     */
    private fun refreshData() {
        currentPage =1
        mAdapter.setEnableLoadMore(false) // no load-more while refreshing
        getInfo()
    }
    /**
     * Loads one page of withdrawal records.
     */
    private fun getInfo(){

        val userId=SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val params = HashMap<String, String>()
        params["userId"] = userId
        params["offset"] = currentPage.toString()
        params["limmit"] = PAGE_SIZE.toString()
        ToastUtils.showLoading("请稍后...")
        // Each call takes a new number, which the callback compares against lastRequest.
        val request = ++lastRequest
        ZWAsyncHttpClient.post(context, comm.API_WITHDRAWL_RECORDS, params, object : HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                // A later refresh or page request replaces this one.
                if (request != lastRequest) return
                ToastUtils.hideTip()
                val jsonObject = JSONObject.parseObject(res)
                val data=jsonObject.getString("list");
                val ls =
                    FastjsonHelper.deserializeList(data,WithdrawlRecord::class.java);

                // This is read after the stale-request check, so currentPage still holds the page
                // this request asked for.
                val isRefresh = currentPage == 1
                setData(isRefresh,ls)
            }

            // This does not advance currentPage, so the next load-more retries the same page.
            override fun OnFailure(code: Int, res: String) {
                ToastUtils.hideTip()
                mAdapter.setEnableLoadMore(true)
                mAdapter.loadMoreFail()
                mSwipeRefreshLayout.isRefreshing = false
            }
        })
    }

    /**
     * @param isRefresh true when the first page was loaded
     */
    private fun setData(isRefresh: Boolean, ls:List<WithdrawlRecord>?) {
        // Advances the page on every accepted reply. For example, a refresh leaves it at 2, and
        // the next load-more then sends offset 2.
        currentPage++

        var size = 0
        if (ls != null) {
            size = ls.size
        }
        if (isRefresh) {
            mAdapter.setNewData(ls)
            mData = java.util.ArrayList()
            mData.addAll(ls!!)
        } else {
            if (size > 0) {
                mAdapter.addData(ls!!)
                mData.addAll(ls)
            }
        }
        mAdapter.setEnableLoadMore(true)
        mSwipeRefreshLayout.setRefreshing(false)
        // A short page means the data has run out: for example, 7 rows ends paging, while 10 rows
        // (PAGE_SIZE) leaves load-more armed for the next page.
        if (size < PAGE_SIZE) {
            // last page reached
            mAdapter.loadMoreEnd(isRefresh) // on refresh the load-more footer is hidden
        } else {
            mAdapter.loadMoreComplete()
        }
    }


}
