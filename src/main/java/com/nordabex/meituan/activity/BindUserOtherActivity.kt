/*
 * Collects a username and password for a phone number, checks them, and posts them to the bind
 * endpoint, signing the user in when it succeeds. onCreate inflates the layout and binds the
 * views, then init reads the intent extras and the stored mobile and wires the click handlers and
 * the username filter. A tap on register runs bind(), which checks the fields and builds a form
 * map; isWxLogin decides which extra fields go into it. The two agreement links open
 * WebViewActivity with a url and a title.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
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

import java.util.HashMap
import java.util.regex.Pattern

class BindUserOtherActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set to this at the start of onCreate, before any other step; init reads preferences through
     * it, and bind uses it for the post and for loginSuccess.
     */
    private lateinit var context: Activity

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout

    @BindView(R.id.et_phone)
    lateinit var et_phone: EditText

    @BindView(R.id.et_username)
    lateinit var et_username: EditText

    @BindView(R.id.et_pwd)
    lateinit var et_pwd: EditText

    @BindView(R.id.btn_register)
    lateinit var btn_register: Button

    @BindView(R.id.tv_agreement)
    lateinit var tv_agreement: TextView

    @BindView(R.id.tv_agreement_privare)
    lateinit var tv_agreement_privare: TextView

    @BindView(R.id.checkbox)
    lateinit var checkbox: CheckBox

    /**
     * Filled from preferences in init; bind declares its own local mobile read from et_phone, so
     * this field is not what gets sent.
     */
    var mobile = ""
    /**
     * Only the exact value "1" selects the branch in bind; a missing extra becomes "", which sends
     * hasMobile "1".
     */
    var isWxLogin = ""
    /**
     * Serialized UserInfo, deserialized in bind only when isWxLogin is "1" and this is non-empty.
     */
    var memberStr = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_bind_user_other)
        // Must run after setContentView and before initTopBar and init, because those touch
        // lateinit views that stay unassigned until bound.
        ButterKnife.bind(this)
        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        mTopBar.setTitle("补充信息")
    }

    private fun init() {
        isWxLogin = intent.getStringExtra("isWxLogin") ?: ""
        memberStr = intent.getStringExtra("member") ?: ""

        mobile = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.MOBILE)
        // When a mobile is stored, the field is filled and locked, so the stored number is the one
        // sent; otherwise the user types it.
        if (!StringUtils.isEmpty(mobile)) {
            et_phone.setText(mobile)
            et_phone.isEnabled = false
        }
        btn_register.setOnClickListener(this)
        tv_agreement.setOnClickListener(this)
        tv_agreement_privare.setOnClickListener(this)
        // typeFilter is a property initializer, so it already holds its value at construction,
        // before onCreate runs.
        et_username.filters = arrayOf(typeFilter)
    }

    /**
     * True only if the string has at least one digit and one lowercase letter and matches the full
     * pattern: "abc123" gives true, "abc" gives false (no digit), "Abc1" gives false (the pattern
     * fails on the capital).
     */
    fun isContainAll(str: String): Boolean {
        var isDigit = false
        var isLowercase = false
        for (i in str.indices) {
            if (Character.isDigit(str[i])) {
                isDigit = true
            } else if (Character.isLowerCase(str[i])) {
                isLowercase = true
            } else if (Character.isUpperCase(str[i])) {
            }
        }

        return isDigit && isLowercase && str.matches(Regex("^[a-z0-9]+$"))

    }

    // Rejects any input that is not made only of lowercase letters and digits
    val typeFilter = InputFilter { source, start, end, dest, dstart, dend ->
        val compile: Pattern = Pattern.compile("[a-z0-9]+")
        val matcher = compile.matcher(source.toString())
        // Only the inserted chunk is tested, not the whole field: typing "a" keeps it and "A" is
        // dropped. On a deletion the source is empty, so it fails to match, but "" simply stands
        // for the removed range and the deletion still happens.
        if (matcher.matches()) null else ""
    }

    override fun onClick(v: View?) {
        // A null view matches no branch, so nothing happens.
        when (v?.id) {
            R.id.btn_register -> {
                bind()
            }
            R.id.tv_agreement -> {
                // The page is started from whichever activity ActivityUtils reports on top.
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
        // Trimming drops characters up to and including space from both ends before the emptiness
        // checks.
        val mobile = et_phone.text.toString().trim { it <= ' ' }
        val pwd = et_pwd.text.toString().trim { it <= ' ' }
        val username = et_username.text.toString().trim { it <= ' ' }

        // Checks run in this order; the first one that fails shows a tip and returns before any
        // request is made.
        if (StringUtils.isEmpty(mobile)) {
            ToastUtils.showInfoTip("未获取到手机号")
            return
        }
        if (StringUtils.isEmpty(username)) {
            ToastUtils.showInfoTip("请填写用户名")
            return
        }
        if (!isContainAll(username)) {
            ToastUtils.showInfoTip("用户名必须包含数字和字母")
            return
        }
        if (StringUtils.isEmpty(pwd)) {
            ToastUtils.showInfoTip("请填写密码")
            return
        }
        if (!checkbox.isChecked) {
            ToastUtils.showInfoTip("请同意协议")
            return
        }

        val map = HashMap<String, String>()
        map["mobile"] = mobile
        map["password"] = pwd
        map["username"] = username
        // hasMobile is "0" on this path and "1" otherwise.
        if (isWxLogin == "1") {
            map["hasMobile"] = "0"
            if (!StringUtils.isEmpty(memberStr)) {
                // Nickname and avatar are sent only when non-empty; the avatar goes under the key
                // headimgurl.
                val user: UserInfo = FastjsonHelper.deserialize(memberStr, UserInfo::class.java)
                if (!StringUtils.isEmpty(user.nickname)) {
                    map["nickname"] = user.nickname!!
                }
                if (!StringUtils.isEmpty(user.avatar)) {
                    map["headimgurl"] = user.avatar!!
                }
            }
        } else {
            map["hasMobile"] = "1"
        }

        // The loading tip shown here is hidden in both callbacks.
        ToastUtils.showLoading("请稍后...")
        ZWAsyncHttpClient.post(context, comm.API_BIND_USER, map, object : HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                ToastUtils.hideTip()
                ToastUtils.showInfoTip("成功")
                // The response must carry token and member; both are handed to
                // LoginUtils.loginSuccess.
                val jsResult = JSONObject.parseObject(res)
                val token = jsResult.getString("token")
                val user = FastjsonHelper.deserialize(jsResult.getString("member"), UserInfo::class.java)
                LoginUtils.loginSuccess(context, token, user)
            }

            override fun OnFailure(code: Int, res: String) {
                // Failure only hides the loading tip; nothing else is shown here.
                ToastUtils.hideTip()
            }
        })
    }

}
