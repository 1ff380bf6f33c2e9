/*
 * Lets the user withdraw money. It reads the saved user from shared preferences, shows the balance
 * and keeps the typed amount from going above it. On confirm it posts the amount and real name to
 * the withdrawal endpoint. Success shows a tip, returns RESULT_OK and closes the screen, while
 * failure only hides the loading tip so the form stays open.
 */
package com.nordabex.meituan.activity

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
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
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils

import java.util.HashMap

class WithdrawlActivity : BaseActivity() {

    /**
     * Set only in init. The watcher and click handler use it with !! because they are attached
     * only after init has found it non-null.
     */
    var userInfo : UserInfo? = null

    private lateinit var context: Context

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout

    @BindView(R.id.et_name)
    lateinit var et_name: EditText

    @BindView(R.id.et_amount)
    lateinit var et_amount: EditText

    @BindView(R.id.tv_balance)
    lateinit var tv_balance: TextView

    @BindView(R.id.btn_confirm)
    lateinit var btn_confirm: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_withdrawl)
        ButterKnife.bind(this)
        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar.setTitle("提现")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
    }

    private fun init() {
        userInfo = FastjsonHelper.deserialize(SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER), UserInfo::class.java)
        // When no user can be read, the balance stays unset and neither the watcher nor the
        // confirm listener is attached, so the button does nothing.
        userInfo ?: return
        tv_balance.text = userInfo!!.money.toString()
        et_amount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Cap the entered amount at the available balance
                if (!StringUtils.isEmpty(p0?.trim().toString())) {
                    // Text that is not a number parses as 0.0 and is left alone. With a balance of
                    // 50, typing 80 is replaced by "50".
                    if ((p0?.trim().toString().toDoubleOrNull() ?: 0.0) > userInfo!!.money.toDouble()) {
                        // setText fires afterTextChanged again, but the new text equals the
                        // balance rather than exceeding it, so the cap does not repeat.
                        et_amount.setText(userInfo!!.money.toString())
                    }
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })
        btn_confirm.setOnClickListener { withdrawl() }
    }

    private fun withdrawl(){
        val money = et_amount.text.toString().trim()
        val name = et_name.text.toString().trim()

        // The amount is checked before the name, and a false result from either check ends the
        // call with nothing sent.
        if (!comm.ValidationForm(money, "请输入提现金额")) {
            return
        }
        if (!comm.ValidationForm(name, "请输入真实姓名")) {
            return
        }
        // This runs after both fields are present, so "0.5" (or a lone ".") is rejected here with
        // its own message.
        if ((money.toDoubleOrNull() ?: 0.0) < 1) {
            ToastUtils.showInfoTip("提现不能少于1元")
            return
        }

        // Both callbacks below hide this tip, whatever the outcome.
        ToastUtils.showLoading("请稍后...")
        val params: MutableMap<String, String> = HashMap()
        // The trimmed text is sent as typed, for example "12.50", not the parsed number.
        params["money"] = money
        params["name"] = name

        ZWAsyncHttpClient.post(context, comm.API_WITHDRAWL, params, object : HttpCallback {
            override fun OnSuccess(i: Int, res: String) {
                ToastUtils.hideTip()
                ToastUtils.showInfoTip("已提现到微信零钱")
                // The result is set before finish so the calling screen receives RESULT_OK.
                setResult(RESULT_OK)
                finish()
            }

            override fun OnFailure(i: Int, res: String) {
                ToastUtils.hideTip()
            }
        })
    }
}
