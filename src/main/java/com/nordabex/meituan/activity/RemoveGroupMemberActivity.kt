/*
 * Shows a group's members as a checkable list and asks the server to remove the checked ones. On
 * create, views are bound, the top bar is set up and the group detail is fetched for the intent's
 * group_id. Each returned GroupMember becomes a ContactPY in mData, which backs a fresh
 * MemberSelectAdapter. Tapping a row flips its checked flag, and updateTopRightBtn then rebuilds
 * checkLs and a delete button showing the count. Pressing that button posts the checked friend
 * ids, and on success the activity finishes with RESULT_OK.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.nordabex.meituan.R
import com.nordabex.meituan.adapter.MemberSelectAdapter
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.ChatGroupDetail
import com.nordabex.meituan.model.ContactPY
import com.nordabex.meituan.model.GroupMember
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils

class RemoveGroupMemberActivity : BaseActivity() {
    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout

    @BindView(R.id.recycleView)
    lateinit var recycleView: RecyclerView
    /**
     * Rows in adapter order; the click listener's index is used directly against this list.
     */
    var mData = ArrayList<ContactPY>()
    /**
     * Checked rows, rebuilt from mData on every toggle and read by removeMembers.
     */
    var checkLs = ArrayList<ContactPY>()
    lateinit var layoutManager: LinearLayoutManager
    var rightBtn: Button? = null
    private lateinit var context: Activity
    private var mAdapter: MemberSelectAdapter? = null
    var group_id = ""
    var myUserId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remove_group_member)
        context = this
        ButterKnife.bind(this)
        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        mTopBar.setTitle("全部群成员")
    }


    private fun init() {
        group_id = intent.getStringExtra("group_id")
        // Compared with each row's friendId so the current user's own row cannot be checked.
        myUserId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        layoutManager = object : LinearLayoutManager(context) {
            //子项默认宽度占满、高度自适应
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        }
        recycleView.layoutManager = layoutManager
        getDatas()
    }

    fun getDatas() {
        // Cleared before each load so a repeated call does not duplicate rows, since
        // member2ContactData only appends.
        mData = ArrayList<ContactPY>()
        val url = comm.API_GET_GROUP_DETAIL + group_id
        val params = HashMap<String, Any?>()
        ZWAsyncHttpClient.post(context, url, params, object : com.nordabex.meituan.http.HttpCallback {
            override fun OnSuccess(Status: Int, res: String) {
                ToastUtils.hideTip()
                val data = FastjsonHelper.deserialize(res, ChatGroupDetail::class.java)
                if (data != null) {
                    val group_users = data.group_users
                    member2ContactData(group_users)
                    //刷新列表
                    mAdapter = MemberSelectAdapter(context, mData as ArrayList<Any>, -1, false)
                    recycleView.adapter = mAdapter
                    initItemClickEvent()
                }
            }

            // On failure the list keeps no adapter and stays empty.
            override fun OnFailure(Status: Int, res: String) {
                ToastUtils.hideTip()
            }
        })
    }

    fun member2ContactData(lsMember: List<GroupMember>) {
        for (item in lsMember) {
            val contactPY = ContactPY()
            contactPY.checked = false
            contactPY.headimgurl = item.avatar
            contactPY.nickname = item.nickname
            contactPY.friendNickname = item.friendNickname
            contactPY.group_id = group_id
            // A null friend_id becomes an empty string; otherwise its string form is used, so 42
            // gives "42".
            contactPY.friendId = (item.friend_id ?: "").toString()
            mData.add(contactPY)
        }
    }

    private fun initItemClickEvent() {
        if (mAdapter != null) {
            mAdapter!!.setOnItemClickListener(object : MemberSelectAdapter.OnItemClickListener {
                override fun OnItemClick(index: Int) {
                    // Taps on the user's own row are ignored.
                    if (myUserId == mData[index].friendId) return
                    mData[index].checked = !mData[index].checked
                    // Redraws every row so the toggled check mark shows, then refreshes the delete
                    // button.
                    mAdapter?.notifyDataSetChanged()
                    updateTopRightBtn()
                }
            })
        }
    }

    fun updateTopRightBtn() {
        // Old right-side views are cleared first so repeated toggles do not stack buttons; with
        // nothing checked, no button is left.
        mTopBar.removeAllRightViews()
        if (mData.size == 0) return
        checkLs = ArrayList()
        for (item in mData) {
            if (item.checked) {
                checkLs.add(item)
            } else {
                checkLs.remove(item)
            }
        }
        if (checkLs.size > 0) {
            // The label carries the checked count, so three checked rows give a label ending in
            // (3).
            rightBtn =
                mTopBar.addRightTextButton("删除(${checkLs.size})", R.id.topbar_right_view)
            rightBtn?.setTextColor(Color.WHITE)
            rightBtn?.setTextSize(12f)
            rightBtn?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    removeMembers()
                }
            })
        }
    }

    private fun removeMembers() {
        // Guard for an empty selection, which shows a short toast and sends nothing.
        if (checkLs.size == 0) {
            com.blankj.utilcode.util.ToastUtils.showShort("未选择好友")
            return
        }
        // Read again from the intent into a local that shadows the field.
        val group_id = intent.getStringExtra("group_id")
        val params = HashMap<String, Any?>()
        val memberIds = ArrayList<String>()
        for (i in 0 until checkLs.size) {
            memberIds.add(checkLs[i].friendId)
        }
        // Ids are sent in the order the rows appear in mData.
        params["memberIds"] = memberIds
        params["groupId"] = group_id

        val url = comm.API_REMOVE_CHATGROUP_MEMBERS
        ZWAsyncHttpClient.post(context, url, params, object : HttpCallback {
            override fun OnSuccess(status: Int, res: String) {
                // RESULT_OK tells the caller that members were removed; on failure nothing happens
                // and the screen stays open.
                this@RemoveGroupMemberActivity.setResult(Activity.RESULT_OK)
                this@RemoveGroupMemberActivity.finish()
            }

            override fun OnFailure(status: Int, res: String) {
            }
        })
    }
}
