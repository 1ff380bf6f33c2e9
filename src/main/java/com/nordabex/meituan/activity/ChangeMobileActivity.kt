/*
 * Screen where the user replaces the phone number in the locally stored user record, in two steps:
 * request an SMS code for the new number, then submit the number together with that code. Clicks
 * on the code label and on the confirm button both go through one onClick dispatcher, which calls
 * getSmsCode or changeMobile. Each of these checks its input, shows a loading tip and sends a GET
 * request. A successful code request starts a 60-second countdown on the label. A successful
 * change rewrites the stored user record and closes the screen. Both failure callbacks only hide
 * the loading tip.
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
import com.nordabex.meituan.model.UserInfo
import com.nordabex.meituan.utils.CountDownTimerUtils
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils

class ChangeMobileActivity : BaseActivity(), View.OnClickListener {
    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout
    @BindView(R.id.et_phone)
    lateinit var et_phone: EditText
    @BindView(R.id.et_code)
    lateinit var et_code: EditText
    @BindView(R.id.tv_code)
    lateinit var tv_code: TextView
    @BindView(R.id.btn_confirm)
    lateinit var btn_confirm: Button
    /**
     * Holds this activity and is assigned in onCreate before any request can start; the request
     * callbacks use it for preferences and for the countdown.
     */
    private lateinit var context: Activity
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_change_mobile)
        // Must run after setContentView and before initTopBar and init, because those read the
        // lateinit views; reading them earlier throws UninitializedPropertyAccessException.
        ButterKnife.bind(this)
        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        mTopBar.setTitle("更换手机号")
    }

    private fun init() {
        tv_code.setOnClickListener(this)
        btn_confirm.setOnClickListener(this)
    }

    /**
     * A null view gives a null id, which matches no branch, so the click is ignored.
     */
    override fun onClick(p0: View?) {
        when (p0?.getId()) {
            R.id.tv_code -> getSmsCode()
            R.id.btn_confirm -> changeMobile()
        }
    }

    private fun changeMobile() {
        // The trim predicate strips spaces and control characters at both ends, so "  138 "
        // becomes "138" and an all-space field counts as empty.
        val phone: String = et_phone.getText().toString().trim { it <= ' ' }
        val code: String = et_code.getText().toString().trim { it <= ' ' }
        if (StringUtils.isEmpty(phone)) {
            ToastUtils.showInfoTip("请填写新手机号")
            return
        }
        if (StringUtils.isEmpty(code)) {
            ToastUtils.showInfoTip("请填写验证码")
            return
        }
        val params: MutableMap<String, String> = HashMap()
        params["mobile"] = phone
        params["captcha"] = code
        ToastUtils.showLoading("请稍后...")
        ZWAsyncHttpClient.get(
            context, comm.API_CHANGE_MOBILE, params,
            object : HttpCallback {
                override fun OnSuccess(statusCode: Int, res: String) {
                    ToastUtils.hideTip()
                    // The response body is not parsed. The JSON user record is read from
                    // preferences and its mobile is set to the phone value captured at submit
                    // time. It is then written back, so the cached profile shows the new number
                    // without refetching it.
                    var userInfo: UserInfo = FastjsonHelper.deserialize(
                        SharedPreferenceUtils.getParam(
                            context,
                            SharedPreferenceUtils.USER
                        ),
                        UserInfo::class.java
                    )
                    userInfo.setMobile(phone)
                    SharedPreferenceUtils.setParam(
                        context, SharedPreferenceUtils.USER,
                        FastjsonHelper.serialize(userInfo)
                    )
                    com.blankj.utilcode.util.ToastUtils.showShort("修改成功")
                    finish()
                }

                override fun OnFailure(statusCode: Int, res: String) {
                    ToastUtils.hideTip()
                }
            })
    }

    private fun getSmsCode() {
        val phone: String = et_phone.getText().toString().trim { it <= ' ' }
        if (StringUtils.isEmpty(phone)) {
            ToastUtils.showInfoTip("请填写手机号")
            return
        }
        val params: MutableMap<String, String> = HashMap()
        params["mobile"] = phone
        // The event tag is sent with the number to the shared SMS endpoint.
        params["event"] = "changemobile"
        ToastUtils.showLoading("请稍后...")
        ZWAsyncHttpClient.get(
            context, comm.API_GET_SMS_CODE, params,
            object : HttpCallback {
                override fun OnSuccess(statusCode: Int, res: String) {
                    ToastUtils.hideTip()
                    // A 60000 ms total with a 1000 ms tick gives about 60 updates of the label. A
                    // new timer is created on every successful send.
                    val timer: CountDownTimerUtils =
                        CountDownTimerUtils(context, tv_code, 60000L, 1000L)
                    timer.start()
                    ToastUtils.showInfoTip("发送成功")
                }

                override fun OnFailure(statusCode: Int, res: String) {
                    ToastUtils.hideTip()
                }
            })
    }
}
