/*
 * Hosts the four-tab home screen: a QMUITabSegment bound to a ViewPager whose
 * FragmentStatePagerAdapter serves four fragments created once in init. Other code reaches those
 * fragments through this activity's refresh and mark methods, which cast the stored fields to
 * their concrete fragment types, and some of which post to the UI thread first. onCreate must bind
 * views and set context before init, because initTabs and initPagers read both. Picker and scanner
 * results return through onActivityResult, where a scanned code opens a group chat, joins a group
 * over HTTP, or opens a user profile.
 */
package com.nordabex.meituan.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import butterknife.BindView
import butterknife.ButterKnife
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ViewUtils
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUITabSegment
import com.nordabex.meituan.App
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseFragment
import com.nordabex.meituan.base.CheckPermissionsActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.fragment.CirclesFragments
import com.nordabex.meituan.fragment.ContactFragment
import com.nordabex.meituan.fragment.MainFragment
import com.nordabex.meituan.fragment.MineFragment
import com.nordabex.meituan.greendao.ChatGroupManager
import com.nordabex.meituan.greendao.MsgManager
import com.nordabex.meituan.greendao.SessionManager
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.jpush.ExampleUtil
import com.nordabex.meituan.model.QrCodeModel
import com.nordabex.meituan.model.Session
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.SharedPreferenceUtils

/**
 * onCheckPremission overrides a hook of CheckPermissionsActivity; when it runs is decided by that
 * base class.
 */
class MainActivity : CheckPermissionsActivity() {
    /**
     * Set to this activity in onCreate; it is used for tab drawables, dp conversion and intents,
     * so it must be assigned before init runs.
     */
    private lateinit var context: Context
    @BindView(R.id.tabs)
    lateinit var mTabSegment: QMUITabSegment

    @BindView(R.id.pager)
    lateinit var mViewPager: ViewPager
    /**
     * Assigned only in init; the adapter reads these fields, which is why initPagers attaches the
     * adapter after the fragments exist.
     */
    lateinit var fragmentMain: BaseFragment
    lateinit var fragmentMine: BaseFragment
    lateinit var fragmentCircles: BaseFragment
    lateinit var fragmentContact: BaseFragment
    private var mMessageReceiver: MessageReceiver? = null
    /**
     * Page positions must match the tab order added in initTabs: 0 chat, 1 contacts, 2 moments, 3
     * mine. No page exists outside 0..3, so getCount and this mapping change together.
     */
    var fragmentStatePagerAdapter: FragmentStatePagerAdapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
        // Returns the single instance made in init for each position, so data pushed through the
        // refresh methods reaches the fragment the pager shows.
        override fun getItem(arg0: Int): Fragment {
            var fragment: BaseFragment? = null
            when (arg0) {
                0 -> fragment = fragmentMain
                1 -> fragment = fragmentContact
                2 -> fragment = fragmentCircles
                3 -> fragment = fragmentMine
            }
            return fragment!!
        }

        override fun getCount(): Int {
            return 4
        }
    }
    /**
     * registerMessageReceiver filters on this action, and the KEY_ values name the extras that
     * MessageReceiver reads.
     */
    val MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION"
    val KEY_TITLE = "title"
    val KEY_MESSAGE = "message"
    val KEY_EXTRAS = "extras"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        ButterKnife.bind(this)
        context = this
        // A second launcher start while the task already exists: drop this duplicate instance
        if (!isTaskRoot) {
            val action = intent.action
            // Only a launcher MAIN intent is dropped; any other intent that starts a non-root
            // instance carries on with setup.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                finish()
                return
            }
        }
        // Publishes this instance through App so that other components, and deleteOneGroup here,
        // can call back into the home screen.
        App.app?.mainActivity = this
        // Closes the activities started before this one, which leaves the home screen as the
        // newest activity.
        ActivityUtils.finishAllActivitiesExceptNewest()
        init()
    }

    /**
     * Runs the version check, greenDAO setup and socket start in that order; each call is skipped
     * when App.app is null.
     */
    override fun onCheckPremission() {
        App.app?.CheckVersion(false)
        App.app?.initGreenDao()
        App.app?.startSocket()
    }

    /**
     * Delegates to the App's client and does nothing when no client exists.
     */
    fun removeNotify() {
        if (App.app?.client != null) {
            App.app?.client?.removeNotify()
        }
    }

    /**
     * Fragments are created first because initPagers hands the pager an adapter that reads them,
     * and the tabs are added before setupWithViewPager binds them.
     */
    private fun init() {
        fragmentMain = MainFragment()
        fragmentMine = MineFragment()
        fragmentCircles = CirclesFragments()
        fragmentContact = ContactFragment()
        initTabs()
        initPagers()
        // The stored user id becomes the JPush alias in initJpush.
        var user_id = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        registerMessageReceiver()
        initJpush(user_id)
        JPushInterface.resumePush(applicationContext)
    }

    /**
     * Posted to the UI thread, so callers on any thread can use it.
     */
    fun refreshGroups() {
        ViewUtils.runOnUiThread {
            if (fragmentMain != null) {
                (fragmentMain as MainFragment).getMsgs()
            }
        }
    }
    fun refreshOneGroup(session:Session, isDelete:Boolean, needTop:Boolean) {
        ViewUtils.runOnUiThread {
            if (fragmentMain != null) {
                (fragmentMain as MainFragment).refreshOneGroup(session,isDelete,needTop)
            }
        }
    }
    /**
     * Unlike the chat-list methods, this runs on the caller's thread, as do refreshAllContactData
     * and refreshMineData.
     */
    fun refreshContactData(userId: String, isDelete:Boolean,group_id:String?) {
        if (fragmentContact != null) {
            (fragmentContact as ContactFragment).refreshData(userId, isDelete,group_id)
        }
    }

    fun refreshAllContactData() {
        if (fragmentContact != null) {
            (fragmentContact as ContactFragment).setData()
        }
    }

    fun refreshMineData() {
        if (fragmentMine != null) {
            (fragmentMine as MineFragment).getUserInfo()
        }
    }

    fun setGroup2Read(group_id:String){
        ViewUtils.runOnUiThread {
            if (fragmentMain != null) {
                (fragmentMain as MainFragment).setGroup2Read(group_id)
            }
        }
    }

    /**
     * Deletes the group's messages and chat-group row, then its session row if one exists; the
     * session is fetched before its row goes so it can still be passed to refreshOneGroup with
     * isDelete true and needTop false. The chat-group key is the id as a String, while the session
     * key is the Long itself.
     */
    fun deleteOneGroup(groupId:Long){
        ViewUtils.runOnUiThread {
            MsgManager.deleteByGroupId(groupId.toString())
            App.app?.getChatGroupDao()?.deleteByKey(groupId.toString())
            var session =  SessionManager.getGroupByGroupId(groupId.toString())
            if (session != null) {
                App.app?.getSessionDao()?.deleteByKey(groupId)
                App.app?.mainActivity?.refreshOneGroup(session,true,false)
            }
        }
    }

    /**
     * Tab 1 is the contacts tab; showing passes count 0 to the sign view, shifts it up by 4dp and
     * sets 5 digits, and notifyDataChanged redraws the segment in either case.
     */
    fun showNewContactMark(isShow:Boolean) {
        ViewUtils.runOnUiThread {
            if (fragmentContact != null) {
                (fragmentContact as ContactFragment).showNewContactMark(isShow)
            }
            var tab = mTabSegment.getTab(1)
            if (isShow) {
                tab.setSignCountMargin(0, -QMUIDisplayHelper.dp2px(context, 4))
                tab.setmSignCountDigits(5)
                tab.showSignCountView(context, 0)
            } else {
                tab.hideSignCountView()
            }
            mTabSegment.notifyDataChanged()
        }
    }

    fun refreshChatGroups() {
        ViewUtils.runOnUiThread {
        }
    }


    private fun initTabs() {
        // All ten icons get the same 19dp square bounds, so the tabs lay out identically whatever
        // the image sizes.
        val size = QMUIDisplayHelper.dp2px(context, 19)
        var normalDrawable = ContextCompat.getDrawable(context, R.mipmap.icon_2)
        normalDrawable?.setBounds(0, 0, size, size)
        var selectedDrawable = ContextCompat.getDrawable(context, R.mipmap.icon_1)
        selectedDrawable?.setBounds(0, 0, size, size)
        var normalDrawable1 = ContextCompat.getDrawable(context, R.mipmap.icon_4)
        normalDrawable1?.setBounds(0, 0, size, size)
        var selectedDrawable1 = ContextCompat.getDrawable(context, R.mipmap.icon_3)
        selectedDrawable1?.setBounds(0, 0, size, size)
        var normalDrawable2 = ContextCompat.getDrawable(context, R.mipmap.icon_61)
        normalDrawable2?.setBounds(0, 0, size, size)
        var selectedDrawable2 = ContextCompat.getDrawable(context, R.mipmap.icon_60)
        selectedDrawable2?.setBounds(0, 0, size, size)
        var normalDrawable3 = ContextCompat.getDrawable(context, R.mipmap.icon_6)
        normalDrawable3?.setBounds(0, 0, size, size)
        var selectedDrawable3 = ContextCompat.getDrawable(context, R.mipmap.icon_5)
        selectedDrawable3?.setBounds(0, 0, size, size)
        var normalDrawable4 = ContextCompat.getDrawable(context, R.mipmap.icon_4)
        normalDrawable4?.setBounds(0, 0, size, size)
        var selectedDrawable4 = ContextCompat.getDrawable(context, R.mipmap.icon_3)
        selectedDrawable4?.setBounds(0, 0, size, size)
        // Labels read chat, contacts, moments and mine; each Tab pairs an unselected icon with a
        // selected one.
        var main = QMUITabSegment.Tab(
                normalDrawable, selectedDrawable,
                "聊天",
                false,
                false
        )
        var contact = QMUITabSegment.Tab(
                normalDrawable4, selectedDrawable4,
                "通讯录",
                false,
                false
        )
        var circles = QMUITabSegment.Tab(
                normalDrawable2, selectedDrawable2,
                "动态",
                false,
                false
        )
        var mine = QMUITabSegment.Tab(
                normalDrawable3, selectedDrawable3,
                "我的",
                false,
                false
        )
        // The add order fixes tab positions, and it must match the adapter's getItem mapping.
        mTabSegment.addTab(main)
        mTabSegment.addTab(contact)
        mTabSegment.addTab(circles)
        mTabSegment.addTab(mine)
    }


    private fun initPagers() {
        // A limit of 3 with 4 pages keeps every page alive, so switching tabs never destroys a
        // fragment the refresh methods point at.
        mViewPager.setOffscreenPageLimit(3)
        mViewPager.setAdapter(fragmentStatePagerAdapter)
        // Passing false keeps the tabs added in initTabs rather than titles taken from the
        // adapter.
        mTabSegment.setupWithViewPager(mViewPager, false)
        mTabSegment.setMode(QMUITabSegment.MODE_FIXED)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return
        }
        if (requestCode == REQUEST_SELECT_IMAGES_CODE) {
            // The picker returns file paths under "selectItems", and each path is handed to
            // MineFragment.compressImg.
            var images = data?.getStringArrayListExtra("selectItems")
            images!!.forEach { path ->
                ImageUtils.getBitmap(path)
                if (fragmentMine != null) {
                    (fragmentMine as MineFragment).compressImg(path)
                }
            }
        } else if (requestCode == REQUEST_QR_CODE) {
            if (data != null && data.extras != null) {
                // The scanned text arrives in the extra key used by the QR scanner activity.
                var qrcode = data.getStringExtra("com.blikoon.qrcodescanner.got_qr_scan_relult")
                try {
                    // Text without comm.QR_CODE_MARK is rejected before any parsing.
                    if (qrcode != null && qrcode!!.indexOf(comm.QR_CODE_MARK) == -1) {
                        ToastUtils.showShort("无效二维码")
                        return
                    }
                    if (qrcode != null) {
                        // strip the 8-character "meituan:" prefix
                        qrcode = qrcode!!.substring(8)
                    }
                    // The text left after the prefix is parsed as JSON into QrCodeModel; its
                    // qr_type picks the branch.
                    var model = FastjsonHelper.deserialize(qrcode, QrCodeModel::class.java)
                    if (model.qr_type.equals(QrCodeModel.QR_TYPE_GROUP)) {
                        var user_id = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
                        // A missing group_id is looked up as -1; a group not found locally goes to
                        // letUser2ChatGroup, otherwise the chat opens straight away.
                        if (ChatGroupManager.queryChatGroup((model.group_id ?: "-1").toLong()) == null) {
                            letUser2ChatGroup(user_id, model.group_id, model.name, model.headimgurl)
                        } else {
                            val intent = Intent(context, ChatActivity::class.java)
                            intent.putExtra("group_id", model.group_id)
                            intent.putExtra("friend_name", model.name)
                            intent.putExtra("friend_photo", model.headimgurl)
                            intent.putExtra("chat_type", comm.GROUP_TYPE_CHAT_GROUP)
                            ActivityUtils.startActivity(intent)
                        }
                    }else{
                        // Any qr_type other than the group type is treated as a user card and
                        // opens the add-friend profile.
                        val intent = Intent(context,UserInfoActivity::class.java)
                        intent.putExtra("friend_id",model.friend_id)
                        intent.putExtra("from",comm.USER_INFO_UI_TYPE_ADD_USER)
                        intent.putExtra("addtype",comm.ADD_USER_TYPE_QRCODE)
                        startActivity(intent)
                    }
                } catch (e: Exception) {
                    e.stackTrace
                    ToastUtils.showShort("无效二维码")
                    return
                }
            }
        } else if (requestCode == REQUEST_APPLY_STORE_CODE) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Checks for a local session first; otherwise it posts the user's id as a one-element
     * memberIds list with the group id, and opens the chat only after the server answers with
     * success.
     */
    fun letUser2ChatGroup(userId: String,group_id:String, name:String,avatar:String) {
        if (SessionManager.getGroupByGroupId(group_id) != null) {
            // Already a member: the chat opens without joining again.
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra("group_id", group_id)
            intent.putExtra("friend_name", name)
            intent.putExtra("chat_type", comm.GROUP_TYPE_CHAT_GROUP)
            ActivityUtils.startActivity(intent)
            return
        }
        val params = HashMap<String, Any>()
        var userIds: ArrayList<String> = ArrayList()
        userIds.add(userId)
        params["memberIds"] = userIds
        params["id"] = group_id
        ZWAsyncHttpClient.post(context, comm.API_BUILD_CHAT_GROUP, params, object : HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                val intent = Intent(context, ChatActivity::class.java)
                intent.putExtra("group_id", group_id)
                intent.putExtra("friend_name", name)
                intent.putExtra("friend_photo", avatar)
                intent.putExtra("chat_type", comm.GROUP_TYPE_CHAT_GROUP)
                ActivityUtils.startActivity(intent)
            }

            // On failure it only cancels any pending toast, and no chat opens.
            override fun OnFailure(code: Int, res: String) {
                ToastUtils.cancel()
            }
        })
    }

    /**
     * Registered with LocalBroadcastManager, so only broadcasts sent inside this process with
     * MESSAGE_RECEIVED_ACTION arrive.
     */
    fun registerMessageReceiver() {
        mMessageReceiver = MessageReceiver()
        val filter = IntentFilter()
        filter.priority = 1000
        filter.addAction(MESSAGE_RECEIVED_ACTION)
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        localBroadcastManager.registerReceiver(mMessageReceiver!!, filter)
    }

    /**
     * The alias call uses sequence 0 and the user id read in init.
     */
    private fun initJpush(userId: String) {
        JPushInterface.init(applicationContext)
        JPushInterface.setAlias(context, 0, userId)
    }


    private fun setCostomMsg(msg: String) {
    }

    /**
     * Builds one line per field: a message "hi" gives "message : hi\n", with an "extras : ..."
     * line added only when ExampleUtil.isEmpty reports the extras as non-empty. The text goes to
     * setCostomMsg, and any exception is swallowed.
     */
    inner class MessageReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                if (MESSAGE_RECEIVED_ACTION == intent.action) {
                    val message = intent.getStringExtra(KEY_MESSAGE)
                    val extras = intent.getStringExtra(KEY_EXTRAS)
                    val showMsg = StringBuilder()
                    showMsg.append(KEY_MESSAGE + " : " + message + "\n")
                    if (!ExampleUtil.isEmpty(extras)) {
                        showMsg.append(KEY_EXTRAS + " : " + extras + "\n")
                    }
                    setCostomMsg(showMsg.toString())
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Request codes are matched in onActivityResult; values 0, 1 and 2 must stay distinct for the
     * branches there to tell results apart.
     */
    companion object {
        var REQUEST_SELECT_IMAGES_CODE = 0
        var REQUEST_QR_CODE: Int = 1
        var REQUEST_APPLY_STORE_CODE: Int = 2
    }
}
