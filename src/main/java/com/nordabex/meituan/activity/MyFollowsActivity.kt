/*
 * Shows a paged list of the users the signed-in user follows, with pull-to-refresh and load-more.
 * refreshData resets the page to 1, and getDatas posts the stored user id with the page number and
 * page size. On success the response's list goes to setData, which advances currentPage, replaces
 * or extends both the adapter and mData, and tells the adapter whether more pages remain. Tapping
 * a row opens CircleActivity for that user.
 */
package com.nordabex.meituan.activity

import android.app.Activity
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
import com.nordabex.meituan.adapter.MyFollowsAdapter
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.UserInfo
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.SharedPreferenceUtils
import java.util.ArrayList
import java.util.HashMap

class MyFollowsActivity : BaseActivity() {

    @BindView(R.id.swipeLayout)
     lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    @BindView(R.id.recycleView)
     lateinit var recycleView: RecyclerView
    /**
     * Mirrors the adapter's rows: it is replaced on refresh and appended on later pages, so a
     * click position i indexes the same user.
     */
    var mData = java.util.ArrayList<UserInfo>()
    /**
     * The page number to request next; refreshData resets it to 1 and setData advances it after
     * each successful response.
     */
    private var currentPage = 1
    // Counts list requests; only the answer to the latest one is shown.
    private var lastRequest = 0
    private val PAGE_SIZE = 10
    private lateinit var context: Activity
    @BindView(R.id.topbar)
     lateinit var mTopBar: QMUITopBarLayout
    lateinit var layoutManager: LinearLayoutManager
    private lateinit var mAdapter: MyFollowsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_my_follows)
        ButterKnife.bind(this)
        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar.setTitle("我的关注")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
    }

    private fun init() {
        layoutManager = object : LinearLayoutManager(context) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )
            }
        }
        recycleView.setLayoutManager(layoutManager)
        mData = java.util.ArrayList<UserInfo>()
        mAdapter = MyFollowsAdapter()
        // The empty layout is inflated into the RecyclerView's parent and is shown when the
        // adapter has no rows.
        mAdapter.setEmptyView(R.layout.layout_empty, recycleView.getParent() as ViewGroup)
        val listener =
            BaseQuickAdapter.RequestLoadMoreListener { getDatas() }
        mAdapter.setOnLoadMoreListener(listener, recycleView)
        recycleView.setAdapter(mAdapter)
        refreshData()
        mSwipeRefreshLayout.setOnRefreshListener { refreshData() }
        mAdapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { adapter, view, i ->
            val userInfo = mData[i]
            val userId: String = userInfo.id.toString()
            CircleActivity.start(context, "otherUser", userId)
        })
    }

    private fun refreshData() {
        currentPage = 1
        // Load-more stays off while page 1 is fetched, so a scroll cannot send a second page
        // request; setData or OnFailure turns it back on.
        mAdapter.setEnableLoadMore(false)
        getDatas()
    }

    fun getDatas() {
        val userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val params: MutableMap<String, String> = HashMap()
        // The page number is sent as offset, so the third page sends offset=3 with limmit=10.
        params["offset"] = currentPage.toString()
        params["limmit"] = PAGE_SIZE.toString()
        params["userId"] = userId
        // Captures this call's number so the callback can compare it with lastRequest.
        val request = ++lastRequest
        ZWAsyncHttpClient.post(
            context,
            comm.API_GET_MY_FOLLOWS_LIST, params,
            object : HttpCallback {
                override fun OnSuccess(code: Int, responseBody: String) {
                    // A later refresh or page request replaces this one.
                    if (request != lastRequest) return
                    val jsonObject = JSONObject.parseObject(responseBody)
                    if (jsonObject != null) {
                        val follows: List<UserInfo> =
                            FastjsonHelper.deserializeList(
                                jsonObject.getString("list"),
                                UserInfo::class.java
                            )
                        // If currentPage is still 1 when the response arrives, the call was a
                        // refresh and the list is replaced; any later page is appended.
                        setData(currentPage == 1, follows)
                    }
                }

                override fun OnFailure(code: Int, error_msg: String) {
                    // Re-enables load-more, marks it as failed and stops the swipe spinner;
                    // currentPage is left unchanged, so the next attempt asks for the same page.
                    mAdapter.setEnableLoadMore(true)
                    mAdapter.loadMoreFail()
                    mSwipeRefreshLayout.setRefreshing(false)
                }
            })
    }

    private fun setData(isRefresh: Boolean, ls: List<UserInfo>?) {
        // Advances on every successful response, including an empty one.
        currentPage++
        val size = ls?.size ?: 0
        if (isRefresh) {
            mAdapter.setNewData(ls)
            mData = java.util.ArrayList<UserInfo>()
            mData.addAll(ls!!)
        } else {
            if (size > 0) {
                mAdapter.addData(ls!!)
                mData.addAll(ls)
            }
        }
        mAdapter.setEnableLoadMore(true)
        mSwipeRefreshLayout.setRefreshing(false)
        // Fewer than PAGE_SIZE items means there is no further page. A second page with 4 of 10
        // items calls loadMoreEnd(false), while a full page of 10 calls loadMoreComplete and lets
        // the next scroll load page 3.
        if (size < PAGE_SIZE) {
            //第一页如果不够一页就不显示没有更多数据布局
            mAdapter.loadMoreEnd(isRefresh)
        } else {
            mAdapter.loadMoreComplete()
        }
    }
}
