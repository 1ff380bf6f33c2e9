/*
 * Shows a paged, pull-to-refresh list of business-circle posts with category tabs, and lets the
 * user like, comment on, reply to or open a post, or start a new one. init wires the adapter
 * callbacks, then starts the category request and the first page request. refreshData resets the
 * page counter and calls getDatas, whose response goes through setData, which replaces or appends
 * to both the adapter and mData and advances currentPage. Tab clicks, swipe-to-refresh and a
 * successful return from the add screen all reload through refreshData.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import butterknife.BindView
import butterknife.ButterKnife
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.orhanobut.dialogplus.DialogPlus
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.nordabex.meituan.R
import com.nordabex.meituan.adapter.CircleBusinessAdapter
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.CircleComment
import com.nordabex.meituan.model.CircleGoods
import com.nordabex.meituan.model.GoodsType
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils
import com.nordabex.meituan.view.CustomTabTitle

/**
 * Every adapter callback uses its position directly as an index into mData, so mData must keep the
 * same order and size as the adapter's list; setData updates both together.
 */
class CircleBusinessActivity : BaseActivity(), View.OnClickListener {
    private lateinit var context: Activity
    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout
    @BindView(R.id.recycleView)
    lateinit var recycleView: RecyclerView
    lateinit var layoutManager: LinearLayoutManager
    @BindView(R.id.swipeLayout)
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    @BindView(R.id.tabTop)
    lateinit var tabTop: CustomTabTitle
    /**
     * Set to comm.CIRCLE_TYPE_BUSSINESS in init and sent as "type" on every list request.
     */
    private var CircleType: Int = 0
    private lateinit var mAdapter: CircleBusinessAdapter
    /**
     * Rebuilt from a first-page response and appended to on later pages, in step with the adapter.
     */
    var mData: ArrayList<CircleGoods> = ArrayList()
    private val CODE_ADD = 1
    /**
     * Next page to ask for, starting at 1; setData increments it after each accepted response, so
     * once page 1 is shown it is 2.
     */
    private var currentPage = 1
    // Counts list requests; only the answer to the latest one is shown.
    private var lastRequest = 0
    /**
     * Sent as "limmit"; a response with fewer items than this ends load-more.
     */
    private val PAGE_SIZE = 10
    private var types = listOf<GoodsType>()
    /**
     * Null means all categories, and no classifyId is sent.
     */
    private var curType: GoodsType? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_business_circle)
        context = this
        ButterKnife.bind(this)

        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar.setTitle("商务圈")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        val rightBtn = mTopBar.addRightTextButton("发布", R.id.topbar_right_view)
        rightBtn.setTextColor(Color.WHITE)
        rightBtn.setOnClickListener(this)
    }
    private fun init(){
        CircleType = comm.CIRCLE_TYPE_BUSSINESS
        // Gives children that lack layout params full width and wrap-content height.
        this.layoutManager = object : LinearLayoutManager(this.context) {
            public override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        }
        recycleView.layoutManager = layoutManager
        mData = ArrayList<CircleGoods>()
        mAdapter = CircleBusinessAdapter()
        // Attached to the RecyclerView's parent and shown while the adapter has no items.
        mAdapter.setEmptyView(R.layout.layout_empty, recycleView.parent as ViewGroup)
        // Load-more calls getDatas directly, so it asks for whatever page setData left in
        // currentPage.
        mAdapter.setOnLoadMoreListener({ getDatas() }, recycleView)
        recycleView.adapter = mAdapter
        mAdapter.setOnLikeClickListener(object : CircleBusinessAdapter.OnLikeClickListener {
            override fun OnLikeClick(index: Int) {
                val circleId = mData[index].id
                clickLike(circleId, index)

            }
        })
        mAdapter.setOnEvaClickListener(object : CircleBusinessAdapter.OnEvaClickListener {
            override fun OnEvaClick(index: Int) {
                // A plain comment, so the comment index 0 is not used while isReply is false.
                showEvaDialog(index, 0, false)
            }
        })
        mAdapter.setOnReplyClickListener(object : CircleBusinessAdapter.OnReplyClickListener {
            override fun OnReplyClick(index: Int, parentIndex: Int) {
                // The adapter passes the comment index first and the post index second; they are
                // swapped here to match showEvaDialog's parameter order.
                showEvaDialog(parentIndex, index, true)
            }
        })
        mAdapter.setOnDetailClickListener(object : CircleBusinessAdapter.OnDetailClickListener {
            override fun OnDetailClick(position: Int) {
                var url = mData[position].remarks
                // An empty remarks value stops the click for an app item only; server items open
                // by id.
                if(StringUtils.isEmpty(url) && mData[position].itemType == CircleGoods.TYPE_FROM_APP){
                    return
                }
                // App items open their remarks value as a web page, server items open the detail
                // screen with the id and the whole item, and any other itemType does nothing.
                if(mData[position].itemType == CircleGoods.TYPE_FROM_APP){
                    var intent = Intent(ActivityUtils.getTopActivity(),WebViewActivity::class.java)
                    intent.putExtra("url",url)
                    intent.putExtra("title","广告")
                    ActivityUtils.startActivity(intent)
                }else if(mData[position].itemType == CircleGoods.TYPE_FROM_SERVER){
                    var intent = Intent(ActivityUtils.getTopActivity(),CircleBusinessDetailAct::class.java)
                    intent.putExtra("id",mData[position].id)
                    intent.putExtra("data", mData[position])
                    ActivityUtils.startActivity(intent)
                }
            }
        })
        // The two requests are independent; the list can load before the tabs appear.
        getTypes()
        refreshData()
        mSwipeRefreshLayout.setOnRefreshListener {
            refreshData()
        }
    }
    private fun refreshData() {
        currentPage = 1
        // Load-more stays off while page 1 loads, so reaching the bottom cannot start a second
        // request; setData or OnFailure turns it back on.
        mAdapter.setEnableLoadMore(false)
        getDatas()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.topbar_right_view -> {
                // onActivityResult reloads the list when this request returns RESULT_OK.
                startActivityForResult(Intent(context, CircleBusinessAddActivity::class.java), CODE_ADD)
            }
        }
    }
    public fun getDatas() {
        val userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val params = HashMap<String, String>()
        // "offset" carries the page number, not an item offset: the third page sends offset=3 with
        // limmit=10.
        params["offset"] = currentPage.toString()
        params["limmit"] = PAGE_SIZE.toString()
        params["userId"] = userId
        params["type"] = CircleType!!.toString()
        if (curType != null) {
            params["classifyId"] = curType!!.getId().toString()
        }
        // Each call takes a new number, so a response that arrives after a newer request has
        // started is dropped before parsing.
        val request = ++lastRequest
        ZWAsyncHttpClient.post(context, comm.API_GET_CIRCLE_GOODS_LIST, params, object :
            HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                // A later refresh, tab or page request replaces this one.
                if (request != lastRequest) return
                val result = JSONObject.parseObject(res)
                // The list response is a JSON object whose "list" field holds the posts.
                val data  = FastjsonHelper.deserializeList(result.getString("list"), CircleGoods::class.java)
                // The response is treated as the first page when currentPage is 1, as it was when
                // it was asked for. Such a response replaces the list; any other page is appended.
                val isRefresh = currentPage == 1
                setData(isRefresh, data)
            }

            override fun OnFailure(code: Int, res: String) {
                // Failures are not checked against lastRequest, and currentPage is unchanged, so
                // the next load-more asks for the same page again.
                mAdapter.setEnableLoadMore(true)
                mAdapter.loadMoreFail()
                mSwipeRefreshLayout.setRefreshing(false)
            }
        })
    }
    private fun setData(isRefresh: Boolean, ls: List<CircleGoods>?) {
        // Advanced before the data is stored; a page 1 response leaves currentPage at 2.
        currentPage++
        val size = ls?.size ?: 0
        if (isRefresh) {
            // A first page replaces the adapter's data, and mData is rebuilt from the same list.
            mAdapter.setNewData(ls)
            mData = ArrayList<CircleGoods>()
            mData!!.addAll(ls!!)
        } else {
            // An empty later page adds nothing to either list.
            if (size > 0) {
                mAdapter.addData(ls!!)
                mData!!.addAll(ls)
            }
        }
        mAdapter.setEnableLoadMore(true)
        mSwipeRefreshLayout.setRefreshing(false)
        // With PAGE_SIZE 10, a page of 7 items calls loadMoreEnd and no further page is requested,
        // while a full page of 10 calls loadMoreComplete and allows another.
        if (size < PAGE_SIZE) {
            mAdapter.loadMoreEnd(isRefresh)
        } else {
            mAdapter.loadMoreComplete()
        }

    }
    private fun getTypes(){
        val params = HashMap<String, String>()
        ZWAsyncHttpClient.post(context, comm.API_GET_TYPES, params, object :
            HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                // Unlike the list call, the whole response body is the array of types.
                types = FastjsonHelper.deserializeList(res,GoodsType::class.java)

                // With no types, the tabs are never filled and curType stays null, so the list
                // shows all categories.
                if(types.isNotEmpty()){
                    setTypes()
                }
            }

            // A failed type request leaves the tabs unset; the list is unaffected.
            override fun OnFailure(code: Int, res: String) {
            }
        })

    }
    private fun setTypes(){
        // Tab 0 is always "全部", and tab i maps to types[i-1]: for types [A, B] the tabs are [全部,
        // A, B], and tapping tab 2 selects B.
        var tabs = arrayOf("全部")
        for(type in types){
            var name = type.getName()
            tabs = tabs.plus(name)
        }
        tabTop.setData(tabs)
        tabTop.setItemSelected(0)
        // Matches the tab selected above, so the first reload after setup shows all categories.
        curType = null
        tabTop.setOnItemClickListener(object :  CustomTabTitle.OnItemClickListener{
            override fun OnItemClick(index: Int) {
                if(index == 0){
                    curType = null
                }else{
                    curType = types[index-1]
                }
               // Every tab click reloads from page 1, even a tap on the tab that is already
               // selected.
               refreshData()
            }
        })
    }
    fun clickLike(circleId: String, index: Int) {
        // The loading tip stays up until one of the callbacks hides it.
        ToastUtils.showLoading("请稍后...")
        val userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val params = HashMap<String, String>()
        params["circleId"] = circleId
        params["userId"] = userId
        ZWAsyncHttpClient.post(context, comm.API_CIRCLE_LIKE, params, object :
            HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                // 点赞+1,并且设置点了赞
                mData[index].fabulous = mData[index].fabulous + 1
                mData[index].setIsFabulous(1)
                // The new count and liked flag are set locally from the current item; the response
                // body is not read, and only this row is redrawn.
                mAdapter.notifyItemChanged(index)
                ToastUtils.hideTip()
            }

            override fun OnFailure(code: Int, res: String) {
                ToastUtils.hideTip()
            }
        })
    }
    /**
     * 显示评论Dialog
     * @param parentIndex 第n个数据
     * @param index 第m个评论
     * @param isReply true 为回复别人的评论
     * */
    fun showEvaDialog(parentIndex: Int, index: Int, isReply: Boolean) {
        val hint: String
        if (isReply) {
            // The hint names the author of comment index within post parentIndex's
            // circleCommentResultList.
            val userName = mData[parentIndex].circleCommentResultList[index].nickname
            hint = "回复：$userName"
        } else {
            hint = "请评论内容"
        }
        // etInput is captured here so the send click reads the text typed at that moment.
        val holderView = LayoutInflater.from(context).inflate(R.layout.dialog_comments_eva, null)
        val holder = com.orhanobut.dialogplus.ViewHolder(holderView)
        val etInput = holderView.findViewById<EditText>(R.id.et_input)
        etInput.hint = hint
        DialogPlus.newDialog(context)
            .setContentHolder(holder)
            .setOnClickListener(object : com.orhanobut.dialogplus.OnClickListener {
                override fun onClick(dialog: DialogPlus, view: View) {
                    when (view.id) {
                        R.id.btn_send -> {
                            val inputInfo = etInput.getText().toString().trim()
                            // The dialog is passed along so that it closes only after the comment
                            // is saved; on failure it stays open with the text still in it.
                            addComment(inputInfo, parentIndex, index, isReply, dialog)
                        }
                    }
                }
            })
            .create().show()
    }

    /**
     * 点击发表评论发射至服务器
     */
    fun addComment(content: String, parentIndex: Int, index: Int, isReply: Boolean, dialog: DialogPlus) {
        // If comm.ValidationForm rejects the trimmed text, nothing is sent and the dialog stays
        // open.
        if (!comm.ValidationForm(content, "请输入评论内容")) {
            return
        }
        ToastUtils.showLoading("请稍后...")
        val userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val params = HashMap<String, String>()
        params["circleId"] = mData[parentIndex].id
        params["userId"] = userId
        params["content"] = content
        if (isReply) {
            // Only replies carry circleCommentId; a plain comment is sent with circleId alone.
            params["circleCommentId"] = mData[parentIndex].circleCommentResultList[index].id
        }
        ZWAsyncHttpClient.post(context, comm.API_CIRCLE_ADD_COMMENT,
            params, object : HttpCallback {
                override fun OnSuccess(code: Int, res: String) {
                    // The response is a single CircleComment, which the adapter adds under post
                    // parentIndex.
                    val bean = FastjsonHelper.deserialize(res,CircleComment::class.java)
                    mAdapter.addEva(parentIndex, bean)
                    dialog.dismiss()
                    ToastUtils.hideTip()
                }

                override fun OnFailure(code: Int, res: String) {
                    ToastUtils.hideTip()
                }
            })
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelling the add screen leaves the list as it is.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == CODE_ADD) {
            refreshData()
        }
    }
}
