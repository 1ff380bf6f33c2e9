/*
 * Runs one chat screen, private or group, for the session whose id arrives in the launching
 * intent, and keeps a list of ChatMsg rows in mData that a ChatAdapter shows in the RecyclerView.
 * Stored messages are loaded into mData when the screen opens. Outgoing messages mostly follow one
 * path: build a ChatMsg marked as sending, add a time separator if needed, show the row, upload
 * any file, post the message with sendMsg, and let saveDB store the outcome and update the row
 * through updateViewMsg. The input bar switches among text, voice, more and emoji panels through
 * INPUT_STATUS and refreshInputStatus. Pickers, the recorder, contact selection, payment and
 * location screens report back through onActivityResult, which picks a branch by request code.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.ClipboardManager
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ImageSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import butterknife.BindView
import butterknife.ButterKnife

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.UriUtils
import com.blankj.utilcode.util.ViewUtils
import com.dalong.recordlib.RecordVideoActivity
import com.lcw.library.imagepicker.ImagePicker
import com.maning.imagebrowserlibrary.MNImageBrowser
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.popup.QMUIListPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.soundcloud.android.crop.Crop
import com.vincent.videocompressor.VideoCompress
import com.wgd.gdcp.gdcplibrary.GDCompress
import com.wgd.gdcp.gdcplibrary.GDCompressImageListener
import com.nordabex.meituan.App
import com.nordabex.meituan.R
import com.nordabex.meituan.adapter.ChatAdapter
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.chat.ChatManager
import com.nordabex.meituan.chat.VideoImgLongClickEvent
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.emoji.DotView
import com.nordabex.meituan.emoji.EmoGridView
import com.nordabex.meituan.emoji.EmoViewPagerAdaper
import com.nordabex.meituan.greendao.ChatMsgDao
import com.nordabex.meituan.greendao.MsgManager
import com.nordabex.meituan.greendao.SessionManager
import com.nordabex.meituan.http.FileHelper
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.http.req_multi_form
import com.nordabex.meituan.model.ChatMsg
import com.nordabex.meituan.model.Contact
import com.nordabex.meituan.model.Goods
import com.nordabex.meituan.model.Location
import com.nordabex.meituan.model.Session
import com.nordabex.meituan.redpackage.RedPackage
import com.nordabex.meituan.transfer.TranferManager
import com.nordabex.meituan.transfer.Transfer
import com.nordabex.meituan.utils.DialogHelper
import com.nordabex.meituan.utils.EPSoftKeyBoardListener
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.FileSizeUtil
import com.nordabex.meituan.utils.GlideImageEngine
import com.nordabex.meituan.utils.GlideLoader
import com.nordabex.meituan.utils.GsonUtil
import com.nordabex.meituan.utils.ImgUtils
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.TimeUtils
import com.nordabex.meituan.utils.ToastUtils
import com.nordabex.meituan.utils.VideoUtils
import com.nordabex.meituan.view.CustomInputDlg
import com.nordabex.meituan.view.LinearSpacesItemDecoration
import com.nordabex.meituan.view.httptext.HttpTextView
import com.nordabex.meituan.voice.AudioRecorderButton
import com.nordabex.meituan.voice.MediaManager

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.IdentityHashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The activity is its own click, ViewPager page and emoji item listener, so init and initEmoji
 * register this for all of them.
 */
class ChatActivity : BaseActivity(), View.OnClickListener, ViewPager.OnPageChangeListener, EmoGridView.OnEmoItemClickListener {

    /**
     * Set to this in onCreate; the many context!! calls hold only from then on.
     */
    var context: Activity? = null
    /**
     * Backs every ChatAdapter this screen builds; setData and intiShowMsgsByDB replace the list,
     * and a row appears only after it is added here and the adapter is notified or rebuilt.
     */
    var mData:ArrayList<ChatMsg>? = ArrayList()
    @BindView(R.id.recycleView)
    lateinit var recycleView: RecyclerView
    /**
     * Rebuilt in many places; the click listeners set by initClickEvent belong to one instance, so
     * a fresh adapter starts without them.
     */
    var mAdapter: ChatAdapter? = null
    /**
     * The four input states 0 to 3; only their equality with INPUT_STATUS matters, and
     * refreshInputStatus maps each to a panel layout.
     */
    var INPUT_STATUS_TXT:Int = 0
    var INPUT_STATUS_VOICE:Int = 1
    var INPUT_STATUS_MORE:Int = 2
    var INPUT_STATUS_EMOJI:Int = 3
    /**
     * The panel state now on screen; it starts as text and is changed only before a
     * refreshInputStatus call.
     */
    var INPUT_STATUS:Int = INPUT_STATUS_TXT
    @BindView(R.id.img_voice_or_keyboard)
    lateinit var img_voice_or_keyboard: ImageView
    @BindView(R.id.ll_cover)
    lateinit var ll_cover: LinearLayout
    @BindView(R.id.ll_input)
    lateinit var ll_input: LinearLayout
    @BindView(R.id.btn_voice)
    lateinit var btnVoice: AudioRecorderButton
    @BindView(R.id.btn_more)
    lateinit var btnMore: ImageView
    @BindView(R.id.ll_more)
    lateinit var ll_more: LinearLayout
    @BindView(R.id.ll_more_img)
    lateinit var ll_more_img: LinearLayout
    @BindView(R.id.ll_more_video)
    lateinit var ll_more_video: LinearLayout
    @BindView(R.id.ll_more_user)
    lateinit var ll_more_user: LinearLayout
    @BindView(R.id.ll_more_file)
    lateinit var ll_more_file: LinearLayout
    @BindView(R.id.ll_more_red_packet)
    lateinit var ll_more_red_packet: LinearLayout
    @BindView(R.id.ll_more_transfer)
    lateinit var ll_more_transfer: LinearLayout
    @BindView(R.id.ll_more_location)
    lateinit var ll_more_location: LinearLayout
    @BindView(R.id.ll_more_empty)
    lateinit var ll_more_empty: LinearLayout
    @BindView(R.id.et_input)
    lateinit var et_input:EditText
    /**
     * Request codes 0 to 10, each distinct, so onActivityResult can route a returning screen by
     * equality alone.
     */
    var REQUEST_SELECT_IMAGES_CODE:Int = 0x00
    var REQUEST_SELECT_VIDEOS_CODE:Int = 0x01
    var REQUEST_SELECT_CONTACT_CODE:Int = 0x02
    var REQUEST_SELECT_FORWARD_CODE:Int = 0x03
    var REQUEST_RECORD:Int = 0x04
    var REQUEST_SELECT_FILE_CODE:Int = 0x05
    var REQUEST_MANAGE_CODE:Int = 0x06
    var REQUEST_RED_PACKAGE_CODE:Int = 0x07
    var REQUEST_TRANSFER_CODE:Int = 0x08
    var REQUEST_TRANSFER_RECEIVE_CODE:Int = 0x09
    var REQUEST_LOCATION_CODE:Int = 10
    var inflater: LayoutInflater? = null
    /**
     * Title and peer name; read from the friend_name extra, replaced by the group detail result,
     * and written as receiver and as session name for messages of this chat.
     */
    var chatUser:String = ""
    @BindView(R.id.img_emoji)
    lateinit var btnEmoji: ImageView
    @BindView(R.id.btn_send)
    lateinit var btn_send:Button
    @BindView(R.id.emoji_vp)
    lateinit var emoji_vp: ViewPager
    @BindView(R.id.emoji_dv)
    lateinit var emoji_dv: DotView
    @BindView(R.id.ll_emoji)
    lateinit var ll_emoji: LinearLayout
    @BindView(R.id.view_open_red_package)
    lateinit var view_open_red_package: View
    var mVoiceAnim: View? = null
    private var mVpEmoAdaper: EmoViewPagerAdaper? = null
    var reportDlg: CustomInputDlg? = null
    var transformType: ImageBrowserConfig.TransformType = ImageBrowserConfig.TransformType.Transform_Default
    var indicatorType: ImageBrowserConfig.IndicatorType = ImageBrowserConfig.IndicatorType.Indicator_Number
    var screenOrientationType: ImageBrowserConfig.ScreenOrientationType = ImageBrowserConfig.ScreenOrientationType.Screenorientation_Default
    /**
     * Top-right menu for private chats, built once by initTopListPopup.
     */
    private var mListPopup: QMUIListPopup? = null
    /**
     * Rebuilt on every long press by forwardingMsgPop, because its entries depend on the pressed
     * message.
     */
    var forwardPopup: QMUIListPopup? = null
    var save2GalleryPop: QMUIListPopup? = null
    /**
     * Longest allowed video in seconds; dealVideoAfterSelect turns it into a millisecond limit.
     */
    var MAX_VIDEO_SECONF:Int = 20
    var outputUri: Uri? = null
    /**
     * Path the crop result is written to; the Crop.REQUEST_CROP branch of onActivityResult does
     * nothing while it is empty or null.
     */
    var mCropFilePath: String? = null
    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout
    @BindView(R.id.rl_progress)
    lateinit var rl_progress: RelativeLayout
    /**
     * Id of the open session from the group_id extra; saveDB calls toLong on message group ids, so
     * this must be numeric for sends from this screen to be stored.
     */
    var session_id:String? = null
    /**
     * Peer photo passed to every ChatAdapter and stored on the session of this chat.
     */
    var friend_photo:String = ""
    var chat_type = comm.GROUP_TYPE_CHAT_PRIVATE  // 0-单聊，1-群聊
    /**
     * Read from the frind_id extra with an empty default, so it is non-null after onCreate and the
     * frind_id!! calls in the send callbacks hold.
     */
    var frind_id:String? = null

    /**
     * Sets up views and the bus, reads the session from the intent, then builds the top bar, the
     * list and the keyboard watcher in that order.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_chat);
        // Binding must come first, since every later step touches the lateinit view fields.
        ButterKnife.bind(context!!)
        // Paired with unregister in onDestroy; needed for onVideoImgLongClickEvent to receive
        // events.
        EventBus.getDefault().register(this)
        session_id =  getIntent().getStringExtra("group_id")
        this.frind_id =  getIntent().getStringExtra("frind_id") ?: ""
        this.friend_photo =  getIntent().getStringExtra("friend_photo") ?: ""
        // A goods message passed in the intent is sent as soon as the chat opens; no row is added
        // here, so it appears only when saveDB runs on the reply.
        if(getIntent().getSerializableExtra("msg") != null){
            var msg = getIntent().getSerializableExtra("msg") as ChatMsg
            sendGoods(msg)
        }
        initTopBar()
        // Makes this screen reachable from App while it is open.
        App.app?.chatActivity = this
        // init needs chat_type and chatUser, which initTopBar reads from the intent, so the two
        // calls stay in this order.
        init()
        keyboard()
    }

    /**
     * Builds the title, the back button and the right-side button, and lays out the more panel for
     * the chat type.
     */
    private fun initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        // 取对端用户名显示
        chatUser = getIntent().getStringExtra("friend_name")
        // Falls back to a generic title when no name was passed.
        mTopBar.setTitle(chatUser ?: "聊天")
        // chat_type must be read before the layout choice below and before the right button's
        // click handler runs.
        chat_type = getIntent().getIntExtra("chat_type", comm.GROUP_TYPE_CHAT_PRIVATE);
        initTopListPopup()
        // Group chats have no transfer entry, so the empty filler takes weight 2 to fill both
        // cells; in private chats transfer shows and the filler keeps weight 1.
        if(chat_type == comm.GROUP_TYPE_CHAT_GROUP){
            var params=android.widget.LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,2f);
            ll_more_transfer.setVisibility(View.GONE)
            ll_more_empty.setLayoutParams(params);
        }else{
            var params=android.widget.LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,1f);
            ll_more_transfer.setVisibility(View.VISIBLE)
            ll_more_empty.setLayoutParams(params);
        }
        // The inflated view is the click target; the popup anchors to its inner target layout so
        // it opens next to the icon.
        val view: View? = LayoutInflater.from(context).inflate(R.layout.top_right_menu, null)
        var target:LinearLayout = view!!.findViewById(R.id.target)
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        view.setLayoutParams(params);
        mTopBar.addRightView(view,R.id.topbar_right_view)
        view?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Private chats open the clear-chat menu; group chats open the group detail
                // screen, whose result can rename the chat and change its photo.
                if(chat_type == comm.GROUP_TYPE_CHAT_PRIVATE){
                    mListPopup?.setAnimStyle(QMUIPopup.ANIM_GROW_FROM_CENTER)
                    mListPopup?.setPreferredDirection(QMUIPopup.DIRECTION_TOP)
                    mListPopup?.show(target)
                }else if(chat_type == comm.GROUP_TYPE_CHAT_GROUP){
                    val intent = Intent(context, GroupDetailActivity::class.java)
                    intent.putExtra("group_id", session_id)
                    startActivityForResult(intent, REQUEST_MANAGE_CODE)
                }
            }
        })
    }

    /**
     * The menu has one entry, so only index 0 does anything, and any click closes the popup
     * afterwards.
     */
    private fun initTopListPopup() {
        val texts = arrayOf("清空聊天")
        val adapter = ArrayAdapter(context!!, R.layout.simple_list_item, texts)
        mListPopup = QMUIListPopup(context, QMUIPopup.DIRECTION_NONE, adapter)
        // The popup is 150 dp wide and 120 dp high, converted to pixels for this screen.
        mListPopup!!.create(QMUIDisplayHelper.dp2px(context, 150), QMUIDisplayHelper.dp2px(context, 120), AdapterView.OnItemClickListener { adapterView, view, i, l ->
            if(i==0){
                showClearMsgDlg()
            }
            mListPopup!!.dismiss()
        })
        mListPopup!!.setOnDismissListener(TopListPopupDismissListener())
    }

    /**
     * Clearing needs a second confirmation; cancel leaves everything as it was.
     */
    private fun showClearMsgDlg() {
        QMUIDialog.MessageDialogBuilder(context)
                .setTitle("提示")
                .setCancelable(false)
                .setMessage("确认清空聊天记录？")
                .addAction("取消", ClearMsgDialogListener)
                .addAction("确定", object : QMUIDialogAction.ActionListener {
                    override fun onClick(dialog: QMUIDialog, index: Int) {
                        dialog.dismiss()
                        // The dialog is closed before clearing so the list refresh happens with no
                        // dialog on top.
                        clearAllMsgs()
                    }
                })
                .create(DialogHelper.mCurrentDialogStyle).show()
    }

    /**
     * Wires listeners, emoji, report dialog, voice recorder and input watcher, then loads stored
     * messages into a fresh adapter.
     */
    private fun init() {
        inflater = LayoutInflater.from(context)
        // Records which session is open, so App can tell whether a message belongs to the chat on
        // screen.
        App.app?.curChatWithGroupId = session_id
        // Unread count is reset before anything is shown, so the session list drops its badge on
        // entry.
        setMsg2Read();
        App.app?.mainActivity?.removeNotify()
        img_voice_or_keyboard.setOnClickListener(this)
        btnMore.setOnClickListener(this)
        ll_more_img.setOnClickListener(this)
        ll_more_video.setOnClickListener(this)
        ll_more_user.setOnClickListener(this)
        ll_more_file.setOnClickListener(this)
        btnEmoji.setOnClickListener(this)
        ll_cover.setOnClickListener(this)
        btn_send.setOnClickListener(this)
        ll_more_red_packet.setOnClickListener(this)
        ll_more_transfer.setOnClickListener(this)
        ll_more_location.setOnClickListener(this)
        initEmoji()
        initReportDlg()
        initAuditRecorder()
        editTextListener()
        // Rows default to full width and wrap-content height, so row layouts without their own
        // params still span the list.
        val linearLayoutManager = object : LinearLayoutManager(context) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            }
        };
        recycleView?.setLayoutManager(linearLayoutManager)
        // A spacing of 0 adds no gap between rows.
        recycleView?.addItemDecoration(LinearSpacesItemDecoration(0))
        // setData gives the RecyclerView an empty adapter first; intiShowMsgsByDB then replaces
        // list and adapter with the stored messages.
        setData()
        intiShowMsgsByDB()
        // When the list's bottom edge moves up, for example as the keyboard or a panel takes
        // space, the list is scrolled back to the last row.
        recycleView.addOnLayoutChangeListener(object: View.OnLayoutChangeListener{
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                if(mData != null && bottom < oldBottom){
                    scrollTBottom();
                }
            }
        })
    }

    /**
     * The scroll waits 100 ms so it runs after the pending layout pass, and reads the list size at
     * that moment, not when it was scheduled.
     */
    private fun scrollTBottom() {
        recycleView.postDelayed(object : Runnable {
            override fun run() {
                recycleView?.scrollToPosition(mData!!.size - 1)
            }
        }, 100)
    }

    /**
     * Clears the unread count of this session in storage and in the main screen's list; does
     * nothing if the session is not stored.
     */
    private fun setMsg2Read() {
        val group = SessionManager.getGroupByGroupId(session_id)
        if(group == null){
            return;
        }
        group.setNum_unread(0)
        try {
                App.app?.getSessionDao()!!.update(group)
                App.app?.mainActivity?.refreshOneGroup(group,false, false);
        } catch(e:Exception){
            LogUtils.d("获取 groupDao 失败：" + e)
            App.app?.getSessionDao()!!.update(group)
            App.app?.mainActivity?.refreshOneGroup(group,false, false);
        }
    }

    /**
     * Empties the list on screen, deletes this session's stored messages and blanks the last
     * message and time shown for the session.
     */
    fun clearAllMsgs(){
        mData?.clear()
        mAdapter?.notifyDataSetChanged()
        MsgManager.deleteByGroupId(session_id);
        val group = SessionManager.getGroupByGroupId(session_id);
        if(group != null){
            // The last message text and time are blanked on the object handed to refreshOneGroup,
            // so the session list shows no preview.
            group?.setMsg_last("")
            group?.setTime("")
            App.app?.mainActivity?.refreshOneGroup(group,false, false);
        }
    }

    /**
     * Each tap either toggles a panel through INPUT_STATUS and refreshInputStatus or starts an
     * action that first falls back to the text state.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // Toggles between voice and text; the send button is hidden and the more icon shown
            // because voice mode has no typed text to send.
            R.id.img_voice_or_keyboard -> {
                if(INPUT_STATUS != INPUT_STATUS_VOICE){
                    INPUT_STATUS = INPUT_STATUS_VOICE
                }else{
                    INPUT_STATUS = INPUT_STATUS_TXT
                }
                refreshInputStatus()
                KeyboardUtils.hideSoftInput(context!!)
                btn_send.visibility = View.GONE
                findViewById<ImageView>(R.id.img_more).visibility = View.VISIBLE
            }
            // Toggles the more panel; the keyboard is hidden so it does not cover the panel.
            R.id.btn_more -> {
                if(INPUT_STATUS != INPUT_STATUS_MORE){
                    INPUT_STATUS = INPUT_STATUS_MORE
                }else{
                    INPUT_STATUS = INPUT_STATUS_TXT
                }
                refreshInputStatus()
                KeyboardUtils.hideSoftInput(context!!)
            }
            // Each more-panel action closes the panel before opening its chooser, so returning
            // lands in the text state.
            R.id.ll_more_img -> {
                INPUT_STATUS = INPUT_STATUS_TXT
                refreshInputStatus()
                showSelectImgBottom()
            }
            R.id.ll_more_video -> {
                INPUT_STATUS = INPUT_STATUS_TXT
                refreshInputStatus()
                showSelectVideoBottom()
            }
            // Lets the user pick any openable file; the result arrives under
            // REQUEST_SELECT_FILE_CODE.
            R.id.ll_more_file -> {
                INPUT_STATUS = INPUT_STATUS_TXT
                refreshInputStatus()
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                        .setType("*/*")
                        .addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, REQUEST_SELECT_FILE_CODE);
            }
            // Opens contact selection in card mode; the chosen contact returns as JSON under
            // REQUEST_SELECT_CONTACT_CODE.
            R.id.ll_more_user -> {
                INPUT_STATUS = INPUT_STATUS_TXT
                refreshInputStatus()
                val intent = Intent(context, ContactSelectActivity::class.java);
                intent.putExtra("type", comm.SELECT_USER_MSG_TYPE_CARD)
                intent.putExtra("chatUser", chatUser)
                ActivityUtils.startActivityForResult(context!!, intent, REQUEST_SELECT_CONTACT_CODE);
            }
            // Toggles the emoji panel, hiding the keyboard so only one input surface is open.
            R.id.img_emoji -> {
                if(INPUT_STATUS != INPUT_STATUS_EMOJI){
                    INPUT_STATUS = INPUT_STATUS_EMOJI
                }else{
                    INPUT_STATUS = INPUT_STATUS_TXT
                }
                refreshInputStatus()
                KeyboardUtils.hideSoftInput(context!!)
            }
            R.id.ll_cover -> {
                if (INPUT_STATUS != INPUT_STATUS_EMOJI || INPUT_STATUS != INPUT_STATUS_MORE) {
                    INPUT_STATUS = INPUT_STATUS_TXT
                    refreshInputStatus()
                }
                KeyboardUtils.hideSoftInput(context!!)
            }
            R.id.btn_send -> {
                sendTxtMsg()
            }
            R.id.ll_more_red_packet -> {
                // The red packet screen needs a session id, so without one the user only sees a
                // tip.
                if (StringUtils.isEmpty(session_id)) {
                    ToastUtils.showInfoTip("未获取到会话id")
                    return;
                }
                SendRedPackageActivity.start(this, this.session_id ?: "", chat_type, REQUEST_RED_PACKAGE_CODE);
            }
            // Reached only in private chats, since initTopBar hides this entry for groups.
            R.id.ll_more_transfer -> {
                TransferActivity.start(this, this.session_id ?: "", this.chatUser, this.friend_photo, REQUEST_TRANSFER_CODE);
            }
            R.id.ll_more_location -> {
                LocationActivity.start(this, this.session_id ?: "", REQUEST_LOCATION_CODE);
            }

        }
    }

    /**
     * Sets icon and visibility for the current state; more and emoji also show the cover and
     * scroll to the last row so it stays visible above the panel.
     */
    private fun refreshInputStatus() {
        // The cover is hidden first and shown again only by the more and emoji states.
        ll_cover.visibility = View.GONE
        if(INPUT_STATUS == INPUT_STATUS_TXT){
            img_voice_or_keyboard?.setImageResource(R.mipmap.icon_12)
            ll_input.visibility = View.VISIBLE
            btnVoice.visibility = View.GONE
            ll_more.visibility = View.GONE
            ll_emoji.visibility = View.GONE
        }else if(INPUT_STATUS == INPUT_STATUS_VOICE){
            img_voice_or_keyboard?.setImageResource(R.mipmap.icon_28)
            ll_input.visibility = View.GONE
            btnVoice.visibility = View.VISIBLE
            ll_more.visibility = View.GONE
            ll_emoji.visibility = View.GONE
        }else if(INPUT_STATUS == INPUT_STATUS_MORE){
            img_voice_or_keyboard?.setImageResource(R.mipmap.icon_12)
            ll_input.visibility = View.VISIBLE
            btnVoice.visibility = View.GONE
            ll_more.visibility = View.VISIBLE
            ll_emoji.visibility = View.GONE
            ll_cover.visibility = View.VISIBLE
            scrollTBottom();
        }else if(INPUT_STATUS == INPUT_STATUS_EMOJI){
            img_voice_or_keyboard?.setImageResource(R.mipmap.icon_12)
            ll_input.visibility = View.VISIBLE
            btnVoice.visibility = View.GONE
            ll_more.visibility = View.GONE
            ll_emoji.visibility = View.VISIBLE
            ll_cover.visibility = View.VISIBLE
            scrollTBottom();
        }
    }

    // sendStatus: 0 发送中，1 失败，2 成功
    interface sendCallBack{
        /**
         * Callers set sendStatus on the message and call saveDB in both branches, so the stored
         * row records the outcome.
         */
        fun success(msg:ChatMsg)
        fun error(msg:ChatMsg)
    }

    /**
     * Posts one message to the send API with its content, type, thumbnail, group, seconds and,
     * when set, file name and size; SendMsgCallback gets the message, the local path and the
     * callback.
     */
    fun sendMsg(msg:ChatMsg, pathLocal:String, isForward:Boolean, callback: sendCallBack){
        // pathLocal is blanked before the post, so callers that need the path read it first and
        // pass it as pathLocal.
        msg.setPathLocal("");
        var params = HashMap<String, Any>()
        params.put("content", msg.getContent())
        params.put("type", msg.getType())
        // A missing thumbnail is sent as an empty string rather than omitted.
        params.put("s_image", msg.getS_image() ?: "")
        // Every message sent from here must carry a group id, or the !! throws before the request.
        params.put("groupId", msg.getGroup_id()!!)
        params.put("second", msg.getSecond())
        // File name and size go only with messages that have them, such as files.
        if (!TextUtils.isEmpty(msg.getFile_name())) {
            params.put("fileName", msg.getFile_name())
        }
        if (!TextUtils.isEmpty(msg.getFile_size())) {
            params.put("fileSize", msg.getFile_size())
        }
        ZWAsyncHttpClient.post(context, comm.API_SEND_MSG, params, SendMsgCallback(msg, pathLocal, callback))
    }

    /**
     * Adds a time separator row before a new message when the chat is empty or when
     * TimeUtils.isMoreMins returns true for the last message's time, now and 5.
     */
    private fun addTimeMsg(msg: ChatMsg,isForward: Boolean) {
        // The separator's time is one second before now, so it is older than the message stamped
        // now that follows it.
        var milis = System.currentTimeMillis() - 1000
        var insertTs = App.app?.buildMyMsgId()
        var msgTime = ChatMsg(msg.getGroup_id()!!, milis.toString(), comm.CHAT_MSG_TYPE_TIME, "", 0, insertTs, msg.getSend_user_id(), milis.toString(), comm.SEND_MSG_STATUS_SUCCESS, "")
        // A forwarded message may go to another chat, so the check uses that chat's stored
        // messages and only stores the separator, without touching mData.
        if(isForward){
            val msgsByGroupId = MsgManager.getMsgsByGroupId(msg.getGroup_id())
            // For a chat with no stored messages the separator is always added.
            if(msgsByGroupId == null || msgsByGroupId.size == 0){
                msgDao?.insert(msgTime)
            }else{
                var msg = msgsByGroupId?.get(msgsByGroupId.size - 1);
                var minus = TimeUtils.isMoreMins(msg?.getTime()?.toLong()!!, System.currentTimeMillis(), 5)
                if(minus){
                    msgDao?.insert(msgTime)
                }
            }
        }else{
            // For this chat the check uses the last row in mData, and the separator is stored and
            // appended before the caller appends its message.
            if(mData != null && mData?.size == 0){
                msgDao?.insert(msgTime)
                mData?.add(msgTime)
                if(mAdapter != null){
                    mAdapter?.notifyItemChanged(mData!!.size - 1)
                }
            }else{
                // mData is non-empty here, so the last row exists; its time string must parse as a
                // Long.
                var msg = mData!!.get(mData!!.size - 1);
                var minus = TimeUtils.isMoreMins(msg.time.toLong(), System.currentTimeMillis(), 5)
                if(minus){
                    msgDao?.insert(msgTime)
                    mData?.add(msgTime)
                    if(mAdapter != null){
                        mAdapter?.notifyItemChanged(mData!!.size - 1)
                    }
                }
            }
        }
    }

    /**
     * Loads every stored message of this session into a new list and a new adapter, scrolls to the
     * end and wires the row listeners.
     */
    private fun intiShowMsgsByDB() {
        mData = ArrayList<ChatMsg>()
        if(mData != null){
            val msgsByGroupId = MsgManager.getMsgsByGroupId(session_id)
            // The stored list must be non-null, or the !! throws.
            mData?.addAll(msgsByGroupId!!)
        }
        mAdapter = ChatAdapter(context!!, mData as ArrayList<Any>, friend_photo)
        recycleView?.setAdapter(mAdapter)
        // On an empty list this scrolls to index -1.
        recycleView.scrollToPosition(mData!!.size - 1);
        initClickEvent()
        if(mData != null && mData?.size!! == 0){
        }
    }

    /**
     * Replaces the row with the same message id, or appends the message if none matches; the
     * adapter update runs on the UI thread because send callbacks can come from other threads.
     */
    fun updateViewMsg(msg:ChatMsg){
        if(mData == null){
            return;
        }
        var index = 0
        val count = mData!!.size
        // For an empty list this range is empty and the message is added at index 0.
        for(i in 0..(if(mData != null) mData!!.size - 1 else 0)){
            var item = mData?.get(i)
            if(item?.message_id == msg?.message_id){
                index = i
                mData?.removeAt(index)
                break;
            }
            // Until a match is found, index points past the end, so an unmatched message is
            // appended.
            index = mData!!.size;
        }
        // Nothing was removed, so the message is a new row.
        val isNew = mData!!.size == count
        mData?.add(index, msg)
        // A RecyclerView registers an observer on the adapter it shows, so hasObservers false
        // means this adapter is not attached and a new one is built and set.
        ViewUtils.runOnUiThread {
            if(!mAdapter!!.hasObservers()){
                mAdapter = ChatAdapter(context!!, mData as ArrayList<Any>, friend_photo)
                recycleView?.setAdapter(mAdapter)
            }else if(isNew){
                mAdapter?.notifyItemInserted(index)
            }else{
                mAdapter?.notifyItemChanged(index);
            }
            // The list scrolls to the changed row, and the listeners are set again in case a new
            // adapter was built.
            recycleView.scrollToPosition(index);
            initClickEvent()
        }
    }

    /**
     * Sets a new title and redraws all rows, for example after the peer's name or photo changed.
     */
    fun updateFriendNameImg(friendName:String){
        ViewUtils.runOnUiThread {
            mTopBar.setTitle(friendName);
            if(!mAdapter!!.hasObservers()){
                mAdapter = ChatAdapter(context!!, mData as ArrayList<Any>, friend_photo)
                recycleView?.setAdapter(mAdapter)
            }else{
                mAdapter?.notifyDataSetChanged()
            }
            recycleView.scrollToPosition(mData!!.size - 1);
            initClickEvent()
        }
    }

    /**
     * Stores a message and, when it belongs to the open chat, updates its row; then updates the
     * session entry with a preview of the message.
     */
    fun saveDB(msg:ChatMsg, frind_id:String?, useOldTime:Boolean){
        var millis = msg.getTime();
        // With useOldTime false the message gets the current time, so a message stored after its
        // reply carries the reply's time.
        if(!useOldTime){
            millis = System.currentTimeMillis().toString()
            msg.setTime(millis)
        }
        // insertOrReplace keys on the message, so a message first inserted while sending is
        // overwritten with its final status.
        msgDao?.insertOrReplace(msg)
        var unread = false
        // Despite its name, unread is true when the message is for the chat on screen.
        if(msg.getGroup_id() == session_id){
            unread = true
            updateViewMsg(msg)
        }
        // The preview text for the session list comes from App for this type and content.
        val msgType2GroupShow = App.app?.msgType2GroupShow(msg.getType(), msg.getContent())
        // The group id must be numeric, because toLong throws NumberFormatException otherwise.
        // A message forwarded to another chat gets that chat's name, photo and type: saveGroupDB
        // looks them up for a session without a name.
        var session = Session(msg.getGroup_id().toLong(), if (unread) chatUser else "", frind_id, 0, msgType2GroupShow.toString(), millis, if (unread) this.friend_photo else "", chat_type)
        // Only the open chat's session is written here with its name and photo.
        if (unread) App.app!!.getSessionDao().insertOrReplace(session);
        // App.saveGroupDB updates the session entry for every message; the !! on frind_id needs
        // the id to be non-null.
        App.app?.saveGroupDB(session, msg.getType(), msg.getGroup_id()!!, frind_id!!, msgType2GroupShow.toString(), millis, unread, true, 1)
    }

    /**
     * Sets an empty list and adapter so the RecyclerView has one before stored messages load.
     */
    private fun setData() {
        mData = ArrayList()
        mAdapter = ChatAdapter(context!!, mData as ArrayList<Any>, friend_photo)
        recycleView?.setAdapter(mAdapter)

    }

    /**
     * Sets every row callback on the current mAdapter; updateViewMsg, updateFriendNameImg and
     * intiShowMsgsByDB call this again after touching the adapter.
     */
    private fun initClickEvent(){
        mAdapter?.setOnVoiceClickListener(VoiceClickListener(this))
        mAdapter?.setOnVideoClickListener(object : ChatAdapter.OnVideoClickListener{
            // Video and image taps open the same preview, starting at the tapped index of mData.
            override fun OnVideoClick(index: Int, url: String, path: String, img: ImageView) {
                ChatManager.previewVideoImg(context, mData, index);
            }
        })
        mAdapter?.setOnImgClickListener(object : ChatAdapter.OnImgClickListener{
            override fun OnImgClick(index: Int, url: String, path: String, img: ImageView) {
                ChatManager.previewVideoImg(context, mData, index);
            }
        })
        mAdapter?.setOnFileClickListener(object : ChatAdapter.OnFileClickListener{
            // A file row opens the download screen with the whole message and its index.
            override fun OnFileClick(index: Int, url: String) {
                val intent = Intent(context, DloadFileActivity::class.java)
                intent.putExtra("index", index)
                intent.putExtra("msg", mData!![index])
                startActivity(intent)
            }
        })
        mAdapter?.setOnUserCardClickListener(object : ChatAdapter.OnUserCardClickListener{
            // A card row parses its content as a Contact and opens that user's profile in
            // add-friend mode.
            override fun OnUserCardClick(index: Int) {
                val intent = Intent(context, UserInfoActivity::class.java)
                var msg = mData!![index]
                var user = FastjsonHelper.deserialize(msg.getContent(), Contact::class.java) as Contact
                intent.putExtra("friend_id",user.getFriend_id().toString())
                intent.putExtra("from",comm.USER_INFO_UI_TYPE_ADD_USER)
                intent.putExtra("addtype",comm.ADD_USER_TYPE_CARD)
                startActivity(intent)
            }
        })
        // The popup is rebuilt for the pressed message first, so its entries match that message
        // before it is shown.
        mAdapter?.setOnItemLongClickListener(object : ChatAdapter.OnItemLongClickListener{
            override fun OnItemLongClick(index: Int, v: View) {
                forwardingMsgPop(mData!![index], index, v);
                forwardPopup?.setAnimStyle(QMUIPopup.ANIM_GROW_FROM_CENTER)
                forwardPopup?.setPreferredDirection(QMUIPopup.DIRECTION_TOP)
                forwardPopup?.show(v)
            }
        })
        mAdapter?.setOnResendClickListener(ResendClickListener(this))
        mAdapter?.setOnHeadPhotoClickListener(object : ChatAdapter.OnHeadPhotoClickListener{
            // Tapping an avatar opens that user's profile with this row's group id, which the
            // profile can use to send a message.
            override fun OnHeadPhotoClick(index: Int, userId: String) {
                val intent = Intent(context, UserInfoActivity::class.java)
                intent.putExtra("from",comm.USER_INFO_UI_TYPE_SEND_MSG)
                intent.putExtra("friend_id",userId)
                intent.putExtra("group_id", mData!![index].group_id.toString())
                startActivity(intent)
            }
        })
        mAdapter?.setOnGoodsClickListener(object : ChatAdapter.OnGoodsClickListener{
            override fun OnGoodsClick(index: Int) {
                // A goods row without a parsable content, an id or a user id does nothing.
                var msg = mData!![index]
                var goods = FastjsonHelper.deserialize(msg.getContent(), Goods::class.java) as Goods?
                if(goods == null || StringUtils.isEmpty(goods.getId()) || StringUtils.isEmpty(goods.getUserId())){
                    return;
                }
                GoodsDetailActivity.start(context!!, goods.id, goods.userId, goods.quanType)
            }
        })
        mAdapter?.serOnRedPackageClickListener(RedPackageClickListener(this))
        mAdapter?.setOnTransferClickListener(object : ChatAdapter.OnTransferClickListener{
            override fun OnTransferClick(index: Int) {
                // TranferManager decides what a transfer tap does; a changed status returns under
                // REQUEST_TRANSFER_RECEIVE_CODE with the row index.
                TranferManager.transferClick(context!!, index, mData!![index], REQUEST_TRANSFER_RECEIVE_CODE);
            }

        })
        mAdapter?.setOnLocationClickListener(object : ChatAdapter.OnLocationClickListener{
            override fun OnLocationClick(index: Int) {
                // The location content is handed unparsed to the map screen.
                var msg = mData!![index]
                var content = msg.getContent();
                MapDetailActivity.start(context!!, content)
            }

        })
    }

    /**
     * Sends the typed text: the row shows at once as sending, and the reply turns it into success
     * or failure through saveDB.
     */
    private fun sendTxtMsg() {
        var from = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        // Text is trimmed first, so input of only spaces counts as empty and is not sent.
        val msgText = et_input.getText().toString().trim();
        if(StringUtils.isEmpty(msgText)){
            com.blankj.utilcode.util.ToastUtils.showShort("不能发送空消息");
            return;
        }
        val insertTs = App.app?.buildMyMsgId()
        var msg = ChatMsg(session_id, msgText, comm.CHAT_MSG_TYPE_TXT, "", 0, insertTs, from, System.currentTimeMillis().toString(), comm.SEND_MSG_STATUS_ONGOING, "")
        // The separator check runs before the message is appended, so it compares against the
        // previous last row.
        addTimeMsg(msg, false)
        msgDao?.insert(msg);
        mData?.add(msg);
        // A new adapter is built and set, then the list scrolls to the message just added.
        mAdapter = ChatAdapter(context!!, mData as ArrayList<Any>, friend_photo)
        recycleView?.setAdapter(mAdapter)
        recycleView.scrollToPosition(mData!!.size - 1);
        et_input.getText().clear();
        // Text needs no upload, so it goes straight to sendMsg with an empty local path.
        sendMsg(msg,"",false,object :sendCallBack{
            override fun success(msg: ChatMsg) {
                msg.sendStatus = comm.SEND_MSG_STATUS_SUCCESS
                saveDB(msg, frind_id!!, false)
            }
            override fun error(msg: ChatMsg) {
                msg.sendStatus = comm.SEND_MSG_STATUS_FAIL
                saveDB(msg, frind_id!!, false)
            }
        })
    }

    /**
     * Photo opens the recorder, which can return a photo or a video; gallery opens the image
     * picker.
     */
    private fun showSelectImgBottom() {
        val builder = QMUIBottomSheet.BottomListSheetBuilder(context)
        builder.addItem("拍照")
                .addItem("相册")
                .setOnSheetItemClickListener(object : QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
                    override fun onClick(dialog: QMUIBottomSheet, itemView: View, positon: Int, tag: String) {
                        dialog.dismiss()
                        when (positon) {
                            0 -> {
                                toRecordVideoOrImg();
                            }
                            1 -> {
                                selectPics();
                            }
                        }
                    }
                })
                .build()
                .show();
    }

    /**
     * The picker allows one image and no camera; results return under REQUEST_SELECT_IMAGES_CODE.
     */
    private fun selectPics() {
        ImagePicker.getInstance()
                .setTitle("选择图片")
                .showCamera(false)
                .showImage(true)
                .showVideo(false)
                .setSingleType(true)
                .setMaxCount(1)
                .setImageLoader(GlideLoader())
                .start(context, REQUEST_SELECT_IMAGES_CODE);
    }

    private fun imageCut(inputUri: Uri?) {
        var userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        var imgName = System.currentTimeMillis().toString() + "_crop.jpg";
        mCropFilePath = comm.BASE_DIR + userId + "/image/" + imgName;
        outputUri = Uri.fromFile(File(mCropFilePath))
        Crop.of(inputUri, outputUri).asSquare().start(context);
    }

    /**
     * Copies the chosen image into the user's image folder under a time-based name, then hands the
     * copy to compressImg.
     */
    private fun dealImgAfterSelect(path: String) {
        val bitmap = ImageUtils.getBitmap(path)
        val file = File(path)
        var userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        var imgName = System.currentTimeMillis().toString() + "." + FileUtils.getFileExtension(file.getName());
        var parentFile = comm.BASE_DIR + userId + "/image/"
        FileUtils.createOrExistsDir(parentFile)
        // The bitmap is written with JPEG compression whatever the source format.
        ImageUtils.save(bitmap, parentFile + imgName, Bitmap.CompressFormat.JPEG)
        var msgId = App.app?.buildMyMsgId()
        val imgPath = parentFile + imgName
        // The id from buildMyMsgId becomes the message id, which updateViewMsg and saveDB use to
        // find the row later.
        compressImg(imgPath, msgId!!);
    }

    /**
     * The image message appears right away, with the local path as content and a thumbnail.
     * Compression runs afterwards. If compression fails, the message is marked failed and can be
     * resent.
     */
    fun compressImg(path:String, msgId:Long) {
        var timemis = System.currentTimeMillis()
        // The thumbnail is made from the uncompressed file so the row can show before compression
        // ends.
        val smallImg = ImgUtils.getSmallImg(path);
        var userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        var msg = ChatMsg(session_id, path, comm.CHAT_MSG_TYPE_IMG, smallImg, 0, msgId, userId, timemis.toString(), comm.SEND_MSG_STATUS_ONGOING, path)
        // The message is stored by id before compression, so later saves by saveDB overwrite this
        // same row.
        MsgManager.insertByMsgId(msg)
        updateViewMsg(msg);
        var outImgPath = comm.BASE_DIR + userId + "/image/"
        FileUtils.createOrExistsDir(outImgPath)
        // The compressed copy gets its own time-based name next to the original.
        var compressPath = outImgPath + System.currentTimeMillis() + ".jpg"
        GDCompress(context, path, compressPath, CompressImgListener(this, compressPath, msg))
    }

    private fun previewImg(path: ArrayList<String>, img: View, position: Int) {
        MNImageBrowser.with(context)
                .setCurrentPosition(position)
                .setImageEngine(GlideImageEngine())
                .setImageList(path)
                .setTransformType(transformType)
                .setIndicatorType(indicatorType)
                .setIndicatorHide(false)
                .setFullScreenMode(true)
                .setOpenPullDownGestureEffect(true)
                .show(img)
    }

    /**
     * Adds a time separator, refreshes the list, then uploads the file at path; on upload success
     * the message is posted with the server's response as its content.
     */
    fun uploadImg(path:String, msg:ChatMsg) {
        addTimeMsg(msg, false)
        mAdapter = ChatAdapter(context!!, mData as ArrayList<Any>, friend_photo)
        recycleView?.setAdapter(mAdapter)
        recycleView.scrollToPosition(mData!!.size - 1);
        et_input.getText().clear();
        var form = req_multi_form();
        var fileField = IdentityHashMap<String, Any>()
        var normalField = IdentityHashMap<String, String>()
        val access_token = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.ACCESS_TOKEN)
        if(!StringUtils.isEmpty(access_token)){
            normalField.put("jwt-token", access_token)
        }
        var file = File(path);
        fileField.put("file", file)
        form.setFileField(fileField)
        form.setNormalField(normalField)
        form.setAction(comm.API_UPLOAD_FILE)
        // The file at path is uploaded with msg; the callback returns the response string and the
        // message, and any exception while posting marks the message failed.
        FileHelper.uploadFile(path, msg, object : FileHelper.CallBack {
            override fun success(res: String, msg:ChatMsg) {
                ToastUtils.hideTip()
                try {
                    sendImgMsg(res, msg);
                } catch (err:Exception){
                    msg.sendStatus = comm.SEND_MSG_STATUS_FAIL
                    saveDB(msg, frind_id!!, false)
                }
            }
            override fun error(msg:ChatMsg) {
                msg.sendStatus = comm.SEND_MSG_STATUS_FAIL
                saveDB(msg, frind_id!!, false)
            }
        })
    }

    /**
     * Posts an uploaded image, with the upload response as content and the local path read before
     * sendMsg blanks it.
     */
    private fun sendImgMsg(msgStr:String, msg:ChatMsg){
        val path = msg.pathLocal;
        msg?.setContent(msgStr);
        sendMsg(msg,path,false,object :sendCallBack{
            override fun success(msg: ChatMsg) {
                // The content is set again in both callbacks so the stored row holds the upload
                // response.
                msg.setContent(msgStr)
                msg?.setSendStatus(comm.SEND_MSG_STATUS_SUCCESS)
                saveDB(msg, frind_id!!, false)
                LogUtils.d("-------sendimg ok-- " + msg.message_id);
            }
            override fun error(msg: ChatMsg) {
                msg.setContent(msgStr)
                msg?.setSendStatus(comm.SEND_MSG_STATUS_FAIL)
                saveDB(msg, frind_id!!, false)
                LogUtils.d("-------sendimg error-- " + msg.message_id);
            }
        })
    }

    /**
     * Recording files go in a folder on external storage, named by the current time; the recorder
     * reports back under REQUEST_RECORD.
     */
    private fun toRecordVideoOrImg() {
        var sdRoot = Environment.getExternalStorageDirectory()
        var dir = File(sdRoot, "dalong");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The planned video path is passed to the recorder, which returns the final path in its
        // result.
        var videoPath = dir.absolutePath + File.separator + System.currentTimeMillis() + ".mp4"
        var intent = Intent(context, RecordVideoActivity::class.java);
        intent.putExtra("video_path", videoPath);
        startActivityForResult(intent, REQUEST_RECORD);
    }

    /**
     * Both sheets use the same recorder for their first entry; the second opens the video picker.
     */
    private fun showSelectVideoBottom() {
        val builder = QMUIBottomSheet.BottomListSheetBuilder(context)
        builder.addItem("录制")
                .addItem("相册")
                .setOnSheetItemClickListener(object : QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
                    override fun onClick(dialog: QMUIBottomSheet, itemView: View, positon: Int, tag: String) {
                        dialog.dismiss()
                        when (positon) {
                            0 -> {
                                toRecordVideoOrImg();
                            }
                            1 -> {
                                selectVideos();
                            }
                        }
                    }
                })
                .build()
                .show();
    }

    /**
     * One video only; the picker returns its path in the same extra as images.
     */
    private fun selectVideos() {
        ImagePicker.getInstance()
                .setTitle("选择视频") //设置标题
                .showCamera(false) //设置是否显示拍照按钮
                .showImage(false) //设置是否显示图片
                .showVideo(true) //设置是否显示视频
                .setSingleType(true) //设置图片视频不能同时选择
                .setMaxCount(1) //设置最大选择数量
                .setImageLoader(GlideLoader()) //设置自定义图片加载器
                .start(context, REQUEST_SELECT_VIDEOS_CODE)
    }

    /**
     * Checks duration and existence, makes sure the user's video folder exists, then hands the
     * video to compressVideo with a new message id.
     */
    private fun dealVideoAfterSelect(path:String) {
        val duringMap = VideoUtils.getRingDuring(context, path)
        val duration = duringMap.get("duration").toString();
        // The limit is (20 + 1) * 1000 = 21000 ms, so a clip of 20900 ms passes and one of 21000
        // ms is refused.
        if(duration.toFloat() >= (MAX_VIDEO_SECONF + 1) * 1000){
            ToastUtils.showInfoTip(duration + "视频时长不能超过 " + MAX_VIDEO_SECONF + " 秒")
            return;
        }
        // A missing file only shows a tip; no message is created.
        if(!FileUtils.isFileExists(path)){
            ToastUtils.showInfoTip("文件不存在")
            return;
        }
        val userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        FileUtils.createOrExistsDir(comm.BASE_DIR + userId + "/video/")
        val insertTs = App.app?.buildMyMsgId()
        compressVideo(path,insertTs!!)
    }

    /**
     * Shows the video row at once with the original path and a thumbnail, compresses into a new
     * file, then uploads the compressed file.
     */
    fun compressVideo(videoPath:String, msgId:Long) {
        var userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val destDir = comm.BASE_DIR + userId + "/video/" + System.currentTimeMillis() + ".mp4"
        val smallImgPath = VideoUtils.getVideoSmallImg(videoPath)
        val videoMsg = ChatMsg(session_id, videoPath, comm.CHAT_MSG_TYPE_VIDEO, smallImgPath, 0, msgId, userId, System.currentTimeMillis().toString(), comm.SEND_MSG_STATUS_ONGOING, videoPath)
        // The separator goes in before the video row so it sorts above it.
        addTimeMsg(videoMsg,false);

        MsgManager.insertByMsgId(videoMsg)
        updateViewMsg(videoMsg);
        // After updateViewMsg has added the row, the adapter is rebuilt anyway and the list
        // scrolls to the end.
        mAdapter = ChatAdapter(context!!, mData as ArrayList<Any>, friend_photo)
        recycleView?.setAdapter(mAdapter)
        recycleView.scrollToPosition(mData!!.size - 1);
        et_input.getText().clear();

        // The serialized message passed to the compressor comes back as msgStr in onSuccess and is
        // rebuilt into a ChatMsg there.
        VideoCompress.compressVideoMedium(videoPath, destDir, FastjsonHelper.serialize(videoMsg), object : VideoCompress.CompressListener {
            override fun onSuccess(msgStr: String) {
                // The rebuilt message keeps the original path as pathLocal, while destDir holds
                // the compressed file to upload.
                var msg:ChatMsg = FastjsonHelper.deserialize(msgStr, ChatMsg::class.java)
                msg.sendStatus = comm.SEND_MSG_STATUS_ONGOING
                saveDB(msg, frind_id!!, false);
                uploadVideo(msg, destDir)
            }
            override fun onProgress(percent: Float) {
            }
            override fun onStart() {
            }
            // On failure the original message object is marked failed and stored, so the row shows
            // it can be resent.
            override fun onFail(error: String) {
                videoMsg.sendStatus = comm.SEND_MSG_STATUS_FAIL
                saveDB(videoMsg, frind_id!!, false)
            }
        })
    }

    /**
     * Checks that the original video still exists, then uploads the compressed file at compressDir
     * and posts the message with the upload response.
     */
    fun uploadVideo(msg:ChatMsg, compressDir:String) {
        val path = msg.getPathLocal()
        // A missing original marks the message failed and stops before any upload.
        if(!FileUtils.isFileExists(path)){
            ToastUtils.showInfoTip("文件不存在")
            msg.sendStatus = comm.SEND_MSG_STATUS_FAIL
            saveDB(msg, frind_id!!, false)
            return;
        }
        var form = req_multi_form();
        var fileField = IdentityHashMap<String, Any>()
        var normalField = IdentityHashMap<String, String>()
        val access_token = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.ACCESS_TOKEN)
        if(!StringUtils.isEmpty(access_token)){
            normalField.put("jwt-token", access_token)
        }
        var file = File(compressDir);
        fileField.put("file", file)
        form.setFileField(fileField)
        form.setNormalField(normalField)
        form.setAction(comm.API_UPLOAD_FILE)
        FileHelper.uploadFile(compressDir, msg, object :FileHelper.CallBack{
            override fun success(res: String, msg:ChatMsg) {
                ToastUtils.hideTip();
                try {
                    sendVideoMsg(res, msg);
                } catch (err:Exception){
                    msg.sendStatus = comm.SEND_MSG_STATUS_FAIL
                    saveDB(msg, frind_id!!, false)
                }
            }
            override fun error(msg:ChatMsg) {
                msg.sendStatus = comm.SEND_MSG_STATUS_FAIL
                saveDB(msg, frind_id!!, false)
            }
        })
    }

    /**
     * Posts an uploaded video with the upload response as content; the local path is read before
     * sendMsg blanks it.
     */
    private fun sendVideoMsg(url:String, msg:ChatMsg) {
        val path = msg.pathLocal
        msg.setContent(url)
        sendMsg(msg,path,false, object :sendCallBack{
            override fun success(msg: ChatMsg) {
                msg.sendStatus = comm.SEND_MSG_STATUS_SUCCESS
                saveDB(msg, frind_id!!, false)
            }
            override fun error(msg: ChatMsg) {
                msg.sendStatus = comm.SEND_MSG_STATUS_FAIL
                saveDB(msg, frind_id!!, false)
            }
        })
    }

    /**
     * Routes each returning screen by request code; most branches stop unless the result is OK,
     * while red packet, transfer and location branches check only for their extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode == REQUEST_SELECT_IMAGES_CODE){
            if(resultCode != Activity.RESULT_OK) return;
            // The picker returns a list; each path becomes its own image message.
            var imgPaths = data?.getStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES);
            for(imgPath in imgPaths!!){
                dealImgAfterSelect(imgPath);
            }
        }else if(requestCode == REQUEST_SELECT_VIDEOS_CODE){
            if(resultCode != Activity.RESULT_OK) return;
            // The video picker uses the same extra key as the image picker.
            var videoPaths = data?.getStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES);
            for(videoPath in videoPaths!!){
                dealVideoAfterSelect(videoPath)
            }
        }else if(requestCode == REQUEST_SELECT_CONTACT_CODE){
            if(resultCode != Activity.RESULT_OK) return;
            // The contact arrives as JSON text and is turned back into a Contact, then serialized
            // again for the card message.
            val contact = FastjsonHelper.deserialize(data?.getStringExtra("contact").toString(), Contact::class.java) as Contact
            try {
                var gsonStr = GsonUtil.gsonString(contact)
                sendCardMsg(gsonStr);
            }catch (e:Exception){
                e.getStackTrace()
            }
        }else if(requestCode == REQUEST_SELECT_FORWARD_CODE){
            if(resultCode != Activity.RESULT_OK) return;
            // The forwarded message is a copy from the selection screen, with its group id set to
            // the target chat.
            var msg = data?.getSerializableExtra("msg") as ChatMsg
            var friend_id = data?.getStringExtra("friend_id") ;
            // A new message id keeps the forwarded copy from replacing the original row in
            // storage.
            var msg_id:Long? = App.app?.buildMyMsgId();
            msg.message_id = msg_id;
            // With isForward true the separator check uses the target chat's stored messages and
            // mData stays as it is.
            addTimeMsg(msg,true)
            try{
                // saveDB gets the target friend id, and updates a row on screen only if the target
                // is this chat.
                sendMsg(msg,msg.pathLocal,true,object:sendCallBack{
                    override fun success(msg: ChatMsg) {
                        msg.sendStatus = comm.SEND_MSG_STATUS_SUCCESS
                        saveDB(msg, friend_id, false)
                        ToastUtils.showOkTip("转发成功")
                    }
                    override fun error(msg: ChatMsg) {
                        msg.sendStatus = comm.SEND_MSG_STATUS_FAIL
                        saveDB(msg, friend_id, false)
                    }
                })
            }catch (err:Exception){
                err.getStackTrace()
            }

        }else if(requestCode == REQUEST_RECORD){
            // The recorder returns 1000 with a video path or 1001 with a photo path; any other
            // code does nothing.
            if(resultCode == 1000){
                var videoPath = data?.getStringExtra("TAKE_VIDEO_PATH") ?: ""
                dealVideoAfterSelect(videoPath)
            }else if(resultCode == 1001){
                var imgPath = data?.getStringExtra("TAKE_PHOTO_PATH") ?: ""
                dealImgAfterSelect(imgPath)
            }
        }else if (requestCode == REQUEST_SELECT_FILE_CODE) {
            if(resultCode != Activity.RESULT_OK) return;
            val uri = data?.getData()
            if (uri == null) {
                ToastUtils.showInfoTip("未获取到文件");
                return;
            }
            // The file is resolved from the Uri, and its size and name go into the message for the
            // file row.
            val file = UriUtils.uri2File(uri)
            var fileSize = FileUtils.getSize(file)
            var fileName = FileUtils.getFileName(file)
            var from = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
            var insertTs = App.app?.buildMyMsgId()
            // The message id is also passed as the last argument of this constructor.
            var msg = ChatMsg(session_id, file.path, comm.CHAT_MSG_TYPE_FILE, "", 0, insertTs, from, fileName, fileSize, System.currentTimeMillis().toString(),comm.SEND_MSG_STATUS_ONGOING, file.path, insertTs)
            addTimeMsg(msg,false)
            msgDao?.insert(msg);
            mData?.add(msg);
            mAdapter = ChatAdapter(context!!, mData as ArrayList<Any>, friend_photo)
            recycleView?.setAdapter(mAdapter)
            recycleView.scrollToPosition(mData!!.size - 1);
            // The row is already shown as sending; uploadFile checks existence and size before
            // uploading.
            uploadFile(msg);
        }else if(requestCode == REQUEST_MANAGE_CODE){
            // Only a renamed chat or a new photo is taken over; the title and rows are not redrawn
            // here.
            if(resultCode != RESULT_OK) return;
            this.friend_photo = data?.getStringExtra("friend_photo") ?: this.friend_photo;
            this.chatUser = data?.getStringExtra("friend_name") ?: this.chatUser;
        }else if(requestCode == REQUEST_RED_PACKAGE_CODE){
            // A red packet result without the redPackage extra, such as a cancel, is ignored.
            if(data?.getSerializableExtra("redPackage") == null) return;
            var redPackage = data?.getSerializableExtra("redPackage") as RedPackage
            sendRedPackage(redPackage)
        }else if(requestCode == REQUEST_TRANSFER_CODE){
            if(data?.getSerializableExtra("transfer") == null) return;
            var transfer = data?.getSerializableExtra("transfer") as Transfer
            sendTransfer(transfer)
        }else if(requestCode == REQUEST_TRANSFER_RECEIVE_CODE){
            if(data == null) return
            // The index defaults to 0 when the extra is missing, so a result without one updates
            // the first row.
            var msgIndex = data.getIntExtra("msgIndex", 0)
            var transferStatus = data.getIntExtra("transferStatus", 0)
            // The transfer status reuses the red packet status field of the message.
            mData!![msgIndex].setRedPackageStatus(transferStatus)
            mAdapter!!.notifyItemChanged(msgIndex);
            // The updated status is stored with a new time, since useOldTime is false.
            saveDB(mData!![msgIndex], frind_id!!, false)
        }else if(requestCode == REQUEST_LOCATION_CODE){
            if(data?.getSerializableExtra("location") == null) return;
            var location = data?.getSerializableExtra("location") as Location
            sendLocation(location)
        } else if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK){
            if (StringUtils.isEmpty(mCropFilePath)) {
                return;
            }
            dealImgAfterSelect(mCropFilePath!!);
        }
    }

    /**
     * When a recording ends, a voice message with its whole seconds is created, shown as sending
     * and uploaded.
     */
    private fun initAuditRecorder() {
        btnVoice.setAudioFinishRecorderListener(object : AudioRecorderButton.AudioFinishRecorderListener {
            override fun onFinish(seconds: Float, filePath: String) {
                var from = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
                val insertTs = App.app?.buildMyMsgId()
                // seconds.toInt() drops the fraction, so a 3.8 second clip is stored as 3.
                val msg = ChatMsg(session_id, filePath, comm.CHAT_MSG_TYPE_VOICE, "", seconds.toInt(), insertTs, from, System.currentTimeMillis().toString(), comm.SEND_MSG_STATUS_ONGOING, filePath)
                addTimeMsg(msg,false)
                msgDao?.insert(msg);
                mData?.add(msg);
                mAdapter = ChatAdapter(context!!, mData as ArrayList<Any>, friend_photo)
                recycleView?.setAdapter(mAdapter)
                recycleView.scrollToPosition(mData!!.size - 1);
                uploadVoice(msg);
            }
        })
    }

    /**
     * Uploads the voice file at the message's local path and posts the message with the upload
     * response; any failure marks it failed.
     */
    fun uploadVoice(msg:ChatMsg) {
        var form = req_multi_form();
        var fileField = IdentityHashMap<String, Any>()
        var normalField = IdentityHashMap<String, String>()
        val access_token = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.ACCESS_TOKEN)
        if(!StringUtils.isEmpty(access_token)){
            normalField.put("jwt-token", access_token)
        }
        var file = File(msg.pathLocal);
        fileField.put("file", file)
        form.setFileField(fileField)
        form.setNormalField(normalField)
        form.setAction(comm.API_UPLOAD_FILE)
        FileHelper.uploadFile(msg.pathLocal, msg, object :FileHelper.CallBack{
            override fun success(res: String, msg:ChatMsg) {
                ToastUtils.hideTip();
                try {
                    sendVoiceMsg(res, msg)
                } catch (err:Exception){
                    msg.sendStatus = comm.SEND_MSG_STATUS_FAIL
                    saveDB(msg, frind_id!!, false)
                }
            }
            override fun error(msg:ChatMsg) {
                msg.sendStatus = comm.SEND_MSG_STATUS_FAIL
                saveDB(msg, frind_id!!, false)
            }
        })
    }

    /**
     * Posts an uploaded voice clip with the upload response as content.
     */
    private fun sendVoiceMsg(msgStr:String, msg:ChatMsg){
        val path = msg.pathLocal
        msg.setContent(msgStr)
        sendMsg(msg,path,false, object :sendCallBack{
            override fun success(msg: ChatMsg) {
                msg.sendStatus = comm.SEND_MSG_STATUS_SUCCESS
                saveDB(msg, frind_id!!, false)
            }
            override fun error(msg: ChatMsg) {
                msg.sendStatus = comm.SEND_MSG_STATUS_FAIL
                saveDB(msg, frind_id!!, false)
            }
        })
    }

    /**
     * Sends a contact card; the row appears at once as sending and the send reply sets its final
     * status.
     */
    private fun sendCardMsg(content:String){
        // Every space is removed from the JSON, including spaces inside values.
        val gsonStr = content.replace(" ","");
        var from = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        var insertTs = App.app?.buildMyMsgId()
        val msg = ChatMsg(session_id, gsonStr, comm.CHAT_MSG_TYPE_USER_CARD, "", 0, insertTs, from, System.currentTimeMillis().toString(), comm.SEND_MSG_STATUS_ONGOING, "")
        addTimeMsg(msg,false)
        msgDao?.insert(msg);
        mData?.add(msg);
        mAdapter = ChatAdapter(context!!, mData as ArrayList<Any>, friend_photo)
        recycleView?.setAdapter(mAdapter)
        recycleView.scrollToPosition(mData!!.size - 1);
        sendMsg(msg,msg.pathLocal,false, object:sendCallBack{
            override fun success(msg: ChatMsg) {
                msg.sendStatus = comm.SEND_MSG_STATUS_SUCCESS
                saveDB(msg, frind_id!!, false)
            }
            override fun error(msg: ChatMsg) {
                msg.sendStatus = comm.SEND_MSG_STATUS_FAIL
                saveDB(msg, frind_id!!, false)
            }
        })
    }

    /**
     * Checks that the local file exists and fits the size limit, then uploads it and posts the
     * file message.
     */
    fun uploadFile(msg:ChatMsg) {
        var form = req_multi_form();
        var fileField = IdentityHashMap<String, Any>()
        var normalField = IdentityHashMap<String, String>()
        val access_token = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.ACCESS_TOKEN)
        if(!StringUtils.isEmpty(access_token)){
            normalField.put("jwt-token", access_token)
        }
        val path = msg?.pathLocal;
        // A missing file is stored as failed without any upload.
        if(!FileUtils.isFileExists(path)){
            ToastUtils.showInfoTip("文件不存在")
            msg.sendStatus = comm.SEND_MSG_STATUS_FAIL
            saveDB(msg, frind_id!!, false)
            return;
        }
        val size = FileSizeUtil.getFileOrFilesSize(msg?.pathLocal, FileSizeUtil.SIZETYPE_KB)
        // The limit is 20 * 1024 = 20480 KB; the user sees it as 20M.
        if(size > 20 * 1024){
            ToastUtils.showInfoTip("文件大小不能超过 20M")
            msg.sendStatus = comm.SEND_MSG_STATUS_FAIL
            saveDB(msg, frind_id!!, false)
            return;
        }
        var file = File(msg.pathLocal);
        fileField.put("file", file)
        form.setFileField(fileField)
        form.setNormalField(normalField)
        form.setAction(comm.API_UPLOAD_FILE)
        FileHelper.uploadFile(msg?.pathLocal, msg, object :FileHelper.CallBack{
            override fun success(res: String, msg:ChatMsg) {
                ToastUtils.hideTip();
                try {
                    sendFileMsg(res, msg);
                } catch (err:java.lang.Exception){
                    msg.sendStatus = comm.SEND_MSG_STATUS_FAIL
                    saveDB(msg, frind_id!!, false)
                }
            }
            override fun error(msg:ChatMsg) {
                msg.sendStatus = comm.SEND_MSG_STATUS_FAIL
                saveDB(msg, frind_id!!, false)
            }
        })
    }

    /**
     * Posts an uploaded file with the upload response as content; the local path is read before
     * sendMsg blanks it.
     */
    private fun sendFileMsg(msgStr:String, msg:ChatMsg){
        val path = msg.pathLocal
        msg.setContent(msgStr)
        sendMsg(msg,path,false, object :sendCallBack{
            override fun success(msg: ChatMsg) {
                msg.sendStatus = comm.SEND_MSG_STATUS_SUCCESS
                saveDB(msg, frind_id!!, false)
            }
            override fun error(msg: ChatMsg) {
                msg.sendStatus = comm.SEND_MSG_STATUS_FAIL
                saveDB(msg, frind_id!!, false)
            }
        })
    }


    /**
     * Sends a prepared message as is, with no separator, no local insert and no upload.
     */
    private fun sendGoods(msg:ChatMsg){
        sendMsg(msg,"",false, object :sendCallBack{
            override fun success(msg: ChatMsg) {
                msg.sendStatus = comm.SEND_MSG_STATUS_SUCCESS
                saveDB(msg, frind_id!!, false)
            }
            override fun error(msg: ChatMsg) {
                msg.sendStatus = comm.SEND_MSG_STATUS_FAIL
                saveDB(msg, frind_id!!, false)
            }
        })
    }

    /**
     * Red packet, transfer and location messages get no time separator and no local insert before
     * sending. They appear only when saveDB runs on the reply. A frind_id that is not one Int, as
     * in a group chat, becomes 0.
     */
    private fun sendRedPackage(redPackage:RedPackage){
        var msg = ChatMsg()
        msg.setContent(FastjsonHelper.serialize(redPackage));
        msg.setType(comm.CHAT_MSG_TYPE_REDPACKAGE);
        msg.setGroup_id(session_id);
        // A new red packet starts with status 0; taps and later results update this field.
        msg.setRedPackageStatus(0);
        msg.setSend_user_id(SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID))
        msg.setReceiver(chatUser)
        msg.setReceiverId(this.frind_id?.toIntOrNull() ?: 0)
        sendMsg(msg, "",false, object:sendCallBack{
            override fun success(msg: ChatMsg) {
                msg.sendStatus = comm.SEND_MSG_STATUS_SUCCESS
                saveDB(msg, frind_id!!, false)
            }
            override fun error(msg: ChatMsg) {
                msg.sendStatus = comm.SEND_MSG_STATUS_FAIL
                saveDB(msg, frind_id!!, false)
            }
        })
    }

    private fun sendTransfer(transfer:Transfer){
        // Built like a red packet message, with the serialized Transfer as content and the same
        // initial status 0.
        var msg = ChatMsg()
        msg.setContent(FastjsonHelper.serialize(transfer));
        msg.setType(comm.CHAT_MSG_TYPE_TRANSFER);
        msg.setGroup_id(session_id);
        msg.setRedPackageStatus(0);
        msg.setSend_user_id(SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID))
        msg.setReceiver(chatUser)
        msg.setReceiverId(this.frind_id?.toIntOrNull() ?: 0)
        sendMsg(msg, "",false, object:sendCallBack{
            override fun success(msg: ChatMsg) {
                msg.sendStatus = comm.SEND_MSG_STATUS_SUCCESS
                saveDB(msg, frind_id!!, false)
            }
            override fun error(msg: ChatMsg) {
                msg.sendStatus = comm.SEND_MSG_STATUS_FAIL
                saveDB(msg, frind_id!!, false)
            }
        })
    }

    private fun sendLocation(location:Location){
        // Built like a red packet message, with the serialized Location as content, which
        // MapDetailActivity later receives unparsed.
        var msg = ChatMsg()
        msg.setContent(FastjsonHelper.serialize(location));
        msg.setType(comm.CHAT_MSG_TYPE_LOCATION);
        msg.setGroup_id(session_id);
        msg.setRedPackageStatus(0);
        msg.setSend_user_id(SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID))
        msg.setReceiver(chatUser)
        msg.setReceiverId(this.frind_id?.toIntOrNull() ?: 0)
        sendMsg(msg, "",false, object:sendCallBack{
            override fun success(msg: ChatMsg) {
                msg.sendStatus = comm.SEND_MSG_STATUS_SUCCESS
                saveDB(msg, frind_id!!, false)
            }
            override fun error(msg: ChatMsg) {
                msg.sendStatus = comm.SEND_MSG_STATUS_FAIL
                saveDB(msg, frind_id!!, false)
            }
        })
    }

    /**
     * Connects the emoji pager to its dot indicator and to this activity's emoji click handlers.
     */
    private fun initEmoji() {
        emoji_dv.initData(8, 0);
        mVpEmoAdaper = EmoViewPagerAdaper()
        emoji_vp.setAdapter(mVpEmoAdaper)
        emoji_vp.setOnPageChangeListener(this)
        mVpEmoAdaper!!.setOnEmoItemClickListener(this)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Keeps the dot indicator on the same page as the pager.
     */
    override fun onPageSelected(position: Int) {
        emoji_dv!!.changeCurrentPage(position)
    }

    /**
     * Inserts the emoji name at the cursor as text covered by an image span, so the field shows
     * the picture while the text keeps the name.
     */
    override fun onEmoItemClick(emoResId: Int, emoName: String?) {
        val name = emoName.toString()
        val spanEmoName = SpannableString(name)
        val drawable = this.getResources().getDrawable(emoResId)
        // Each emoji is drawn as a 30 dp square, converted to pixels.
        val emoSize = SizeUtils.dp2px(30f)
        drawable.setBounds(0, 0, emoSize, emoSize)
        spanEmoName.setSpan(ImageSpan(drawable), 0, name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val input_msg = et_input!!.text
        // The span is inserted at selectionEnd, so selected text is not replaced.
        input_msg.insert(et_input!!.selectionEnd, spanEmoName)
    }

    /**
     * A key down and up pair for DEL makes the field delete as if the delete key had been pressed.
     */
    override fun onDelItemClick() {
        et_input!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        et_input!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))
    }

    /**
     * The report dialog accepts content of 1 to 50 characters; 51 or more only shows a tip and
     * keeps the dialog open.
     */
    private fun initReportDlg() {
        reportDlg = CustomInputDlg(context, R.style.BottomDialogStyle, "举报")
        reportDlg?.setInputHint("输入举报内容...")
        reportDlg?.setOnCloseListener(object : CustomInputDlg.OnCloseListener {
            override fun onClick(dialog: Dialog?, content: String?, confirm: Boolean) {
                if (confirm) {
                    if (StringUtils.isEmpty(content)) {
                        ToastUtils.showInfoTip("不能为空")
                        return
                    }
                    // content is non-empty here, so the !! holds.
                    if (content?.length!! > 50) {
                        ToastUtils.showInfoTip("内容不能超过50字")
                        return
                    }
                    reportDlg?.dismiss()
                    reportUser(content!!)
                }
            }
        })
    }

    /**
     * Sends the report as a GET with the friend id, empty if unknown, and the text, showing a
     * loading tip meanwhile.
     */
    private fun reportUser(msg: String) {
        var params = HashMap<String, Any>()
        params.put("friend_id", this.frind_id ?: "")
        params.put("content", msg)
        ToastUtils.showLoading("请稍后...")
        ZWAsyncHttpClient.get(context, comm.API_REPORT_USER, params, ReportUserCallback())
    }

    /**
     * Builds the long-press menu for one message: copy for text, then entries by sender and send
     * status, with data and texts sharing indices so a click maps back to its action.
     */
    private fun forwardingMsgPop(msg:ChatMsg, clickIndex: Int, v:View) {
        val data = ArrayList<Map<String, String>>()
        var userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        if(msg.getType() == comm.CHAT_MSG_TYPE_TXT){
            data.add(mapOf("type" to "复制"))
        }
        if(msg.getSend_user_id() == userId){
            val nowMillis = System.currentTimeMillis()
            // The message time must be a millisecond count in a string, or toLong throws.
            val timeDiff = nowMillis - msg.getTime().toLong()
            if(msg.getSendStatus() == comm.SEND_MSG_STATUS_SUCCESS){
                // Own sent messages can be withdrawn for 2 * 60 * 1000 = 120000 ms; one sent 90 s
                // ago gives 90000 and is offered withdraw, one sent 3 minutes ago is not.
                if( timeDiff < 2 * 60 * 1000 ){
                    data.add(mapOf("type" to "转发"))
                    data.add(mapOf("type" to "删除"))
                    data.add(mapOf("type" to "撤回"))
                }else{
                    data.add(mapOf("type" to "转发"))
                    data.add(mapOf("type" to "删除"))
                }
            }else{
                data.add(mapOf("type" to "删除"))
            }
        }else{
            // Messages from others can always be forwarded or deleted.
            data.add(mapOf("type" to "转发"))
            data.add(mapOf("type" to "删除"))
        }
        // texts keeps the order of data, so position i in the popup is entry i of data.
        val texts = ArrayList<String>()
        for(i in data){
            texts.add(i.get("type")!!)
        }
        val adapter = ArrayAdapter(context!!, R.layout.simple_list_item, texts)
        forwardPopup = QMUIListPopup(context, QMUIPopup.DIRECTION_NONE, adapter)
        // The popup is 250 dp wide and 200 dp high, converted to pixels.
        forwardPopup!!.create(QMUIDisplayHelper.dp2px(context, 250), QMUIDisplayHelper.dp2px(context, 200), AdapterView.OnItemClickListener { adapterView, view, i, l ->
            forwardPopup?.dismiss()
            // Forward opens contact selection and returns under REQUEST_SELECT_FORWARD_CODE;
            // delete removes the row by index through ChatManager.
            when(data.get(i).get("type")){
                "转发" -> {
                    val intent = Intent(context, ContactSelectActivity::class.java);
                    intent.putExtra("type", comm.SELECT_USER_MSG_TYPE_FORWARD)
                    intent.putExtra("chatUser", chatUser)
                    intent.putExtra("msg", msg)
                    ActivityUtils.startActivityForResult(context!!, intent, REQUEST_SELECT_FORWARD_CODE);
                }
                "删除" -> {
                    ChatManager.removeOneMsg(clickIndex, mData, mAdapter, session_id);
                }
                "复制" -> {
                    // Copy is offered only for text messages, whose long-pressed view must then be
                    // an HttpTextView.
                    val httpTextView = v as HttpTextView
                    val cmb = context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cmb.text = httpTextView.text.toString()
                    com.blankj.utilcode.util.ToastUtils.showShort("已复制到剪切板，快去粘贴吧~");
                }
                "撤回" -> {
                    withdrawMsg(msg, clickIndex)
                }
            }
        })
        forwardPopup?.setOnDismissListener(ForwardingMsgPopDismissListener())
    }

    /**
     * Turns the message into a withdraw request that carries the server-side message id as
     * content, and posts it.
     */
    private fun withdrawMsg(msg:ChatMsg, clickIndex: Int) {
        msg.setContent(msg.getRemote_msg_id().toString())
        msg.setType(comm.CHAT_MSG_TYPE_WITH_DRAW)
        ToastUtils.showLoading("请稍后...")
        sendMsg(msg,"",false, object :sendCallBack{
            override fun success(msg: ChatMsg) {
                ToastUtils.hideTip()
                // On success the same message, now of the withdraw type, is stored with a notice
                // text; on error only the loading tip closes.
                msg.setContent("我撤回了一条消息")
                saveDB(msg, frind_id!!, false)
            }
            override fun error(msg: ChatMsg) {
                ToastUtils.hideTip()
            }
        })
    }

    /**
     * Shows the send button only while the field holds non-blank text, and the more icon
     * otherwise.
     */
    private fun editTextListener() {
        et_input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Text of only spaces counts as empty, so the send button stays hidden.
                if(StringUtils.isEmpty(s?.trim().toString())){
                    btn_send.visibility = View.GONE
                    findViewById<ImageView>(R.id.img_more).visibility = View.VISIBLE
                }else{
                    btn_send.visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.img_more).visibility = View.GONE
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    /**
     * This initializer runs when the activity object is constructed, before onCreate, so App.app
     * must exist by then.
     */
    var msgDao: ChatMsgDao? = App.app!!.msgDao

    /**
     * Watches the soft keyboard; opening it resets the panel state and shows the cover, so tapping
     * the list closes the keyboard.
     */
    fun keyboard() {
        EPSoftKeyBoardListener.setListener(context, object : EPSoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            override fun keyBoardShow(height: Int) {
                //显示虚拟键盘时
                if(INPUT_STATUS != INPUT_STATUS_EMOJI || INPUT_STATUS != INPUT_STATUS_MORE){
                    INPUT_STATUS = INPUT_STATUS_TXT
                    refreshInputStatus()
                }
                // refreshInputStatus hides the cover, so it is shown again after that call.
                ll_cover.visibility = View.VISIBLE
            }

            override fun keyBoardHide(height: Int) {
            }
        })
    }

    /**
     * Offers saving to the gallery only for media sent by someone else; long presses on one's own
     * media do nothing here.
     */
    @Subscribe
    fun onVideoImgLongClickEvent(event: VideoImgLongClickEvent){
        val userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val info = event.getInfo()
        val msg = info.getMsg()
        if(msg.getSend_user_id() != userId){
            ChatManager.save2GalleryPop(context, event.getInfo(), event.getView())
        }
    }

    /**
     * Pauses voice playback while the screen is not in the foreground.
     */
    override fun onPause() {
        super.onPause()
        MediaManager.pause()
    }

    /**
     * Resumes voice playback when the screen returns.
     */
    override fun onResume() {
        super.onResume()
        MediaManager.resume()
    }
    /**
     * 设置沉浸式状态栏
     */
    private fun smoothScreen() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            val decorViewGroup = findViewById<View>(android.R.id.content) as ViewGroup

            //获取状态栏的高度
            val resId = resources.getIdentifier("status_bar_height", "dimen", "android")
            val statusHeight = resources.getDimensionPixelSize(resId)

            // 给parent设置PadingTop
            decorViewGroup.setPadding(0, statusHeight, 0, 0)
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
    }

    /**
     * Ends the bus registration made in onCreate and frees the media player.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this);
        MediaManager.release();
    }
}
