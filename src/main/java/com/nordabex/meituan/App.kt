/*
 * Sets up per-user state when the process starts and serves as a shared hub that chat screens and
 * socket code reach through the companion `app`. On creation it registers itself, opens the
 * greenDAO database and log folder for the user id saved in preferences, and listens for network
 * changes that close or reopen the WebSocket. Contact and group lookups try local DAOs first and
 * fall back to HTTP posts, whose results are saved before being handed to success-only callbacks.
 * The socket heartbeat runs on a Timer that startTimer must set up, and logout clears the stored
 * credentials and stops it.
 */
package com.nordabex.meituan

import android.app.Application
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ViewUtils
import com.previewlibrary.ZoomMediaLoader
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.nordabex.meituan.activity.ChatActivity
import com.nordabex.meituan.activity.MainActivity
import com.nordabex.meituan.activity.NewContacts
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.greendao.ChatGroupDao
import com.nordabex.meituan.greendao.ChatGroupManager
import com.nordabex.meituan.greendao.ChatMsgDao
import com.nordabex.meituan.greendao.ContactDao
import com.nordabex.meituan.greendao.ContactManager
import com.nordabex.meituan.greendao.DaoSession
import com.nordabex.meituan.greendao.SessionDao
import com.nordabex.meituan.greendao.SessionManager
import com.nordabex.meituan.greendao.manager.DatabaseDaoManager
import com.nordabex.meituan.greendao.manager.DatabasePath
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.ChatGroup
import com.nordabex.meituan.model.ChatGroupDetail
import com.nordabex.meituan.model.Contact
import com.nordabex.meituan.model.ContactPY
import com.nordabex.meituan.model.Session
import com.nordabex.meituan.model.UserInfo
import com.nordabex.meituan.socket.SocketClient
import com.nordabex.meituan.utils.BaseAppLifeCycle
import com.nordabex.meituan.utils.DialogHelper
import com.nordabex.meituan.utils.ExceptionHandler
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.ForegroundCallbacks
import com.nordabex.meituan.utils.MyCatchException
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.TestImageLoader
import com.nordabex.meituan.utils.WxUtils
import java.io.File
import java.io.IOException
import java.net.URI
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import java.util.regex.Matcher
import java.util.regex.Pattern
import org.greenrobot.greendao.query.QueryBuilder
import org.java_websocket.WebSocket

class App : Application() {
    var progressDialog: ProgressDialog? = null
    /**
     * Compared with a group id in updateUserPhotoOrNicknameDB and refreshChatGroupInfo to decide
     * whether the open chat screen is showing that group and needs its name and image refreshed.
     */
    var curChatWithGroupId: String? = null
    /**
     * Reached only through safe calls here, so while it is null the session and contact list
     * refreshes are skipped.
     */
    var mainActivity: MainActivity? = null
    var chatActivity: ChatActivity? = null
    /**
     * The current socket; startSocket replaces it, while logout and loss of network close it.
     */
    var client: SocketClient? = null
    /**
     * These three flags are set back to false together by resetClientIdBindUserStatus, both at
     * start-up and at logout.
     */
    var groupInited: Boolean = false
    var receiveClientId: Boolean = false
    var clientIsBindUser: Boolean = false
    /**
     * Exposed through getDaoSession and setDaoSession only; the DAO getters below do not read it
     * and ask DatabaseDaoManager by file name instead.
     */
    var mDaoSession: DaoSession? = null
    /**
     * The heartbeat Timer and its task; initTimer cancels both before building new ones, so only
     * the latest pair runs.
     */
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    /**
     * Not assigned in this class; reading it before something sets it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var wxapi: IWXAPI
    /**
     * Refreshed by refreshNewFriends when that screen is on top.
     */
    var newContacts: NewContacts? = null
    fun getDaoSession(): DaoSession? {
        return mDaoSession
    }

    fun setDaoSession(daoSession: DaoSession?) {
        mDaoSession = daoSession
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first so that code reached from the later steps, such as
        // resetClientIdBindUserStatus which goes through the companion, acts on this instance.
        app = this
        val baseAppLifeCycle = BaseAppLifeCycle()
        baseAppLifeCycle.init(this)
        // Both this and initLogConfig do nothing when no user id is stored, for example on a fresh
        // install or after logout, so the database and file logging stay unset until they are
        // called again.
        initGreenDao()
        netWorkListener()
        initLogConfig()
        LogUtils.file(LogUtils.D, "app----------初始化")
        //初始化socket绑定的的状态
        resetClientIdBindUserStatus()
        //微信注册
        val param = SharedPreferenceUtils.getParam(this, SharedPreferenceUtils.WX_APP_ID)
        // Registration happens only when an app id was saved earlier; otherwise the API is left
        // unregistered.
        if (!StringUtils.isEmpty(param)) {
            WxUtils.regWxApi(this, param)
        }

        configUnits()
        ZoomMediaLoader.getInstance().init(TestImageLoader())
        // Going to the foreground runs configUnits again and writes a log line; going to the
        // background only logs.
        ForegroundCallbacks.init(this)
                .addListener(object : ForegroundCallbacks.Listener {
                    override fun onBecameForeground() {
                        configUnits()
                        LogUtils.file(LogUtils.D, "app----------fore")
                    }

                    override fun onBecameBackground() {
                        LogUtils.file(LogUtils.D, "app----------back")
                    }
                })
    }

    /**
     * Log files go under BASE_DIR, then the user id, then "log/", and are kept for seven days; for
     * user id "42" the folder is comm.BASE_DIR + "42/log/".
     */
    fun initLogConfig() {
        val param = SharedPreferenceUtils.getParam(this, SharedPreferenceUtils.USER_ID)
        if (!StringUtils.isEmpty(param)) {
            val dir = comm.BASE_DIR + param + "/log/"
            FileUtils.createOrExistsDir(dir)
            LogUtils.getConfig().setSaveDays(7) //日志保存7天
            LogUtils.getConfig().setDir(dir)
            LogUtils.getConfig().setLogSwitch(true)
        }
    }

    private fun initCrashHandler() {
        // On any non-null throwable the message is logged to logcat and to file, then the top
        // activity, if there is one, is finished and a short retry toast is shown; a null
        // throwable is ignored.
        ExceptionHandler.install(object : ExceptionHandler.CustomExceptionHandler {
            override fun handlerException(thread: Thread?, e: Throwable?) {
                if (e != null) {
                    LogUtils.d("全局错误捕获：" + e.message)
                    LogUtils.file(LogUtils.E, "全局错误捕获：" + e.message)
                    if (ActivityUtils.getTopActivity() != null) { //如果某个页面抛出了异常
                        ActivityUtils.getTopActivity().finish()
                        ToastUtils.showShort("捕获异常，请重试")
                    }
                }
            }
        })
        val mce = MyCatchException.getInstance()
        mce.init(applicationContext)
    }

    fun initGreenDao() {
        // Returns before touching the database when no user is stored; otherwise it points
        // DatabasePath at that user and opens the sessions, with greenDAO logging each SQL
        // statement and its bound values.
        val uid = SharedPreferenceUtils.getParam(this, SharedPreferenceUtils.USER_ID)
        if (StringUtils.isEmpty(uid)) {
            return
        }
        DatabasePath.initDatabasePath(uid.toString()) //设置新的数据库路径
        QueryBuilder.LOG_SQL = true
        QueryBuilder.LOG_VALUES = true
        DatabaseDaoManager.initSessions(this, uid.toString()) //第一次进入创建新的db
    }

    /**
     * 获取消息列表数据库操作
     *
     * @return
     */
    fun getSessionDao(): SessionDao {
        // Each DAO getter rebuilds the file name from a fixed prefix, the currently stored user id
        // and ".db" on every call, so the lookup key follows whichever user id is saved at that
        // moment and relies on initGreenDao having opened that user's database.
        return DatabaseDaoManager.getDaoSesson(("ybcl"
                + SharedPreferenceUtils.getParam(this, SharedPreferenceUtils.USER_ID)
                + ".db")).sessionDao
    }

    /**
     * Unlike the other getters this one uses a safe call, so it yields null where getDaoSesson
     * returns null instead of dereferencing it.
     */
    val msgDao: ChatMsgDao?
        get() = DatabaseDaoManager.getDaoSesson(("ybcl"
                + SharedPreferenceUtils.getParam(this, SharedPreferenceUtils.USER_ID)
                + ".db"))?.chatMsgDao

    val contactDao: ContactDao
        get() = DatabaseDaoManager.getDaoSesson(("ybcl"
                + SharedPreferenceUtils.getParam(this, SharedPreferenceUtils.USER_ID)
                + ".db")).contactDao

    fun getChatGroupDao(): ChatGroupDao {
        return DatabaseDaoManager.getDaoSesson(("ybcl"
                + SharedPreferenceUtils.getParam(this, SharedPreferenceUtils.USER_ID)
                + ".db")).chatGroupDao
    }

    /**
     * Android's SQLite helpers call this to locate database files; the per-user path from
     * DatabasePath wins, and the default location is used only when it returns null.
     */
    override fun getDatabasePath(name: String): File {
        return DatabasePath.getDatabasePath(name)
                ?: super.getDatabasePath(name)
    }

    /**
     * 自构建msgId  初始值为-1 其后递减
     *
     * @return
     */
    fun buildMyMsgId(): Long {
        // The counter is stored as a string under MY_GROUP_ID. With nothing stored, s is "-1", so
        // "-2" is saved and -2 returned; the next call reads "-2" and returns -3. Each id is one
        // below the last, and a non-numeric stored value makes toInt throw NumberFormatException.
        val str = SharedPreferenceUtils.getParam(this, SharedPreferenceUtils.MY_GROUP_ID)
        val s = if (StringUtils.isEmpty(str)) "-1" else str
        SharedPreferenceUtils.setParam(this,
                SharedPreferenceUtils.MY_GROUP_ID, (s.toInt() - 1).toString())
        return (s.toInt() - 1).toLong()
    }

    /**
     * 保存消息SESSION_GROUP表
     *
     * @param msgType
     * @param groupId
     * @param friendId
     * @param msgContent
     * @param time
     * @param inChat
     * @param needTop
     * @param is_read    已读未读
     */
    fun saveGroupDB(session: Session, //旧的session
                    msgType: Int, //消息类型
                    groupId: String, //group id
                    friendId: String, //friendId
                    msgContent: String, //消息内容
                    time: String, //时间
                    inChat: Boolean, //在聊天页面 不增加未读数
                    needTop: Boolean, //需要置顶
                    is_read: Int) { //是否读过
        // The DAO is fetched before the lookup because the callback can fire later, after a
        // network request; the resolved session is written with insertOrReplace and the main list
        // is refreshed, moved to the top when needTop is set.
        val sessionDao = getSessionDao()
        getSessionInfoByGroupId(session,
                msgType,
                groupId,
                friendId,
                msgContent,
                time,
                inChat,
                is_read, object : SessionCallBack {
            override fun success(session: Session) {
                sessionDao.insertOrReplace(session)
                if (mainActivity != null) {
                    mainActivity?.refreshOneGroup(session, false, needTop)
                }
            }
        })
    }

    /**
     * session和数据库group配合做显示
     *
     * @param msgType
     * @param groupId
     * @param friendId
     * @param msgContent
     * @param time
     * @param inChat
     * @param is_read
     * @param callback
     */
    private fun getSessionInfoByGroupId(session: Session?, //原来的session 防止多次查询
                                        msgType: Int,
                                        groupId: String,
                                        friendId: String,
                                        msgContent: String,
                                        time: String,
                                        inChat: Boolean,
                                        is_read: Int,
                                        callback: SessionCallBack) {
        var session = session
        // session must not be null here, since `!!` throws. A session that already has a name is
        // passed on untouched, so in that path the new content, time and unread count are not
        // applied.
        if (!StringUtils.isEmpty(session!!.name)) {
            callback.success(session)
            return
        }
        // Without a name, the group is resolved locally or remotely and the callback runs inside
        // that lookup's callback; if the remote request fails, success is never called and nothing
        // is saved.
        getGroupInfoByGroupId(groupId, false, object : CallBack {
            override fun success(chatGroup: ChatGroup) {
                val name = chatGroup.name
                if (session == null) {
                    val num_unread: Int
                    // Unread count for a new session: -1 under no-disturb, 0 while the chat is
                    // open, 0 for a message already read, otherwise 1.
                    num_unread = if (chatGroup.no_disturb == comm.CHAT_GROUP_NO_DISTURB) { //免打扰 未读数为-1
                        -1
                    } else {
                        if (inChat) {
                            0
                        } else {
                            if (is_read == comm.MSG_STATUS_READ_YES) {
                                0
                            } else {
                                1
                            }
                        }
                    }
                    session = Session(groupId.toLong(), name, friendId, num_unread, msgContent, time,
                            chatGroup.avatar, chatGroup.getStatus(), chatGroup.getNo_disturb())
                } else {
                    // Starts at -1, which no-disturb keeps. Otherwise an open chat gives 0, a read
                    // message keeps the old count, and an unread one adds one, so 3 becomes 4.
                    var num_unread = -1
                    if (chatGroup.no_disturb == comm.CHAT_GROUP_NO_DISTURB) { //免打扰 未读数为-1
                    } else {
                        if (inChat) {
                            num_unread = 0
                        } else {
                            if (is_read == comm.MSG_STATUS_READ_YES) {
                                num_unread = session!!.num_unread
                            } else {
                                num_unread = session!!.num_unread + 1
                            }
                        }
                    }
                    //撤回消息 未读数不变
                    if (msgType == comm.CHAT_MSG_TYPE_WITH_DRAW) {
                        // A withdrawn message restores the previous count whatever the earlier
                        // branches chose; with 3 unread and the chat open the result stays 3, not
                        // 0.
                        num_unread = session!!.num_unread
                    }
                    // A new Session is built, not the old one mutated, with name, avatar, status
                    // and no-disturb taken from the group; groupId goes through toLong, so a
                    // non-numeric id throws NumberFormatException.
                    session = Session(groupId.toLong(), name, friendId, num_unread, msgContent, time,
                            chatGroup.avatar, chatGroup.getStatus(), chatGroup.getNo_disturb())
                }

                callback.success(session!!)
            }
        })
    }

    fun getGroupInfoByGroupId(groupId: String, needRemote: Boolean,
                              callback: CallBack) {
        // The local query and any request start inside ViewUtils.runOnUiThread; needRemote set to
        // true skips the local table so the server copy is always fetched.
        ViewUtils.runOnUiThread {
            val chatGroup = if (needRemote) null else ChatGroupManager.queryChatGroup(groupId.toLong())
            if (chatGroup == null) { //需要访问远程 获取
                val url =
                    comm.API_GET_GROUP_DETAIL + groupId
                val params = HashMap<String, String>()
                // The group id travels in the URL and the parameter map is empty; a remote result
                // is stored through privateChat2DB before the callback sees it, while a failure is
                // only logged and the callback is never called.
                ZWAsyncHttpClient.post(ActivityUtils.getTopActivity(), url, params, object :
                        HttpCallback {
                    override fun OnSuccess(i: Int, res: String) {
                        val groupDetail = FastjsonHelper.deserialize(res, ChatGroupDetail::class.java)
                        callback.success(privateChat2DB(groupDetail))
                    }

                    override fun OnFailure(i: Int, res: String) {
                        LogUtils.e(res)
                    }
                })
            } else {
                callback.success(chatGroup)
            }
        }
    }

    /**
     * 获取聊天的对象信息
     *
     * @param friendId
     * @param callback
     */
    fun getChatUserInfo(friendId: String, callback: GetUserCallBack) {
        // Looks the contact up by friend id; on a miss the server result becomes a Contact stamped
        // with the current time, is saved with insertOrReplace and then returned. A failed request
        // is ignored and the callback is not called.
        val contact = ContactManager.getContactByFriendId(friendId)
        if (contact == null) {
            //远程
            val url: String =
                comm.API_SEARCH_USER + friendId
            val map = HashMap<String, String>()
            ZWAsyncHttpClient.post(ActivityUtils.getTopActivity(), url, map, object : HttpCallback {
                override fun OnSuccess(i: Int, res: String) {
                    val contactPY = FastjsonHelper.deserialize(res, ContactPY::class.java)
                    val newContact = Contact(contactPY.headimgurl.toString(), TimeUtils.getNowMills(),
                            friendId, contactPY.id.toLong(), contactPY.nickname, contactPY.addType,
                            friendId, contactPY.username, contactPY.getGroup_id(),
                            contactPY.mobile)
                    contactDao.insertOrReplace(newContact)
                    callback.success(newContact)
                }

                override fun OnFailure(i: Int, res: String) {}
            })
        } else {
            callback.success(contact)
        }
    }

    /**
     * 更新数据库中的用户信息
     *
     * @param avatar
     * @param nickName      用户自己的昵称
     * @param friendNickname 好友昵称 查询聊天用
     */
    fun updateDbAboutUser(userId: String, avatar: String, nickName: String, friendNickname: String) {
        // Looks up by user id, unlike updateUserPhotoOrNicknameDB which looks up by friend id, and
        // writes avatar and both nicknames back through the DAO.
        val contact = ContactManager.getContactByUserId(userId)
        if (contact != null) {
            contact.headimgurl = avatar
            contact.setNickname(nickName)
            contact.setFriendNickname(friendNickname)
            app?.contactDao?.update(contact)
        }
        // For the signed-in user the stored USER JSON is also rewritten with the new avatar and
        // nickname; friendNickname is not kept there.
        if (userId == SharedPreferenceUtils.getParam(this, SharedPreferenceUtils.USER_ID)) { //是自己的信息
            val userInfo: UserInfo
            //更新user
            userInfo = FastjsonHelper.deserialize(SharedPreferenceUtils.getParam(this, SharedPreferenceUtils.USER),
                    UserInfo::class.java)
            userInfo.avatar = avatar
            userInfo.nickname = nickName
            SharedPreferenceUtils.setParam(this, SharedPreferenceUtils.USER, FastjsonHelper.serialize(userInfo))
        }
    }

    /**
     * 更新头像数据库 输入为friend id
     * @param userId 对方的id
     */
    fun updateUserPhotoOrNicknameDB(userId: String, avatar: String, nickName: String, friendNickname: String, group_id: String) {
        //查询联系人
        val contact = ContactManager.getContactByFriendId(userId)
        if (contact != null) {
            contact.headimgurl = avatar
            contact.nickname = nickName
            contact.setFriendNickname(friendNickname)
            app?.contactDao?.update(contact)
            app?.mainActivity?.refreshContactData(contact.user_id, false, contact.group_id) //contact头像
        }

        val session = SessionManager.getGroupByGroupId(group_id)
        if (session != null) {
            session.setAvatar(avatar)
            // The session shows the friend nickname when one is set and falls back to the
            // nickname, so an empty friendNickname with nickName "Ann" gives "Ann".
            session.setName(if (StringUtils.isEmpty(friendNickname)) nickName else friendNickname)
            app?.getSessionDao()?.update(session)

            app?.mainActivity?.refreshOneGroup(session, false, false) //session头像更新
        }
        // The chat screen is updated only when it is still alive and is showing this group;
        // `app!!` needs onCreate to have run.
        if (ActivityUtils.isActivityAlive(app!!.chatActivity)
                && app!!.curChatWithGroupId == group_id) {
            val nameRefresh = if (StringUtils.isEmpty(friendNickname)) nickName else friendNickname
            app?.chatActivity?.updateFriendNameImg(nameRefresh)
        }
    }

    /**
     * 从服务端刷新群组信息 1v1/group
     */
    fun refreshChatGroupInfo(groupId: String) {
        // Always fetches from the server; the session keeps its own content and unread count but
        // takes the group's avatar and name, and the chat title gets "" when the name is null.
        getGroupInfoByGroupId(groupId, true, object : CallBack {
            override fun success(chatGroup: ChatGroup) {
                ChatGroupManager.insert(chatGroup)
                val session = SessionManager.getGroupByGroupId(groupId)
                if (session != null) {
                    session.setAvatar(chatGroup.avatar)
                    session.setName(chatGroup.name)
                    app?.getSessionDao()?.update(session)

                    //更新session
                    app?.mainActivity?.refreshOneGroup(session, false, false)
                }
                if (ActivityUtils.isActivityAlive(app!!.chatActivity)
                        && app!!.curChatWithGroupId == groupId) {
                    app?.chatActivity?.updateFriendNameImg(if (chatGroup.name == null) "" else chatGroup.name)
                }
                app?.mainActivity?.refreshChatGroups()
            }
        })
    }

    /**
     * 插入或更新数据库group数据
     *
     * @param chatGroupDetail
     */
    fun updateChatGroupDB(chatGroupDetail: ChatGroupDetail) {
        // Converts createtime to milliseconds and saves a ChatGroup with the same field mapping as
        // privateChat2DB, but returns nothing to the caller.
        val time = TimeUtils.string2Millis(chatGroupDetail.createtime)
        val chatGroup = ChatGroup(chatGroupDetail.avatar, time, chatGroupDetail.group_id,
                chatGroupDetail.name, chatGroupDetail.shutup, chatGroupDetail.status,
                chatGroupDetail.user_id, "", chatGroupDetail.no_disturb)
        ChatGroupManager.insert(chatGroup)
    }

    /**
     * 将群详情保存为ChatGroup
     *
     * @param detail chatGroupDetail
     */
    private fun privateChat2DB(detail: ChatGroupDetail): ChatGroup {
        val time = TimeUtils.string2Millis(detail.createtime)
        val chatGroup = ChatGroup(detail.avatar, time, detail.group_id,
                detail.name, detail.shutup, detail.status, detail.user_id, "", detail.no_disturb)
        ChatGroupManager.insert(chatGroup)
        return chatGroup
    }

    /**
     * 重置socket绑定用户状态
     */
    fun resetClientIdBindUserStatus() {
        // Writes through the companion, which onCreate sets before calling this, so the flags on
        // this instance are the ones changed.
        app?.clientIsBindUser = false
        app?.receiveClientId = false
        app?.groupInited = false
    }

    fun cliendIdBindUser() {
    }

    fun refreshNewFriends(isShowMark: Boolean) {
        // Top-screen detection compares simple class names; when NewContacts is on top its list is
        // refreshed, otherwise the main screen's new-contact mark is shown or hidden.
        if (ActivityUtils.getTopActivity()?.javaClass?.simpleName == NewContacts::class.java.simpleName) { //在当前页面 刷新页面个数
            newContacts?.refreshData()
        } else {
            mainActivity?.showNewContactMark(isShowMark)
        }
    }

    fun startSocket() {
        // An open client is kept as it is; anything else is closed, dropped and replaced by a new
        // client connecting to comm.WEB_SOCKET.
        if (app?.client != null && app?.client?.isOpen()!!) return
        app?.client?.Close()
        app?.client = null
        app?.client = SocketClient(URI(comm.WEB_SOCKET))
        app?.client?.connect()
    }

    fun startTimer(client: WebSocket) {
        initTimer(client)
        // The first beat runs 10 seconds after scheduling and then every 15 seconds; initTimer has
        // already cancelled any earlier timer, so repeated calls leave a single heartbeat.
        timer?.schedule(timerTask, 10000L, 15000L)
    }

    private fun initTimer(client: WebSocket?) {
        stopTimer()
        timer = Timer()
        timerTask = object : TimerTask() {
            override fun run() {
                try {
                    sendSocketPac(client)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 发送socket心跳包
     */
    private fun sendSocketPac(client: WebSocket?) {
        // An open socket gets the text "heartbeat". Otherwise it is closed and startSocket runs;
        // the task keeps the socket it was built with, so after a reconnect each tick reaches
        // startSocket, which returns at once while the new client is open.
        if (client != null && client.isOpen) {
            try {
                while (client.isConnecting) {
                    LogUtils.d("socket 连接中···请稍后")
                    LogUtils.file("socket 连接中···请稍后")
                }
                client.send("heartbeat") //自己的心跳包
            } catch (e: Exception) {
                e.stackTrace
                LogUtils.e("发送心跳包异常：$e")
                LogUtils.file("发送心跳包异常：$e")
            }
        } else {
            client?.close()
            startSocket()
        }
        cliendIdBindUser()
    }

    /**
     * Cancels both objects but keeps the references; initTimer always replaces them, so a
     * cancelled Timer is never scheduled again.
     */
    fun stopTimer() { //用于停止心跳
        if (timer != null) {
            timer!!.cancel()
        }
        if (timerTask != null) {
            timerTask!!.cancel()
        }
    }

    fun logout() {
        // Emptying the user id makes initGreenDao and initLogConfig skip their setup on the next
        // start until a user is saved again.
        SharedPreferenceUtils.setParam(applicationContext, SharedPreferenceUtils.ACCESS_TOKEN, "")
        SharedPreferenceUtils.setParam(applicationContext, SharedPreferenceUtils.USER_ID, "")
        SharedPreferenceUtils.setParam(applicationContext, SharedPreferenceUtils.USER, "")
        SharedPreferenceUtils.setParam(applicationContext, SharedPreferenceUtils.CLIENT_ID, "")
        client?.Close()
        stopTimer()
        resetClientIdBindUserStatus()
    }

    //后台检测升级
    fun CheckVersion(showInfo: Boolean?) {
        // The parameter map is null, and showInfo must not be null because every branch applies
        // `!!`.
        val url = comm.API_CHECK_VERSION
        var params: MutableMap<String?, String?>? = null
        ZWAsyncHttpClient.post(this, url, params, object : HttpCallback {
            override fun OnFailure(i: Int, res: String?) {
                ToastUtils.cancel()
                if (showInfo!!) {
                    ToastUtils.showShort("暂无更新")
                }
            }

            override fun OnSuccess(i: Int, res: String?) {
                ToastUtils.cancel()
                try {
                    val resObj = JSONObject.parseObject(res)
                    //服务端版本号大于本地版本号时提示更新
                    val old_version = AppUtils.getAppVersionCode()
                    val new_version = resObj.getIntValue("version")
                    val app_url = resObj.getString("url")
                    // Only a strictly higher server version opens the dialog: with local 12,
                    // server 13 prompts and server 12 toasts "no update" when showInfo is set. A
                    // missing "version" field reads as 0 in fastjson, and a parse error lands in
                    // the catch, so both end the same way.
                    if (new_version > old_version) {
                        showCheckVersionDlg(app_url, "是否需要更新？")
                    } else {
                        if (showInfo!!) {
                            ToastUtils.showShort("暂无更新")
                        }
                    }
                } catch (e: Exception) {
                    if (showInfo!!) {
                        ToastUtils.showShort("暂无更新")
                    }
                }
            }
        })
    }

    /**
     * 升级提示框
     */
    private fun showCheckVersionDlg(downUrl: String, content: String) {
        val topActivity = ActivityUtils.getTopActivity()
        // The dialog needs a live top activity and is silently skipped without one.
        if (topActivity == null || topActivity.isFinishing) {
            return
        }
        QMUIDialog.MessageDialogBuilder(topActivity)
                .setTitle("新版本提示")
                .setCancelable(true)
                .setMessage(content)
                .addAction("取消") { dialog, index -> dialog.dismiss() }
                .addAction("确定") { dialog, index ->
                    dialog.dismiss()
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(downUrl))
                    // The intent is started from the application context rather than an activity,
                    // which Android allows only with FLAG_ACTIVITY_NEW_TASK.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
                .create(DialogHelper.mCurrentDialogStyle).show()
    }

    private fun netWorkListener() {
        NetworkUtils.registerNetworkStatusChangedListener(object : NetworkUtils.OnNetworkStatusChangedListener {
            // Losing the network shows the no-network dialog, closes the socket and stops the
            // heartbeat.
            override fun onDisconnected() {
                DialogHelper.showNoNetDialog()
                client?.Close() //主动关闭socket
                stopTimer()
            }

            override fun onConnected(networkType: NetworkUtils.NetworkType) {
                // On reconnection contacts are reloaded and a socket is started; startSocket does
                // not schedule heartbeats, so startTimer has to be called again for them to
                // resume.
                mainActivity?.refreshAllContactData()
                DialogHelper.hideNoNetDlg()
                startSocket()
            }
        })
    }

    fun matcherSearchTitle(color: Int, text: String, keyword: String): SpannableString {
        // Matching is case-insensitive because both strings are lowercased, and Pattern.quote
        // makes regex characters in the keyword literal. Spans use offsets from the lowercased
        // copy on the original text; "Hello hello" with "HEL" colours 0 to 3 and 6 to 9.
        val lowerText = text.lowercase()
        val key = keyword.lowercase()
        val pattern: Pattern = Pattern.compile(Pattern.quote(key))
        val matcher: Matcher = pattern.matcher(lowerText)
        val ss = SpannableString(text)
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            ss.setSpan(ForegroundColorSpan(color), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return ss
    }

    fun msgType2GroupShow(type: Int, msgContent: String): String {
        var msgContent = msgContent
        // Non-text types are replaced by a bracketed placeholder for the session list; any other
        // type, such as plain text, returns the content unchanged.
        when (type) {
            comm.CHAT_MSG_TYPE_IMG -> msgContent = "[图片]"
            comm.CHAT_MSG_TYPE_VOICE -> msgContent = "[语音]"
            comm.CHAT_MSG_TYPE_VIDEO -> msgContent = "[视频]"
            comm.CHAT_MSG_TYPE_FILE -> msgContent = "[文件]"
            comm.CHAT_MSG_TYPE_USER_CARD -> msgContent = "[名片]"
            comm.CHAT_MSG_TYPE_REDPACKAGE -> msgContent = "[红包]"
            comm.CHAT_MSG_TYPE_TRANSFER -> msgContent = "[转账]"
            comm.CHAT_MSG_TYPE_LOCATION -> msgContent = "[位置消息]"
            comm.CHAT_MSG_TYPE_TRANSFER_CONFIRM -> msgContent = "[转账确认]"
            comm.CHAT_MSG_TYPE_UPDATE_CHAT_GOODS -> msgContent = "[商品信息]"
            else -> {
            }
        }
        return msgContent
    }

    private fun configUnits() {
    }

    /**
     * These callbacks carry success only; in the flows above a failed request simply never calls
     * them.
     */
    interface CallBack {
        fun success(chatGroup: ChatGroup)
    }

    interface SessionCallBack {
        fun success(session: Session)
    }

    interface GetUserCallBack {
        fun success(contact: Contact)
    }

    companion object {
        /**
         * Set in onCreate and null before it, which is why callers reach it through safe calls or
         * `!!`.
         */
        var app: App? = null
    }
}
