/*
 * Collects a phone number and agreement consent, binds that number to the account through the bind
 * endpoint, then logs the user in with the token and member record it returns. onCreate sets the
 * context, binds the views, sets up the top bar and registers this activity as the click listener
 * for the submit button and both agreement links. Each link opens WebViewActivity with its own url
 * and title. bind validates the input, stores the phone in shared preferences before sending,
 * shows a loading tip, and on success parses "token" and "member" and passes them to
 * LoginUtils.loginSuccess.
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

class BindUserMobileActivity : BaseActivity(), View.OnClickListener {

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout

    @BindView(R.id.et_phone)
    lateinit var et_phone: EditText

    @BindView(R.id.checkbox)
    lateinit var checkbox: CheckBox


    @BindView(R.id.tv_agreement)
    lateinit var tv_agreement: TextView

    @BindView(R.id.tv_agreement_privare)
    lateinit var tv_agreement_privare: TextView

    @BindView(R.id.btn_register)
    lateinit var btn_register: Button

    /**
     * Holds this activity itself; it is assigned first in onCreate, before any request or
     * preference call uses it.
     */
    private lateinit var context: Activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        context = this
        setContentView(R.layout.activity_bind_user_mobile)
        ButterKnife.bind(this)

        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        mTopBar.setTitle( "补充信息")
    }

    private fun init() {
        btn_register.setOnClickListener(this)
        tv_agreement.setOnClickListener(this)
        tv_agreement_privare.setOnClickListener(this)
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.btn_register -> bind()

            R.id.tv_agreement -> {
                // The intent is built from ActivityUtils.getTopActivity() and started through
                // ActivityUtils, not through this activity directly.
                val intent = Intent(ActivityUtils.getTopActivity(), WebViewActivity::class.java)
                intent.putExtra("url", comm.AGREEMENT_REGISTER)
                intent.putExtra("title", "用户协议")
                ActivityUtils.startActivity(intent)
            }

            R.id.tv_agreement_privare -> {
                val intent = Intent(ActivityUtils.getTopActivity(), WebViewActivity::class.java)
                intent.putExtra("url", comm.AGREEMENT_PRIVACY)
                intent.putExtra("title", "隐私协议")
                ActivityUtils.startActivity(intent)
            }

        }

    }

    private fun bind() {


        // The trim removes every leading and trailing character at or below a space, control
        // characters included, so " 12345\n" becomes "12345".
        val phone = et_phone.text.toString().trim { it <= ' ' }

        // A blank or whitespace-only entry stops here, so only the phone tip shows when both phone
        // and consent are missing.
        if (StringUtils.isEmpty(phone)) {
            ToastUtils.showInfoTip("请填写手机号")
            return
        }

        // The consent box is checked only after a phone number is present.
        if (!checkbox.isChecked) {
            ToastUtils.showInfoTip("请同意协议")
            return
        }

        val params = HashMap<String, String>()
        params.put("mobile", phone)
        // "hasMobile" is always sent as "1" alongside the number.
        params.put("hasMobile", "1")


        // The number is saved before the request, so it stays stored even if binding fails.
        SharedPreferenceUtils.setParam(context, SharedPreferenceUtils.MOBILE, phone)

        ToastUtils.showLoading("请稍后...")
        ZWAsyncHttpClient.post(context, comm.API_BIND_USER, params, object : HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                ToastUtils.hideTip()
                ToastUtils.showInfoTip("成功")

                // The response body is parsed as a JSON object holding a "token" string and a
                // "member" object.
                val jsResult = JSONObject.parseObject(res)
                var token = jsResult.getString("token")

                // "member" is read back as a string and then deserialized into UserInfo.
                var userInfo = FastjsonHelper.deserialize(jsResult.getString("member"), UserInfo::class.java)

                // The token and user record go to LoginUtils together with this activity as the
                // context.
                LoginUtils.loginSuccess(context, token, userInfo)
            }

            // A failure only hides the loading tip, shows no message and leaves the user on this
            // screen to retry.
            override fun OnFailure(code: Int, res: String) {
                ToastUtils.hideTip()
            }
        })
    }
}
