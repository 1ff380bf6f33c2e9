/*
 * Shows one user's profile in one of two modes, chosen by the "from" intent extra: a message mode
 * that loads a contact's details into userInfo, and an add mode that searches for the user and
 * stores the result in contact. In onCreate the views are bound, and the top bar reads the extras
 * and fires one network request. That request's success callback calls refreshData, which sets the
 * title, buttons and right menu for the current mode and then calls showInfo to fill the labels,
 * using userInfo when it is set and contact otherwise. A search switches the page to message mode
 * when the result is already a friend or is the current user. Clicks then open the remark and
 * validation dialogs and post add, blacklist, remark and delete requests, each showing a loading
 * tip that both callbacks hide.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.maning.imagebrowserlibrary.MNImageBrowser
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.nordabex.meituan.App
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.ContactPY
import com.nordabex.meituan.model.UserInfo
import com.nordabex.meituan.utils.DialogHelper
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.GlideImageEngine
import com.nordabex.meituan.utils.GlideUtils
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils
import com.nordabex.meituan.view.CustomInputDlg

/**
 * Serves as the one click listener for the rows and buttons registered in init; the top bar's back
 * button and right menu get their own listeners.
 */
class UserInfoActivity : BaseActivity(), View.OnClickListener {

    /**
     * Read from the "addtype" extra only in refreshData's add-user branch, and sent as the "type"
     * parameter by addUser.
     */
    private var ADD_TYPE: Int? = null

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout

    @BindView(R.id.img_photo)
    lateinit var img_photo: ImageView

    @BindView(R.id.ll_remark)
    lateinit var ll_remark: LinearLayout

    @BindView(R.id.ll_moments)
    lateinit var ll_moments: LinearLayout

    @BindView(R.id.ll_add_validation)
    lateinit var ll_add_validation: LinearLayout

    @BindView(R.id.btn_msg)
    lateinit var btn_msg: Button

    @BindView(R.id.btn_add)
    lateinit var btn_add: Button

    @BindView(R.id.tv_name)
    lateinit var tv_name: TextView

    @BindView(R.id.tv_remark)
    lateinit var tv_remark: TextView

    @BindView(R.id.tv_phone)
    lateinit var tv_phone: TextView

    @BindView(R.id.tv_add_validation)
    lateinit var tv_add_validation: TextView

    @BindView(R.id.ll_sex)
    lateinit var ll_sex: LinearLayout

    @BindView(R.id.tv_sex)
    lateinit var tv_sex: TextView

    @BindView(R.id.ll_birth)
    lateinit var ll_birth: LinearLayout

    @BindView(R.id.tv_birth)
    lateinit var tv_birth: TextView

    @BindView(R.id.ll_signature)
    lateinit var ll_signature: LinearLayout

    @BindView(R.id.tv_signature)
    lateinit var tv_signature: TextView

    @BindView(R.id.ll_goods)
    lateinit var ll_goods: LinearLayout

    /**
     * Set only by a searchUser response; showInfo and the click handlers fall back to it when
     * userInfo is null.
     */
    private var contact: ContactPY? = null

    private var friend_id: String? = null
    private var group_id: String? = null

    /**
     * Mirrors the blacklist flag, first from the intent and then from a search result or a
     * successful toggle; it picks both the menu label and the status that moveToBlack sends.
     */
    private var isBlack = 0

    /**
     * Mode selector compared against the comm UI-type constants; it starts from the intent and
     * searchUser may switch it to message mode before refreshData reads it.
     */
    private var from: Int? = null

    /**
     * Created once in init and reused; inputDlg edits the remark, addMsgDlg collects a
     * friend-request message.
     */
    private var inputDlg: CustomInputDlg? = null
    private var addMsgDlg: CustomInputDlg? = null

    //activity
    private lateinit var context: Activity

    /**
     * Filled by getUserInfo, or built from contact when the message button is tapped with no
     * loaded details.
     */
    private var userInfo: UserInfo? = null

    /**
     * Passed to the image browser in previewImg; they are public vars, so they can be changed
     * before a preview opens.
     */
    var transformType = ImageBrowserConfig.TransformType.Transform_Default
    var indicatorType = ImageBrowserConfig.IndicatorType.Indicator_Number

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        ButterKnife.bind(this)

        // Keeps this activity as the Activity used for requests, dialogs, inflation and
        // preferences.
        context = this

        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }

        })

        // An unknown or missing "from" value matches neither branch, so no request is sent and the
        // labels stay as laid out.
        from = intent.getIntExtra("from", 0)
        if (from == comm.USER_INFO_UI_TYPE_SEND_MSG) {
            friend_id = intent.getStringExtra("friend_id")

            group_id = intent.getStringExtra("group_id")
            // In message mode an empty group id becomes "0", so later checks such as the one in
            // the message button handler see a non-empty value.
            if(StringUtils.isEmpty(group_id)){
                group_id = "0"
            }

            isBlack = intent.getIntExtra("is_black", 0)
            // A missing friend_id becomes "", which makes getUserInfo return at once without a
            // request.
            getUserInfo(friend_id?:"")
        } else if (from == comm.USER_INFO_UI_TYPE_ADD_USER) {
            friend_id = intent.getStringExtra("friend_id")

            group_id = intent.getStringExtra("group_id")
            // Here group_id may stay null until the search response supplies one.
            searchUser(friend_id?:"")
        }
    }

    //搜索用户
    private fun searchUser(friend_id: String) {
        if(StringUtils.isEmpty(friend_id)){
            return
        }
        // The user id is appended directly to the endpoint path; the params map stays empty.
        var url = comm.API_SEARCH_USER + friend_id
        val params = HashMap<String, String>()
        ToastUtils.showLoading("请稍后...")
        ZWAsyncHttpClient.post(context, url, params, object : HttpCallback {
            override fun OnSuccess(i: Int, res: String) {
                ToastUtils.hideTip()
                contact = FastjsonHelper.deserialize(res, ContactPY::class.java)
                // Overwrites the blacklist flag from the intent with the server's value.
                this@UserInfoActivity.isBlack = this@UserInfoActivity.contact!!.getIsBlack()

                if (!StringUtils.isEmpty(this@UserInfoActivity.contact!!.getGroup_id())) {
                    this@UserInfoActivity.group_id = this@UserInfoActivity.contact!!.getGroup_id()
                }

                // The logged-in user's id is read from shared preferences for the self check
                // below.
                val id = SharedPreferenceUtils.getParam(this@UserInfoActivity.context, SharedPreferenceUtils.USER_ID)
                if (this@UserInfoActivity.contact!!.isFriend) {
                    this@UserInfoActivity.from = comm.USER_INFO_UI_TYPE_SEND_MSG
                } else {
                    // getId() is turned into a whole number and then into a string so it can match
                    // the stored id text; e.g. an id of 1024 gives "1024". Opening your own
                    // profile therefore also shows the message layout.
                    if (this@UserInfoActivity.contact!!.getId().toLong().toString() == id) {
                        this@UserInfoActivity.from = comm.USER_INFO_UI_TYPE_SEND_MSG
                    }
                }

                // In a search-driven message mode userInfo stays null, so showInfo draws from
                // contact and the right menu does nothing when tapped.
                this@UserInfoActivity.refreshData()
            }

            override fun OnFailure(i: Int, res: String) {
                ToastUtils.hideTip()
            }

        })
    }

    //获取用户信息
    private fun getUserInfo(friend_id: String) {
        if(StringUtils.isEmpty(friend_id)){
            return
        }
        var url = comm.API_GET_CONTACT_DETAIL + friend_id
        val params = HashMap<String, String>()
        ToastUtils.showLoading("请稍后...")
        ZWAsyncHttpClient.post(context, url, params, object : HttpCallback {
            override fun OnSuccess(i: Int, res: String) {
                ToastUtils.hideTip()
                // The parsed details replace any earlier userInfo before the page redraws.
                userInfo = FastjsonHelper.deserialize(res, UserInfo::class.java)
                this@UserInfoActivity.refreshData()
            }

            override fun OnFailure(i: Int, res: String) {
                ToastUtils.hideTip()
            }

        })
    }

    private fun refreshData() {
        if (from == comm.USER_INFO_UI_TYPE_SEND_MSG) {
            mTopBar.setTitle("用户信息")
            ll_remark.visibility = View.VISIBLE
            // Removing old right views first means repeated refreshData calls don't stack several
            // menus in the top bar.
            mTopBar.removeAllRightViews()
            val rightView = LayoutInflater.from(context).inflate(R.layout.top_right_menu, null)

            // The right menu is centered vertically inside the top bar's RelativeLayout.
            var lp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            lp.addRule(RelativeLayout.CENTER_VERTICAL)
            rightView?.layoutParams = lp
            mTopBar.addRightView(rightView, R.id.topbar_right_view)
            rightView?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // The bottom sheet gets the friend id as text; it is the id later used by
                    // moveToBlack.
                    if(userInfo != null){
                        showDeleteOrBlackBottom(userInfo!!.getFriend_id().toString())
                    }
                }

            })

            val myId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
            // The message button is only made visible here, and only when the shown profile (from
            // userInfo, or from the search result's contact) is not the current user's own.
            if (myId != (userInfo?.getFriend_id() ?: contact?.getId()?.toString())) {
                btn_msg.visibility = View.VISIBLE
            }
            // Message mode hides the add button; the add branch below does the reverse.
            btn_add.visibility = View.GONE
        } else if (from == comm.USER_INFO_UI_TYPE_ADD_USER) {
            // The add type is taken from the current intent each time this branch runs.
            ADD_TYPE = intent.getIntExtra("addtype", 0)
            mTopBar.setTitle("添加好友")
            ll_remark.visibility = View.GONE
            btn_msg.visibility = View.GONE
            btn_add.visibility = View.VISIBLE
        }

        // Always runs last, so labels are filled after the mode-specific layout is set.
        this.showInfo()
    }

    private fun init() {

        initInputDlg()
        initAddMsgDlg()

        ll_remark.setOnClickListener(this)
        btn_add.setOnClickListener(this)
        btn_msg.setOnClickListener(this)
        img_photo.setOnClickListener(this)
        ll_moments.setOnClickListener(this)
        ll_goods.setOnClickListener(this)
    }

    private fun showInfo() {
        // When userInfo is set it wins over contact.
        if (userInfo != null) {
            // With an empty avatar URL no load is started, so img_photo keeps whatever image the
            // layout gave it.
            if (!StringUtils.isEmpty(userInfo?.getAvatar())) {
                GlideUtils.loadCircleImg(
                        context,
                        userInfo?.getAvatar()!!,
                        img_photo,
                        R.mipmap.icon_default_photo
                )
            }

            tv_name.text = userInfo?.getNickname()
            // Only the string "1" shows the first gender label; any other value, including null,
            // shows the second.
            tv_sex.text = if (userInfo?.getGender() == "1") "男" else "女"
            tv_birth.text = userInfo?.getBirthday()
            tv_signature.text = userInfo?.getBio()
            tv_phone.text = "ID:" + userInfo?.getFriend_id().toString()
            tv_remark.text = userInfo?.getFriendNickname()
        } else {
            // The contact branch checks only for null, so an empty URL is still passed to
            // GlideUtils.
            if (this.contact?.getHeadimgurl() != null) {
                GlideUtils.loadCircleImg(
                        context,
                        this.contact?.getHeadimgurl()!!,
                        img_photo,
                        R.mipmap.icon_default_photo
                )
            }
            tv_name.text = this.contact?.getNickname()
            // Here gender is compared with comm.USER_SEX_MAN, not with the literal used in the
            // userInfo branch.
            tv_sex.text = if(this.contact?.getGender() == comm.USER_SEX_MAN) "男" else "女"
            tv_birth.text = this.contact?.getBirthday()
            tv_signature.text = this.contact?.getBio()
            tv_phone.text = "ID:" + this.contact?.getId()
            tv_remark.text = this.contact?.getFriendNickname()
        }
    }

    private fun showDeleteOrBlackBottom(id:String){
        // The second item's label follows the current blacklist flag, so the same menu position
        // adds to or removes from the blacklist.
        val str = if(this.isBlack == comm.USER_IS_BLACK_NO) "移动到黑名单" else "移出黑名单"

        QMUIBottomSheet.BottomListSheetBuilder(context)
                .addItem("删除好友")
                .addItem(str)
                .setOnSheetItemClickListener(object : QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
                    override fun onClick(dialog: QMUIBottomSheet?, itemView: View?, position: Int, tag: String?) {
                        dialog?.dismiss()
                        // Position 0 asks for confirmation before deleting; position 1 toggles the
                        // blacklist at once, with no confirmation.
                        when(position){
                            0->{
                                showDeleteDlg()
                            }
                            1->{
                                moveToBlack(id)
                            }
                        }
                    }
                }).build().show()
    }

    private fun buildGroup() {

    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            // The remark dialog can be opened in either mode, but only message mode sends the new
            // remark to the server.
            R.id.ll_remark -> inputDlg?.show()
            R.id.btn_add -> {
                // The target's add type picks the path: allow-all posts at once with no
                // verification text, validation-required opens the message dialog, ban-all only
                // shows a tip, and any other value does nothing.
                if(contact?.getAddType() == comm.ADD_USER_VALIDATION_ALLOW_ALL){
                    addUser("")
                }else if(contact?.getAddType() == comm.ADD_USER_VALIDATION_MSG){
                    addMsgDlg?.show()
                }else if(contact?.getAddType() == comm.ADD_USER_VALIDATION_BAN_ALL){
                    ToastUtils.showInfoTip("对方不允许任何人添加")
                }

            }
            R.id.btn_msg -> {
                // A search result has no userInfo, so a minimal one is built from contact, with
                // both id and friend id taken from contact's id.
                if(userInfo == null) {
                    userInfo = UserInfo()
                    userInfo?.setNickname(contact?.getNickname())
                    userInfo?.setUsername(contact?.getUsername())
                    userInfo?.setId(contact?.getId()!!.toInt())
                    userInfo?.setFriend_id(contact?.getId().toString())
                    userInfo?.setAvatar(if (contact?.getHeadimgurl() != null) contact?.getHeadimgurl()!! else "")
                }

                // The chat title prefers the remark and falls back to the nickname.
                val friendName = if (!StringUtils.isEmpty(userInfo?.getFriendNickname())) userInfo?.getFriendNickname()!! else userInfo?.getNickname().toString()
                if (StringUtils.isEmpty(group_id) ||
                        StringUtils.isEmpty(userInfo?.getId().toString()) ||
                        StringUtils.isEmpty(friendName)
                        ){
                    // The problem is shown to the user and also written to the log file before
                    // returning, so no chat is opened.
                    ToastUtils.showInfoTip("信息有误，请重新打开")
                    LogUtils.file(LogUtils.E, "信息有误，请重新打开")
                    return
                }

                val intent = Intent(context, ChatActivity::class.java)
                intent.putExtra("group_id", group_id)
                // The chat screen receives the numeric id under this key, together with the group
                // id and a private chat type.
                intent.putExtra("frind_id", userInfo?.getId().toString())
                intent.putExtra("friend_name", friendName)
                intent.putExtra("friend_photo", if (userInfo?.getAvatar() != null) userInfo?.getAvatar()!! else "")
                intent.putExtra("chat_type", comm.GROUP_TYPE_CHAT_PRIVATE)
                startActivity(intent)
            }
            // A null avatar is passed to the preview as an empty path.
            R.id.img_photo -> previewImg(if (userInfo?.getAvatar() != null )userInfo?.getAvatar()!! else "", img_photo)
            R.id.ll_moments ->{
                // The moments and goods pages take the same id: friend id from userInfo, otherwise
                // contact's id.
                val userId = if(userInfo != null)  userInfo?.getFriend_id().toString() else contact?.getId().toString()
                MomentsActivity.start(context, "otherUser", userId)
            }
            R.id.ll_goods ->{
                val userId = if(userInfo != null)  userInfo?.getFriend_id().toString() else contact?.getId().toString()
                CircleActivity.start(context, "otherUser", userId)
            }
        }
    }

    //移入黑名单
    private fun moveToBlack(id:String){
        // Flips the current flag: not blacklisted sends the yes status, and any other value sends
        // no.
        val status = if(this.isBlack == comm.USER_IS_BLACK_NO) comm.USER_IS_BLACK_YES else comm.USER_IS_BLACK_NO

        // Both the id and the target status go in the path, as "<id>/<status>".
        val url = comm.API_MOVE_TO_BLACK + "$id/$status"
        val params = HashMap<String, String>()
        ToastUtils.showLoading("请稍后...")
        ZWAsyncHttpClient.post(context, url, params, object : HttpCallback {
            override fun OnSuccess(i: Int, res: String) {
                ToastUtils.hideTip()

                contact?.setIsBlack(status)
                this@UserInfoActivity.isBlack = status
                // The main screen's contact list is refreshed with a false flag; deleteContact
                // passes true for the same call.
                App.app?.mainActivity?.refreshContactData(id, false, this@UserInfoActivity.group_id)

                // A successful toggle closes the page and reports RESULT_OK to the caller.
                this@UserInfoActivity.setResult(RESULT_OK)
                finish()
            }

            override fun OnFailure(i: Int, res: String) {
                ToastUtils.hideTip()
            }

        })
    }

    private fun initInputDlg(){
        inputDlg = CustomInputDlg(this@UserInfoActivity, R.style.BottomDialogStyle, "设置备注")
        inputDlg?.setOnCloseListener(object : CustomInputDlg.OnCloseListener {
            override fun onClick(dialog: Dialog?, input: String?, confirm: Boolean) {
                if (confirm) {

                    // Empty input keeps the dialog open; so does input over 15 characters, e.g. 16
                    // characters shows the limit tip and nothing is saved.
                    if (StringUtils.isEmpty(input)) {
                        ToastUtils.showInfoTip("不能为空")
                        return
                    } else if (input?.length!! > 15) {
                        ToastUtils.showInfoTip("昵称不能超过15字")
                        return
                    }

                    inputDlg?.dismiss()

                    // The label and userInfo change locally before the request, and a failed
                    // request does not undo them.
                    tv_remark.text = input
                    userInfo?.setFriendNickname(input)

                    // In add mode the remark is only shown locally and never sent.
                    if (from == comm.USER_INFO_UI_TYPE_SEND_MSG) {
                        this@UserInfoActivity.setRemark(input!!)
                    }
                }
            }
        })
    }

    private fun initAddMsgDlg(){
        addMsgDlg = CustomInputDlg(this@UserInfoActivity, R.style.BottomDialogStyle, "对方设置了好友验证")
        addMsgDlg?.setTitleSub("您需要发送好友申请，对方通过后才能添加为好友")
        addMsgDlg?.setInputHint("输入验证消息...")
        addMsgDlg?.setOnCloseListener(object : CustomInputDlg.OnCloseListener {
            override fun onClick(dialog: Dialog?, input: String?, confirm: Boolean) {
                if (confirm) {

                    // Validation text must be 1 to 30 characters; on either rejection the dialog
                    // stays open.
                    if (StringUtils.isEmpty(input)) {
                        ToastUtils.showInfoTip("不能为空")
                        return
                    } else if (input?.length!! > 30) {
                        ToastUtils.showInfoTip("不能超过30字")
                        return
                    }

                    addMsgDlg?.dismiss()

                   addUser(input!!)
                }
            }
        })
    }

    //添加好友
    private fun addUser(validationMsg:String) {
        val url = comm.API_ADD_USER
        val params = HashMap<String, String>()
        // Only contact's id is sent, so adding depends on a search result having loaded.
        params["id"] = this@UserInfoActivity.contact?.getId().toString()
        params["type"] = ADD_TYPE.toString()
        // The verification field is sent only when there is text; the allow-all path passes "" and
        // leaves it out.
        if(!StringUtils.isEmpty(validationMsg)){
            params["verification"] = validationMsg
        }

        ToastUtils.showLoading("请稍后...")
        ZWAsyncHttpClient.post(context, url, params, object : HttpCallback {
            override fun OnSuccess(i: Int, res: String) {
                ToastUtils.hideTip()

                ToastUtils.showInfoTip("发送申请成功")

                // After a request is sent, the app refreshes its new-friends data.
                App.app?.refreshNewFriends(false)
            }

            override fun OnFailure(i: Int, res: String) {
                ToastUtils.hideTip()
            }

        })
    }

    //设置备注
    private fun setRemark(remark: String) {
        val url = comm.API_SET_USER_REMARK
        val params = HashMap<String, String>()
        // The remark is keyed by friend id, the same id the right menu uses.
        params["id"] = this@UserInfoActivity.userInfo?.getFriend_id().toString()
        params["name"] = remark
        ToastUtils.showLoading("请稍后...")
        ZWAsyncHttpClient.post(context, url, params, object : HttpCallback {
            override fun OnSuccess(i: Int, res: String) {
                ToastUtils.hideTip()
                ToastUtils.showInfoTip("设置成功")

                // On success the app's local copy of this user's avatar, nickname and new remark
                // is updated for the current group.
                App.app?.updateUserPhotoOrNicknameDB(this@UserInfoActivity.userInfo?.getFriend_id().toString(),
                        this@UserInfoActivity.userInfo?.getAvatar()?:"",
                        this@UserInfoActivity.userInfo?.getNickname()?:"",
                        remark,
                        this@UserInfoActivity.group_id?:"")

            }

            override fun OnFailure(i: Int, res: String) {
                ToastUtils.hideTip()
            }

        })
    }

    /**
     * Not cancelable, so the dialog closes only through one of its two actions.
     */
    private fun showDeleteDlg() {
        QMUIDialog.MessageDialogBuilder(context)
                .setTitle("提示")
                .setCancelable(false)
                .setMessage("确认删除此好友？")
                .addAction("取消", object : QMUIDialogAction.ActionListener {
                    override fun onClick(dialog: QMUIDialog?, index: Int) {
                        dialog?.dismiss()
                    }
                })
                .addAction("确定", object : QMUIDialogAction.ActionListener {
                    override fun onClick(dialog: QMUIDialog?, index: Int) {
                        dialog?.dismiss()
                        deleteContact()
                    }
                })
                .create(DialogHelper.mCurrentDialogStyle).show()
    }

    //删除好友
    private fun deleteContact() {
        // Deletion is addressed by userInfo's id, not its friend id, and the id is put in the
        // path.
        val url = comm.API_DEL_CONTACT + userInfo?.getId()
        val params = HashMap<String, String>()
        ToastUtils.showLoading("请稍后...")
        ZWAsyncHttpClient.post(context, url, params, object : HttpCallback {
            override fun OnSuccess(i: Int, res: String) {
                ToastUtils.hideTip()
                ToastUtils.showInfoTip("成功删除")
                // The result is set before finish so the caller sees RESULT_OK.
                setResult(RESULT_OK)
                App.app?.mainActivity?.refreshContactData(userInfo?.getId().toString(), true, this@UserInfoActivity.group_id)

                App.app?.refreshNewFriends(false)

                // The group id is parsed as a Long; in message mode an empty id was already
                // replaced by "0".
                if(!StringUtils.isEmpty(group_id)){
                    App.app?.mainActivity?.deleteOneGroup(group_id!!.toLong())
                }

                // An open chat is closed when its group id matches this contact's group.
                if(App.app?.curChatWithGroupId.equals(this@UserInfoActivity.group_id)){
                    App.app?.chatActivity?.finish()
                }

                finish()
            }

            override fun OnFailure(i: Int, res: String) {
                ToastUtils.hideTip()
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    private fun previewImg(path: String, img: ImageView) {
        // Opens a single image at position 0 with the Glide engine in full-screen mode, with
        // pull-down gestures enabled and the indicator shown, starting from the given ImageView.
        MNImageBrowser.with(context) //当前position
                .setCurrentPosition(0) //图片引擎
                .setImageEngine(GlideImageEngine()) //图片地址
                .setImageUrl(path) //设置图片形式
                .setTransformType(transformType) //指示器显示样式
                .setIndicatorType(indicatorType) //是否隐藏指示器
                .setIndicatorHide(false) //是否全屏模式
                .setFullScreenMode(true)
                //是否允许手势下拉效果
                .setOpenPullDownGestureEffect(true)
                .show(img)
    }

}
