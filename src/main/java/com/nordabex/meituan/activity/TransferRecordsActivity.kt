/*
 * Lists the current user's transfer records page by page, with pull-to-refresh and load-more on
 * scroll. refreshData resets the page to 1, and getInfo posts the member id, page and page size.
 * The reply's list field is parsed into Transfer objects, and setData either replaces or appends
 * the adapter contents, advances the page and tells the adapter whether more pages exist. A
 * request counter drops replies to superseded requests, while any failure re-enables loading and
 * stops the refresh spinner.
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
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.nordabex.meituan.R
import com.nordabex.meituan.adapter.TransferRecordsAdapter
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.transfer.Transfer
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils

import java.util.ArrayList
import java.util.HashMap

class TransferRecordsActivity : BaseActivity() {
    @BindView(R.id.recycleView)
    lateinit var recycleView: RecyclerView

    @BindView(R.id.swipeLayout)
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout

    @BindView(R.id.topbar) lateinit var mTopBar: QMUITopBarLayout
    lateinit var layoutManager: LinearLayoutManager
    private lateinit var mAdapter: TransferRecordsAdapter
    /**
     * Mirrors what the adapter shows: replaced on refresh, appended for later pages.
     */
    var mData = ArrayList<Transfer>()
    private lateinit var context: Context
    /**
     * Next page to request; it starts at 1 and setData advances it after each accepted reply.
     */
    private var currentPage = 1
    // Counts list requests; only the answer to the latest one is shown.
    private var lastRequest = 0
    /**
     * A page with fewer items than this is taken as the last one.
     */
    private val PAGE_SIZE = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_transfer_records)
        ButterKnife.bind(this)
        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar.setTitle("转账记录")
        mTopBar.addLeftBackImageButton().setOnClickListener({ finish() })
    }

    private fun init() {
        // Item views that lack layout params get full width and wrapped height.
        layoutManager = object : LinearLayoutManager(context) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT)
            }
        }
        recycleView.layoutManager = layoutManager
        mData = ArrayList()
        mAdapter = TransferRecordsAdapter()
        // The empty view is attached to the RecyclerView's parent rather than to the list itself.
        mAdapter.setEmptyView(R.layout.layout_empty, recycleView.parent as ViewGroup)
        // Load-more calls getInfo directly, so it requests whatever page the previous setData left
        // in currentPage.
        mAdapter.setOnLoadMoreListener({ getInfo() }, recycleView)
        recycleView.adapter = mAdapter
        refreshData()
        mSwipeRefreshLayout.setOnRefreshListener { refreshData() }
    }

    private fun refreshData() {
        currentPage = 1
        // Load-more is disabled while a refresh runs; setData or OnFailure enables it again.
        mAdapter.setEnableLoadMore(false)
        getInfo()
    }

    private fun getInfo() {
        val userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val params = HashMap<String, String>()
        params.put("memberId", userId)
        // offset carries the page number, not an item count; the third page sends offset 3.
        params.put("offset", currentPage.toString())
        params.put("limmit", PAGE_SIZE.toString())
        ToastUtils.showLoading("请稍后...")
        // The counter is bumped before posting, so any reply already in flight no longer matches
        // lastRequest.
        val request = ++lastRequest
        ZWAsyncHttpClient.post(context, comm.API_TRANSFER_RECORDS, params, object : HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                ToastUtils.hideTip()
                // A later refresh, tab or page request replaces this one.
                if (request != lastRequest) return
                val list = FastjsonHelper.deserializeList(JSONObject.parseObject(res).getString("list"), Transfer::class.java)
                // Whether this is a refresh is judged from currentPage, unchanged since this latest
                // request was sent.
                setData(currentPage == 1, list)
            }

            // Failure handling does not compare the request counter, so a failure from any request
            // resets load-more and the spinner.
            override fun OnFailure(code: Int, res: String) {
                ToastUtils.hideTip()
                mAdapter.setEnableLoadMore(true)
                mAdapter.loadMoreFail()
                mSwipeRefreshLayout.isRefreshing = false
            }
        })
    }

    private fun setData(isRefresh: Boolean, ls: List<Transfer>?) {
        // Example: a refresh returning 10 items moves the page from 1 to 2 and calls
        // loadMoreComplete, so the next scroll fetches page 2. If that page returns 4 items, the
        // page becomes 3 and loadMoreEnd stops further loading.
        currentPage++
        val size = ls?.size ?: 0
        if (isRefresh) {
            mAdapter.setNewData(ls)
            mData = ArrayList()
            mData.addAll(ls!!)
        } else {
            // An empty later page adds nothing, but it still advances the page and ends loading
            // below, since 0 is under PAGE_SIZE.
            if (size > 0) {
                mAdapter.addData(ls!!)
                mData.addAll(ls)
            }
        }
        mAdapter.setEnableLoadMore(true)
        mSwipeRefreshLayout.isRefreshing = false
        if (size < PAGE_SIZE) {
            mAdapter.loadMoreEnd(isRefresh)
        } else {
            mAdapter.loadMoreComplete()
        }
    }


}
