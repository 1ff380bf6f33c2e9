/*
 * Shows one goods item loaded from the goods detail endpoint and lets the user pick a quantity,
 * add the item to the cart, buy it, open its comments or share it. onCreate binds the views and
 * calls init, which reads the intent extras written by the companion start methods and sends
 * getGoodsDetail. That reply stores mGoods and commentsLs and fills the text views and both lists.
 * The click handlers later read mGoods and num: buy builds its order payload from them and
 * add-to-cart posts them. Sharing requests the detail again with the same ids and hands the fresh
 * Goods to a chat or circle screen, chosen by the tapped sheet item.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet.BottomGridSheetBuilder
import com.nordabex.meituan.R
import com.nordabex.meituan.adapter.GoodsCommentAdapter
import com.nordabex.meituan.adapter.GoodsDetailImgAdapter
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.Goods
import com.nordabex.meituan.model.GoodsCommDto
import com.nordabex.meituan.model.UserInfo
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.GlideUtils
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils

/**
 * Serves as the click listener for the quantity, cart, buy, comment and share views; the back
 * button has its own lambda.
 */
class GoodsDetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * Assigned to this in onCreate before init runs, because the layout managers, HTTP calls and
     * navigation all take it.
     */
    private lateinit var context: Activity

    @BindView(R.id.btn_back)
    lateinit var btn_back: ImageView

    @BindView(R.id.btn_share)
    lateinit var btn_share: TextView

    @BindView(R.id.rec_img)
    lateinit var rec_img: RecyclerView

    @BindView(R.id.img_main)
    lateinit var img_main: ImageView

    @BindView(R.id.btn_quantity_minus)
    lateinit var btn_quantity_minus: ImageButton

    @BindView(R.id.btn_quantity_plus)
    lateinit var btn_quantity_plus: ImageButton

    @BindView(R.id.btn_add_cart)
    lateinit var btn_add_cart: Button

    @BindView(R.id.btn_buy)
    lateinit var btn_buy: Button

    @BindView(R.id.et_quantity_input)
    lateinit var et_quantity_input: TextView

    @BindView(R.id.tv_goods_name)
    lateinit var tv_goods_name: TextView

    @BindView(R.id.tv_price)
    lateinit var tv_price: TextView

    @BindView(R.id.tv_content)
    lateinit var tv_content: TextView

    @BindView(R.id.tv_addr)
    lateinit var tv_addr: TextView

    @BindView(R.id.ll_more_comment)
    lateinit var ll_more_comment: LinearLayout

    @BindView(R.id.rec_comment)
    lateinit var rec_comment: RecyclerView

    @BindView(R.id.tv_comment_num)
    lateinit var tv_comment_num: TextView

    /**
     * Quantity kept between clicks; init sets it to 1, and the plus and minus handlers recompute
     * it from the text field rather than from this value.
     */
    var num = 0
    /**
     * Null until a detail reply arrives whose goods field deserializes; buy, the comment link and
     * add-to-cart read it.
     */
    var mGoods: Goods? = null

    /**
     * Filled from intent extras in init and reused for both detail requests.
     */
    var goodsId: String = ""
    var puserId: String = ""
    /**
     * Stays empty when the circleId extra is missing or empty, which is always the case for the
     * start overload without a circleId.
     */
    var circleId: String = ""
    /**
     * Defaults to 0 when the intent carries no circleType extra.
     */
    var circleType: Int = 0
    private var commentAdapter: GoodsCommentAdapter? = null
    var commentsLs: List<GoodsCommDto> = ArrayList()
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_detail)
        context = this
        // Binding has to follow setContentView so the @BindView fields find their views, and has
        // to precede init, which uses them.
        ButterKnife.bind(this)
        initTopBar()
        init()
    }

    private fun initTopBar() {
        btn_back.setOnClickListener(View.OnClickListener { finish() })
    }

    private fun init() {
        // Starting at 1 means refreshMinusBtn disables the minus button straight away.
        num = 1
        et_quantity_input.setText(num.toString())
        refreshMinusBtn()
        initRecycleView(rec_img)
        initRecycleView(rec_comment)
        goodsId = getIntent().getStringExtra("goodsId")
        puserId = getIntent().getStringExtra("puserId")
        // Only overwrites circleId when the extra is non-empty, so the field keeps its empty
        // default otherwise.
        if (!StringUtils.isEmpty(getIntent().getStringExtra("circleId"))) {
            circleId = getIntent().getStringExtra("circleId")
        }
        circleType = getIntent().getIntExtra("circleType", 0)
        // The request is asynchronous, so the listeners below are set before the reply fills
        // mGoods.
        getGoodsDetail()
        btn_quantity_minus.setOnClickListener(this)
        btn_quantity_plus.setOnClickListener(this)
        btn_add_cart.setOnClickListener(this)
        btn_buy.setOnClickListener(this)
        ll_more_comment.setOnClickListener(this)
        btn_share.setOnClickListener(this)
    }

    /**
     * Gives each list a vertical LinearLayoutManager whose default item params are full width and
     * wrap-content height; it is used for both the image and comment lists.
     */
    private fun initRecycleView(recyclerView: RecyclerView) {
        recyclerView.setLayoutManager(object : LinearLayoutManager(context) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        })
    }

    override fun onClick(view: View?) {
        when (view?.getId()) {
            R.id.btn_quantity_minus -> {
                // Reads the count shown in the field, so a shown 2 becomes 1, and refreshMinusBtn
                // then disables minus because num is no longer above 1.
                num = et_quantity_input.text.toString().toInt() - 1
                refreshMinusBtn()
                et_quantity_input.setText(num.toString())
            }
            R.id.btn_quantity_plus -> {
                // A shown 1 becomes 2 here, which re-enables the minus button.
                num = et_quantity_input.text.toString().toInt() + 1
                refreshMinusBtn()
                et_quantity_input.setText(num.toString())
            }
            R.id.btn_add_cart -> {
                addCart()
            }
            R.id.btn_buy -> {
                // Nothing to buy until the details have arrived.
                if (mGoods == null) return
                // Serializes the one-merchant list built by selectGoods and passes that JSON
                // string to the order screen.
                val jsonstr: String = FastjsonHelper.serialize(selectGoods)
                PublishOrderActivity.start(context, jsonstr)
            }
            R.id.ll_more_comment -> {
                // Opens the comment screen with an empty id if the detail has not loaded yet.
                GoodsCommentsActivity.start(context, mGoods?.getId() ?: "")
            }
            R.id.btn_share -> {
                showShareBottomSheetGrid()
            }
            else -> {
            }
        }
    }

    /**
     * Builds the order payload: a one-element list holding a merchant map with merchantId taken
     * from the goods' user id and an orderSonList with one entry of goodsId and num as a string.
     * For example, goods 7 owned by user 3 with num 2 gives [{merchantId:3,
     * orderSonList:[{goodsId:7, num:"2"}]}].
     */
    private val selectGoods: ArrayList<HashMap<String, Any>>
        private get() {
            val ls: ArrayList<HashMap<String, Any>> = ArrayList<HashMap<String, Any>>()
            val merchant: HashMap<String, Any> = HashMap<String, Any>()
            val orderSonList: ArrayList<HashMap<String, Any>> = ArrayList<HashMap<String, Any>>()
            val orderSon: HashMap<String, Any> = HashMap<String, Any>()
            // Needs mGoods to be set by the getGoodsDetail reply; the buy button waits for it.
            orderSon["goodsId"] = mGoods!!.getId()
            orderSon["num"] = num.toString()
            orderSonList.add(orderSon)
            merchant["orderSonList"] = orderSonList
            merchant["merchantId"] = mGoods!!.getUserId()
            ls.add(merchant)
            return ls
        }

    private fun refreshMinusBtn() {
        // Enabled only while num is above 1, so this button cannot take the quantity below 1.
        btn_quantity_minus.setEnabled(num > 1)
    }

    /**
     * Posts the stored userId, puserId and goodsId to the detail endpoint while a loading tip
     * shows. The reply is parsed as a JSON object whose goods and goodsComments strings are
     * deserialized into mGoods and commentsLs.
     */
    private fun getGoodsDetail() {
        ToastUtils.showLoading("请稍后...")
        val userId: String = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val param: HashMap<String, Any> = HashMap<String, Any>()
        param["userId"] = userId
        param["puserId"] = puserId
        param["goodsId"] = goodsId
        ZWAsyncHttpClient.post(
            context,
            comm.API_GET_GOODS_DETAIL,
            param,
            object : HttpCallback {
                override fun OnSuccess(i: Int, res: String?) {
                    // Both callbacks hide the loading tip so it does not stay on screen after the
                    // request ends.
                    ToastUtils.hideTip()
                    val jsonObject = JSONObject.parseObject(res)
                    mGoods =
                        FastjsonHelper.deserialize(jsonObject.getString("goods"), Goods::class.java)
                    // The views are filled only when the goods part parsed; otherwise they keep
                    // their layout defaults.
                    if (mGoods != null) {
                        setGoodsDetail()
                    }

                    //评论列表
                    commentsLs = FastjsonHelper.deserializeList(
                        jsonObject.getString("goodsComments"),
                        GoodsCommDto::class.java
                    )
                    if (commentsLs != null) {
                        setGoodsComments()
                    }
                }

                override fun OnFailure(i: Int, res: String?) {
                    ToastUtils.hideTip()
                }
            })
    }

    /**
     * Puts the first image URL into the main image view and every URL into the image list. An
     * empty imgurl leaves the main image untouched and gives the list an empty adapter.
     */
    private fun setGoodsDetail() {
        var ls: ArrayList<String> = ArrayList()
        if (!StringUtils.isEmpty(mGoods!!.getImgurl())) {
            ls = splitImg(mGoods!!.getImgurl())
        }
        if (!ls.isEmpty()) {
            GlideUtils.loadImg(context, ls[0], img_main)
        }
        tv_price.setText("￥" + mGoods!!.getMoney())
        tv_goods_name.setText(mGoods!!.getName())
        tv_content.setText(mGoods!!.getDescribe())
        tv_addr.setText(mGoods!!.getAddress())
        // Shows the goods' comment count inside the label text.
        tv_comment_num.setText("评价（" + mGoods!!.getComment() + "）")
        val adapter = GoodsDetailImgAdapter()
        adapter.setNewData(ls)
        rec_img.setAdapter(adapter)
    }

    /**
     * Posts the stored userId, the goods id (empty if the detail has not loaded) and num as a
     * string to the add-cart endpoint. Success shows an info tip; failure only hides the loading
     * tip.
     */
    private fun addCart() {
        val userId: String = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val param: HashMap<String, Any> = HashMap<String, Any>()
        param["userId"] = userId
        param["goodsId"] = mGoods?.getId() ?: ""
        param["num"] = num.toString()
        ToastUtils.showLoading("请稍后...")
        ZWAsyncHttpClient.post(context, comm.API_ADD_CART, param, object : HttpCallback {
            override fun OnSuccess(i: Int, res: String?) {
                ToastUtils.hideTip()
                ToastUtils.showInfoTip("添加成功")
            }

            override fun OnFailure(i: Int, res: String?) {
                ToastUtils.hideTip()
            }
        })
    }

    /**
     * Creates a fresh adapter on each reply, replacing whatever list the view showed before.
     */
    private fun setGoodsComments() {
        commentAdapter = GoodsCommentAdapter()
        commentAdapter!!.setNewData(commentsLs)
        rec_comment.setAdapter(commentAdapter)
    }

    /**
     * Splits on commas and drops empty pieces, so "a.jpg,,b.jpg," gives [a.jpg, b.jpg].
     */
    private fun splitImg(imgStr: String): ArrayList<String> {
        val strArr: List<String> = imgStr.split(",")
        val ls: ArrayList<String> = ArrayList()
        for (item in strArr) {
            if (!StringUtils.isEmpty(item)) {
                ls.add(item)
            }
        }
        return ls
    }

    //微圈分享
    val TAG_SHARE_LOCAL_CIRCLE = 1
    /**
     * These tags are attached to the share sheet items and compared after the second detail
     * request: chat is 0, local circle is 1 and country circle is 2.
     */
    val TAG_SHARE_COUNTRY_CIRCLE = 2
    val TAG_SHARE_CHAT = 0

    /**
     * Result codes returned by checkCanShare and tested in showShareBottomSheetGrid.
     */
    val CHECK_CAN_LOCAL_CIRCLE = 1
    val CHECK_NO_SHARE_CIRCLE = 0
    val CHECK_CAN_COUNTRY_CIRCLE = 2

    //返回0：不能分享到本地圈和全国圈
    //1：能分享到本地圈不能到全国圈
    //2：都能分享
    private fun checkCanShare(): Int {
        // Deserializes the stored user JSON. A merchantStatus other than 2 gives no circle
        // sharing. Status 2 with circleType equal to CIRCLE_TYPE_COUNTRY allows both circles, and
        // status 2 with any other circleType allows the local circle only.
        val userInfo: UserInfo = FastjsonHelper.deserialize(
            SharedPreferenceUtils.getParam(
                context,
                SharedPreferenceUtils.USER
            ),
            UserInfo::class.java
        )
        return if (userInfo.getMerchantStatus() != 2) {
            CHECK_NO_SHARE_CIRCLE
        } else if (userInfo.getMerchantStatus() == 2 && circleType == comm.CIRCLE_TYPE_COUNTRY) {
            CHECK_CAN_COUNTRY_CIRCLE
        } else {
            CHECK_CAN_LOCAL_CIRCLE
        }
    }

    /**
     * Always offers the chat item, then adds circle items according to checkCanShare. Tapping any
     * item dismisses the sheet and requests the detail again with that item's tag.
     */
    private fun showShareBottomSheetGrid() {
        val canShareCode: Int = checkCanShare()
        val builder: BottomGridSheetBuilder = BottomGridSheetBuilder(context)
        builder.addItem(
            R.mipmap.icon_102, "转发到聊天",
            TAG_SHARE_CHAT, BottomGridSheetBuilder.FIRST_LINE
        )
            .setOnSheetItemClickListener(object : BottomGridSheetBuilder.OnSheetItemClickListener {
                override fun onClick(dialog: QMUIBottomSheet?, itemView: View?) {
                    dialog?.dismiss()
                    // The tag read here is the one passed to addItem for the tapped item, which
                    // decides the target in the overload below.
                    val tag = itemView!!.getTag()
                        getGoodsDetail(goodsId, tag,puserId,circleId)
                }
            })
        // Code 1 adds only the local circle item; code 2 adds both circle items; code 0 leaves
        // chat as the only choice.
        if (canShareCode == CHECK_CAN_LOCAL_CIRCLE) {
            builder.addItem(
                R.mipmap.icon_103, "转发到本地圈",
                TAG_SHARE_LOCAL_CIRCLE, BottomGridSheetBuilder.FIRST_LINE
            )
        } else if (canShareCode == CHECK_CAN_COUNTRY_CIRCLE) {
            builder.addItem(
                R.mipmap.icon_103, "转发到本地圈",
                TAG_SHARE_LOCAL_CIRCLE, BottomGridSheetBuilder.FIRST_LINE
            )
            builder.addItem(
                R.mipmap.icon_104, "转发到全国圈",
                TAG_SHARE_COUNTRY_CIRCLE, BottomGridSheetBuilder.FIRST_LINE
            )
        }
        builder.build().show()
    }

    /**
     * Hits the same endpoint but does not store the reply in mGoods. It routes the fresh Goods by
     * tag, and does nothing if the goods field does not parse.
     */
    private fun getGoodsDetail(goodsId: String, tag: Any, puserId: String, circleId: String) {
        ToastUtils.showLoading("请稍后...")
        val userId: String = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val param: HashMap<String, Any> = HashMap<String, Any>()
        param["userId"] = userId
        param["goodsId"] = goodsId
        param["puserId"] = puserId
        ZWAsyncHttpClient.post(
            context,
            comm.API_GET_GOODS_DETAIL,
            param,
            object : HttpCallback {
                override fun OnSuccess(i: Int, res: String?) {
                    ToastUtils.hideTip()
                    val jsonObject = JSONObject.parseObject(res)
                    val goods: Goods? = FastjsonHelper.deserialize(
                        jsonObject.getString("goods"),
                        Goods::class.java
                    )
                    if (goods != null) {
                        // The chat branch opens contact selection with the goods message type, the
                        // goods and this screen's circleType.
                        if (tag == TAG_SHARE_CHAT) {
                            val intent = Intent(context, ContactSelectActivity::class.java)
                            intent.putExtra("type", comm.SELECT_USER_MSG_TYPE_GOODS)
                            intent.putExtra("goods", goods)
                            intent.putExtra("circleType",circleType)
                            ActivityUtils.startActivity(context, intent)
                        } else if (tag == TAG_SHARE_LOCAL_CIRCLE) {
                            // The local circle branch passes CIRCLE_TYPE_LOCAL with 0 as the last
                            // argument; the country branch below passes CIRCLE_TYPE_COUNTRY with
                            // 1.
                            CircleAddActivity.start(context, "share", circleId, goods, comm.CIRCLE_TYPE_LOCAL, 0)
                        } else if (tag == TAG_SHARE_COUNTRY_CIRCLE) {
                            CircleAddActivity.start(context, "share", circleId, goods, comm.CIRCLE_TYPE_COUNTRY, 1)
                        }
                    }
                }

                override fun OnFailure(i: Int, res: String?) {
                    ToastUtils.hideTip()
                }
            })
    }

    /**
     * Both start methods write the extras that init reads; the first omits circleId, so the opened
     * screen keeps circleId empty.
     */
    companion object {
        /**
         * @param circleType 微圈类型
         */
        fun start(context: Context, goodsId: String, puserId: String, circleType: Int) {
            val intent = Intent(context, GoodsDetailActivity::class.java)
            intent.putExtra("goodsId", goodsId)
            intent.putExtra("puserId", puserId)
            intent.putExtra("circleType", circleType)
            context.startActivity(intent)
        }

        fun start(
            context: Context,
            goodsId: String,
            puserId: String,
            circleId: String,
            circleType: Int
        ) {
            val intent = Intent(context, GoodsDetailActivity::class.java)
            intent.putExtra("goodsId", goodsId)
            intent.putExtra("puserId", puserId)
            intent.putExtra("circleId", circleId)
            intent.putExtra("circleType", circleType)
            context.startActivity(intent)
        }
    }
}
