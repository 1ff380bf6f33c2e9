/*
 * Lets the user write a comment for each item in one order, posts all the comments to the server,
 * then returns to the caller. The caller opens the screen through start, passing the item list as
 * a serialized string and an order id. onCreate binds the views, then builds the top bar, whose
 * right button submits. Next it decodes the items into the adapter. On submit, the adapter's
 * comments are checked for blank content, then sent with the order id and the stored user id.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.StringUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.nordabex.meituan.R
import com.nordabex.meituan.adapter.OrderCommentAdapter
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.CartGoods
import com.nordabex.meituan.model.GoodsCommDto
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils
import com.nordabex.meituan.view.LinearSpacesItemDecoration

class AddGoodsCommentActivity : BaseActivity(), View.OnClickListener {

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout

    @BindView(R.id.recycleView)
    lateinit var recycleView: RecyclerView

    private lateinit var context: Activity
    /**
     * init replaces this with whatever deserializeList returns, then checks that result for null
     * or empty.
     */
    private  var mData :List<CartGoods>? = ArrayList()
    private var mAdapter :OrderCommentAdapter?=null
    private var orderId :String = ""
    private lateinit var linearLayoutManager: LinearLayoutManager

    companion object {
        /**
         * goodsList must be a string that FastjsonHelper.deserializeList can turn into CartGoods
         * items; requestCode comes back to the caller's onActivityResult.
         */
        fun start(context: Activity, goodsList: String, orderId: String,requestCode:Int) {
            val intent = Intent(context, AddGoodsCommentActivity::class.java)
            intent.putExtra("goodsList",goodsList)
            intent.putExtra("orderId",orderId)
            context.startActivityForResult(intent,requestCode)
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_goods_comment)
        context = this
        // Binding must happen before initTopBar and init, since both use mTopBar or recycleView.
        ButterKnife.bind(this)
        initTopBar()
        init()

    }

    private fun initTopBar() {
        mTopBar.setTitle("商品评价")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        val rightButton: Button =
            mTopBar.addRightTextButton("发布", R.id.qmui_topbar_right_view)
        rightButton.setTextColor(ColorUtils.getColor(R.color.white))
        rightButton.setOnClickListener(this)
    }

    private fun init(){
        // start always supplies this extra; an intent that lacks it makes this line throw.
        orderId = intent.getStringExtra("orderId")!!
        mData = FastjsonHelper.deserializeList(intent.getStringExtra("goodsList"), CartGoods::class.java)

        // With no items, the list gets no layout manager or adapter, so mAdapter stays null and
        // the publish button does nothing.
        if (mData == null || mData!!.isEmpty()) return

        // Gives each row full width and wrap-content height unless the row sets its own layout
        // params.
        linearLayoutManager = object : LinearLayoutManager(context) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        }

        recycleView.layoutManager = linearLayoutManager
        recycleView.addItemDecoration(LinearSpacesItemDecoration(20))
        mAdapter = OrderCommentAdapter(mData!!)
        mAdapter?.setNewData(mData)
        recycleView.adapter = mAdapter
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.qmui_topbar_right_view -> {
                // Only submits when an adapter exists, which means init found at least one item.
                mAdapter?.let { Evaluation(it.getEvaluations()) }//发布评论
            }
        }    }

    private fun Evaluation(evaLs: List<GoodsCommDto>?) {
        if(evaLs==null || evaLs.isEmpty()){
            ToastUtils.showInfoTip("请填写评价")
            return
        }
        // flag turns true at the first comment with empty content and stops the scan. For example,
        // three comments with the second one blank show the same tip as an empty list, and nothing
        // is sent.
        var flag = false
        for(item in evaLs){
            if (StringUtils.isEmpty(item.content)){
                flag=true
                break
            }
        }
        if (flag){
            ToastUtils.showInfoTip("请填写评价")

            return
        }
        val userId = SharedPreferenceUtils.getParam(context,SharedPreferenceUtils.USER_ID)
        // The request carries the comment list, the order id under the key orderAllId, and the
        // user id read from shared preferences.
        val params = java.util.HashMap<String, Any>()
        params["goodsCommentList"] = evaLs
        params["orderAllId"]= orderId
        params["userId"] = userId

        ToastUtils.showLoading("正在提交...")
        // The caller receives RESULT_OK only once the server has taken the comments.
        ZWAsyncHttpClient.post(context, comm.API_ADD_GOODS_COMMENT,
            params, object : HttpCallback {
                override fun OnSuccess(statusCode: Int, res: String) {
                    ToastUtils.hideTip()
                    ToastUtils.showInfoTip("评论成功")
                    setResult(RESULT_OK)
                    finish()
                }

                override fun OnFailure(statusCode: Int, res: String) {
                    // A failure only hides the loading tip; the screen stays open, so the user can
                    // press publish again.
                    ToastUtils.hideTip()
                }
            })
    }

}
