/*
 * Shows a login screen whose views are bound by ButterKnife in onCreate; clicks on the button or
 * either agreement link all arrive at one onClick handler. Tapping login checks the trimmed phone,
 * the password and the agreement checkbox in that order, then posts the credentials to the login
 * API. On success, the response's token and member object go to LoginUtils.loginSuccess. Either
 * agreement link opens WebViewActivity with a URL and a title.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.UserInfo
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.LoginUtils
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils

class LoginActivity : BaseActivity(), View.OnClickListener {
    @BindView(R.id.et_phone)
    lateinit var et_phone: EditText

    @BindView(R.id.et_pwd)
    lateinit var et_pwd: EditText

    @BindView(R.id.tv_agreement)
    lateinit var tv_agreement: TextView

    @BindView(R.id.tv_agreement_privare)
    lateinit var tv_agreement_privare: TextView

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout

    @BindView(R.id.btn_login)
    lateinit var btn_login: Button

    @BindView(R.id.checkbox)
    lateinit var checkbox: CheckBox

    private lateinit var context: Activity
    /**
     * setContentView must run before ButterKnife.bind, or the lateinit views stay unbound and
     * initTopBar throws UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_login)
        ButterKnife.bind(context)
        initTopBar()
        init()
    }
    private fun initTopBar() {
        mTopBar.setTitle("登录")
        mTopBar.addLeftBackImageButton().setOnClickListener { v: View? -> finish() }
    }

    private fun init() {
        btn_login.setOnClickListener(this)
        tv_agreement.setOnClickListener(this)
        tv_agreement_privare.setOnClickListener(this)
    }

    /**
     * A null view matches no branch, so nothing happens.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_login -> login()
            R.id.tv_agreement -> {
                // 用户协议
                val intent: Intent = Intent(ActivityUtils.getTopActivity(), WebViewActivity::class.java)
                intent.putExtra("url", comm.AGREEMENT_REGISTER)
                intent.putExtra("title", "用户协议")
                ActivityUtils.startActivity(intent)
            }
            R.id.tv_agreement_privare -> {
                // 隐私协议
                val intent: Intent = Intent(ActivityUtils.getTopActivity(), WebViewActivity::class.java)
                intent.putExtra("url", comm.AGREEMENT_PRIVACY)
                intent.putExtra("title", "隐私协议")
                ActivityUtils.startActivity(intent)
            }
        }
    }

    /**
     * 登录
     */
    private fun login() {
        // The predicate strips every character up to and including space, control characters among
        // them, so " 138\t" becomes "138".
        val phone = et_phone.text.toString().trim { it <= ' ' }
        val pwd = et_pwd.text.toString().trim { it <= ' ' }

        if (StringUtils.isEmpty(phone)) {
            ToastUtils.showInfoTip("请填写手机号")
            return
        } else {
            // The phone is saved as soon as it is non-empty, before the password and checkbox
            // checks, so it is kept even when login stops early.
            SharedPreferenceUtils.setParam(context, SharedPreferenceUtils.MOBILE, phone)
        }

        if (StringUtils.isEmpty(pwd)) {
            ToastUtils.showInfoTip("请填写密码")
            return
        }

        if (!checkbox.isChecked) {
            ToastUtils.showInfoTip("请同意协议")
            return
        }

        val params: MutableMap<String, String> = HashMap()
        params["username"] = phone
        params["password"] = pwd

        // The loading tip stays up until one of the callbacks below calls hideTip.
        ToastUtils.showLoading("请稍后...")
        ZWAsyncHttpClient.post(context, comm.API_LOGIN, params, object : HttpCallback {
            override fun OnSuccess(statusCode: Int, res: String) {
                ToastUtils.hideTip()
                ToastUtils.showInfoTip("登录成功")

                // The response is read as a JSON object: "token" comes out as a string, and the
                // "member" string is deserialized again into UserInfo.
                val json = JSONObject.parseObject(res)
                val token = json.getString("token")
                val userInfo = FastjsonHelper.deserialize<UserInfo>(json.getString("member"), UserInfo::class.java)

                LoginUtils.loginSuccess(context, token, userInfo)
            }

            // On failure the loading tip is hidden, and no error message is shown to the user.
            override fun OnFailure(statusCode: Int, res: String) {
                ToastUtils.hideTip()
            }
        })
    }
}
