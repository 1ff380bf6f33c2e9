/*
 * Shows every member of a chat group whose id arrives as the "group_id" intent extra. onCreate
 * binds the views, sets up the top bar, then init sets the RecyclerView layout and asks the server
 * for the group detail. On success, the parsed group_users list becomes the adapter data and is
 * also kept in lsMember. The item click handler indexes lsMember to open UserInfoActivity for the
 * tapped member, so that field must hold the same list the adapter shows.
 */
package com.nordabex.meituan.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.blankj.utilcode.util.ToastUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.nordabex.meituan.R
import com.nordabex.meituan.adapter.GroupMemberAdapter
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.ChatGroupDetail
import com.nordabex.meituan.model.GroupMember
import com.nordabex.meituan.utils.FastjsonHelper

class GroupMemberActivity : BaseActivity() {
    var mAdapter: GroupMemberAdapter? = null
    var lsMember: List<GroupMember>? = ArrayList()

    @BindView(R.id.topbar)
    lateinit var   mTopBar: QMUITopBarLayout
    @BindView(R.id.recycleView)
    lateinit var recycleView:RecyclerView
    lateinit var layoutManager: LinearLayoutManager
    private var context: Context? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_group_member)
        // Must run after setContentView so mTopBar and recycleView resolve against the inflated
        // layout, since initTopBar and init use them right after.
        ButterKnife.bind(this)
        initTopBar()
        init()
    }
    private fun initTopBar() {
        mTopBar.setTitle("全部群成员")
        mTopBar.addLeftBackImageButton().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }
    private fun init() {
        val groupId = intent.getStringExtra("group_id")
        // Overriding the default params makes each row span the full list width with its own
        // wrapped height.
        layoutManager = object : LinearLayoutManager(context){
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT)
            }
        }
        recycleView.layoutManager = layoutManager
        getAllMembers(groupId)
    }
    fun getAllMembers(group_id: String){
        //groupDetail
        val url = comm.API_GET_GROUP_DETAIL+group_id
        val params = HashMap<String, Any>()
        ZWAsyncHttpClient.post(context, url, params, object : HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                val result = FastjsonHelper.deserialize(res, ChatGroupDetail::class.java)
                // When parsing yields null, no adapter is attached and the list stays blank.
                if (result == null) {
                    return
                } else {
                    // lsMember and the adapter are set from the same list here, so a click at
                    // index i maps to lsMember[i].
                    lsMember = result.group_users
                    mAdapter = GroupMemberAdapter(context!!, lsMember as ArrayList<Any>)
                    recycleView.adapter = mAdapter
                    mAdapter?.setOnItemClickListener(object:GroupMemberAdapter.OnItemClickListener{
                        override fun OnItemClick(index: Int) {
                            // Opens the member's profile in add-user mode, tagged as coming from a
                            // group, with the group id passed along.
                            val intent = Intent(context, UserInfoActivity::class.java)
                            intent.putExtra("friend_id", lsMember!![index].friend_id.toString())
                            intent.putExtra("from", comm.USER_INFO_UI_TYPE_ADD_USER)
                            intent.putExtra("addtype", comm.ADD_USER_TYPE_GROUP)
                            intent.putExtra("group_id", group_id)
                            startActivity(intent)
                        }
                    })
                }
            }
            // A failed request only cancels any toast on screen, and the list stays empty.
            override fun OnFailure(code: Int, res: String) {
                ToastUtils.cancel()
            }
        })
    }
}
