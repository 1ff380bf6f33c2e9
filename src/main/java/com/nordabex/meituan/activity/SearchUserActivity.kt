/*
 * Lets the user find another user to add, either by typing a search key or by scanning a QR code,
 * and in both cases opens UserInfoActivity with the found id. onCreate binds the views with
 * ButterKnife before initTopBar and init attach listeners to them. A typed key is posted to the
 * search endpoint, and a parsed UserInfo opens the profile tagged as a search add. A scan starts
 * QrCodeActivity for a result, and onActivityResult checks the mark, parses the rest as
 * QrCodeModel and opens the same screen tagged as a QR-code add.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

import butterknife.BindView
import butterknife.ButterKnife

import com.blankj.utilcode.util.StringUtils
import com.blikoon.qrcodescanner.QrCodeActivity
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.QrCodeModel
import com.nordabex.meituan.model.UserInfo
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.ToastUtils

class SearchUserActivity : BaseActivity(), View.OnClickListener {

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout
    @BindView(R.id.et_input)
    lateinit var et_input: EditText
    @BindView(R.id.ll_scan)
    lateinit var ll_scan: LinearLayout
    @BindView(R.id.btn_search)
    lateinit var btn_search: Button
    /**
     * Holds this activity once onCreate has run; it is used as the Intent source, the launcher for
     * the scanner and the HTTP call's context.
     */
    private lateinit var context: Activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_user)
        // Must run before initTopBar and init, because both touch lateinit views that only exist
        // after binding; swapping the order would throw UninitializedPropertyAccessException.
        ButterKnife.bind(this)
        context = this
        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        mTopBar.setTitle("添加好友")
    }

    private fun init() {
        ll_scan.setOnClickListener(this)
        btn_search.setOnClickListener(this)
    }

    /**
     * Dispatches on view id; a null view yields a null id, which matches no branch and does
     * nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_scan -> {
                val intent = Intent(context, QrCodeActivity::class.java)
                // The scan result returns to onActivityResult under MainActivity.REQUEST_QR_CODE,
                // the only request code that method handles.
                context.startActivityForResult(
                    intent,
                    MainActivity.REQUEST_QR_CODE
                )
            }
            R.id.btn_search -> {
                searchUser()
            }
        }


    }


    private fun searchUser() {
        val key = et_input.text.toString().trim()

        // Input is trimmed first, so "   " counts as empty and stops here without a request.
        if (StringUtils.isEmpty(key)) {
            ToastUtils.showInfoTip("搜索内容不能为空")
            return
        }

        // The key is appended straight to the URL, and params stays empty, so the post carries no
        // form fields.
        val url = comm.API_SEARCH_USER + key
        val params = HashMap<String, String>()
        ToastUtils.showLoading("请稍后...")
        ZWAsyncHttpClient.post(context, url, params, object : HttpCallback {
            override fun OnSuccess(statusCode: Int, res: String) {
                ToastUtils.hideTip()
                val info = FastjsonHelper.deserialize(res, UserInfo::class.java)
                // When the response does not deserialize to a UserInfo, a no-such-user tip is
                // shown and no screen opens.
                if (info == null) {
                    ToastUtils.showInfoTip("无此用户")
                    return
                }

                val intent = Intent(context, UserInfoActivity::class.java)
                intent.putExtra("friend_id", info?.id.toString())
                intent.putExtra("from", comm.USER_INFO_UI_TYPE_ADD_USER)
                intent.putExtra("addtype", comm.ADD_USER_TYPE_SEARCH)
                startActivity(intent)

            }

            // Only the loading tip is hidden here; the user gets no failure message.
            override fun OnFailure(statusCode: Int, res: String) {
                ToastUtils.hideTip()
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled scans and any other non-OK results end here before the request code is looked
        // at.
        if (resultCode != RESULT_OK) {
            return
        }
        if (requestCode == MainActivity.REQUEST_QR_CODE) {
            if (data == null) {
                return
            }
            if (data.extras == null) {
                return
            }
            val result = data.getStringExtra("com.blikoon.qrcodescanner.got_qr_scan_relult")
            try {
                // A non-null result without comm.QR_CODE_MARK is rejected; a null result passes
                // this check and carries on into the parse inside the try.
                if (result != null && result.indexOf(comm.QR_CODE_MARK)==-1) {
                    com.blankj.utilcode.util.ToastUtils.showShort("无效二维码")
                    return
                }
                // substring(8) drops the eight characters of "meituan:", leaving the JSON that is
                // parsed into QrCodeModel.
                val json = result?.substring(8)
                // a missing user throws here and ends in the catch below
                val info: QrCodeModel = FastjsonHelper.deserialize(json, QrCodeModel::class.java)

                val intent = Intent(context, UserInfoActivity::class.java)
                intent.putExtra("friend_id", info.friend_id)
                intent.putExtra("from", comm.USER_INFO_UI_TYPE_ADD_USER)
                intent.putExtra("addtype", comm.ADD_USER_TYPE_QRCODE)
                startActivity(intent)

            } catch (ex: Exception) {
                com.blankj.utilcode.util.ToastUtils.showShort("无效二维码")
                ex.stackTrace
            }

        }
    }


}
