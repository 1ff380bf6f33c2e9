/*
 * Shows the signed-in user's team as a paged member list, headed by a commission total and a
 * member count, all fetched from the server. onCreate binds the views. init then wires the
 * adapter, load-more and pull-to-refresh, and starts the first load through refreshData, which
 * resets to page 1 and calls getInfo. Each successful answer fills both header labels and passes
 * the members to setData, which replaces or appends rows and decides whether another page may be
 * requested. Every request shares currentPage and lastRequest, and a superseded answer is dropped
 * before it touches any view.
 */
package com.nordabex.meituan.activity

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import butterknife.BindView
import butterknife.ButterKnife

import com.alibaba.fastjson.JSONObject
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.nordabex.meituan.R
import com.nordabex.meituan.adapter.TeamMemberAdapter
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.UserInfo
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils

class MyTeamActivity : BaseActivity() {

    /**
     * Mirrors the rows held by the adapter: replaced on a refresh and appended on later pages.
     */
    var mData = ArrayList<UserInfo>()
    private var currentPage = 1
    // Counts list requests; only the answer to the latest one is shown.
    private var lastRequest = 0
    private lateinit var mAdapter: TeamMemberAdapter
    lateinit var layoutManager: LinearLayoutManager
    private lateinit var context: Context
    @BindView(R.id.swipeLayout)
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    @BindView(R.id.recycleView)
    lateinit var recycleView: RecyclerView
    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout
    @BindView(R.id.tv_money)
    lateinit var tv_money: TextView
    @BindView(R.id.tv_num)
    lateinit var tv_num: TextView

    private val PAGE_SIZE = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_my_team)
        ButterKnife.bind(this)
        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar.setTitle("我的团队")
        mTopBar.addLeftBackImageButton().setOnClickListener{finish()}
    }

    private fun init() {
        // The override gives every row this manager creates full width and content height.
        layoutManager = object : LinearLayoutManager(context) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT)
            }
        }
        recycleView.layoutManager = layoutManager
        mData = arrayListOf()
        mAdapter = TeamMemberAdapter()
        // The empty view is attached to the RecyclerView's parent, so the RecyclerView must sit
        // inside a ViewGroup.
        mAdapter.setEmptyView(R.layout.layout_empty, recycleView.parent as ViewGroup)
        // By the time the list end is reached, setData has already advanced currentPage, so this
        // request fetches the next page.
        mAdapter.setOnLoadMoreListener({
            getInfo()
        }, recycleView)
        recycleView.adapter = mAdapter
        refreshData()
        mSwipeRefreshLayout.setOnRefreshListener { refreshData() }
    }

    private fun refreshData() {
        currentPage = 1
        // Load-more stays off while page 1 loads, so the adapter cannot ask for a later page at
        // the same time; setData or OnFailure turns it back on.
        mAdapter.setEnableLoadMore(false)
        getInfo()
    }

    private fun getInfo() {
        val id = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val map = HashMap<String, String>()
        map["id"] = id
        map["offset"] = currentPage.toString()
        map["limmit"] = PAGE_SIZE.toString()
        ToastUtils.showLoading("请稍后...")
        // The pre-increment gives the first request 1 and the next 2; the callback keeps this
        // captured value to compare with lastRequest.
        val request = ++lastRequest
        ZWAsyncHttpClient.post(context, comm.API_GET_MY_TEAM, map, object : HttpCallback {
            override fun OnSuccess(i: Int, res: String) {
                // A later refresh or page request replaces this one.
                if (request != lastRequest) return
                ToastUtils.hideTip()
                val jsonObject = JSONObject.parseObject(res)
                val money = jsonObject.getDouble("commission")
                val num = jsonObject.getInteger("num")
                tv_num.text = num.toString()
                tv_money.text = "￥$money"
                val inviteData = jsonObject.getJSONObject("members")
                // A response without members (no team) is shown as an empty page.
                if (inviteData == null) {
                    // currentPage is still 1 only for a refresh, so an empty first page clears the
                    // list, while an empty later page appends nothing.
                    setData(currentPage == 1, arrayListOf())
                    return
                }
                val data = inviteData.getString("list")
                val ls = FastjsonHelper.deserializeList(data, UserInfo::class.java)
                setData(currentPage == 1, ls)
            }

            // The error path leaves the rows as they are; loadMoreFail puts the adapter's footer
            // into its failed state, and the spinner is cleared in case the request came from
            // pull-to-refresh.
            override fun OnFailure(i: Int, errStr: String) {
                ToastUtils.hideTip()
                mAdapter.setEnableLoadMore(true)
                mAdapter.loadMoreFail()
                mSwipeRefreshLayout.isRefreshing = false
            }

        })
    }

    private fun setData(isRefresh: Boolean, data: List<UserInfo>?) {
        // Advances only after a page arrives, so "offset" carries a 1-based page number rather
        // than an item offset: after the first page it becomes 2. A failed response leaves it
        // unchanged, so the next request asks for the same page again.
        currentPage++
        val size = data?.size ?: 0
        // A refresh replaces the rows even when the list is empty; data!! expects callers to pass
        // a non-null list.
        if (isRefresh) {
            mAdapter.setNewData(data)
            mData = arrayListOf()
            mData.addAll(data!!)
        } else {
            if (size > 0) {
                mAdapter.addData(data!!)
                mData.addAll(data)
            }
        }
        mAdapter.setEnableLoadMore(true)
        mSwipeRefreshLayout.isRefreshing = false
        // With PAGE_SIZE 10, a page of 7 rows ends paging, while a full page of 10 allows another
        // load; isRefresh is passed on so a short first page is reported differently.
        if (size < PAGE_SIZE) {
            mAdapter.loadMoreEnd(isRefresh)
        } else {
            mAdapter.loadMoreComplete()
        }
    }
}
