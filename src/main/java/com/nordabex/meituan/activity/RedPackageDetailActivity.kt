/*
 * Shows the details of one red package and the records under it. The start helper packs an id, the
 * serialized package, a user name and an avatar into the intent. onCreate binds the views and sets
 * up the top bar, then init reads those extras back, fills the header from the package and posts a
 * request for the record list. The reply is parsed into RedPackageRecord items and handed to the
 * adapter. A loading tip is shown before the request and hidden on both success and failure.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.nordabex.meituan.R
import com.nordabex.meituan.adapter.RedPackageDetailAdapter
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.redpackage.RedPackage
import com.nordabex.meituan.redpackage.RedPackageRecord
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.GlideUtils
import com.nordabex.meituan.utils.ToastUtils

import java.util.ArrayList

class RedPackageDetailActivity : BaseActivity() {

    @BindView(R.id.img_avatar)
    lateinit var img_avatar: QMUIRadiusImageView

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout

    @BindView(R.id.recycleView)
    lateinit var recycleView: RecyclerView

    @BindView(R.id.tv_user_name)
    lateinit var tv_user_name: TextView

    @BindView(R.id.tv_price)
    lateinit var tv_price: TextView

    @BindView(R.id.tv_num)
    lateinit var tv_num: TextView

    private lateinit var context: Activity
    lateinit var layoutManager: LinearLayoutManager
    private lateinit var mAdapter: RedPackageDetailAdapter
    var mData: List<RedPackageRecord> = ArrayList()
    var redPackage: RedPackage? = null
    var redId: String = ""
    var userName: String = ""
    var avatar: String = ""

    companion object {
        /**
         * The extra keys written here must match the ones init reads back. The package travels as
         * a serializable extra, so init casts it back with getSerializableExtra.
         */
        fun start(activity: Activity, redId: String, redPackage: RedPackage, userName: String, avatar: String) {
            var intent = Intent(activity, RedPackageDetailActivity::class.java)
            intent.putExtra("id", redId)
            intent.putExtra("redPackage", redPackage)
            intent.putExtra("userName", userName)
            intent.putExtra("avatar", avatar)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_red_package_detail)
        ButterKnife.bind(this)
        // context is set before init runs, because the layout manager, image loading and the HTTP
        // call all use it.
        context = this
        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar.setTitle("红包详情")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
    }


    private fun init() {
        redId = intent.getStringExtra("id")
        redPackage = intent.getSerializableExtra("redPackage") as RedPackage
        userName = intent.getStringExtra("userName")
        avatar = intent.getStringExtra("avatar")

        if (redPackage != null) {
            showInfo()
        }

        // The override makes each row default to full width and content height.
        layoutManager = object : LinearLayoutManager(context) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            }
        }
        recycleView.layoutManager = layoutManager
        mData = ArrayList()
        mAdapter = RedPackageDetailAdapter()
        recycleView.adapter = mAdapter

        getDetail()
    }

    private fun showInfo() {
        // With money 10 this shows "10元".
        tv_price.text = redPackage!!.money.toString() + "元"

        // With stock 3 and money 10 the line reads "3个红包，共10元", the count followed by the same
        // total as the price line.
        tv_num.text = redPackage!!.stock.toString() + "个红包，共" + redPackage!!.money.toString() + "元"

        GlideUtils.loadImg(context, avatar, img_avatar)

        tv_user_name.text = userName

    }

    private fun getDetail() {
        // The id is appended straight onto the endpoint path, and the post sends a null body.
        val url = comm.API_GET_REDPACKAGE_DETAIL + redId

        ToastUtils.showLoading("请稍后...")
        ZWAsyncHttpClient.post(context, url, null, object : HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                ToastUtils.hideTip()

                // The response body is parsed as a JSON list of records, which replaces both mData
                // and the adapter's contents.
                mData = FastjsonHelper.deserializeList(res, RedPackageRecord::class.java)
                mAdapter.setNewData(mData)
            }

            // On failure only the tip is hidden, so the list stays at whatever the adapter held
            // before.
            override fun OnFailure(code: Int, res: String) {
                ToastUtils.hideTip()
            }
        })
    }

}
