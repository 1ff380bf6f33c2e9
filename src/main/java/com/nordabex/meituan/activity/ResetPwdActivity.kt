/*
 * Lets a user reset a password by phone number. Tapping the code label asks the server to text a
 * code to that number, and the confirm button sends the number, the code and the new password
 * typed twice to the reset endpoint. Both requests go through ZWAsyncHttpClient, which shows a
 * loading tip before the call and hides it in each callback. A successful reset closes the screen,
 * while a failure only hides the tip.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.blankj.utilcode.util.StringUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.utils.CountDownTimerUtils
import com.nordabex.meituan.utils.ToastUtils

import java.util.HashMap

class ResetPwdActivity : BaseActivity(), View.OnClickListener {
    @BindView(R.id.et_phone)
    lateinit var et_phone: EditText
    @BindView(R.id.et_code)
    lateinit var et_code: EditText
    @BindView(R.id.et_pwd) lateinit var et_pwd: EditText
    @BindView(R.id.et_pwd_confirm)
    lateinit var et_pwd_confirm: EditText
    @BindView(R.id.tv_code)
    lateinit var tv_code: TextView
    @BindView(R.id.btn_confirm)
    lateinit var btn_confirm: Button

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout

    /**
     * Holds this activity for the HTTP calls and the countdown timer, and is set first in
     * onCreate, so it is ready before any click can use it.
     */
    private lateinit var context: Activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_reset_pwd)
        // Binding has to follow setContentView so the annotated fields find their views, and init
        // then relies on those fields being set.
        ButterKnife.bind(this);
        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar!!.addLeftBackImageButton().setOnClickListener { finish() }
        mTopBar!!.setTitle("找回密码")
    }

    private fun init() {
        tv_code.setOnClickListener(this)
        btn_confirm.setOnClickListener(this)
    }

    /**
     * A null view or an unlisted id falls through the when and does nothing.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_code -> {getSmsCode()}
            R.id.btn_confirm -> {resetPwd()}
        }
    }

    /**
     * The checks run in a fixed order, and the first one that fails shows its own tip and stops,
     * so the user sees one message at a time. Every field is trimmed, so input of only spaces
     * counts as empty, and passwords that differ only by outer spaces, such as " abc" and "abc",
     * count as matching.
     */
    private fun resetPwd() {
        var mobile = et_phone.text.toString().trim()
        var code = et_code.text.toString().trim()
        var password = et_pwd.text.toString().trim()
        var confirm = et_pwd_confirm.text.toString().trim()
        if (StringUtils.isEmpty(mobile)){
            ToastUtils.showInfoTip("请填写手机号")
            return
        }
        if (StringUtils.isEmpty(code)){
            ToastUtils.showInfoTip("请填写验证码")
            return
        }
        if (StringUtils.isEmpty(password)){
            ToastUtils.showInfoTip("请填写新密码")
            return
        }
        if (StringUtils.isEmpty(confirm)){
            ToastUtils.showInfoTip("请再次填写新密码")
            return
        }
        if (password != confirm){
            ToastUtils.showInfoTip("两次密码不一致")
            return
        }

        // Both password copies are sent, even though they were just checked to be equal.
        var params = HashMap<String,String>()
        params["mobile"] = mobile
        params["newpassword"] = password
        params["againpwd"] = confirm
        params["captcha"] = code

        ToastUtils.showLoading("请稍后...")
        ZWAsyncHttpClient.post(context,comm.API_RESET_PWD,params,object : HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                ToastUtils.hideTip()
                ToastUtils.showInfoTip("重置密码成功")
                finish()
            }

            // The screen stays open on failure, so the user can correct the fields and tap confirm
            // again.
            override fun OnFailure(code: Int, res: String) {
                ToastUtils.hideTip()
            }

        })
    }

    /**
     * Only the phone field is checked here, and the fixed event value resetpwd goes out with the
     * number.
     */
    private fun getSmsCode() {
        var mobile = et_phone.text.toString().trim()
        if (StringUtils.isEmpty(mobile)){
            ToastUtils.showInfoTip("请填写手机号")
            return
        }
        var params = HashMap<String,String>()
        params["mobile"] = mobile
        params["event"] = "resetpwd"

        ToastUtils.showLoading("请稍后...")
        ZWAsyncHttpClient.get(context,comm.API_GET_SMS_CODE,params,object : HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                ToastUtils.hideTip()
                // Each successful send starts a new 60000 ms countdown on the code label that
                // ticks every 1000 ms, which gives 60 ticks.
                var mCodeTimer = CountDownTimerUtils(context, tv_code, 60000, 1000)
                mCodeTimer.start()
                ToastUtils.showInfoTip("发送成功")
            }

            override fun OnFailure(code: Int, res: String) {
                ToastUtils.hideTip()
            }

        })
    }
}
