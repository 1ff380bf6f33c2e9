/*
 * Collects a red-packet title, an amount and, for group chats, a count. It checks them, posts them
 * to the send endpoint and returns the RedPackage from the server to the caller. Callers open it
 * through start, which passes groupId and chatType and asks for a result under their own request
 * code. Two TextWatchers cap the amount at 200 and the count at 100 while the user types, and
 * sendRedPac repeats the range checks before building the request. On success the parsed
 * RedPackage is put on this activity's own intent and returned as RESULT_OK data before the
 * activity finishes.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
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
import com.nordabex.meituan.redpackage.RedPackage
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.ToastUtils

import java.io.Serializable

class SendRedPackageActivity : BaseActivity(), View.OnClickListener {
    companion object {
        /**
         * The caller gets reqCode back in its onActivityResult, with the redPackage extra when the
         * send succeeds.
         */
        fun start(activity: Activity,groupId:String,chatType:Int,reqCode: Int) {
            val intent = Intent(activity, SendRedPackageActivity::class.java)
            intent.putExtra("groupId", groupId)
            intent.putExtra("chatType", chatType)
            activity.startActivityForResult(intent,reqCode)
        }

    }

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout
    @BindView(R.id.tv_title)
    lateinit var tv_title: EditText
    @BindView(R.id.tv_price)
    lateinit var tv_price: EditText
    @BindView(R.id.tv_num)
    lateinit var tv_num: TextView
    @BindView(R.id.btn_send)
    lateinit var btn_send: Button
    @BindView(R.id.ll_num)
    lateinit var ll_num: LinearLayout
    private lateinit var context: Activity
    /**
     * Set in init from the launching intent and sent unchanged as the groupId form field.
     */
    var groupId = ""
    var chatType = 0
    /**
     * Holds the server's answer from the last successful send, or null when that answer could not
     * be parsed.
     */
    var redPackage: RedPackage? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_red_package)
        ButterKnife.bind(this)
        context = this
        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar.setTitle("发红包")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
    }

    private fun init() {
        groupId = intent.getStringExtra("groupId")
        chatType = intent.getIntExtra("chatType", 0)
        // The count row is made visible only for group chats; for any other chat type sendRedPac
        // sends a count of "1" and ignores tv_num.
        if (chatType == comm.GROUP_TYPE_CHAT_GROUP) {
            ll_num.visibility= View.VISIBLE
        }
        btn_send.setOnClickListener(this)
        tv_price.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val str = s.toString().trim()
                if (!StringUtils.isEmpty(str)) {
                    try {
                        // Typing "250" is rewritten to "200"; setText fires this watcher again,
                        // and that pass stops because 200 is not above 200. Text such as "." that
                        // cannot be parsed throws, is ignored here and is left for sendRedPac to
                        // reject.
                        if (str.toDouble() > 200) {
                            tv_price.setText("200")
                        }

                    } catch (ex: Exception) {
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        tv_num.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val str = s.toString().trim()
                if (!StringUtils.isEmpty(str)) {
                    // Counts over 100, or too long for an Int, are rewritten to "100". The re-entry
                    // ends because 100 is not above 100.
                    if ((str.toIntOrNull() ?: 101) > 100) {
                        tv_num.setText("100")
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_send -> {
                sendRedPac()
            }
        }
    }

    private fun sendRedPac() {
        val price = tv_price.text.toString().trim()
        val title = tv_title.text.toString().trim()
        val num = tv_num.text.toString().trim()
        // An empty or non-numeric amount gets the same tip as one below 0.01.
        if (StringUtils.isEmpty(price) || price.toDoubleOrNull() == null) {
            ToastUtils.showInfoTip("每个红包金额不能少于0.01元")
            return
        }

        if (price.toDouble() < 0.01) {
            ToastUtils.showInfoTip("每个红包金额不能少于0.01元")
            return
        }

        if(price.toDouble() > 200){
            ToastUtils.showInfoTip("每个红包金额不能多于200元")
            return
        }

        val params = HashMap<String, String>()
        if (chatType == comm.GROUP_TYPE_CHAT_GROUP) {  //群聊,有数量限制
            if (StringUtils.isEmpty(num) || num.toInt()<=0) {
                ToastUtils.showInfoTip("红包个数不能少于1")
                return
            }
            // The amount is compared with 0.01 times the count: an amount of 0.05 with a count of
            // 10 gives 0.05 < 0.1, so the send stops here.
            if (price.toDouble() < 0.01*num.toInt() ) {
                ToastUtils.showInfoTip("单个红包金额不能低于0.01元")
                return
            }
            // Repeats the watcher's cap of 100 at send time.
            if(num.toInt() > 100){
                ToastUtils.showInfoTip("红包个数不能多于100个")
                return
            }
            params["count"] = num
        }else { //单聊无数量限制
            params["count"] = "1"
        }
        ToastUtils.showLoading("请稍后...")
        params["title"] = title
        params["groupId"] = groupId
        // The amount is normalised through Double, so "5" is sent as "5.0" and "1.50" as "1.5".
        params["money"] = price.toDouble().toString()
        params["type"] = "1"
        ZWAsyncHttpClient.post(
            context,
            comm.API_GET_SEND_REDPACKAGE,
            params,
            object : HttpCallback {
                override fun OnSuccess(statusCode: Int, res: String?) {
                    ToastUtils.hideTip()

                    // A null or unparsable body leaves redPackage null, shows a tip and keeps the
                    // activity open so the user can try again.
                    redPackage = FastjsonHelper.deserialize(res, RedPackage::class.java)
                    if(redPackage == null){
                        ToastUtils.showInfoTip("为获取到红包信息")
                        return
                    }

                    // This reuses the intent that launched the activity, so the result also still
                    // carries groupId and chatType next to redPackage; the cast throws unless
                    // RedPackage is Serializable.
                    intent.putExtra("redPackage", redPackage as Serializable)
                    setResult(RESULT_OK,intent)
                    finish()
                }

                // Only the loading tip is hidden, and the activity stays open, so the send button
                // can be pressed again.
                override fun OnFailure(statusCode: Int, res: String?) {
                    ToastUtils.hideTip()
                }

            })

    }


}
