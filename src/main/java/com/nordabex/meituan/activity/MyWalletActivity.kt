/*
 * Shows the signed-in user's wallet balance and links to the recharge and record screens. onCreate
 * inflates the layout, binds the views, sets up the top bar and then calls init. init starts an
 * HTTP fetch of the user profile and makes this activity the click listener for both buttons and
 * the five item rows. onClick picks its action by view id. When a recharge returns RESULT_OK, the
 * balance is fetched again and RESULT_OK is also set on this activity.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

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

class MyWalletActivity : BaseActivity(), View.OnClickListener {

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout
    @BindView(R.id.tv_money)
    lateinit var tv_money: TextView
    @BindView(R.id.btn_recharge)
    lateinit var btn_recharge: Button
    @BindView(R.id.btn_withdrawal)
    lateinit var btn_withdrawal: Button
    @BindView(R.id.item1)
    lateinit var item1: LinearLayout
    @BindView(R.id.item2)
    lateinit var item2: LinearLayout
    @BindView(R.id.item3)
    lateinit var item3: LinearLayout
    @BindView(R.id.item4)
    lateinit var item4: LinearLayout
    @BindView(R.id.item5)
    lateinit var item5: LinearLayout

    /**
     * Holds this activity itself; onClick casts it back to Activity for RechargeActivity.start.
     */
    private lateinit var context: Context
    /**
     * Last profile parsed from the server; it stays null until the first successful response.
     */
    private var userInfo: UserInfo? = null

    /**
     * Request code passed to RechargeActivity.start and matched again in onActivityResult.
     */
    private val CODE_RECHARGE = 1
    private val CODE_WITHDRAWL = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this

        setContentView(R.layout.activity_my_wallet)
        // Must run after setContentView, because it finds the @BindView ids in the inflated
        // layout; until then the lateinit views are unset.
        ButterKnife.bind(this)

        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar.setTitle("我的钱包")

        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
    }

    private fun init() {

        // The request is asynchronous, so the balance text is filled in later, while the listeners
        // below are registered at once.
        getUserInfo()

        btn_recharge.setOnClickListener(this)
        btn_withdrawal.setOnClickListener(this)

        item1.setOnClickListener(this)
        item2.setOnClickListener(this)
        item3.setOnClickListener(this)
        item4.setOnClickListener(this)
        item5.setOnClickListener(this)

    }

    override fun onClick(view: View?) {
        // A null view gives a null id, which matches no branch, so the click is ignored.
        when (view?.id) {
            R.id.btn_recharge -> {
                RechargeActivity.start(context as Activity, CODE_RECHARGE)
            }

            R.id.btn_withdrawal -> {
                ToastUtils.showInfoTip("提现功能即将开放")
            }

            R.id.item1 -> {
                startActivity(Intent(context, MoneyRecordsActivity::class.java))
            }

            R.id.item2 -> {
                startActivity(Intent(context, RechageRecordsActivity::class.java))
            }

            R.id.item3 -> {
                startActivity(Intent(context, WithdrawlRecordsActivity::class.java))
            }

            R.id.item4 -> {
                startActivity(Intent(context, RedPackageRecordsActivity::class.java))
            }

            R.id.item5 -> {
                startActivity(Intent(context, TransferRecordsActivity::class.java))

            }
        }
    }

    private fun getUserInfo() {
        // The stored user id is sent as the "id" parameter of the profile request.
        val user_id = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)

        val params = HashMap<String, String>()
        params["id"] = user_id
        // Both callbacks hide this loading tip, so it is dismissed whether the request succeeds or
        // fails.
        ToastUtils.showLoading("请稍后...")
        ZWAsyncHttpClient.post(
            context,
            comm.API_GET_MY_USERINFO,
            params,
            object : HttpCallback {
                override fun OnSuccess(code: Int, res: String) {
                    ToastUtils.hideTip()
                    userInfo = FastjsonHelper.deserialize(res, UserInfo::class.java)
                    tv_money.text = "￥" + userInfo?.money
                    // Writes the serialized profile under the USER preference key.
                    SharedPreferenceUtils.setParam(context, SharedPreferenceUtils.USER, FastjsonHelper.serialize(userInfo))

                }

                // Only the loading tip is dismissed here; the balance text keeps its previous
                // value.
                override fun OnFailure(code: Int, res: String) {
                    ToastUtils.hideTip()
                }
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A child screen that ends without RESULT_OK causes no reload and sets no result.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == CODE_RECHARGE) {
            // Passing RESULT_OK up lets the caller of this screen also learn that the balance
            // changed; getUserInfo then refreshes the shown amount.
            setResult(Activity.RESULT_OK)
            getUserInfo()
        } else if (requestCode == CODE_WITHDRAWL) {
            setResult(Activity.RESULT_OK)
            getUserInfo()
        }
    }

}
