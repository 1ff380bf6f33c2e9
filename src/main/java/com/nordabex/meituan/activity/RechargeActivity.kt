package com.nordabex.meituan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText

import butterknife.BindView
import butterknife.ButterKnife

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BasePayActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.utils.ToastUtils

/**
 * Wallet recharge: the user enters an amount, picks WeChat or Alipay in the pay view and pays.
 * A paid recharge returns RESULT_OK (set by the pay code), so the wallet reloads its balance.
 */
class RechargeActivity : BasePayActivity() {

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout

    @BindView(R.id.et_amount)
    lateinit var et_amount: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge)
        ButterKnife.bind(this)
        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar.setTitle("充值")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
    }

    private fun init() {
        // The pay view's ids (ll_wechat, ll_alipay, cb_wechat, cb_alipay, m_btn_pay) are in this
        // screen's layout.
        initPayView(window.decorView)
        setOnPayClickListener(object : OnPayClickListener {
            override fun OnPayClick(type: Int) {
                recharge()
            }
        })
    }

    private fun recharge() {
        val money = et_amount.text.toString().trim()
        if (!comm.ValidationForm(money, "请输入充值金额")) {
            return
        }
        if ((money.toDoubleOrNull() ?: 0.0) < 0.01) {
            ToastUtils.showInfoTip("充值金额不能少于0.01元")
            return
        }
        // Pay checks that a pay type is chosen, then posts the recharge order and starts it.
        Pay(money)
    }

    companion object {
        fun start(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, RechargeActivity::class.java), requestCode)
        }
    }
}
