/*
 * Shows the user's chat groups in a vertical list and opens a chat when one is tapped. onCreate
 * binds the views, then sets up the top bar and list before refreshChatGroups clears the list and
 * fetches groups from the server. On success the response is parsed into lsChatGroups, each group
 * is written to the local database, and an adapter is attached whose item click starts
 * ChatActivity with that group's fields. On failure an adapter over the current list, which is
 * empty after a refresh, is attached instead.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.nordabex.meituan.R
import com.nordabex.meituan.adapter.ChatGroupAdapter
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.greendao.ChatGroupManager
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.ChatGroup
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.view.LinearSpacesItemDecoration

class ChatGroupActivity : BaseActivity() {
    var context: Activity? = null
    @BindView(R.id.topbar) lateinit var mTopbar: QMUITopBarLayout
    @BindView(R.id.rec_group) lateinit var recGroup: RecyclerView

    /**
     * The list is replaced wholesale, not edited in place, and the click handler indexes into it,
     * so it must stay the same list the adapter was built from.
     */
    var lsChatGroups: List<ChatGroup> = ArrayList()
    var chatGroupAdapter: ChatGroupAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chatgroup)
        ButterKnife.bind(this)
        // Set before init so the layout manager and the HTTP call get the activity; the callbacks'
        // non-null assertions rely on this.
        context = this
        initTopbar()
        init()
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, ChatGroupActivity::class.java)
            context.startActivity(intent)
        }
    }

    private fun initTopbar() {
        mTopbar.setTitle("群组")
        mTopbar.addLeftBackImageButton().setOnClickListener { finish() }
    }

    private fun init() {
        initRecycleView(recGroup)
        refreshChatGroups()
    }

    private fun initRecycleView(recycleView: RecyclerView) {
        // Overriding the default layout params makes each row span the full width and wrap its
        // height.
        recycleView.layoutManager = object : LinearLayoutManager(context) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
        recycleView.addItemDecoration(
                LinearSpacesItemDecoration(8))
    }

    fun refreshChatGroups() {
        // Resetting to an empty list makes the size check in setChatGroups pass, so every refresh
        // goes to the server.
        lsChatGroups = ArrayList()
        setChatGroups()
    }

    private fun setChatGroups() {
        recGroup.visibility = View.VISIBLE
        // A non-empty list skips the request and leaves the current adapter in place.
        if (lsChatGroups.size == 0){
            getChatGroups()
        }
    }

    private fun getChatGroups() {
        val map = HashMap<String, String>()
        ZWAsyncHttpClient.get(context, comm.API_GET_MY_CHAT_GROUP, map, object : HttpCallback {
            override fun OnSuccess(i: Int, res: String) {
                // Assigned before storing and building the adapter, so the database, adapter and
                // click handler all see the same parsed list.
                lsChatGroups = FastjsonHelper.deserializeList(res, ChatGroup::class.java)
                chatGroups2DB()
                // The cast requires the deserialized list to be an ArrayList at runtime.
                chatGroupAdapter = ChatGroupAdapter(context!!, lsChatGroups as ArrayList<Any>)
                recGroup.adapter = chatGroupAdapter
                chatGroupAdapter?.setOnItemClickListener(object : ChatGroupAdapter.OnItemClickListener {
                    override fun OnItemClick(index: Int) {
                        val intent = Intent(context, ChatActivity::class.java)
                        // The group id is passed as a string, a null avatar becomes "", and the
                        // group's status is sent as chat_type.
                        intent.putExtra("group_id", lsChatGroups[index].group_id.toString())
                        intent.putExtra("friend_name", lsChatGroups[index].name)
                        intent.putExtra("friend_photo", lsChatGroups.get(index).avatar ?: "")
                        intent.putExtra("chat_type", lsChatGroups[index].status)
                        ActivityUtils.startActivity(intent)
                    }
                })
            }

            override fun OnFailure(i: Int, res: String) {
                // Attaching an adapter here still gives the RecyclerView one even though no data
                // arrived.
                ToastUtils.cancel()
                chatGroupAdapter = ChatGroupAdapter(context!!, lsChatGroups as ArrayList<Any>)
                recGroup.adapter = chatGroupAdapter
            }
        })
    }

    /**
     * Inserts groups one by one in list order.
     */
    internal fun chatGroups2DB() {
        for (group in lsChatGroups) {
            ChatGroupManager.insert(group)
        }
    }
}
