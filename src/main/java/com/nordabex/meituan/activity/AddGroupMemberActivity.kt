/*
 * Shows the signed-in user's contacts as a selectable list and sends the chosen friend ids to the
 * server to build or extend a chat group. onCreate reads the "type" extra into curType, then init
 * loads the user id and getDatas posts for the contacts. On success the contacts fill mData,
 * anyone listed in the "members" extra is removed, and the adapter and click listener are
 * attached. Each tap toggles a contact's checked flag and rebuilds the confirm button from the
 * checked entries in checkLs, and that button calls buildChatGroup. The click handling and
 * buildChatGroup depend on mData, checkLs and myUserId being filled in that order.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.nordabex.meituan.App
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

class AddGroupMemberActivity : BaseActivity() {

    private lateinit var context: Activity

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout

    @BindView(R.id.recycleView)
    lateinit var recycleView: RecyclerView
    /**
     * Assigned only in init after a user id is found, so it stays uninitialised when init returns
     * early.
     */
    lateinit var layoutManager: LinearLayoutManager

    private var mAdapter: MemberSelectAdapter? = null
    /**
     * Backing list shared with the adapter; its indices are the positions passed to OnItemClick.
     */
    var mData: ArrayList<ContactPY> = ArrayList<ContactPY>()

    var rightBtn: Button? = null
    var checkLs: ArrayList<ContactPY> = ArrayList()//选择的群组成员

    var curType: SelectType? = null

    enum class SelectType {
        CREATE, ADD, ;
    }

    var myUserId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_group_member)
        context = this
        ButterKnife.bind(this)

        // A missing or mismatched extra leaves curType null, which gives the "通讯录" title and a
        // confirm button that does nothing.
        curType = intent.getSerializableExtra("type") as SelectType?

        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener { this@AddGroupMemberActivity.finish() }
        val strTitle = if (curType == SelectType.CREATE) "创建群组" else "通讯录"
        mTopBar.setTitle(strTitle)
    }

    private fun init() {
        myUserId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        // Without a stored user id, no layout manager is set and no contacts are requested, so the
        // list stays empty.
        if (StringUtils.isEmpty(myUserId)) {
            return
        }
        layoutManager = object : LinearLayoutManager(context) {
            // Rows get full width and wrap their height, so items inflated without a parent still
            // fill the list horizontally.
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,RecyclerView.LayoutParams.WRAP_CONTENT)
            }
        }
        recycleView.setLayoutManager(layoutManager)
        getDatas()
    }

    fun getDatas() {
        // A fresh list is created on each load, so repeated calls do not append duplicates to the
        // previous results.
        mData = ArrayList<ContactPY>()
        val params: MutableMap<String, Any> = HashMap()
        ZWAsyncHttpClient.post(context, comm.API_GET_MY_CONTACTS, params, object : HttpCallback {
            override fun OnSuccess(i: Int, res: String) {
                ToastUtils.hideTip()
                // An empty body still gets an adapter over the empty list, but no click listener
                // is wired.
                if (StringUtils.isEmpty(res)) {
                    mAdapter = MemberSelectAdapter(context, mData as ArrayList<Any>, 1, true)
                    recycleView.setAdapter(mAdapter)
                    return
                }
                val userList: MutableList<ContactPY> = FastjsonHelper.deserializeList(res, ContactPY::class.java)
                mData.addAll(userList)
                // Runs after addAll and loops over userList rather than mData, so removing entries
                // from mData does not disturb the iteration.
                hideGroupMember(userList)
                mAdapter = MemberSelectAdapter(context, mData as ArrayList<Any>, 1, true)
                recycleView.setAdapter(mAdapter)
                initItemClickEvent()
            }

            override fun OnFailure(i: Int, res: String) {
                ToastUtils.hideTip()
            }
        })
    }

    private fun hideGroupMember(contacts: MutableList<ContactPY>?) {
        val memberStr = intent.getStringExtra("members")
        if (StringUtils.isEmpty(memberStr) || contacts == null) {
            return
        }
        val groupMembers = FastjsonHelper.deserializeList(memberStr, GroupMember::class.java)
        for( contact in contacts){
            for( groupMember in groupMembers){
                // Matches contact.friendId against the string form of friend_id, so a member with
                // friend_id 12 hides the contact whose friendId is "12".
                if(contact.friendId == groupMember.friend_id.toString()){
                    mData.remove(contact)
                }
            }
        }
    }



    private fun initItemClickEvent() {
        if (mAdapter != null) mAdapter!!.setOnItemClickListener(object : MemberSelectAdapter.OnItemClickListener {
            override fun OnItemClick(index: Int) {
                //去掉当前用户即自己
                if(myUserId == mData[index].friendId){
                    return
                }
                mData[index].checked = !mData[index].checked
                mAdapter?.notifyDataSetChanged()
                updateTopRightBtn()
            }

        })
    }

    fun updateTopRightBtn() {
        // Old right-hand views are cleared first so repeated taps never stack several confirm
        // buttons.
        mTopBar.removeAllRightViews()
        if (mData.size == 0) return
        // Rebuilt from scratch on each tap from the current checked flags in mData.
        checkLs = ArrayList<ContactPY>()
        for (model in mData) {
            if (model.checked) checkLs.add(model)
            else checkLs.remove(model)
        }
        if (checkLs.size > 0) {
            // With three checked contacts the label reads "(3)确定". When nothing is checked, no
            // button is added at all.
            rightBtn = mTopBar.addRightTextButton("(" + checkLs.size + ")确定", R.id.topbar_right_view)
            rightBtn?.setTextColor(Color.WHITE)
            rightBtn?.setTextSize(12f)
            rightBtn?.setOnClickListener(View.OnClickListener {
                if (curType == SelectType.CREATE) {
                    //创建群组
                    buildChatGroup(true)
                } else if (curType == SelectType.ADD) {
                    buildChatGroup(false)
                }
            })
        }
    }

    private fun buildChatGroup(isAdd:Boolean) {
        if (checkLs!!.size == 0) {
            com.blankj.utilcode.util.ToastUtils.showShort("未选择群组成员")
            return
        }

        // Copies the friendId of every checked contact, in list order, into the memberIds payload.
        val id_string: MutableList<String> = ArrayList<String>()
        var i = 0
        val len = checkLs!!.size
        while (i < len) {
            id_string.add(checkLs!![i].friendId)
            i++
        }

        val params: MutableMap<String, Any> = HashMap()
        // For CREATE (isAdd true), the user's own id is appended so the new group includes them.
        // Otherwise, the existing group's id from the "group_id" extra is sent as "id".
        if(isAdd){
            id_string.add(myUserId)
        }else{
            val groupId = intent.getStringExtra("group_id")
            params["id"] = groupId
        }

        params["memberIds"] = id_string
        ZWAsyncHttpClient.post(context, comm.API_BUILD_CHAT_GROUP, params, object : HttpCallback {
            override fun OnSuccess(i: Int, res: String) {
                if(isAdd){
                    // The response is parsed as the created group, the main screen's group list is
                    // refreshed, and the chat screen is opened with the group id, member ids, name
                    // and group chat type.
                    val chatGroup = FastjsonHelper.deserialize(res, ChatGroupDetail::class.java)
                    val intent = Intent(context, ChatActivity::class.java)
                    App.app?.mainActivity?.refreshChatGroups()
                    intent.putExtra("group_id", chatGroup.group_id?.toString())
                    intent.putExtra("frind_id", getUserIds(chatGroup))
                    intent.putExtra("friend_name", chatGroup.name)
                    intent.putExtra("chat_type", comm.GROUP_TYPE_CHAT_GROUP) //1群聊
                    ActivityUtils.startActivity(intent)
                    this@AddGroupMemberActivity.finish()
                }else{
                    // The caller learns through RESULT_OK that members were added.
                    setResult(Activity.RESULT_OK)
                    this@AddGroupMemberActivity.finish()
                }

            }
            override fun OnFailure(i: Int, res: String) {
                // On failure the screen stays open and the selection is kept, so the user can
                // press confirm again.
                com.blankj.utilcode.util.ToastUtils.cancel()
            }
        })
    }

    /**
     * Joins friend_id of every group user with commas, for example ids 4, 9 and 15 give "4,9,15".
     * A null group_users list gives an empty string.
     */
    fun getUserIds(chatGroupDetail: ChatGroupDetail): String {
        var str = ""
        if (chatGroupDetail.group_users != null) {
            var i = 0
            val len = chatGroupDetail.group_users.size
            while (i < len) {
                str += chatGroupDetail.group_users[i]!!.friend_id
                if (i < chatGroupDetail.group_users.size - 1) {
                    str += ","
                }
                i++
            }
        }
        return str
    }

    /**
     * Sends the checked friends and a group id as a GET request, and finishes with RESULT_OK once
     * the server accepts it.
     */
    fun letUser2ChatGroup(checkLs: ArrayList<ContactPY>, group_id: String) {
        if (checkLs.size == 0) {
            com.blankj.utilcode.util.ToastUtils.showShort("未选择好友")
            return
        }

        // The ids are joined with commas and no trailing comma, so two contacts "3" and "7" become
        // "3,7".
        var id_string = ""
        var i = 0
        val len = checkLs.size
        while (i < len) {
            id_string += checkLs[i].friendId
            if (i < checkLs.size - 1) {
                id_string += ","
            }
            i++
        }
        val params: MutableMap<String, Any?> = HashMap()
        params["user_ids"] = id_string
        params["group_id"] = group_id
        ZWAsyncHttpClient.get(context, comm.API_LET_USER_TO_CHATGROUP, params, object : HttpCallback {
            override fun OnSuccess(i: Int, res: String) {
                /**
                 * 拉他们进群
                 */
                setResult(Activity.RESULT_OK)
                this@AddGroupMemberActivity.finish()
            }

            override fun OnFailure(i: Int, res: String) {
                com.blankj.utilcode.util.ToastUtils.cancel()
            }
        })
    }
}
