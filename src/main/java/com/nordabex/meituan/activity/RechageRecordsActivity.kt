/*
 * Shows a paged list of recharge records for the user id stored in shared preferences. Opening the
 * screen or pulling to refresh resets paging to page one, and scrolling to the list end asks for
 * the next page through the adapter's load-more callback. Each answer's "list" field is parsed
 * into records, and setData then either replaces or appends rows, advances the page counter and
 * decides whether more pages may follow.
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
import com.nordabex.meituan.adapter.RechargeRecordsAdapter
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.RechargeRecord
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils

class RechageRecordsActivity : BaseActivity() {

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout
    @BindView(R.id.swipeLayout)
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    @BindView(R.id.recycleView)
    lateinit var recycleView: RecyclerView
    lateinit var layoutManager: LinearLayoutManager
    private lateinit var mAdapter: RechargeRecordsAdapter
    /**
     * Copy of the rows shown: replaced on refresh and extended by later pages.
     */
    var mData: ArrayList<RechargeRecord> = ArrayList()
    private lateinit var context: Context
    /**
     * Sent as the "offset" parameter. It starts at 1, and setData raises it after each successful
     * answer, so it always names the next page to ask for.
     */
    private var currentPage = 1
    // Counts list requests; only the answer to the latest one is shown.
    private var lastRequest = 0
    /**
     * Sent as "limmit". An answer with fewer rows than this ends paging.
     */
    private val PAGE_SIZE = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context=this
        setContentView(R.layout.activity_recharge_records)
        ButterKnife.bind(this)
        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar.setTitle("充值明细")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
    }

    private fun init() {
        // Items get full-width, wrap-height layout params by default.
        layoutManager = object : LinearLayoutManager(context) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
        recycleView.layoutManager = layoutManager
        mData = ArrayList()
        mAdapter = RechargeRecordsAdapter()
        // The empty view is attached to the RecyclerView's parent, so that parent must be a
        // ViewGroup.
        mAdapter.setEmptyView(R.layout.layout_empty, recycleView.parent as ViewGroup)
        mAdapter.setOnLoadMoreListener({
            getInfo()
        }, recycleView)
        recycleView.adapter = mAdapter
        // Loads the first page at once. Pull-to-refresh later goes through the same reset path.
        refreshData()
        mSwipeRefreshLayout.setOnRefreshListener { refreshData() }
    }

    private fun refreshData() {
        currentPage = 1
        // Load-more stays off while page one loads, so a scroll cannot send another request in the
        // meantime. setData or OnFailure turns it back on.
        mAdapter.setEnableLoadMore(false)
        getInfo()
    }

    private fun getInfo() {
        val userId=SharedPreferenceUtils.getParam(context,SharedPreferenceUtils.USER_ID)
        val map= HashMap<String,String>()
        map["userId"]=userId
        map["offset"]=currentPage.toString()
        map["limmit"]=PAGE_SIZE.toString()
        ToastUtils.showLoading("请稍后...")
        val request = ++lastRequest
        ZWAsyncHttpClient.post(context , comm.API_RECHARGE_RECORDS,map,object:HttpCallback{
            override fun OnSuccess(code: Int, res: String) {
                // A later refresh or page request replaces this one.
                if (request != lastRequest) return
                ToastUtils.hideTip()
                val jsonObject=JSONObject.parseObject(res)
                val resultArr=jsonObject.getString("list")
                val array= FastjsonHelper.deserializeList(resultArr, RechargeRecord::class.java)
                // The refresh case is judged from currentPage when the answer arrives. A value of
                // 1 replaces the rows, and any other value appends them.
                setData(currentPage==1,array)
            }
            // The page counter is not advanced on failure, so the next load-more retries the same
            // offset.
            override fun OnFailure(code: Int, res: String) {
                ToastUtils.hideTip()
                mAdapter.setEnableLoadMore(true)
                mAdapter.loadMoreFail()
                mSwipeRefreshLayout.isRefreshing = false
            }
        })
    }
    private fun setData(isRefresh: Boolean, ls: List<RechargeRecord>?) {
        // The counter advances before the rows are applied. For example, after page 1 the next
        // load-more sends offset 2.
        currentPage++
        val size = ls?.size ?: 0
        if (isRefresh) {
            mAdapter.setNewData(ls)
            mData = ArrayList()
            mData.addAll(ls!!)
        } else {
            if (size > 0) {
                mAdapter.addData(ls!!)
                mData.addAll(ls)
            }
        }
        mAdapter.setEnableLoadMore(true)
        mSwipeRefreshLayout.isRefreshing = false
        // With PAGE_SIZE 10, an answer of 7 rows ends paging, while 10 rows lets the next
        // load-more run.
        if (size < PAGE_SIZE) {
            //第一页如果不够一页就不显示没有更多数据布局
            mAdapter.loadMoreEnd(isRefresh)
        } else {
            mAdapter.loadMoreComplete()
        }
    }

}
