/*
 * Searches the stored messages of one group for a keyword while the user types, and lists each hit
 * under the sender's display name. The group id comes from the launching intent's group_id extra
 * and is empty when that extra is absent. Every non-empty text change calls searchMsgs, which
 * queries MsgManager, starts one user lookup per message and installs a new adapter. Rows appear
 * as those lookups answer, and each answer refreshes the list.
 */
package com.nordabex.meituan.activity

import android.content.Context
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.blankj.utilcode.util.StringUtils
import com.ckfree.common.SimpleSearchBar
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.nordabex.meituan.App
import com.nordabex.meituan.R
import com.nordabex.meituan.adapter.SearchGroupMsgsAdapter
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.greendao.MsgManager
import com.nordabex.meituan.model.Contact
import com.nordabex.meituan.model.Session
import com.nordabex.meituan.view.LinearSpacesItemDecoration

class SearchGroupMsgKeyActivity : BaseActivity() {
    @BindView(R.id.mysearchbar)
    lateinit var mysearchbar: SimpleSearchBar
    @BindView(R.id.recycleView)
    lateinit var recycleView: RecyclerView
    private var mData = ArrayList<Session>()
    private lateinit var context:Context
    private lateinit var msgsAdapter: SearchGroupMsgsAdapter

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_search_group_msg_key)
        ButterKnife.bind(this)
        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar!!.setTitle("查找群聊天记录")
        mTopBar!!.addLeftBackImageButton().setOnClickListener { finish() }
    }
    private fun init() {
        // This layout manager is overridden so that default row params are full width with wrapped
        // height.
        recycleView.layoutManager = object : LinearLayoutManager(context) {
                override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                    return RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                }
        }
        recycleView.addItemDecoration(LinearSpacesItemDecoration(0))
        val groupId: String = intent.getStringExtra("group_id") ?: ""
        mysearchbar.init(recycleView, object : SimpleSearchBar.SearchBarWathcer() {
            override fun _onTextChanged(str: String?) {
                // Empty text returns early, so clearing the box leaves the last results on screen.
                if (StringUtils.isEmpty(str)){
                    return
                }
                searchMsgs(str!!,groupId)
            }
        })
    }

    private fun searchMsgs(key:String,groupId:String) {
        // Each search builds a new list, so an earlier adapter keeps its own list, and late
        // answers for an earlier search land in that one.
        mData = ArrayList()
        val rows = mData
        // When the query returns null, no new adapter is set, so the previous results stay visible
        // even though mData has been replaced.
        var msgs = MsgManager.getMsgsByKey(key,groupId)
        if (msgs != null){
            for (msg in msgs) {
                // Rows are appended in the order the lookups answer, which need not match the
                // order of msgs.
                App.app?.getChatUserInfo(msg.send_user_id,object : App.GetUserCallBack {
                    override fun success(contact: Contact) {
                        // A non-empty friendNickname takes the place of the contact's own
                        // nickname.
                        var userName = contact.nickname
                        if (!StringUtils.isEmpty(contact.friendNickname)){
                            userName = contact.friendNickname
                        }
                        // The group id, the sender's name, the preview text from msgType2GroupShow
                        // and the time fill the row, a null avatar URL becomes an empty string,
                        // and the other fields are fixed values.
                        rows.add(Session(msg.group_id.toLong(),
                            userName,"",0,
                            App.app?.msgType2GroupShow(msg.type,msg.content),msg.time,contact.headimgurl?:"",1))
                        recycleView.adapter?.notifyDataSetChanged()
                    }
                })
            }
            // The cast passes the same mData instance, not a copy, so rows added later through the
            // callback land in the adapter's list, which they tell.
            msgsAdapter = SearchGroupMsgsAdapter(context, mData as ArrayList<Any>, key)
            recycleView.adapter = msgsAdapter
        }
    }
}
