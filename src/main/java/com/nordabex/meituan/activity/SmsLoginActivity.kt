/*
 * Runs the SMS-code login screen. onCreate inflates the layout and binds the views with
 * ButterKnife, then calls init; init has to come after binding because it reads the lateinit view
 * fields. init ends any current session through App.app's logout, clears the database, finishes
 * the other activities and sends all clicks to onClick. onClick picks an action by view id:
 * request a code, log in, start WeChat authorization, or open another screen. login and getSmsCode
 * both check the input, show a loading tip and post a parameter map through ZWAsyncHttpClient, and
 * both callbacks hide the tip again.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.nordabex.meituan.App
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.greendao.manager.DatabaseDaoManager
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.UserInfo
import com.nordabex.meituan.utils.CountDownTimerUtils
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.LoginUtils
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils
import com.nordabex.meituan.utils.WxUtils

class SmsLoginActivity : BaseActivity(), View.OnClickListener {
    @BindView(R.id.topbar)
     lateinit var mTopBar: QMUITopBarLayout

    @BindView(R.id.et_phone)
    lateinit var et_phone: EditText


    @BindView(R.id.et_code)
    lateinit var et_code: EditText

    @BindView(R.id.tv_code)
    lateinit var tv_code: TextView

    //登录按钮
    @BindView(R.id.btn_register)
    lateinit var btn_register: Button

    @BindView(R.id.tv_pwd_login)
    lateinit var tv_pwd_login: TextView

    @BindView(R.id.tv_find_pwd)
    lateinit var tv_find_pwd: TextView

    @BindView(R.id.ll_wx_loglin)
    lateinit var ll_wx_loglin: LinearLayout

    @BindView(R.id.checkbox)
    lateinit var checkbox: CheckBox
    @BindView(R.id.tv_agreement)
    lateinit var tv_agreement: TextView
    @BindView(R.id.tv_agreement_privare)
    lateinit var tv_agreement_privare: TextView

    /**
     * Holds this activity, set first in onCreate, so the anonymous HTTP callbacks and the intents
     * can use it as their Context.
     */
    private lateinit var context: Activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_sms_login)
        ButterKnife.bind(context)
        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar!!.setTitle("短信登录")
    }


    private fun init() {
        WxUtils.initWxApi(context, ll_wx_loglin)
        // Logout is skipped when App.app is null, but the database is cleared either way.
        if (App.app != null) {
            App.app!!.logout()
        }
        DatabaseDaoManager.clearDb()
        ActivityUtils.finishAllActivitiesExceptNewest()
        tv_code.setOnClickListener(this)
        btn_register.setOnClickListener(this)
        tv_pwd_login.setOnClickListener(this)
        tv_find_pwd.setOnClickListener(this)
        ll_wx_loglin.setOnClickListener(this)
        tv_agreement.setOnClickListener(this)
        tv_agreement_privare.setOnClickListener(this)
    }


    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so the click is ignored.
        when (v?.id) {
            R.id.tv_code -> getSmsCode()
            R.id.btn_register -> login()
            R.id.tv_pwd_login -> {
                startActivity(Intent(context, LoginActivity::class.java))
            }

            R.id.tv_find_pwd -> ActivityUtils.startActivity(
                Intent(
                    context,
                    ResetPwdActivity::class.java
                )
            )
            R.id.ll_wx_loglin -> {
                // The stored mobile is blanked before the WeChat check, so it is cleared even when
                // WeChat is not installed and no request is sent.
                SharedPreferenceUtils.setParam(context, SharedPreferenceUtils.MOBILE, "")
                if (!App.app!!.wxapi.isWXAppInstalled) {
                    ToastUtils.showInfoTip("您还未安装微信客户端")
                    return
                }
                // sendReq only hands this request to the WeChat client and returns nothing to this
                // method. The scope and state are fixed strings.
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = "nordabex_meituan_wx_login"
                App.app!!.wxapi.sendReq(req)
            }
            R.id.tv_agreement -> {
                // The activity is started from ActivityUtils.getTopActivity() rather than context,
                // and WebViewActivity gets the page url and title as extras.
                ActivityUtils.startActivity(
                    Intent(ActivityUtils.getTopActivity(),
                        WebViewActivity::class.java
                    ).putExtra("url", comm.AGREEMENT_REGISTER)
                        .putExtra("title", "用户协议")
                )

            }
            R.id.tv_agreement_privare -> {
                ActivityUtils.startActivity(
                    Intent(
                        ActivityUtils.getTopActivity(),
                        WebViewActivity::class.java
                    ).putExtra("url", comm.AGREEMENT_PRIVACY)
                        .putExtra("title", "隐私协议")
                )
            }

        }
    }

    private fun login() {
        // The trim predicate drops leading and trailing characters with codes up to the space
        // character, control characters included, so "  13800 " becomes "13800" and a field of
        // only spaces counts as empty.
        val mobile = et_phone.text.toString().trim { it <= ' ' }
        val smsCode = et_code.text.toString().trim { it <= ' ' }
        if (StringUtils.isEmpty(mobile)) {
            ToastUtils.showInfoTip("请填写手机号")
            return
        }
        // The mobile is saved as soon as it is non-empty and before the code and agreement checks,
        // so it stays stored even when no request is ever sent.
        SharedPreferenceUtils.setParam(context, SharedPreferenceUtils.MOBILE, mobile)
        if (StringUtils.isEmpty(smsCode)) {
            ToastUtils.showInfoTip("请填写验证码")
            return
        }
        // The checks run in the order phone, code, agreement, and only the first one that fails
        // shows a tip.
        if (!checkbox.isChecked) {
            ToastUtils.showInfoTip("请同意协议")
            return
        }
        val params: MutableMap<String, String> = HashMap()
        params["mobile"] = mobile
        params["smsCode"] = smsCode
        ToastUtils.showLoading("请稍后...")
        ZWAsyncHttpClient.post(context, comm.API_SMS_LOGIN, params, object : HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                ToastUtils.hideTip()
                ToastUtils.showInfoTip("成功")
                // The response must be a JSON object with a token string and a member field. Both
                // go, with this activity, to LoginUtils.loginSuccess.
                val jsonObject = JSONObject.parseObject(res)
                val token = jsonObject.getString("token")
                val userInfo: UserInfo =
                    FastjsonHelper.deserialize(
                        jsonObject.getString("member"),
                        UserInfo::class.java
                    )
                LoginUtils.loginSuccess(context, token, userInfo)
            }

            // Only the loading tip is hidden here; this callback shows no error text itself.
            override fun OnFailure(code: Int, res: String) {
                ToastUtils.hideTip()
            }
        })
    }


    private fun getSmsCode() {
        val mobile = et_phone.text.toString().trim { it <= ' ' }
        if (StringUtils.isEmpty(mobile)) {
            ToastUtils.showInfoTip("请填写手机号")
            return
        }
        val params: MutableMap<String, String> = HashMap()
        params["mobile"] = mobile
        // Every code request from this screen sends the fixed event value "register".
        params["event"] = "register"
        ToastUtils.showLoading("请稍后...")
        ZWAsyncHttpClient.post(context, comm.API_GET_SMS_CODE, params, object : HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                ToastUtils.hideTip()
                // The timer is created and started only after a successful request, with tv_code
                // as its target, 60000 as the total and 1000 as the interval, so a failed request
                // leaves tv_code untouched by this method.
                CountDownTimerUtils(context, tv_code, 60000, 1000).start()
                ToastUtils.showInfoTip("发送成功")
            }

            override fun OnFailure(code: Int, res: String) {
                ToastUtils.hideTip()
            }
        })
    }
}
