/*
 * Shows the main chat screen: a list of chat sessions, a contact search bar and a popup menu on
 * the right of the top bar. onCreateView binds the views, builds the top bar and popups, sets up
 * both lists, then loads sessions from SessionManager into mData and gives them to a MsgsAdapter.
 * Each later change to mData through refreshOneGroup or setGroup2Read builds a new adapter and
 * calls initClickEvent again, so click indexes always point into the current mData. About three
 * seconds after the first load, a Handler message starts checkGroupsInfo, which asks App for each
 * session's group info. Typing in the search bar queries ContactManager and puts a new
 * ContactAdapter into rec_search.
 */
package com.nordabex.meituan.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ViewUtils
import com.blikoon.qrcodescanner.QrCodeActivity
import com.ckfree.common.SimpleSearchBar
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.popup.QMUIListPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.nordabex.meituan.App
import com.nordabex.meituan.R
import com.nordabex.meituan.activity.AddGroupMemberActivity
import com.nordabex.meituan.activity.ChatActivity
import com.nordabex.meituan.activity.MainActivity
import com.nordabex.meituan.activity.SearchUserActivity
import com.nordabex.meituan.activity.UserInfoActivity
import com.nordabex.meituan.adapter.ContactAdapter
import com.nordabex.meituan.adapter.MainTopPopupAdapter
import com.nordabex.meituan.adapter.MsgsAdapter
import com.nordabex.meituan.base.BaseAdapter
import com.nordabex.meituan.base.BaseFragment
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.greendao.ContactManager
import com.nordabex.meituan.greendao.SessionManager
import com.nordabex.meituan.model.ChatGroup
import com.nordabex.meituan.model.ContactPY
import com.nordabex.meituan.model.MainMenu
import com.nordabex.meituan.model.Session
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils
import com.nordabex.meituan.view.LinearSpacesItemDecoration
import kotlin.concurrent.thread

class MainFragment : BaseFragment(), View.OnClickListener {
    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout
    @BindView(R.id.mysearchbar)
    lateinit var mysearchbar: SimpleSearchBar
    @BindView(R.id.recycleView)
    lateinit var recycleView: RecyclerView
    @BindView(R.id.pull_refresh)
    lateinit var pullLayout: PullToRefreshLayout
    @BindView(R.id.rec_search)
    lateinit var rec_search: RecyclerView

    /**
     * Holds the host activity from onCreateView; every later use of context!! assumes onCreateView
     * has already run.
     */
    private var context: Activity? = null

    /**
     * Built only once by initTopListPopup and shown by onClick, anchored at topTarget.
     */
    private var mListPopup: QMUIListPopup? = null
    // 项目操作菜单
    private var mItemPopup: QMUIListPopup? = null
    // top 菜单
    private var rightView: View? = null
    // top popup 弹出框的目标view
    private var topTarget: View? = null

    private var mInflater: LayoutInflater? = null
    // 聊天界面recyclerview的适配器
    private var msgsAdapter: MsgsAdapter? = null
    // 聊天界面recyclerview的数据源
    private var mData = ArrayList<Session>()

    private lateinit var searchAdapter: ContactAdapter
    lateinit var searchManager: LinearLayoutManager
    // 搜索数据
    var searchData = ArrayList<ContactPY>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // activity!! throws if the fragment is not attached when its view is created.
        context = activity!!

        mInflater = inflater
        val view = inflater.inflate(R.layout.fragment_main, null)
        ButterKnife.bind(this, view)
        // Order matters: context must be set before init builds the popup with it, and the lists
        // must be set up before getMsgs attaches the session adapter.
        initTopBar()
        init()
        getMsgs()

        return view
    }

    private fun initTopBar() {
        mTopBar.addLeftTextButton("聊天", R.id.topbar_left_view).setTextColor(Color.WHITE)
        // rightView is inflated without a parent, so its layout params are set below: centred
        // vertically with a 7dp right margin.
        rightView = mInflater?.inflate(R.layout.layout_main_right, null)

        topTarget = rightView!!.findViewById(R.id.target)
        val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        layoutParams.rightMargin = SizeUtils.dp2px(7f)
        rightView?.layoutParams = layoutParams

        // The id given here is the one onClick matches before it shows mListPopup.
        mTopBar.addRightView(rightView, R.id.topbar_right_view)
        rightView?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v != null) {
            // Only the right top-bar view reacts; the menu opens anchored at topTarget inside it
            // and prefers to open upward.
            if (v.id == R.id.topbar_right_view) {
                mListPopup?.setAnimStyle(QMUIPopup.ANIM_GROW_FROM_CENTER)
                mListPopup?.setPreferredDirection(QMUIPopup.DIRECTION_TOP)
                mListPopup?.show(topTarget!!)
            }
        }
    }

    fun init() {
        // 初始化弹窗
        initTopListPopup()
        // 初始化消息list
        val manager = object : LinearLayoutManager(context) {
            // Children without their own params get full width and wrap_content height.
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            }
        }
        recycleView.layoutManager = manager
        val padding = 0
        recycleView.addItemDecoration(LinearSpacesItemDecoration(padding))
        // Pull-to-refresh and load-more are both turned off, so the empty listener below never has
        // work to do.
        pullLayout.setCanRefresh(false)
        pullLayout.setCanLoadMore(false)
        pullLayout.setRefreshListener(object : BaseRefreshListener {
            override fun loadMore() {
            }

            override fun refresh() {
            }
        })

        // 初始化 SearchView
        initSearch()
        mysearchbar.init(rec_search, object : SimpleSearchBar.SearchBarWathcer() {
            override fun _onTextChanged(text: String?) {
                // Empty or null text does nothing, so the previous search results stay; any other
                // text runs a new search, which makes text!! hold.
                when {
                    StringUtils.isEmpty(text) -> Unit
                    else -> {
                        searchContact(text!!)
                    }
                }
            }
        })
    }

    /**
     * 更新会话列表item，如有删除，则用delete进行标识，如是有新消息， 则用needTop标识是否置顶
     */
    fun refreshOneGroup(group: Session, isDelete: Boolean, needTop: Boolean) {
        // mData backs the shown adapter, so it is changed on the UI thread only; this method may
        // be called from any thread.
        if (!ThreadUtils.isMainThread()) {
            ViewUtils.runOnUiThread { refreshOneGroup(group, isDelete, needTop) }
            return
        }
        var isExist = false
        var index = 0
        // Scans from the front and stops at the first element that is a BaseAdapter.TYPE or has
        // the same session_id, so index is the first match.
        for (i in 0 until mData.size) {
            if ((mData[i] as Any) is BaseAdapter.TYPE) {
                isExist = true
                index = i
                break
            }
            if (mData[i].session_id == group.session_id) {
                isExist = true
                index = i
                break
            }
        }
        // Example with [A, B, C] and group matching B at 1: delete gives [A, C]; an update without
        // needTop gives [A, B', C]; with needTop it gives [B', A, C]; if nothing matches, the
        // group is put in front.
        if (isDelete) {
            if (isExist) {
                mData.removeAt(index)
            }
        } else {
            if (!isExist) {
                mData.add(0, group)
            } else {
                mData.removeAt(index)
                if (needTop) {
                    mData.add(0, group)
                } else {
                    mData.add(index, group)
                }
            }
        }

        // The adapter is rebuilt and the click listeners are attached again.
        if (context != null) {
            // initClickEvent has to follow this, because the listeners are registered on the new
            // msgsAdapter and the old adapter is dropped with its listeners.
            msgsAdapter = MsgsAdapter(context!!, mData as ArrayList<Any>)
            recycleView.adapter = msgsAdapter
            initClickEvent()
        }
    }

    /**
     * 清除指定会话的未读消息标记
     * */
    fun setGroup2Read(group_id: String) {
        // The unread count is cleared on the looked-up Session object, which is then passed on
        // with isDelete and needTop both false, so it keeps its place in the list; an unknown id
        // does nothing.
        val session = SessionManager.getGroupByGroupId(group_id)
        if (session != null) {
            session.num_unread = 0
            refreshOneGroup(session, false, false)
            LogUtils.d(session.name + "--------------" + "消息已置为已读")
        }
    }

    fun getMsgs() {
        val datas = SessionManager.getMsgs()
        // A new list replaces mData instead of clearing it, so an adapter still holding the old
        // list keeps the old data until it is replaced below.
        mData = ArrayList<Session>()
        mData.addAll(datas)
        try {
            ViewUtils.runOnUiThread {
                msgsAdapter = MsgsAdapter(context!!, mData as ArrayList<Any>)
                recycleView.adapter = msgsAdapter
                initClickEvent()
                // groupInited is set only after the first adapter is attached, followed by
                // cliendIdBindUser on App.
                App.app!!.groupInited = true

                App.app?.cliendIdBindUser()

                // A background thread waits 3000 ms and then sends message 0, so checkGroupsInfo
                // runs about three seconds after the list first appears.
                thread(start = true) {
                    Thread.sleep(3000)
                    handle.sendEmptyMessage(0)
                }
            }
        } catch (e: Exception) {
            e.stackTrace
        }
    }

    val handle = @SuppressLint("HandlerLeak")
    /**
     * A Handler built without a looper argument delivers on the looper of the thread that creates
     * the fragment; only what == 0 is acted on.
     */
    object : Handler() {
        override fun handleMessage(msg: Message?) {
            when (msg?.what) {
                0 -> {
                    checkGroupsInfo()
                }
            }
        }
    }

    /**
     *  重新获取各会话的群信息并更新本地数据
     * */
    private fun checkGroupsInfo() {
        // The size is read once. Each session gets one group-info request, and each success writes
        // the returned avatar, names and ids through App; a group chat's user_id is no contact's.
        val size = mData.size
        for (i in 0 until size) {
            if (mData[i] is Session) {
                App.app!!.getGroupInfoByGroupId(mData[i].session_id.toString(), true, object : App.CallBack {
                    override fun success(chatGroup: ChatGroup) {
                        // A missing avatar is passed on as an empty string.
                        App.app!!.updateUserPhotoOrNicknameDB(if (chatGroup.status == comm.GROUP_TYPE_CHAT_PRIVATE) chatGroup.user_id else "", chatGroup.avatar ?: "", chatGroup.username, chatGroup.name, chatGroup.group_id)
                    }
                })
            }
        }
    }

    internal fun initClickEvent() {
        msgsAdapter!!.setOnItemClickListener(object : MsgsAdapter.OnItemClickListener {
            override fun OnItemClick(index: Int) {
                // The session is read from mData at click time, so the index must match the list
                // the adapter was built from; refreshOneGroup and getMsgs keep the two in step by
                // rebuilding the adapter.
                val session = mData[index]
                val chatName = session.name
                val intent = Intent(context, ChatActivity::class.java)

                // A session with an empty id or name gets a toast and a log-file entry and does
                // not open ChatActivity.
                if (StringUtils.isEmpty(session.session_id?.toString()) || StringUtils.isEmpty(chatName)) {
                    ToastUtils.showInfoTip("信息有误，请重新打开")
                    LogUtils.file(LogUtils.E, "信息有误，请重新打开")
                    return
                }

                // ChatActivity receives the session id, contact ids, name, avatar (empty if null)
                // and status as the chat type.
                intent.putExtra("group_id", session.session_id?.toString())
                intent.putExtra("frind_id", session.contact_ids)
                intent.putExtra("friend_name", chatName)
                intent.putExtra("friend_photo", session.avatar ?: "")
                intent.putExtra("chat_type", session.status)
                ActivityUtils.startActivity(intent)
            }
        })

        msgsAdapter?.setOnItemLongClickListener(object : MsgsAdapter.OnItemLongClickListener {
            override fun OnItemLongClick(index: Int, view: View) {
                // The item popup is rebuilt on each long press so that its delete action captures
                // this index; it opens anchored at the pressed row.
                initItemPopup(index)
                mItemPopup?.setAnimStyle(QMUIPopup.ANIM_GROW_FROM_CENTER)
                mItemPopup?.setPreferredDirection(QMUIPopup.DIRECTION_TOP)
                mItemPopup?.show(view)
            }

        })
    }

    /**
     * 初始化右上角的弹出框
     */
    private fun initTopListPopup() {
        // Later calls do nothing once the popup exists; the menu is 150dp wide and 200dp tall.
        if (mListPopup == null) {
            val mainMenus = arrayOf(
                    MainMenu(R.drawable.add_contact_img_selector, "添加朋友"),
                    MainMenu(R.drawable.add_group_img_selector, "发起群聊"),
                    MainMenu(R.drawable.scan_qr_img_selector, "扫一扫"))

            val adapter = MainTopPopupAdapter(context!!, mainMenus)
            mListPopup = QMUIListPopup(getContext()!!, QMUIPopup.DIRECTION_NONE, adapter)
            mListPopup!!.create(
                    QMUIDisplayHelper.dp2px(getContext()!!, 150), QMUIDisplayHelper.dp2px(getContext()!!, 200),
                    AdapterView.OnItemClickListener { adapter, view, index, id ->
                        if (index == 0) {
                            val intent = Intent(context, SearchUserActivity::class.java)
                            // Menu rows are matched by position: 0 opens user search, 1 starts
                            // creating a group, 2 opens the QR scanner.
                            startActivity(intent)
                        } else if (index == 1) {
                            val intent = Intent(context, AddGroupMemberActivity::class.java)
                            intent.putExtra("type", AddGroupMemberActivity.SelectType.CREATE)
                            // The preselected member list is a JSON array holding one element, the
                            // current user's id read from shared preferences.
                            intent.putExtra("users_id", FastjsonHelper.serialize(arrayOf(SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID))))
                            context!!.startActivity(intent)
                        } else if (index == 2) {
                            val scannerIntent = Intent(context, QrCodeActivity::class.java)
                            // The scanner is started for a result on the activity, not the
                            // fragment, so the result arrives in the activity's onActivityResult
                            // with MainActivity.REQUEST_QR_CODE.
                            context!!.startActivityForResult(scannerIntent, MainActivity.REQUEST_QR_CODE)
                        }

                        // The popup is closed after any row is tapped, including positions that
                        // match no branch.
                        mListPopup!!.dismiss()
                    })
            mListPopup!!.setOnDismissListener {
            }
        }
    }

    /**
     * 初始化 item popup提示框
     */
    private fun initItemPopup(position: Int) {
        // A single action; tapping position 0 deletes the session at the captured list position,
        // and the popup closes after any tap.
        val items = arrayOf("删除此会话")
        val adapter = ArrayAdapter(context!!, R.layout.simple_list_item, items)
        mItemPopup = QMUIListPopup(getContext()!!, QMUIPopup.DIRECTION_NONE, adapter)
        mItemPopup!!.create(QMUIDisplayHelper.dp2px(getContext()!!, 150), QMUIDisplayHelper.dp2px(getContext()!!, 120), AdapterView.OnItemClickListener { adapter, view, index, id ->
            if (index == 0) {
                deleteGroup(position)
            }
            mItemPopup!!.dismiss()
        })
        mItemPopup!!.setOnDismissListener { }
    }

    // 删除聊天框
    private fun deleteGroup(index: Int) {
        // Deletion goes through the main activity; nothing happens when the session id or App's
        // mainActivity is null, and this method does not touch mData itself.
        val group_id = mData[index].session_id
        if (group_id != null) {
            App.app?.mainActivity?.deleteOneGroup(group_id)
        }
    }

    fun initSearch() {
        // Same full-width, wrap_content row layout as the session list, used for search results.
        searchManager = object : LinearLayoutManager(context) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            }
        }
        rec_search.layoutManager = searchManager
    }

    fun searchContact(searchStr: String) {
        // A new list is created on each search and a new adapter is attached below, so a null or
        // empty query result clears the previous results.
        searchData = ArrayList<ContactPY>()
        val contacts = ContactManager.getContactsByKey(searchStr)
        // Contacts are turned into ContactPY by serializing them to JSON and reading them back,
        // which carries over fields with matching names.
        val pyList = FastjsonHelper.deserializeList(FastjsonHelper.serialize(contacts), ContactPY::class.java)
        if (pyList != null && pyList.isNotEmpty()) {
            for (i in 0 until pyList.size) {
                searchData.add(pyList[i])
            }
        }
        searchAdapter = ContactAdapter(context!!, searchData as ArrayList<Any>)
        rec_search.adapter = searchAdapter

        searchAdapter.setOnItemClickListener(object : ContactAdapter.OnItemClickListener {
            override fun OnItemClick(index: Int) {
                // The listener reads searchData at click time; it stays in step with the adapter
                // because both are replaced together on each search.
                val intent = Intent(context, UserInfoActivity::class.java)
                // The user-info screen opens in send-message mode with the contact's friend id and
                // group id as strings.
                intent.putExtra("from", comm.USER_INFO_UI_TYPE_SEND_MSG)
                intent.putExtra("friend_id", searchData[index].friendId.toString())
                intent.putExtra("group_id", searchData[index].group_id.toString())
                startActivity(intent)
            }
        })
    }
}
