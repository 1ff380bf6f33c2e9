/*
 * Collects an amount and an optional remark for a transfer to one group, posts them, and returns
 * the server's Transfer to the caller as the activity result. The companion start method passes
 * groupId, userName and userPhoto as extras and launches for a result; init reads them back to
 * fill the header. The remark is entered in a bottom dialog and shown in a label, and the confirm
 * button reads that label together with the amount field. Only a successful, non-null response
 * sets RESULT_OK and finishes.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.blankj.utilcode.util.StringUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.transfer.Transfer
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.GlideUtils
import com.nordabex.meituan.utils.ToastUtils
import com.nordabex.meituan.view.CustomInputDlg
import java.io.Serializable

class TransferActivity : BaseActivity(), View.OnClickListener {

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout

    @BindView(R.id.img_avatar)
    lateinit var img_avatar: QMUIRadiusImageView

    @BindView(R.id.tv_user_name)
    lateinit var tv_user_name: TextView

    @BindView(R.id.tv_price)
    lateinit var tv_price: EditText

    @BindView(R.id.tv_remark_btn)
    lateinit var tv_remark_btn: TextView

    @BindView(R.id.tv_remark)
    lateinit var tv_remark: TextView

    @BindView(R.id.btn_confirm)
    lateinit var btn_confirm: Button


    private lateinit var context: Activity
    /**
     * Filled from the launching intent in init; only groupId is sent to the server, the other two
     * fill the header.
     */
    var groupId: String = ""
    var userName: String = ""
    var userPhoto: String = ""

    /**
     * Built once in init; the remark tab shows this same instance each time.
     */
    private var remarkDlg : CustomInputDlg ?= null
    /**
     * Holds the last deserialized response, which is handed back through the result intent.
     */
    private var  transfer: Transfer?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer)
        ButterKnife.bind(this)
        context = this

        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar.setTitle("转账")
        mTopBar.addLeftBackImageButton().setOnClickListener { v -> finish() }
    }

    private fun init() {
        // Keys must match those written by the companion start method.
        groupId = intent.getStringExtra("groupId")
        userName  = intent.getStringExtra("userName")
        userPhoto  = intent.getStringExtra("userPhoto")

        GlideUtils.loadImg(context, userPhoto, img_avatar);
        tv_user_name.text = userName

        initRemarkDlg()


        tv_remark_btn.setOnClickListener(this)
        btn_confirm.setOnClickListener(this)

    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.tv_remark_btn -> {
                remarkDlg?.show()
            }
            R.id.btn_confirm -> {
                transfer()
            }
        }
    }

    /**
     * 转账
     *
     */
    private fun transfer() {
        val price = tv_price.text.toString().trim()
        // Read from the displayed label, not the dialog, so it is whatever showRemark last set and
        // already trimmed.
        val remark = tv_remark.text.toString().trim()

        // An empty or malformed amount gets the same minimum-amount tip as an amount below 0.01.
        if (StringUtils.isEmpty(price)) {
            ToastUtils.showInfoTip("转账金额不能少于0.01元")
            return
        } else {
            // Trace: "0.005" gives 0.005 and is rejected, "abc" falls back to 0.0 and is rejected,
            // "12.50" passes.
            val priceDouble = price.toDoubleOrNull() ?: 0.0
            if(priceDouble < 0.01 ){
                ToastUtils.showInfoTip("转账金额不能少于0.01元")
                return
            }
        }

        var params : HashMap<String,String> = HashMap()
        ToastUtils.showLoading("请稍后...")
        // The content key is sent only for a non-empty remark.
        if (!StringUtils.isEmpty(remark)){
            params["content"] = remark
        }
        params["groupId"] = groupId
        params["money"] = price.toDouble().toString()

        ZWAsyncHttpClient.post(context, comm.API_GET_TANSFER,params,object : HttpCallback {
            override fun OnSuccess(code: Int, res: String?) {
                ToastUtils.hideTip()
                transfer = FastjsonHelper.deserialize(res,Transfer::class.java)
                // A null result leaves the screen open with a tip and no result set.
                if (transfer == null){
                    ToastUtils.showInfoTip("为获取到转账信息")
                    return
                }
                // Added to this activity's own launching intent, so the caller gets its original
                // extras back plus "transfer".
                intent.putExtra("transfer",transfer as Serializable)
                setResult(RESULT_OK, intent)
                finish()

            }

            // Only the loading tip is cleared; the screen stays open with the amount kept and no
            // message shown.
            override fun OnFailure(code: Int, res: String?) {
                ToastUtils.hideTip()
            }

        })
    }

    private fun initRemarkDlg() {
        remarkDlg = CustomInputDlg(
            context,
            R.style.BottomDialogStyle,
            "添加转账吧备注"
        )

        remarkDlg!!.setOnCloseListener(object : CustomInputDlg.OnCloseListener {
            override fun onClick(dialog: Dialog?, input: String?, confirm: Boolean) {
                // Closes without confirm do nothing here and keep the current remark.
                if (confirm) {
                    if (!StringUtils.isEmpty(input)){
                        // The limit counts the untrimmed input, so an 11-character entry with a
                        // trailing space is rejected although it trims to 10; the dialog stays
                        // open.
                        if (input!!.length > 10){
                            ToastUtils.showInfoTip("最多输入10个字")
                            return
                        }
                    }
                    remarkDlg?.dismiss()
                    showRemark(input ?: "")
                }
            }
        })
    }

    /**
     * An empty or all-space input clears the remark and resets the tab to "添加备注"; any other text
     * turns it into "修改".
     */
    private fun showRemark(input: String) {
        var text= input.trim()
        tv_remark.setText(text)
        if (StringUtils.isEmpty(text)) {
            tv_remark_btn.setText("添加备注")

        } else {
            tv_remark_btn.setText("修改")
        }
    }

    companion object {
        /**
         * The result comes back under reqCode in the caller's onActivityResult, with the Transfer
         * under the "transfer" extra.
         */
        fun start(
            activity: Activity,
            groupId: String,
            userName: String,
            userPhoto: String,
            reqCode: Int
        ) {
            val intent = Intent(activity, TransferActivity::class.java)
            intent.putExtra("groupId", groupId)
            intent.putExtra("userName", userName)
            intent.putExtra("userPhoto", userPhoto)
            activity.startActivityForResult(intent, reqCode)
        }
    }

}
