/*
 * Shows one money transfer passed in through the launching intent and lets the user accept it. The
 * companion start packs the transfer, its id, status, message index and remote message id into
 * extras and launches for a result. onCreate binds the views, then init reads those extras back
 * and showInfo fills in the amount, remark and status. Tapping the receive button posts to the
 * server. On success the screen returns RESULT_OK with the message index and the new status, so
 * the caller can update that message.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.transfer.TranferManager
import com.nordabex.meituan.transfer.Transfer
import com.nordabex.meituan.utils.ToastUtils

class TransferDetailActivity : BaseActivity(), View.OnClickListener {

    @BindView(R.id.btn_receive)
    lateinit var btn_receive: Button

    @BindView(R.id.tv_price)
    lateinit var tv_price: TextView

    @BindView(R.id.tv_remark)
    lateinit var tv_remark: TextView

    @BindView(R.id.tv_status)
    lateinit var tv_status: TextView

    @BindView(R.id.img_status)
    lateinit var img_status: ImageView

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout

    /**
     * Kept as an Activity so it can be handed to ZWAsyncHttpClient.post as the request context.
     */
    private lateinit var context: Activity
    var transferId = ""
    var transfer: Transfer? = null
    /**
     * Status from the launcher: showInfo shows the receive button for 0 and hides it for 1.
     */
    var trasferStatus: Int = 0
    /**
     * Not used by this screen itself; it is only sent back in the result so the caller can find
     * the matching message.
     */
    var msgIndex: Int = 0
    var remoteMsgId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_detail)
        ButterKnife.bind(this)
        context = this
        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar.setTitle("转账详情")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
    }

    private fun init() {
        // These keys must match the ones written by start, including the spelling trasferStatus.
        transferId = intent.getStringExtra("id")
        transfer = intent.getSerializableExtra("transfer") as Transfer
        trasferStatus = intent.getIntExtra("trasferStatus", 0)
        msgIndex = intent.getIntExtra("msgIndex", 0)
        remoteMsgId = intent.getStringExtra("remoteMsgId")
        // showInfo dereferences transfer with !!, so it runs only when the extra was present.
        if (transfer != null) {
            showInfo()
        }
        btn_receive.setOnClickListener(this)
    }

    private fun showInfo() {
        tv_price.text = "￥" + transfer!!.money
        tv_remark.text = transfer!!.content
        // Only 0 and 1 change the icon and button; any other status keeps the layout's defaults,
        // while tv_status still gets its name from TranferManager.
        when (trasferStatus) {
            0 -> {
                img_status.setImageResource(R.mipmap.icon_113)
                btn_receive.visibility = View.VISIBLE
            }
            1 -> {
                img_status.setImageResource(R.mipmap.icon_114)
                btn_receive.visibility = View.GONE
            }
        }
        tv_status.text = TranferManager.getStatusName(trasferStatus)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_receive ->
                receiveTransfer()
        }

    }

    private fun receiveTransfer() {
        ToastUtils.showLoading("请稍后...")
        // The path is the base plus the id and the remote message id; for example, id 7 and
        // message m1 give base + "7/m1". No body parameters are sent.
        val url = comm.API_RECEIVE_TRANSFER + transferId + "/" + remoteMsgId
        ZWAsyncHttpClient.post(context, url, null, object : HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                ToastUtils.hideTip()
                // The result reuses the launching intent, so the caller gets back the original
                // extras plus msgIndex and transferStatus set to 1.
                intent.putExtra("msgIndex", msgIndex)
                intent.putExtra("transferStatus", 1)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

            override fun OnFailure(code: Int, res: String) {
                // On failure only the loading tip is cleared; the screen stays open and the button
                // can be tapped again.
                ToastUtils.hideTip()
            }
        })
    }

    companion object {

        /**
         * requestCode comes back to the caller's onActivityResult together with the result set in
         * receiveTransfer.
         */
        fun start(activity: Activity, transferId: String, msgIndex: Int, transfer: Transfer, trasferStatus: Int, remoteMsgId: String, requestCode: Int) {
            val intent = Intent(activity, TransferDetailActivity::class.java)
            intent.putExtra("id", transferId)
            intent.putExtra("transfer", transfer)
            intent.putExtra("trasferStatus", trasferStatus)
            intent.putExtra("msgIndex", msgIndex)
            intent.putExtra("remoteMsgId", remoteMsgId)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
