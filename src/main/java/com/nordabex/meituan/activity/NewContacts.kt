/*
 * Shows the pending friend applications and lets the user agree to or refuse each one. onCreate
 * stores the activity on App.app, binds the views, sets up the top bar and calls init, which
 * clears the new-contact mark on the main activity, sets up the list and fetches the applications.
 * A successful fetch builds a new adapter and links its agree and refuse clicks to a confirmation
 * dialog. Confirming posts the decision, asks the main activity and App to refresh, and closes the
 * screen. refreshData and onActivityResult both clear mData and fetch again.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ViewUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.nordabex.meituan.App
import com.nordabex.meituan.R
import com.nordabex.meituan.adapter.NewContactAdapter
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.ContactPY
import com.nordabex.meituan.utils.DialogHelper
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.ToastUtils
import com.nordabex.meituan.view.LinearSpacesItemDecoration

class NewContacts : BaseActivity() {

    /**
     * Set to this activity in onCreate before any request, and used as the Context for requests
     * and adapters.
     */
    private lateinit var context: Activity

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout

    @BindView(R.id.recycleView)
    lateinit var recycleView: RecyclerView

    var mAdapter: NewContactAdapter? = null
    /**
     * Replaced, never changed in place, on each reset or fetch, so an adapter keeps the list it
     * was built with.
     */
    var mData: List<ContactPY> = ArrayList<ContactPY>()

    /**
     * Request code 0, the only one onActivityResult acts on.
     */
    var CODE_AGREE = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        // Lets code that holds App.app reach this screen, for example to call refreshData.
        App.app?.newContacts = this
        setContentView(R.layout.activity_new_contacts)
        ButterKnife.bind(this)

        initTopBar()

        init()
    }

    private fun initTopBar() {
        mTopBar.setTitle("新朋友")

        mTopBar.addLeftBackImageButton().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }

    private fun init() {
        App.app?.mainActivity?.showNewContactMark(false)
        recycleView.setLayoutManager(
                object : LinearLayoutManager(
                        context) {
                    // Every row defaults to full list width and content height.
                    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                        return RecyclerView.LayoutParams(
                                RecyclerView.LayoutParams.MATCH_PARENT,
                                RecyclerView.LayoutParams.WRAP_CONTENT
                        )
                    }
                })
        recycleView.addItemDecoration(LinearSpacesItemDecoration(8))
        this.getNewContacts()
    }

    /**
     * Runs the fetch through ViewUtils.runOnUiThread, so callers on any thread can use it. If that
     * fetch fails, the new adapter is built from the now empty mData.
     */
    public fun refreshData() {
        mData = ArrayList()
        ViewUtils.runOnUiThread(object : Runnable {
            override fun run() {
                getNewContacts()
            }
        })
    }

    private fun getNewContacts() {
        val map = HashMap<String, Any>()
        // The keys are sent exactly as written, with 100 under "limmit" and 1 under "pageSize".
        map["limmit"] = 100
        map["pageSize"] = 1
        ZWAsyncHttpClient.post(this.context,
                comm.API_GET_NEW_CONTACTS,
                map, object : HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                ToastUtils.hideTip()
                val jsonObject = JSONObject.parseObject(res)
                // Only the "list" field of the response is read and turned into ContactPY items.
                val list = FastjsonHelper.deserializeList(jsonObject.getString("list"), ContactPY::class.java)
                mData = list
                // The adapter is given the same list object as mData. The clicks below index that
                // list, which refreshData does not empty while a reload is pending.
                mAdapter = NewContactAdapter(context, mData as ArrayList<Any>)
                recycleView.setAdapter(mAdapter)
                mAdapter?.setOnAgreeClickListener(object : NewContactAdapter.OnAgreeClickListener {
                    override fun OnAgreeClick(index: Int) {
                        // The row index from the adapter is looked up in the list this callback
                        // captured.
                        showRefuseApplyDialog(list[index], comm.CHAT_MSG_TYPE_ADD_CONTACT_AGREE)
                    }
                })
                mAdapter?.setOnRefuseClickListener(object : NewContactAdapter.OnRefuseClickListener {
                    override fun OnRefuseClick(index: Int) {
                        showRefuseApplyDialog(list[index], comm.CHAT_MSG_TYPE_REFUSE_USER_APPLY)
                    }
                })
            }

            override fun OnFailure(code: Int, res: String) {
                ToastUtils.hideTip()
                // Shows whatever mData holds at that moment: the previous list, or an empty one
                // after a reset.
                mAdapter = NewContactAdapter(context, mData as ArrayList<Any>)
                recycleView.setAdapter(mAdapter)
            }
        })
    }

    fun showRefuseApplyDialog(contactPY: ContactPY, type: Int) {
        // The dialog is attached to the top activity. If there is none or it is finishing, nothing
        // is shown and no request is sent.
        val activity = ActivityUtils.getTopActivity()
        if (activity != null && !activity.isFinishing) {
            // It cannot be cancelled, so only the two buttons close it. The agree type gets the
            // agree question, and any other type gets the refuse one.
            QMUIDialog.MessageDialogBuilder(activity).setTitle("提示").setCancelable(false)
                    .setMessage(if (type == comm.CHAT_MSG_TYPE_ADD_CONTACT_AGREE) "同意好友的申请？" else "拒绝好友的申请")
                    .addAction("取消", object : QMUIDialogAction.ActionListener {
                        override fun onClick(dialog: QMUIDialog, index: Int) {
                            dialog.dismiss()
                        }
                    })
                    .addAction("确定", object : QMUIDialogAction.ActionListener {
                        override fun onClick(dialog: QMUIDialog, index: Int) {
                            dialog.dismiss()
                            // Only the confirm button sends the decision; the cancel button just
                            // dismisses the dialog.
                            refuseUserApply(contactPY, type)
                        }
                    })
                    .create(DialogHelper.mCurrentDialogStyle).show()
        }
    }

    /**
     * Handles both agree and refuse, with the type value sent as a string next to the application
     * id.
     */
    fun refuseUserApply(contactPY: ContactPY, type: Int) {
        val map = HashMap<String, String>()
        map["id"] = contactPY.id.toString()
        map["type"] = "" + type
        ZWAsyncHttpClient.post(this.context,
                comm.API_USER_ADD_APPLY,
                map, object : HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                ToastUtils.showInfoTip(if (type == comm.CHAT_MSG_TYPE_ADD_CONTACT_AGREE) "已同意申请" else "已拒绝申请")
                // The id is passed on as a Long turned into a string, together with the contact's
                // group_id.
                App.app?.mainActivity?.refreshContactData(contactPY?.id?.toLong().toString(), false, contactPY.group_id)
                App.app?.refreshNewFriends(false)
                // The screen closes instead of reloading its list, so the handled entry is not
                // shown again here.
                finish()
            }

            override fun OnFailure(code: Int, res: String) {
                // On failure the toast is cancelled and the screen stays open, so the user can try
                // again.
                com.blankj.utilcode.util.ToastUtils.cancel()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            CODE_AGREE -> {
                mData = ArrayList<ContactPY>()
                getNewContacts()
            }
        }
    }
}
