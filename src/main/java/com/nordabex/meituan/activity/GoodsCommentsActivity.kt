/*
 * Shows a paged, pull-to-refresh list of comments for one goods item, whose id comes from the
 * "goodsId" extra that start puts on the intent. onCreate binds the views and then calls init,
 * which sets up the list and adapter and makes the first request through refreshData. Each request
 * posts the page, page size, user id and goods id. A successful answer is parsed from its "list"
 * field and passed to setData, which replaces or appends rows and moves currentPage on.
 * currentPage and lastRequest are shared by refresh and load-more, so a successful answer is
 * applied only if it belongs to the latest request.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.content.Context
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
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.nordabex.meituan.R
import com.nordabex.meituan.adapter.GoodsCommentAdapter
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.GoodsCommDto
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.SharedPreferenceUtils

class GoodsCommentsActivity : BaseActivity(), View.OnClickListener {
    private lateinit var context: Activity

    @BindView(R.id.swipeLayout)
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout

    @BindView(R.id.recycleView)
    lateinit var recycleView: RecyclerView

    lateinit var layoutManager: LinearLayoutManager
    var mData= arrayListOf<GoodsCommDto>()
    private lateinit var mAdapter: GoodsCommentAdapter
    /**
     * The 1-based page number, sent as "offset". refreshData resets it to 1, and setData raises it
     * after each applied answer.
     */
    private var currentPage = 1
    // Counts list requests; only the answer to the latest one is shown.
    private var lastRequest = 0
    private val PAGE_SIZE = 10

    private var goodsId="";

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_momments)
        context = this

        ButterKnife.bind(this)
        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar.setTitle("商品评论")
        mTopBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
    }

    private fun init() {
        // Reads the id that start stores under the same key.
        goodsId = intent.getStringExtra("goodsId")
        // Rows created without their own layout params fill the list's width and wrap their
        // height.
        layoutManager = object : LinearLayoutManager(context) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        }
        recycleView.layoutManager = layoutManager

        mData = arrayListOf<GoodsCommDto>()
        mAdapter = GoodsCommentAdapter()
        mAdapter.setEmptyView(R.layout.layout_empty, recycleView.parent as ViewGroup)
        // Load-more calls getDatas with the current currentPage, which setData has already moved
        // to the next page.
        mAdapter.setOnLoadMoreListener(
            { getDatas() },
            recycleView
        )
        recycleView.adapter = mAdapter
        refreshData()
        mSwipeRefreshLayout.setOnRefreshListener { refreshData() }
    }

    override fun onClick(view: View?) {
        when(view?.id){

        }
    }

    private fun refreshData() {
        currentPage = 1
        // Load-more stays off while page 1 loads, so a scroll can't ask for another page at the
        // same time. Both setData and OnFailure turn it back on.
        mAdapter.setEnableLoadMore(false)
        getDatas()
    }

    public fun getDatas() {
        var userId= SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val map = HashMap<String, String>()
        map["offset"] = currentPage.toString()
        map["limmit"] = PAGE_SIZE.toString()
        map["userId"] = userId
        map["goodsId"]=goodsId
        // For example, a refresh sends request 3 and a load-more then sends request 4. When the
        // answer to 3 arrives, it is dropped.
        val request = ++lastRequest
        ZWAsyncHttpClient.post(
            context, comm.API_GET_GOODS_COMMENT_LIST, map,
            object : HttpCallback {
                // currentPage is left as it was, so the next load-more asks for the same page
                // again.
                override fun OnFailure(statusCode: Int, res: String?) {
                    mAdapter.setEnableLoadMore(true)
                    mAdapter.loadMoreFail()
                    mSwipeRefreshLayout.isRefreshing = false
                }

                override fun OnSuccess(statusCode: Int, res: String) {
                    // A later refresh or page request replaces this one.
                    if (request != lastRequest) return
                    val json = JSONObject.parseObject(res)
                    val goodsCommList= json.getString("list")
                    val list: List<GoodsCommDto>? = FastjsonHelper.deserializeList(goodsCommList, GoodsCommDto::class.java)
                    // An answer for page 1 replaces the list, and any other page is appended.
                    setData(currentPage == 1, list)
                }
            }
        )
    }

    private fun setData(isRefresh: Boolean, ls: List<GoodsCommDto>?) {
        // The page advances even when the answer is empty or null.
        currentPage++
        val size = ls?.size ?: 0
        if (isRefresh) {
            mAdapter.setNewData(ls)
            mData = arrayListOf<GoodsCommDto>()
            // mData mirrors the rows handed to the adapter.
            if (ls != null) mData.addAll(ls)
        } else {
            if (size > 0) {
                mAdapter.addData(ls!!)
                mData.addAll(ls!!)
            }
        }
        mAdapter.setEnableLoadMore(true)
        mSwipeRefreshLayout.isRefreshing  = false
        // With PAGE_SIZE 10, a page of 7 rows counts as the last one and ends load-more. A full
        // page of 10 keeps load-more on, so an empty page that follows is what ends it.
        if (size < PAGE_SIZE) { //第一页如果不够一页就不显示没有更多数据布局
            mAdapter.loadMoreEnd(isRefresh)
        } else {
            mAdapter.loadMoreComplete()
        }
    }
    companion object {
        fun start(context: Context, goodsId: String) {
            val intent = Intent(context, GoodsCommentsActivity::class.java)
            intent.putExtra("goodsId", goodsId)
            context.startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }
}
