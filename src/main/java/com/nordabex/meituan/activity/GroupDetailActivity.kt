/*
 * Shows a chat group's detail screen: it fetches the group by the id passed in the launching
 * intent, then fills in the group name, the no-disturb switch and a single row of member avatars
 * followed by add and remove buttons. Click handlers on the rows are attached only after a fetch
 * succeeds, so until then the rows do nothing. Screens opened for a result trigger a fresh fetch
 * when they return RESULT_OK, and that fetch rebuilds the views. Leaving the group and clearing
 * its messages each go through a confirmation dialog. Leaving calls the server and then updates
 * the main and chat screens through App.app; clearing deletes local files and stored messages
 * without any request.
 */
package com.nordabex.meituan.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.qmuiteam.qmui.widget.QMUIFloatLayout
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.suke.widget.SwitchButton
import com.nordabex.meituan.App
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.greendao.MsgManager
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.ChatGroupDetail
import com.nordabex.meituan.model.ChatMsg
import com.nordabex.meituan.model.GroupMember
import com.nordabex.meituan.utils.DialogHelper
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.GlideUtils

class GroupDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Read once from the "group_id" intent extra in init, then appended to each endpoint URL and
     * passed on to child screens.
     */
    var group_id: String? = null
    @BindView(R.id.ll_group_name)
    lateinit var ll_group_name: LinearLayout
    @BindView(R.id.ll_admin)
    lateinit var ll_admin: LinearLayout
    @BindView(R.id.ll_qr_code)
    lateinit var ll_qr_code: LinearLayout
    @BindView(R.id.ll_search_content)
    lateinit var ll_search_content: LinearLayout
    @BindView(R.id.fl_member_add)
    lateinit var mFlMemberAdd: QMUIFloatLayout
    @BindView(R.id.fl_member)
    lateinit var mFlMember: QMUIFloatLayout
    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout
    @BindView(R.id.ll_more_member)
    lateinit var ll_more_member: LinearLayout
    @BindView(R.id.ll_clear)
    lateinit var ll_clear: LinearLayout
    @BindView(R.id.btn_exit)
    lateinit var btn_exit: Button
    @BindView(R.id.sb_no_disturb)
    lateinit var sb_no_disturb: SwitchButton
    @BindView(R.id.tv_group_name)
    lateinit var tv_group_name: TextView

    /**
     * Set to this in onCreate before anything else runs, so the later context!! calls rely on
     * onCreate having run.
     */
    private var context: Context? = null
    /**
     * Request codes 0, 1 and 2 are distinct, so each branch in onActivityResult matches exactly
     * one launch; CODE_REMOVE_MANAGER is shared by the QR code and admin screens.
     */
    var CODE_ADD_MEMBER = 0
        private set
    var CODE_REMOVE_MEMBER = 1
    var CODE_REMOVE_MANAGER = 2

    /**
     * Created in init; both layout builders dereference it with !!, so they must only run after
     * init.
     */
    var mInflater: LayoutInflater? = null
    /**
     * Holds only the most recently inflated item; each click listener captures its own values
     * rather than reading this field.
     */
    var memberView: View? = null
    /**
     * Starts empty and is replaced by the group_users of each successful fetch.
     */
    var lsMember: List<GroupMember>? = ArrayList<GroupMember>()
    var groupDetail: ChatGroupDetail? = null
    /**
     * Kept so a second tap while a dialog is still showing returns early instead of stacking
     * another dialog.
     */
    var exitDlg: QMUIDialog? = null
    var clearDlg: QMUIDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_group_detail)
        // Binding must come before initTopBar and init, which touch the lateinit views and would
        // throw if these were unbound.
        ButterKnife.bind(this)
        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar.setTitle("群聊")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
    }


    private fun init() {
        group_id = intent.getStringExtra("group_id")
        mInflater = LayoutInflater.from(context)

        // Limits the member row to one line, so only as many avatars as fit are shown.
        mFlMember.maxLines = 1

        getGroupDetail()

        sb_no_disturb.setOnCheckedChangeListener { view: SwitchButton, isChecked: Boolean -> membersNoDisturb(view, isChecked) }
    }

    /**
     * Called from every successful fetch; setOnClickListener replaces the previous listener, so
     * repeated calls do not stack handlers.
     */
    private fun initClick() {
        btn_exit.setOnClickListener(this)
        ll_qr_code.setOnClickListener(this)
        ll_search_content.setOnClickListener(this)
        ll_clear.setOnClickListener(this)
        ll_more_member.setOnClickListener(this)
        ll_admin.setOnClickListener(this)
    }

    /**
     * Dispatches by view id; a null view matches no branch and is ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_exit -> showExitDialog()
            R.id.ll_qr_code -> {
                val intent = Intent(context, GroupQrCodeActivity::class.java)
                intent.putExtra("group", groupDetail)
                // Reuses CODE_REMOVE_MANAGER, so a RESULT_OK from the QR code screen also
                // refetches the group.
                startActivityForResult(intent, CODE_REMOVE_MANAGER)
            }
            R.id.ll_search_content -> {
                val intent = Intent(context, SearchGroupMsgKeyActivity::class.java)
                intent.putExtra("group_id", group_id)
                startActivity(intent)
            }
            R.id.ll_admin -> {
                val intent = Intent(context, GroupManagerActivity::class.java)
                intent.putExtra("group", groupDetail)
                startActivityForResult(intent, CODE_REMOVE_MANAGER)
            }
            R.id.ll_clear -> showClearDialog()
            R.id.ll_more_member -> {
                val intent = Intent(context, GroupMemberActivity::class.java)
                intent.putExtra("group_id", group_id)
                startActivity(intent)
            }
        }
    }

    fun getGroupDetail() {
        // The request has no body parameters; the group is identified only by the id appended to
        // the URL.
        val url = comm.API_GET_GROUP_DETAIL + group_id
        val params = HashMap<String, Any?>()
        ZWAsyncHttpClient.post(context, url, params, object : HttpCallback {
            override fun OnSuccess(responseCode: Int, res: String) {

                groupDetail = FastjsonHelper.deserialize(res, ChatGroupDetail::class.java)
                // If the response does not deserialize, the screen keeps its previous state; on
                // the first load the click handlers then stay unattached.
                if (groupDetail == null) {
                    return
                }
                lsMember = groupDetail!!.group_users
                initClick()

                showGroupInfoView()
                showMembersView()

                // Writes the latest name and avatar into this activity's own launching intent and
                // sets it as the result, so the caller receives them when this screen closes; each
                // fetch overwrites them.
                intent.putExtra("friend_name", groupDetail!!.name)
                intent.putExtra("friend_photo", groupDetail!!.avatar)
                setResult(RESULT_OK, intent)
                // Also stores the fetched group in the app-level chat group store.
                App.app?.updateChatGroupDB(groupDetail!!)
            }

            override fun OnFailure(responseCode: Int, res: String) {
                // On failure, only any pending toast is cancelled and the screen is left
                // unchanged.
                ToastUtils.cancel()
            }
        })
    }

    fun showGroupInfoView() {
        tv_group_name.text = groupDetail!!.name
        // The switch is on only when no_disturb equals comm.CHAT_GROUP_NO_DISTURB; any other value
        // turns it off.
        sb_no_disturb.isChecked = groupDetail!!.no_disturb == comm.CHAT_GROUP_NO_DISTURB
    }

    /**
     * 显示群成员视图
     */
    fun showMembersView() {

        // Both layouts are cleared first so that a refetch rebuilds the row instead of appending
        // duplicates.
        mFlMember.removeAllViews()
        mFlMemberAdd.removeAllViews()
        if (lsMember != null) {
            val size = lsMember!!.size
            for (i in 0 until size) {

                // Only the first four members become avatars: with ten members, indexes 0 to 3 are
                // shown and the rest are reached through ll_more_member.
                if (i < 4) {

                    val member = lsMember!![i]
                    var nickName = member.nickname
                    // A non-empty friendNickname replaces the member's own nickname.
                    if (!StringUtils.isEmpty(member.friendNickname)) {
                        nickName = member.friendNickname
                    }
                    var headImage = member.avatar
                    // An empty or null avatar becomes "", and GlideUtils is given the default
                    // photo as its fallback image.
                    if (StringUtils.isEmpty(headImage)) headImage = ""

                    addMemberLayout(headImage, nickName, member.friend_id.toString())
                }
            }
        }

        // The add button is always built first, so it becomes child 0 of mFlMemberAdd; the remove
        // button becomes child 1, and only for a manager.
        addMemberAddLayout(R.mipmap.icon_51, "添加")
        isGourpManager(groupDetail!!.manager)
    }

    fun isGourpManager(isManager: Boolean) {
        if (isManager) {
            addMemberAddLayout(R.mipmap.icon_52, "删除")
        }
    }

    /**
     * Chooses the set or unset endpoint from the new switch state.
     */
    fun membersNoDisturb(view: SwitchButton?, isChecked: Boolean) {

        val url: String

        if (isChecked) url = comm.API_SET_GROUP_NODISTURB + group_id
        else url = comm.API_SET_GROUP_NISTURB + group_id

        val params = HashMap<String, Any?>()

        ZWAsyncHttpClient.post(context, url, params, object : HttpCallback {
            // The switch is set only when the request succeeds, without its animation, whose end
            // would tell the listener and send the request again. A failure leaves it in whatever
            // state the user toggled it to.
            override fun OnSuccess(responseCode: Int, res: String) {
                view?.setEnableEffect(false)
                view?.isChecked = isChecked
                view?.setEnableEffect(true)
            }

            override fun OnFailure(responseCode: Int, res: String) {
            }
        })
    }

    private fun addMemberLayout(imgPath: String, name: String, friendId: String) {

        // Inflated without a parent and attached to mFlMember below.
        memberView = mInflater!!.inflate(R.layout.layout_group_member, null)

        val tv_name: TextView? = memberView!!.findViewById(R.id.tv_name)
        val img: QMUIRadiusImageView = memberView!!.findViewById(R.id.img)

        tv_name?.text = name
        GlideUtils.loadImg(context!!, imgPath, img, R.mipmap.icon_default_photo)

        mFlMember.addView(memberView)
        // Opens the member's profile in add-user mode from a group, passing the friendId captured
        // for this item.
        memberView!!.setOnClickListener {
            val intent = Intent(context, UserInfoActivity::class.java)
            intent.putExtra("friend_id", friendId)
            intent.putExtra("from", comm.USER_INFO_UI_TYPE_ADD_USER)
            intent.putExtra("addtype", comm.ADD_USER_TYPE_GROUP)
            intent.putExtra("group_id", group_id)
            startActivity(intent)
        }
    }

    private fun addMemberAddLayout(imgPath: Int, name: String) {

        // The child count, read before addView, is this button's own position: 0 for the first
        // button built, 1 for the second. The build order in showMembersView therefore decides
        // which action the button performs.
        val currentChildCount: Int = mFlMemberAdd.childCount
        memberView = mInflater!!.inflate(R.layout.layout_group_member_add, null)

        val tv_name: TextView? = memberView!!.findViewById<TextView>(R.id.tv_name)
        val img: QMUIRadiusImageView = memberView!!.findViewById<QMUIRadiusImageView>(R.id.img)

        tv_name?.text = name
        GlideUtils.loadCircleImg(context!!, imgPath, img, R.mipmap.icon_default_photo)

        mFlMemberAdd.addView(memberView)
        memberView!!.setOnClickListener(View.OnClickListener {

            // 第一个是添加按钮，第二个是删除按钮
            when (currentChildCount) {
                0 -> {
                    val intent = Intent(context, AddGroupMemberActivity::class.java)
                    intent.putExtra("type", AddGroupMemberActivity.SelectType.ADD)
                    intent.putExtra("group_id", group_id)
                    // The current members are passed as JSON so the picker can see who is already
                    // in the group.
                    intent.putExtra("members", FastjsonHelper.serialize(groupDetail?.getGroup_users()))
                    startActivityForResult(intent, CODE_ADD_MEMBER)
                }

                1 -> {
                    val intent = Intent(context, RemoveGroupMemberActivity::class.java)
                    intent.putExtra("group_id", group_id)
                    startActivityForResult(intent, CODE_REMOVE_MEMBER)
                }
            }
        })
    }

    /**
     * Every one of the three request codes refetches the group on RESULT_OK; any other result code
     * is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            CODE_ADD_MEMBER -> {
                when (resultCode) {
                    RESULT_OK -> getGroupDetail()
                }
            }
            CODE_REMOVE_MEMBER -> {
                when (resultCode) {
                    RESULT_OK -> {
                        getGroupDetail()
                    }
                }
            }
            CODE_REMOVE_MANAGER -> when (resultCode) {
                RESULT_OK -> {
                    getGroupDetail()
                }
            }
        }
    }

    fun showExitDialog() {
        if (exitDlg != null && exitDlg!!.isShowing) return
        // The dialog is built on the current top activity and is skipped when there is none or
        // when it is finishing.
        val topActivity = ActivityUtils.getTopActivity()
        if (topActivity != null) {
            if (topActivity.isFinishing()) {
                return
            }
            exitDlg = QMUIDialog.MessageDialogBuilder(topActivity)
                    .setTitle("提示").setCancelable(false)
                    .setMessage("确认退出此群，且不会再接受群聊消息？")
                    .addAction("取消") { dialog: QMUIDialog, index: Int ->
                        dialog.dismiss()
                    }
                    .addAction("确定") { dialog: QMUIDialog, index: Int ->
                        dialog.dismiss()
                        // The dialog is dismissed before the request starts; the screen only
                        // closes once the server reports success.
                        exitGroup()
                    }.create(DialogHelper.mCurrentDialogStyle)
            exitDlg!!.show()
        }
    }

    private fun exitGroup() {

        val url = comm.API_EXIT_CHATGROUP + group_id

        val params = HashMap<String, Any?>()

        ZWAsyncHttpClient.post(context, url, params, object : HttpCallback {
            override fun OnSuccess(responseCode: Int, res: String) {
                // On success, the group is removed from the main screen's list by its numeric id
                // and the group list is refreshed; an open chat with this same group is closed;
                // then this screen finishes.
                App.app?.mainActivity?.deleteOneGroup(group_id!!.toLong())
                App.app?.mainActivity?.refreshChatGroups()

                if (App.app?.curChatWithGroupId == group_id) {
                    App.app?.chatActivity?.finish()
                }
                finish()
            }

            override fun OnFailure(responseCode: Int, res: String) {
                // On failure, the user stays in the group and on this screen, and any toast is
                // cancelled.
                ToastUtils.cancel()
            }
        })
    }

    fun showClearDialog() {
        if (clearDlg != null && clearDlg!!.isShowing) return
        val topActivity = ActivityUtils.getTopActivity()
        if (topActivity != null) {
            if (topActivity.isFinishing()) {
                return
            }
            clearDlg = QMUIDialog.MessageDialogBuilder(topActivity)
                    .setTitle("提示").setCancelable(false)
                    .setMessage("清空群聊天消息？")
                    .addAction("取消") { dialog: QMUIDialog, index: Int ->
                        dialog.dismiss()
                    }
                    .addAction("确定") { dialog: QMUIDialog, index: Int ->
                        dialog.dismiss()
                        clearGroupMsgs()
                    }.create(DialogHelper.mCurrentDialogStyle)
            clearDlg!!.show()
        }
    }

    private fun clearGroupMsgs() {

        // Works only on locally stored messages; no server request is made.
        val msgList: MutableList<ChatMsg>? = MsgManager.getMsgsByGroupId(group_id)
        if (msgList != null) {
            // 删除文件
            for (msg in msgList) {
                if (!StringUtils.isEmpty(msg.pathLocal)) {
                    var filePath = ""

                    // Only image, voice, video and file messages take pathLocal as the file to
                    // delete.
                    when (msg.type) {
                        comm.CHAT_MSG_TYPE_IMG -> {
                            filePath = msg.pathLocal
                        }
                        comm.CHAT_MSG_TYPE_VOICE -> {
                            filePath = msg.pathLocal
                        }
                        comm.CHAT_MSG_TYPE_VIDEO -> {
                            filePath = msg.pathLocal
                        }
                        comm.CHAT_MSG_TYPE_FILE -> {
                            filePath = msg.pathLocal
                        }
                    }
                    // The file is deleted only if it exists on disk.
                    if (FileUtils.isFileExists(filePath)) {
                        FileUtils.delete(filePath)
                    }
                }
            }
        }

        // Message rows are deleted after their files, then the open chat screen's list is cleared
        // so it stops showing the removed messages.
        MsgManager.deleteByGroupId(group_id)
        if (App.app?.chatActivity != null) {
            App.app?.chatActivity?.clearAllMsgs()
        }
        ToastUtils.showShort("已清除")
    }
}
