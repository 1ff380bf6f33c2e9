/*
 * Shows a paged list of circle posts for goods and lets the user like, comment, reply, follow,
 * share or take goods off sale from it. The launch intent decides the layout: `showType` picks the
 * list endpoint and `CircleType` picks the title bar, the publish button and which share targets
 * appear. `getDatas` posts page requests through `ZWAsyncHttpClient`. `setData` then writes each
 * page both to `CircleAdapter` and to `mData`, and the adapter's index-based callbacks read back
 * from `mData`. Local circles need a city in `address` before loading. The AMap location callback
 * fills it in, saves it and reloads, so `initTopBar` must run before `init` for `tv_loc_status` to
 * exist.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import butterknife.BindView
import butterknife.ButterKnife

import com.alibaba.fastjson.JSONObject
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.nordabex.meituan.R
import com.nordabex.meituan.adapter.CircleAdapter
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.CircleComment
import com.nordabex.meituan.model.CircleGoods
import com.nordabex.meituan.model.Goods
import com.nordabex.meituan.model.GoodsType
import com.nordabex.meituan.model.UserInfo
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils
import com.nordabex.meituan.view.CustomTabTitle

/**
 * Implements `View.OnClickListener` only for the publish button that `initTopBar` adds to the
 * right of the top bar.
 */
class CircleActivity : BaseActivity(), View.OnClickListener {

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout

    @BindView(R.id.swipeLayout)
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout

    @BindView(R.id.recycleView)
    lateinit var recycleView: RecyclerView

    @BindView(R.id.tabTop)
    lateinit var tabTop: CustomTabTitle

    lateinit var layoutManager: LinearLayoutManager
    /**
     * Every index passed back by the adapter's click callbacks is used to read `mData`, so `mData`
     * must hold the same rows in the same order as the adapter.
     */
    private lateinit var mAdapter: CircleAdapter
    /**
     * Replaced by a fresh list on each page-1 load and appended to on later pages, always in step
     * with the adapter.
     */
    var mData = ArrayList<CircleGoods>()
    private var userInfo: UserInfo? = null

    /**
     * These tags are attached to the share sheet items and read back from the tapped view in
     * `getGoodsDetail`.
     */
    val TAG_SHARE_CHAT = 0
    val TAG_SHARE_LOCAL_CIRCLE = 1
    val TAG_SHARE_COUNTRY_CIRCLE = 2
    /**
     * Results of `checkCanShare`, which `showShareBottomSheetGrid` uses to decide which forward
     * items to add.
     */
    val CHECK_CAN_LOCAL_CIRCLE = 1
    val CHECK_CAN_COUNTRY_CIRCLE = 2
    val CHECK_NO_SHARE_CIRCLE = 0

    private lateinit var context: Activity
    /**
     * Read from the intent with a default of 0, so the `othersUserId` overload of `start`, which
     * sets no `CircleType`, matches neither circle branch.
     */
    private var CircleType: Int = 0
    private val CODE_ADD = 1
    private val CODE_SHARE_CIRCLE = 2
    /**
     * The page number sent as "offset" on the next request; `setData` advances it after every
     * successful response.
     */
    private var currentPage = 1
    // Counts list requests; only the answer to the latest one is shown.
    private var lastRequest = 0
    private val PAGE_SIZE = 10
    /**
     * Selects the endpoint in `getDatas`: "index", "my" or "otherUser"; any other value leaves the
     * URL empty.
     */
    private var showType: String = ""
    private var types: List<GoodsType> = ArrayList<GoodsType>()
    /**
     * Null stands for the first, unfiltered tab; otherwise its id is sent as "classifyId".
     */
    private var curType: GoodsType? = null
    /**
     * City name taken from shared preferences at start and replaced by the location callback; when
     * empty, a local circle waits for a location fix before loading.
     */
    private var address: String = ""
    /**
     * Set only in the local-circle branch of `initTopBar`, so it stays null for the other circle
     * types.
     */
    private var tv_loc_status: TextView? = null

    private var mLocationClient: AMapLocationClient? = null //定位发起端
    private var mLocationOption: AMapLocationClientOption? = null //定位参数

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_circle)
        context = this
        ButterKnife.bind(this)

        // Parsed once from the saved user JSON; every later read goes through `?.`, so a missing
        // user hides the publish button and allows no circle sharing.
        userInfo = FastjsonHelper.deserialize(
                SharedPreferenceUtils.getParam(
                        context,
                        SharedPreferenceUtils.USER
                ), UserInfo::class.java
        )
        address = SharedPreferenceUtils.getParam(this, SharedPreferenceUtils.LOCATION)
        showType = intent.getStringExtra("showType")
        CircleType = intent.getIntExtra("CircleType", 0)

        // This order is required because `firstRefreshData`, called from `init`, writes to
        // `tv_loc_status`, and that view is only created here.
        initTopBar()
        init()
    }

    private fun initTopBar() {

        // A local circle gets a custom left view holding a back image and a location status text.
        // The other types get the standard back button, and any type gets the default title unless
        // "goodsTypeName" was passed.
        if (CircleType == comm.CIRCLE_TYPE_LOCAL) {
            var goodsTypeName = intent.getStringExtra("goodsTypeName")
            mTopBar.setTitle(if (StringUtils.isEmpty(goodsTypeName)) "本地圈" else goodsTypeName)

            var leftBack = LayoutInflater.from(context).inflate(R.layout.top_left_location, null)
            var img_back = leftBack.findViewById<ImageView>(R.id.img_back)
            tv_loc_status = leftBack.findViewById<TextView>(R.id.tv_status)
            img_back.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finish()
                }
            })
            val params = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Centres the custom left view vertically within the `RelativeLayout`-based top bar.
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            leftBack?.setLayoutParams(params)
            mTopBar.addLeftView(leftBack, R.id.topbar_left_view)

        } else if (CircleType == comm.CIRCLE_TYPE_COUNTRY) {
            var goodsTypeName = intent.getStringExtra("goodsTypeName")
            mTopBar.setTitle(if (StringUtils.isEmpty(goodsTypeName)) "全国圈" else goodsTypeName)

            mTopBar.addLeftBackImageButton().setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    finish()
                }
            })

        } else {
            mTopBar.addLeftBackImageButton().setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    finish()
                }
            })
        }

        // Runs after the circle-type branches, so these titles override any title set above; the
        // category tabs are hidden because they only filter the "index" listing.
        if (showType == "my") {
            mTopBar.setTitle("我的商品")
            tabTop.visibility = View.GONE
        } else if (showType == "otherUser") {
            mTopBar.setTitle("商品列表")
            tabTop.visibility = View.GONE
        }

        // Publishing needs merchant status 2 in a local circle, and both merchant status 2 and
        // merchant region 2 in a country circle. The button's clicks go to this activity's
        // `onClick`.
        if (CircleType == comm.CIRCLE_TYPE_LOCAL) {
            if (userInfo?.getMerchantStatus() == 2) {
                var rightView = mTopBar.addRightTextButton("发布", R.id.topbar_right_view)
                rightView.setTextColor(Color.WHITE)
                rightView.setOnClickListener(this)
            }
        } else if (CircleType == comm.CIRCLE_TYPE_COUNTRY) {
            if (userInfo?.getMerchantRegion() == 2 && userInfo?.merchantStatus == 2) {
                var rightView = mTopBar.addRightTextButton("发布", R.id.topbar_right_view)
                rightView.setTextColor(Color.WHITE)
                rightView.setOnClickListener(this)
            }
        }


    }

    private fun init() {
        // Items created without explicit params fill the list width and wrap their height.
        layoutManager = object : LinearLayoutManager(context) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        }
        recycleView.layoutManager = layoutManager
        mData = ArrayList()
        mAdapter = CircleAdapter()
        // The empty layout is attached to the RecyclerView's parent, which the adapter needs as
        // the inflation root.
        mAdapter.setEmptyView(R.layout.layout_empty, recycleView.parent as ViewGroup)
        // Load-more calls `getDatas` directly; `currentPage` has already been advanced by the
        // previous `setData`, so the next page is requested.
        mAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                getDatas()
            }
        }, recycleView)
        recycleView.adapter = mAdapter

        //点赞
        mAdapter.setOnLikeClickListener(object : CircleAdapter.OnLikeClickListener {
            override fun OnLikeClick(index: Int) {
                clickLike(mData[index].id, index)
            }
        })

        //评论组
        mAdapter.setOnEvaClickListener(object : CircleAdapter.OnEvaClickListener {
            override fun OnEvaClick(index: Int) {
                // For a plain comment, `index` is passed as the post position and 0 fills the
                // reply slot, which is ignored when `isReply` is false.
                showEvaDialog(index, 0, false)
            }
        })

        //回复组
        mAdapter.setOnReplyClickListener(object : CircleAdapter.OnReplyClickListener {
            override fun OnReplyClick(index: Int, parentIndex: Int) {
                // The adapter reports `(reply, post)`, so the arguments are swapped here to fit
                // `showEvaDialog`'s `(parentIndex, index)` order.
                showEvaDialog(parentIndex, index, true)
            }
        })

        //item单击
        mAdapter.setOnItemClickListener(object : CircleAdapter.OnItemClickListener {
            override fun OnItemClick(index: Int) {

                //单击商品列表，查看详情
                GoodsDetailActivity.start(
                        context,
                        mData[index].goodsId,
                        mData[index].userId,
                        mData[index].id, mData[index].type
                )
            }
        })

        //关注
        mAdapter.setOnFollowClickListener(object : CircleAdapter.OnFollowClickListener {
            override fun OnFollowClick(index: Int) {
                clickFollow(mData[index].userId, index)
            }
        })

        //分享
        mAdapter.setOnShareClickListener(object : CircleAdapter.OnShareClickListener {
            override fun OnShareClick(index: Int) {
                showShareBottomSheetGrid(index)
            }
        })


        //下架
        mAdapter.setOnUndercarriageClickListener(object :
                CircleAdapter.OnUndercarriageClickListener {
            override fun OnUndercarriageClick(index: Int) {
                UndercarriageGoods(mData[index].goodsId)
            }
        })

        // The type request and the first list request run at the same time. When the types arrive,
        // `setTypes` resets the filter to the first tab without reloading.
        getTypes()
        firstRefreshData()


        mSwipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                refreshData()
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.topbar_right_view -> {
                // `CODE_ADD` comes back in `onActivityResult`, which reloads the list only on
                // `RESULT_OK`.
                CircleAddActivity.start(context, "add", CircleType, CODE_ADD)
            }
        }
    }

    /**
     * A local circle with no saved city only starts location, and the first list load happens in
     * the location callback. Otherwise the list loads at once with the saved city, and location
     * still runs so that a changed city triggers a reload.
     */
    private fun firstRefreshData() {
        if (CircleType == comm.CIRCLE_TYPE_LOCAL&& StringUtils.isEmpty(address)) {
            location()
        }else{
            if(CircleType == comm.CIRCLE_TYPE_LOCAL){
                tv_loc_status!!.text = address
            }
            currentPage = 1
            // Load-more is turned off while page 1 is fetched so the two requests do not run
            // together; `setData` or the failure handler turns it back on.
            mAdapter.isEnableLoadMore = false
            getDatas()
            location()
        }
    }

    /**
     * Same as `firstRefreshData`, except that a known city does not restart location, so
     * pull-to-refresh uses the stored city.
     */
    private fun refreshData() {
        if (CircleType == comm.CIRCLE_TYPE_LOCAL&& StringUtils.isEmpty(address)) {
            location()
        }else{
            currentPage = 1
            mAdapter.isEnableLoadMore = false
            getDatas()
        }


    }


    /**
     * Builds the request from `showType`. For "index", a selected tab overwrites the "classifyId"
     * from the intent because `HashMap.put` replaces the key. For example, intent id 5 with tab
     * types[1] selected sends types[1].id.
     */
    fun getDatas() {
        val userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val params = HashMap<String, String>()
        var url = ""
        if (showType == "index") {
            var goodsTypeId = intent.getIntExtra("goodsTypeId", 0)
            params.put("classifyId", goodsTypeId.toString())
            url = comm.API_GET_CIRCLE_GOODS_LIST
        } else if (showType == "my") {
            // In "my" mode the adapter hides buy and follow and shows the take-off-sale button
            // before any row is bound.
            mAdapter.showBuyBtn(false)
            mAdapter.showFollowBtn(false)
            mAdapter.showUndercarriageBtn(true)
            url = comm.API_GET_MY_GOODS_CIRCLE
        } else if (showType == "otherUser") {
            var othersUserId = intent.getStringExtra("othersUserId")
            params.put("othersUserId", othersUserId)
            url = comm.API_GET_OTHER_CIRCLES_LIST
        }
        // "offset" carries the page number, not an item count: the third page sends "3" with
        // "limmit" "10".
        params.put("offset", currentPage.toString())
        params.put("limmit", PAGE_SIZE.toString())
        // Only the "otherUser" listing is sent without the circle type.
        if (showType != "otherUser") {
            params.put("type", CircleType.toString())
        }
        if (!StringUtils.isEmpty(address)) {
            params.put("address", address)
        }
        // The saved user id is sent on every request alongside any filters.
        params.put("userId", userId)
        if (curType != null) {
            params.put("classifyId", curType!!.id.toString())
        }
        // Each call gets a new number; `OnSuccess` compares it with `lastRequest`, while
        // `OnFailure` does not.
        val request = ++lastRequest
        ZWAsyncHttpClient.post(context, url, params, object : HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                // A later refresh, tab or page request replaces this one.
                if (request != lastRequest) return
                var jObj = JSONObject.parseObject(res)
                // The rows are read from the "list" field of the response object.
                var ls = FastjsonHelper.deserializeList(
                        jObj.getString("list"),
                        CircleGoods::class.java
                )
                // Only a page-1 response replaces the list; currentPage is unchanged since this
                // latest request was sent.
                setData(currentPage == 1, ls)
            }

            override fun OnFailure(code: Int, res: String) {
                mAdapter.isEnableLoadMore = true
                mAdapter.loadMoreFail()
                mSwipeRefreshLayout.isRefreshing = false
            }
        })
    }

    /**
     * The page counter is advanced on both paths, so a page-1 refresh leaves it at 2 for the next
     * load-more.
     */
    private fun setData(isRefresh: Boolean, ls: List<CircleGoods>?) {
        currentPage++
        val size = ls?.size ?: 0
        // On refresh the adapter gets the new list and `mData` is rebuilt as its own copy; a null
        // list clears `mData`.
        if (isRefresh) {
            mAdapter.setNewData(ls)
            mData = ArrayList<CircleGoods>()
            if (ls != null) {
                mData.addAll(ls)
            }
        } else {
            // An empty or null later page changes neither list.
            if (size > 0 && ls != null) {
                mAdapter.addData(ls)
                mData.addAll(ls)
            }
        }

        mAdapter.isEnableLoadMore = true
        mSwipeRefreshLayout.isRefreshing = false
        // A short page ends paging. With 7 rows and `PAGE_SIZE` 10, `loadMoreEnd` is called, with
        // `isRefresh` true for page 1. A full page of 10 only completes this load-more round.
        if (size < PAGE_SIZE) {
            mAdapter.loadMoreEnd(isRefresh)
        } else {
            mAdapter.loadMoreComplete()
        }
    }

    /**
     * The response is parsed as a bare JSON array of types. On failure, or when the array is
     * empty, the tab bar is never filled and `curType` stays null.
     */
    private fun getTypes() {
        var params = HashMap<String, String>()
        var url = comm.API_GET_TYPES
        ZWAsyncHttpClient.post(context, url, params, object : HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                types = FastjsonHelper.deserializeList(res, GoodsType::class.java)
                if (types.size > 0) {
                    setTypes()
                }
            }

            override fun OnFailure(code: Int, res: String) {
            }
        })
    }

    private fun setTypes() {
        // "全部" is prepended, so tab i > 0 maps to `types[i - 1]`; tab 2 selects `types[1]`.
        var list = arrayOf<String>("全部")
        for (item in types) {
            list += item.getName()
        }
        tabTop.setData(list)
        // The tab bar starts on the first entry with no filter, matching `curType` = null.
        tabTop.setItemSelected(0)
        curType = null
        tabTop.setOnItemClickListener(object : CustomTabTitle.OnItemClickListener {
            override fun OnItemClick(index: Int) {
                if (index == 0) {
                    curType = null
                } else {
                    curType = types!!.get(index - 1)
                }
                // Every tab change reloads from page 1 through the same path as pull-to-refresh.
                refreshData()
            }
        })
    }


    /**
     * `index` is not used; a successful follow reloads the whole list from page 1 instead of
     * updating one row.
     */
    fun clickFollow(beUserId: String, index: Int) {
        ToastUtils.showLoading("请稍后...")
        val userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val params = HashMap<String, String>()
        params.put("beUserId", beUserId)
        params.put("userId", userId)
        val url = comm.API_FOLLOW_CIRCLE
        ZWAsyncHttpClient.post(context, url, params, object : HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                ToastUtils.hideTip()
                refreshData()
            }

            override fun OnFailure(code: Int, res: String) {
                ToastUtils.hideTip()
            }
        })
    }


    /**
     * The server response is not read. On success the row's like count goes up by one,
     * `isFabulous` is set to 1, and only that row is rebound.
     */
    fun clickLike(circleId: String, index: Int) {
        ToastUtils.showLoading("请稍后...")
        val userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val params = HashMap<String, String>()
        params.put("circleId", circleId)
        params.put("userId", userId)
        val url = comm.API_CIRCLE_LIKE
        ZWAsyncHttpClient.post(context, url, params, object : HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                mData[index].fabulous = mData[index].fabulous + 1
                mData[index].isFabulous = 1
                mAdapter.notifyItemChanged(index)
                ToastUtils.hideTip()
            }

            override fun OnFailure(code: Int, res: String) {
                ToastUtils.hideTip()
            }
        })
    }

    //isReply 若isReply为true，则 index为回复index，parentIndex为评论组index
    fun showEvaDialog(parentIndex: Int, index: Int, isReply: Boolean) {
        // The hint names the comment being replied to, taken from `circleCommentResultList` of the
        // post at `parentIndex`.
        var hint = ""
        if (isReply) {
            val comment = mData[parentIndex].circleCommentResultList[index]
            hint = "回复：" + comment.nickname
        } else {
            hint = "请评论内容"
        }

        // DialogPlus sends clicks from the content view to this listener; only `btn_send` acts,
        // and the dialog is passed on so it closes only after a successful post.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_comments_eva, null)
        val holder = ViewHolder(view)
        val etInput = view.findViewById<EditText>(R.id.et_input)
        etInput.hint = hint
        val dialog = DialogPlus.newDialog(context)
                .setContentHolder(holder)
                .setOnClickListener { plus, v ->
                    if (v.id == R.id.btn_send) {
                        val content = etInput.text.toString().trim()
                        addComment(content, parentIndex, index, isReply, plus)
                    }
                }
                .create()
        dialog.show()

    }

    fun addComment(
            content: String,
            parentIndex: Int,
            index: Int,
            isReply: Boolean,
            dialog: DialogPlus
    ) {
        // When `ValidationForm` rejects the text, the method returns and the dialog stays open.
        if (!comm.ValidationForm(content, "请输入评论内容")) {
            return
        }


        ToastUtils.showLoading("请稍后...")
        val userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val params = HashMap<String, String>()
        // The post id always comes from `parentIndex`; a reply also sends the target comment's id
        // as "circleCommentId".
        params.put("circleId", mData[parentIndex].getId())
        params.put("userId", userId)
        params.put("content", content)
        if (isReply) {
            val comment = mData[parentIndex].circleCommentResultList[index]
            params.put("circleCommentId", comment.getId())
        }
        val url = comm.API_CIRCLE_ADD_COMMENT
        ZWAsyncHttpClient.post(context, url, params, object : HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                // The response body is parsed as the new `CircleComment` and handed to the adapter
                // for the post at `parentIndex`, so the list is not reloaded.
                val comment = FastjsonHelper.deserialize(res, CircleComment::class.java)
                mAdapter.addEva(parentIndex, comment)
                dialog.dismiss()
                ToastUtils.hideTip()
            }

            override fun OnFailure(code: Int, res: String) {
                ToastUtils.hideTip()
            }
        })
    }


    /**
     * Sends the goods id as "id", then reloads from page 1 on success so the removed item drops
     * out.
     */
    fun UndercarriageGoods(goodsId: String) {
        ToastUtils.showLoading("请稍后...")
        val userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val params = HashMap<String, String>()
        params.put("id", goodsId)
        params.put("userId", userId)
        val url = comm.API_GOODS_LOWERSELF
        ZWAsyncHttpClient.post(context, url, params, object : HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                ToastUtils.hideTip()
                refreshData()
            }

            override fun OnFailure(code: Int, res: String) {
                ToastUtils.hideTip()
            }
        })
    }


    /**
     * Returns CHECK_CAN_COUNTRY_CIRCLE only for merchantStatus 2 and merchantRegion 2 while viewing
     * CircleType 3.
     * Otherwise returns CHECK_CAN_LOCAL_CIRCLE for merchantStatus 2, else CHECK_NO_SHARE_CIRCLE. A
     * null userInfo gives CHECK_NO_SHARE_CIRCLE.
     */
    private fun checkCanShare(): Int {
        if (userInfo?.getMerchantStatus() == 2 && userInfo?.getMerchantRegion() == 2 && CircleType == comm.CIRCLE_TYPE_COUNTRY) {
            return CHECK_CAN_COUNTRY_CIRCLE
        } else if (userInfo?.getMerchantStatus() == 2) {
            return CHECK_CAN_LOCAL_CIRCLE
        }
        return CHECK_NO_SHARE_CIRCLE
    }

    /**
     * "转发到聊天" is always added. `CHECK_CAN_LOCAL_CIRCLE` adds the local forward, and
     * `CHECK_CAN_COUNTRY_CIRCLE` adds both the local and the country forwards.
     * `CHECK_NO_SHARE_CIRCLE` leaves only the chat item.
     */
    private fun showShareBottomSheetGrid(index: Int) {
        var canShareType = checkCanShare()
        val builder = QMUIBottomSheet.BottomGridSheetBuilder(context)
        builder.addItem(
                R.mipmap.icon_102,
                "转发到聊天",
                TAG_SHARE_CHAT,
                QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE
        ).setOnSheetItemClickListener(object :
                QMUIBottomSheet.BottomGridSheetBuilder.OnSheetItemClickListener {
            // The builder holds one listener for every item, so the tapped item is told apart by
            // the tag passed to `addItem`, read back from its view.
            override fun onClick(dialog: QMUIBottomSheet?, itemView: View?) {
                dialog?.dismiss()
                val tag = itemView!!.getTag()
                // Every share action first fetches the full goods record, because the row does not
                // carry what the targets need.
                getGoodsDetail(
                        mData[index].goodsId,
                        tag,
                        mData[index].userId,
                        mData[index].id
                )
            }
        })

        if (canShareType == CHECK_CAN_LOCAL_CIRCLE) {
            builder.addItem(
                    R.mipmap.icon_103,
                    "转发到本地圈",
                    TAG_SHARE_LOCAL_CIRCLE,
                    QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE
            )
        } else if (canShareType == CHECK_CAN_COUNTRY_CIRCLE) {
            builder.addItem(
                    R.mipmap.icon_103,
                    "转发到本地圈",
                    TAG_SHARE_LOCAL_CIRCLE,
                    QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE
            )


            builder.addItem(
                    R.mipmap.icon_104,
                    "转发到全国圈",
                    TAG_SHARE_COUNTRY_CIRCLE,
                    QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE
            )

        }
        builder
                .build()
                .show()

    }

    /**
     * `tag` arrives as `Any`; the `==` comparisons with the Int constants use `equals`, so a boxed
     * Integer tag matches.
     */
    private fun getGoodsDetail(goodsId: String, tag: Any, puserId: String, circleId: String) {
        ToastUtils.showLoading("请稍后...")
        val userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val params = HashMap<String, String>()
        params.put("userId", userId)
        params.put("goodsId", goodsId)
        params.put("puserId", puserId)
        val url = comm.API_GET_GOODS_DETAIL
        ZWAsyncHttpClient.post(context, url, params, object : HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                ToastUtils.hideTip()
                var jObj = JSONObject.parseObject(res)
                val goods = FastjsonHelper.deserialize(jObj.getString("goods"), Goods::class.java)

                // A missing "goods" field hides the loading tip and does nothing else.
                if (goods != null) {
                    if (tag == TAG_SHARE_CHAT) {
                        val intent = Intent(context, ContactSelectActivity::class.java)
                        intent.putExtra("type", comm.SELECT_USER_MSG_TYPE_GOODS)
                        intent.putExtra("goods", goods)
                        intent.putExtra("circleType", CircleType)
                        ActivityUtils.startActivity(context, intent)
                    } else if (tag == TAG_SHARE_LOCAL_CIRCLE) {
                        // The forward screens get the source circle id and the target circle type;
                        // their results come back as `CODE_SHARE_CIRCLE`.
                        CircleAddActivity.start(context, "share", circleId, goods, comm.CIRCLE_TYPE_LOCAL, CODE_SHARE_CIRCLE)
                    } else if (tag == TAG_SHARE_COUNTRY_CIRCLE) {
                        CircleAddActivity.start(context, "share", circleId, goods, comm.CIRCLE_TYPE_COUNTRY, CODE_SHARE_CIRCLE)
                    }
                }
            }

            override fun OnFailure(code: Int, res: String) {
                ToastUtils.hideTip()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled publish or share changes nothing; both request codes reload from page 1 on
        // success.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == CODE_ADD) {
            refreshData()
        } else if (requestCode == CODE_SHARE_CIRCLE) {
            refreshData()
        }
    }


    private fun location() {
        // Each call creates a new client and option object, replacing the references held in the
        // fields.
        mLocationClient = AMapLocationClient(applicationContext) //初始化定位

        mLocationOption = AMapLocationClientOption()
        //低功耗定位模式
        mLocationOption!!.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving)
        /**
         * 设置是否单次定位
         */
        mLocationOption!!.setOnceLocation(true)
        /**
         * 该方法只会在"只定一次"的情况下生效
         */
        mLocationOption!!.setOnceLocationLatest(true)

        //给定位客户端对象设置定位参数
        mLocationClient!!.setLocationOption(mLocationOption)
        //设置定位回调监听
        mLocationClient!!.setLocationListener(object : AMapLocationListener {
            // `stringBuffer` is only used on the failure branch to build the tip text.
            override fun onLocationChanged(aMapLocation: AMapLocation) {
                val stringBuffer = StringBuffer()
                if (aMapLocation.errorCode == 0) {
                    // Only a new city triggers work: it updates the label, reloads, stops location
                    // and saves the city. If the fix returns the stored city, nothing happens.
                    if (address != aMapLocation?.city) {
                        address = aMapLocation.city
                        tv_loc_status?.text = address
                        // `address` is set before this call, so `refreshData` takes its loading
                        // branch instead of starting location again.
                        refreshData()
                        mLocationClient?.stopLocation()
                        // Saving the city lets the next `onCreate` load at once from the stored
                        // value.
                        SharedPreferenceUtils.setParam(
                                context,
                                SharedPreferenceUtils.LOCATION,
                                address
                        )
                    }

                } else {
                    //当定位失败时，可以通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息
                    //定位失败
                    mLocationClient?.stopLocation()
                    // No list request follows a failed fix, so the spinner is stopped here.
                    mSwipeRefreshLayout.isRefreshing = false
                    // Error code 12 gets a fixed tip; every other code shows its code, info and
                    // detail text on separate lines.
                    if (aMapLocation.errorCode == 12) {
                        ToastUtils.showErrorTip("请打开GPS开关")
                    } else {
                        stringBuffer.append("定位失败" + "\n")
                                .append("错误码:" + aMapLocation.errorCode + "\n")
                                .append("错误信息:" + aMapLocation.errorInfo + "\n")
                                .append("错误描述:" + aMapLocation.locationDetail + "\n")
                        ToastUtils.showInfoTip(stringBuffer.toString())
                    }
                }
            }
        })
        mLocationClient?.startLocation()
    }

    /**
     * Each overload sets only its own extras. The `othersUserId` one leaves `CircleType` at its
     * default of 0. The five-argument one adds "goodsTypeId" for "index" requests and
     * "goodsTypeName" for the title.
     */
    companion object {
        fun start(context: Context, showType: String, circleType: Int) {
            val intent = Intent(context, CircleActivity::class.java)
            intent.putExtra("showType", showType)
            intent.putExtra("CircleType", circleType)
            context.startActivity(intent)
        }

        fun start(context: Context, showType: String, othersUserId: String) {
            val intent = Intent(context, CircleActivity::class.java)
            intent.putExtra("showType", showType)
            intent.putExtra("othersUserId", othersUserId)
            context.startActivity(intent)
        }

        fun start(
                context: Context,
                showType: String,
                circleType: Int,
                goodsTypeId: Int,
                goodsTypeName: String
        ) {
            val intent = Intent(context, CircleActivity::class.java)
            intent.putExtra("showType", showType)
            intent.putExtra("CircleType", circleType)
            intent.putExtra("goodsTypeId", goodsTypeId)
            intent.putExtra("goodsTypeName", goodsTypeName)
            context.startActivity(intent)
        }
    }
}
