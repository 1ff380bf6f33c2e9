/*
 * Shows a paged list of red-packet records and lets the user switch between received and sent
 * records through a bottom sheet opened from the top bar's right view. onCreate binds the views,
 * builds the top bar, then init wires the RecyclerView adapter, load-more and pull-to-refresh, and
 * all three paths end in getInfo. getInfo posts memberId, the page number and the page size, and
 * setData either replaces or appends the parsed list, advances the page and decides whether more
 * pages can load. SHOW_TYPE picks the endpoint and adapter type, while currentPage and lastRequest
 * are shared by every request.
 */
package com.nordabex.meituan.activity

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import butterknife.BindView
import butterknife.ButterKnife

import com.alibaba.fastjson.JSONObject
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.nordabex.meituan.R
import com.nordabex.meituan.adapter.RedPackageRecordsAdapter
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.redpackage.RedPackage
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils

class RedPackageRecordsActivity : BaseActivity() ,View.OnClickListener{
    /**
     * Only the top bar's right view is registered with this listener, so any other id does
     * nothing.
     */
    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.topbar_right_view -> { // 右边的
                showSimpleBottomSheetList()
            }
        }
    }


    /**
     * Mirrors the rows handed to the adapter: rebuilt on a first-page response, extended on each
     * appended page.
     */
    var mData: ArrayList<RedPackage> = ArrayList()
    /**
     * 1-based page sent as "offset"; refreshData resets it to 1 and setData increments it after
     * each applied response.
     */
    private var currentPage = 1
    // Counts list requests; only the answer to the latest one is shown.
    private var lastRequest = 0
    lateinit var layoutManager: LinearLayoutManager
    private var mAdapter: RedPackageRecordsAdapter? = null
    private val PAGE_SIZE = 10
    private lateinit var context: Context
    /**
     * 0 shows received records and 1 shows sent ones; the value comes straight from the bottom
     * sheet position.
     */
    private var SHOW_TYPE: Int = 0
    @BindView(R.id.swipeLayout)
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout

    @BindView(R.id.recycleView)
    lateinit var recycleView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_redpackage_records)
        // Binding must follow setContentView and come before initTopBar and init, which both use
        // the lateinit views it fills.
        ButterKnife.bind(this)
        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar.setTitle("收到的红包")
        mTopBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        var rightView: View? = LayoutInflater.from(context).inflate(R.layout.top_right_menu, null)
        rightView?.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
        }
        // The id given here is the one onClick matches to open the bottom sheet.
        mTopBar.addRightView(rightView, R.id.topbar_right_view)
        rightView!!.setOnClickListener(this)
    }

    private fun init() {
        // Overridden so rows without their own layout params fill the list's width.
        layoutManager = object : LinearLayoutManager(context) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams? {
                return RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT)
            }
        }
        recycleView.layoutManager = layoutManager
        mData = ArrayList()
        mAdapter = RedPackageRecordsAdapter()
        mAdapter!!.setEmptyView(R.layout.layout_empty, recycleView.parent as ViewGroup)
        // Load-more calls getInfo with currentPage, which setData has already moved to the next
        // page.
        mAdapter!!.setOnLoadMoreListener({ getInfo() }, recycleView)
        recycleView.adapter = mAdapter
        refreshData()
        mSwipeRefreshLayout.setOnRefreshListener {
            refreshData()
        }
    }

    private fun refreshData() {
        currentPage = 1
        // Load-more stays off while page 1 is fetched, so scrolling cannot request a later page at
        // the same time; setData or OnFailure turns it back on.
        mAdapter!!.setEnableLoadMore(false)
        getInfo()
    }

    private fun getInfo() {
        mAdapter!!.type = SHOW_TYPE
        val memberId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID);
        val url = if (SHOW_TYPE == 0) comm.API_REDPACKAGE_RECEIVE_RECORDS else comm.API_REDPACKAGE_SEND_RECORDS
        val map = HashMap<String, String>()
        map["memberId"] = memberId
        map["offset"] = currentPage.toString()
        map["limmit"] = PAGE_SIZE.toString()
        ToastUtils.showLoading("请稍后...")
        // Each call gets a new number; if a refresh (2) starts while a page request (1) is
        // pending, only response 2 reaches setData.
        val request = ++lastRequest
        ZWAsyncHttpClient.post(context, url, map, object : HttpCallback {
            override fun OnSuccess(i: Int, res: String) {
                // A later refresh or page request replaces this one.
                if (request != lastRequest) return
                ToastUtils.hideTip()
                var jsonObject = JSONObject.parseObject(res)
                val ls = FastjsonHelper.deserializeList(jsonObject.getString("list"), RedPackage::class.java)
                // A page of 1 means the request came from refreshData, so the list is replaced
                // rather than appended.
                setData(currentPage == 1, ls)
            }

            override fun OnFailure(i: Int, res: String) {
                ToastUtils.hideTip()
                mAdapter?.setEnableLoadMore(true)
                mAdapter?.loadMoreFail()
                mSwipeRefreshLayout.isRefreshing = false
            }
        })
    }

    private fun setData(isRefresh: Boolean, ls: List<RedPackage>?) {
        // Incremented before anything else, so the next getInfo asks for the following page.
        currentPage++
        val size = ls?.size ?: 0
        if (isRefresh) {
            mAdapter!!.setNewData(ls)
            mData = ArrayList()
            mData!!.addAll(ls!!)
        } else {
            if (size > 0 && ls != null) {
                mAdapter!!.addData(ls)
                mData!!.addAll(ls)
            }
        }
        mAdapter!!.setEnableLoadMore(true)
        mSwipeRefreshLayout.isRefreshing = false
        // With PAGE_SIZE 10, a response of 7 items ends loading, while exactly 10 allows another
        // page request.
        if (size < PAGE_SIZE) {
            mAdapter!!.loadMoreEnd(isRefresh)
        } else {
            mAdapter!!.loadMoreComplete()
        }
    }

    private fun showSimpleBottomSheetList() {
        QMUIBottomSheet.BottomListSheetBuilder(context)
                .addItem("收到的红包")
                .addItem("发送的红包")
                .setOnSheetItemClickListener(object : QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
                    override fun onClick(dialog: QMUIBottomSheet, itemView: View, position: Int, tag: String) {
                        dialog.dismiss()
                        if (position == 0) {
                            mTopBar.setTitle("收到的红包")
                        } else if (position == 1) {
                            mTopBar.setTitle("发送的红包")
                        }
                        // The sheet position is stored as the type, so item order must match
                        // getInfo's choice: 0 for received, anything else for sent.
                        SHOW_TYPE = position
                        refreshData()
                    }
                }

                ).build().show()
    }
}
