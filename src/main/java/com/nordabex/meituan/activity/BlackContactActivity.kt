/*
 * Shows the contacts marked with the blacklist flag in a list and opens a contact's info screen
 * when a row is tapped. onCreate binds the views and sets up the top bar, then init builds the
 * RecyclerView and calls getBlackContacts. That method posts a request, parses the response into
 * mData, hands it to the adapter and attaches the row click listener. When the info screen returns
 * RESULT_OK, the list is fetched again.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.nordabex.meituan.R
import com.nordabex.meituan.adapter.BlackContactAdapter
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.Contact
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.ToastUtils
import com.nordabex.meituan.view.LinearSpacesItemDecoration

import java.util.ArrayList
import java.util.HashMap

class BlackContactActivity : BaseActivity() {
    /**
     * Request code for the info screen; onActivityResult compares against it to decide whether to
     * reload.
     */
    val CODE_INFO = 0
    private lateinit var context: Activity
    /**
     * Latest parsed response; the click listener looks up tapped positions in this list, so it
     * must match what the adapter shows.
     */
    var mData: List<Contact> = ArrayList()
    var mAdapter: BlackContactAdapter? = null
    @BindView(R.id.topbar)
    lateinit var mTopBar:QMUITopBarLayout
    @BindView(R.id.recycleView)
    lateinit var recycleView:RecyclerView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context=this
        setContentView(R.layout.activity_black_contacts)
        ButterKnife.bind(context)
        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar.setTitle("黑名单")
        mTopBar.addLeftBackImageButton().setOnClickListener{
            finish()
        }
    }

    private fun init() {
        // Rows fill the list width and wrap their content height
        val layoutManager = object : LinearLayoutManager(context) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT)
            }
        }
        recycleView.setLayoutManager(layoutManager)
        recycleView.addItemDecoration(LinearSpacesItemDecoration(8))
        mAdapter = BlackContactAdapter()
        recycleView.setAdapter(mAdapter)
        getBlackContacts()
    }

    private fun getBlackContacts() {
        val map = HashMap<String, Any> ()
        ToastUtils.showLoading("请稍后...")
        // The blacklist flag is the only parameter sent, so the request asks just for contacts
        // carrying that flag.
        map["isBlack"] = comm.USER_IS_BLACK_YES
        ZWAsyncHttpClient.post(context, comm.API_GET_MY_CONTACTS, map,object : HttpCallback {
            override fun OnSuccess(i: Int, res: String) {
                // Both callbacks hide the loading tip shown before the post, so it closes whether
                // the request succeeds or fails.
                ToastUtils.hideTip()
                mData = FastjsonHelper.deserializeList(res, Contact::class.java)
                // mData is replaced before the adapter receives it, so a tapped index points at
                // the same contact the row displays.
                if (mAdapter != null) mAdapter!!.setNewData(mData)
                // Re-attached after every successful load; the listener reads mData at click time,
                // so it uses the newest list.
                initItemClickEvent()
            }

            override fun OnFailure(i: Int, res: String) {
                ToastUtils.hideTip()
            }

        })

    }

    private fun initItemClickEvent() {
        if (mAdapter != null) {
            mAdapter!!.setOnItemClickListener(object : BlackContactAdapter.OnItemClickListener {
                override fun OnItemClick(index: Int) {
                    val intent = Intent(context, UserInfoActivity::class.java)
                    intent.putExtra("from", 1)
                    intent.putExtra("friend_id", if (mData.get(index).friend_id == null) ""
                    else mData.get(index).friend_id)
                    intent.putExtra("group_id",if (mData.get(index).group_id == null) ""
                    else mData.get(index).group_id)
                    intent.putExtra("is_black", comm.USER_IS_BLACK_YES)
                    startActivityForResult(intent, CODE_INFO)
                }

            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed return leaves the current list untouched; only RESULT_OK for
        // CODE_INFO triggers a fresh fetch.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            CODE_INFO -> getBlackContacts()
        }
    }
}
