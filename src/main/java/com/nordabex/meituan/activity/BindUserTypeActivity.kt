/*
 * Lets the user pick between two binding screens after sign-in. onCreate binds views, reads the
 * isWxLogin and member extras, then closes every other tracked activity. btn_not_have forwards
 * both extras to BindUserOtherActivity, and btn_is_have opens BindUserMobileActivity with no
 * extras.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

import butterknife.BindView
import butterknife.ButterKnife

import com.blankj.utilcode.util.ActivityUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseActivity

class BindUserTypeActivity : BaseActivity(), View.OnClickListener {

    private lateinit var context: Activity

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout

    @BindView(R.id.btn_not_have)
    lateinit var btn_not_have: Button

    @BindView(R.id.btn_is_have)
    lateinit var btn_is_have: Button

    var isWxLogin = ""
    var memberStr = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_bind_user_type)
        ButterKnife.bind(this)
        initTopBar()
        init()
        // Runs last, after setup, so this screen is the only activity that ActivityUtils keeps.
        ActivityUtils.finishAllActivitiesExceptNewest()
    }

    private fun initTopBar() {
        mTopBar.setTitle("选择")
        mTopBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
    }

    private fun init() {
        isWxLogin = intent.getStringExtra("isWxLogin")
        memberStr = intent.getStringExtra("member")
        btn_not_have.setOnClickListener(this)
        btn_is_have.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_not_have -> {
                val intent = Intent(context, BindUserOtherActivity::class.java)
                intent.putExtra("isWxLogin", isWxLogin)
                // Passed on unchanged so BindUserOtherActivity can choose hasMobile and add the
                // nickname and avatar.
                intent.putExtra("member", memberStr)
                ActivityUtils.startActivity(intent)
            }
            R.id.btn_is_have -> {
                ActivityUtils.startActivity(Intent(context, BindUserMobileActivity::class.java))
            }
        }
    }
}
