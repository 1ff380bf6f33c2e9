/*
 * Keeps the app's WebSocket connection to the chat server and turns each incoming frame into local
 * effects. When the connection opens it clears the stored client id, starts the app timer and
 * sends a client_bind frame; the server's type -1 reply carries the new client id, which is stored
 * before user binding runs on the UI thread. Other frames are acknowledged over HTTP and
 * dispatched by type. Chat content goes through saveMsg2DB, which writes the message store, then
 * either broadcasts to an open chat screen or posts a notification, and updates the session list.
 */
package com.nordabex.meituan.socket;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ViewUtils;
import com.wenming.library.NotifyUtil;
import com.nordabex.meituan.App;
import com.nordabex.meituan.R;
import com.nordabex.meituan.activity.ChatActivity;
import com.nordabex.meituan.activity.SmsLoginActivity;
import com.nordabex.meituan.chat.ChatManager;
import com.nordabex.meituan.comm.comm;
import com.nordabex.meituan.greendao.ChatMsgDao;
import com.nordabex.meituan.greendao.ContactManager;
import com.nordabex.meituan.greendao.MsgManager;
import com.nordabex.meituan.greendao.SessionManager;
import com.nordabex.meituan.http.HttpCallback;
import com.nordabex.meituan.http.ZWAsyncHttpClient;
import com.nordabex.meituan.model.ChatMsg;
import com.nordabex.meituan.model.Contact;
import com.nordabex.meituan.model.Session;
import com.nordabex.meituan.model.SocketMsg;
import com.nordabex.meituan.model.UserInfo;
import com.nordabex.meituan.transfer.TranferManager;
import com.nordabex.meituan.utils.DialogHelper;
import com.nordabex.meituan.utils.FastjsonHelper;
import com.nordabex.meituan.utils.JiaoBiaoUtils;
import com.nordabex.meituan.utils.SharedPreferenceUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * SocketClient connects to the server over a WebSocket
 * and sends/receives the messages from the server
 */
public class SocketClient extends WebSocketClient {

    /**
     * connect() in the Java-WebSocket library starts the connection on its own thread and returns
     * before onOpen runs.
     */
    public static void main(String[] args) throws URISyntaxException {
        SocketClient c = new SocketClient(new URI(comm.WEB_SOCKET));
        c.connect();
    }

    public SocketClient(URI serverUri) {
        super(serverUri);
    }

    /**
     * Delegates to the library's close, which leads to onClose; onClose reconnects unless one of
     * its early-return checks holds.
     */
    public void Close() {
        close();
    }

    /**
     * Package-private so GroupNotifyCallback can assign it; removeNotify creates it lazily when it
     * is still null.
     */
    NotificationManager notifcationManager;

    /**
     * Checks the client held by App rather than this instance, so a frame is sent only while that
     * client is open; otherwise it is silently dropped.
     */
    public void sendMessageToAll(String msg) {
        if (App.Companion.getApp().getClient().isOpen()) {
            send(msg);
        }
    }

    //连接上服务器--与server端连接后第一次触发
    @Override
    public void onOpen(ServerHandshake handshakedata) {
        // Clearing the stored client id means the id from an earlier connection is gone until the
        // server's type -1 frame stores a new one.
        LogUtils.d("socket-----连接");
        LogUtils.file("socket-----连接");
        //重置client_id
        SharedPreferenceUtils.setParam(App.Companion.getApp().getApplicationContext(), SharedPreferenceUtils.CLIENT_ID, "");
        // The timer receives this client, and the bind frame goes out only after it has started.
        App.Companion.getApp().startTimer(this); //开启timer
        sendLoginTag(); //发送登陆标签

    }

    /**
     * Builds the bind frame by string concatenation behind a client_bind: prefix, with the package
     * name appended to the device id. For example, account u1 and device id d7 give
     * client_bind:{"account":"u1","deviceId":"d7com.nordabex.meituan","channel":"android",...}.
     */
    public void sendLoginTag() {
        //发送登陆标签
        String deviceId = DeviceUtils.getUniqueDeviceId();
        String phoneModel = DeviceUtils.getModel();
        String versionName = AppUtils.getAppVersionName();
        String osVersionName = DeviceUtils.getSDKVersionName();
        UserInfo userInfo = FastjsonHelper.deserialize(SharedPreferenceUtils.getParam(App.Companion.getApp().getApplicationContext(),
                SharedPreferenceUtils.USER), UserInfo.class);
        // Without a stored user name nothing is sent, so this connection never binds until
        // sendLoginTag is called again.
        if (userInfo == null || StringUtils.isEmpty(userInfo.getUsername())) {
            ToastUtils.showShort("未获取到用户名，请重新登陆！");
            LogUtils.d("未获取到用户名，请重新登陆！");
            LogUtils.file("未获取到用户名，请重新登陆！");
            return;
        }
        String sendMsg = "client_bind:{\"account\":\""
                + userInfo.getUsername()
                + "\",\"deviceId\":\""
                + deviceId
                + "com.nordabex.meituan\",\"channel\":\"android\",\"device\":\""
                + phoneModel + "\",\"version\":\""
                + versionName + "\",\"osVersion\":\""
                + osVersionName + "\"}";
        sendMessageToAll(sendMsg);
    }

    //接收来自server的消息--与server端连接后第二次触发
    @Override
    public void onMessage(String message) {
        System.out.println(message);
        LogUtils.d("receivemsg---" + message);
        //首次连接时，message为success
        if (message.equals("success"))
            return;
        // Any exception from parsing or from a handler is caught and logged here, so one bad frame
        // does not stop later frames from being handled.
        try {
            final SocketMsg msg = FastjsonHelper.deserialize(message, SocketMsg.class);
            //发送收到消息回调
            ViewUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Every parsed frame, including the -1 and -2 control frames, is acknowledged
                    // through receiveMsg on the UI thread before the type is dispatched.
                    SocketClient.this.receiveMsg(msg.getMessage_id());
                }
            });
            //处理消息类型
            switch (msg.getType()) {
                // Group-update frames only refresh the cached group info; nothing is stored or
                // notified.
                case comm.CHAT_MSG_TYPE_UPDATE_CHAT_GROUP:
                    App.Companion.getApp().refreshChatGroupInfo("" + msg.getGroup_id());
                    break;
                // Type -1 carries the client id assigned to this connection, which replaces the
                // value cleared in onOpen.
                case -1: //进来的第一条信息,是有关client_id的消息
                    final String client_id = msg.getClient_id();
                    SharedPreferenceUtils.setParam(App.Companion.getApp()
                            .getApplicationContext(), SharedPreferenceUtils.CLIENT_ID, client_id);
                    LogUtils.d("client_id--------------" + client_id);
                    // The received flag is set before binding is posted to the UI thread, so the
                    // bind step sees the new id.
                    App.Companion.getApp().setReceiveClientId(true);
                    //绑定用户
                    ViewUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            App.Companion.getApp().cliendIdBindUser();
                        }
                    });
                    break;
                // Type -2 means the account signed in elsewhere; the dialog must run on the UI
                // thread.
                case -2://客户被踢
                    ViewUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.INSTANCE.showInvalidTokenDialog("您的账号已在其他设备登陆，请重新登陆！");
                        }
                    });
                    break;
                // Text and red-packet messages share one path, and the message content doubles as
                // the notification text.
                case comm.CHAT_MSG_TYPE_TXT: // 聊天消息
                case comm.CHAT_MSG_TYPE_REDPACKAGE:
                    saveMsg2DB(msg, "收到一条新消息", msg.getContent());
                    break;
                case comm.CHAT_MSG_TYPE_IMG: //图片消息
                    saveMsg2DB(msg, "收到一条新消息", "图片消息");
                    break;
                case comm.CHAT_MSG_TYPE_VOICE: //语音
                    saveMsg2DB(msg, "收到一条新消息", "语音消息");
                    break;
                case comm.CHAT_MSG_TYPE_VIDEO: //视频
                    saveMsg2DB(msg, "收到一条新消息", "视频消息");
                    break;
                case comm.CHAT_MSG_TYPE_FILE: //文件
                    saveMsg2DB(msg, "收到一条新消息", "文件消息");
                    break;
                // Time and system messages pass an empty title, so GroupNotifyCallback suppresses
                // their notification while they are still stored and listed.
                case comm.CHAT_MSG_TYPE_TIME:
                    saveMsg2DB(msg, "", "");
                    break;
                case comm.CHAT_MSG_TYPE_USER_CARD: //名片
                    saveMsg2DB(msg, "收到一条新消息", "好友向你推荐了一个名片");
                    break;
                case comm.CHAT_MSG_TYPE_SYS:
                    saveMsg2DB(msg, "", "");
                    break;
                // A friend request is not stored as a chat message; it only refreshes the
                // new-friends list and notifies.
                case comm.CHAT_MSG_TYPE_ADD_CONTACT_APPLY://收到好友申请
                    App.Companion.getApp().refreshNewFriends(true);
                    showNotify(App.Companion.getApp()
                            .getApplicationContext(), "收到一条新消息", "收到一条好友申请", msg.getMessage_id(), msg.getSend_user_id(), "" + msg.getGroup_id());
                    break;
                case comm.CHAT_MSG_TYPE_ADD_CONTACT_AGREE://好友申请已通过
                    App.Companion.getApp().getMainActivity()
                            .refreshContactData("" + msg.getSend_user_id(), false, "" + msg.getGroup_id());
                    App.Companion.getApp().refreshNewFriends(false);
                    showNotify(App.Companion.getApp()
                            .getApplicationContext(), "收到一条新消息", "您的好友申请已通过", msg.getMessage_id(), msg.getSend_user_id(), "" + msg.getGroup_id());
                    break;
                // Closes the chat screen if it is on top, then refreshes contacts with the deleted
                // flag set and removes the group from the main screen.
                case comm.CHAT_MSG_TYPE_DELETE_CONTACT://删除好友(被删除)
                    if (ActivityUtils.getTopActivity() != null && ActivityUtils.getTopActivity().getClass().getSimpleName()
                            .equals(ChatActivity.class.getSimpleName())) {
                        ActivityUtils.getTopActivity().finish();
                    }
                    App.Companion.getApp().getMainActivity()
                            .refreshContactData("" + msg.getSend_user_id(), true, "" + msg.getGroup_id());
                    App.Companion.getApp().refreshNewFriends(false);
                    App.Companion.getApp().getMainActivity().deleteOneGroup(msg.getGroup_id());
                    break;
                case comm.CHAT_MSG_TYPE_REFUSE_USER_APPLY:
                    App.Companion.getApp().refreshNewFriends(false);
                    break;
                // Logs out and opens the login screen; with that screen on top, onClose will not
                // reconnect.
                case comm.CHAT_MSG_TYPE_OFFLINE: //退出登陆
                    App.Companion.getApp().logout();
                    ActivityUtils.startActivity(SmsLoginActivity.class);
                    break;
                case comm.CHAT_MSG_TYPE_TRANSFER:
                    saveMsg2DB(msg, "收到一条新消息", msg.getContent());
                    break;
                case comm.CHAT_MSG_TYPE_LOCATION:
                    saveMsg2DB(msg, "收到一条新消息", msg.getContent());
                    break;
                // Stored in two passes. The first keeps the confirm type, so saveMsg2DB looks up
                // the local transfer by the id in content and marks it received. The second reuses
                // the frame as a system message with fixed text, so a system line is saved under
                // the frame's own message id.
                case comm.CHAT_MSG_TYPE_TRANSFER_CONFIRM: //转账确认
                    saveMsg2DB(msg, "", "");
                    msg.setContent("转账已确认");
                    msg.setType(comm.CHAT_MSG_TYPE_SYS);
                    saveMsg2DB(msg, "", "");
                    break;
                case comm.CHAT_MSG_TYPE_UPDATE_CHAT_GOODS:
                    saveMsg2DB(msg, "收到一条新消息", msg.getContent());
                    break;
                // saveMsg2DB treats this frame's content as the id of the withdrawn message.
                case comm.CHAT_MSG_TYPE_WITH_DRAW: //好友撤回一条消息
                    saveMsg2DB(msg, "好友撤回了一条消息", "好友撤回了一条消息");
                    break;
                // Only marks the session read; nothing is stored.
                case comm.CHAT_MSG_TYPE_MSG_STATUS_READ: //将会话设为已读
                    final String groupId = "" + msg.getGroup_id();
                    App.Companion.getApp().getMainActivity().setGroup2Read(groupId);
                    break;
                // Content holds a user JSON object, and its nickname is passed for both name
                // arguments.
                case comm.CHAT_MSG_TYPE_UPDATE_USER_INFO: //更新用户头像或昵称
                    UserInfo user = FastjsonHelper.deserialize(msg.getContent(), UserInfo.class);
                    //更新数据库好友信息&刷新主界面信息
                    App.Companion.getApp().updateDbAboutUser("" + user.getId(), user.getAvatar(),//更新头像
                            user.getNickname(), user.getNickname());
                    //更新聊天界面对应成员头像
                    App.Companion.getApp().updateUserPhotoOrNicknameDB("" + user.getId(), user.getAvatar(),//更新头像
                            user.getNickname(), user.getNickname(), "" + msg.getGroup_id());
                    break;
                // Content holds friend_id and nickname; the contact must exist locally, otherwise
                // the null contact throws and the outer catch logs it.
                case comm.CHAT_MSG_TYPE_UPDATE_USER_NICKNAME://更改好友昵称
                    JSONObject json = JSONObject.parseObject(msg.getContent());
                    String userId = json.getString("friend_id");
                    String nick_name = json.getString("nickname");
                    Contact contact = ContactManager.getContactByFriendId(userId);
                    //更新数据库好友信息&刷新主界面信息
                    App.Companion.getApp().updateDbAboutUser("" + contact.getFriend_id(), contact.getHeadimgurl(),//更新头像
                            nick_name, contact.getFriendNickname());
                    //更新聊天界面对应成员头像
                    App.Companion.getApp().updateUserPhotoOrNicknameDB("" + contact.getFriend_id(), contact.getHeadimgurl(),//更新头像
                            nick_name, contact.getFriendNickname(), "" + msg.getGroup_id());
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.getStackTrace();
            LogUtils.d("socket-----onMessage异常" + e);
            LogUtils.file("socket-----onMessage异常" + e);
        }
    }

    //断开连接
    @Override
    public void onClose(int code, String reason, boolean remote) {
        LogUtils.d("socket-----断开");
        LogUtils.file("socket-----断开");
        try {
            //没有登陆 断开了也不重连
            if (StringUtils.isEmpty(SharedPreferenceUtils.getParam(App.Companion.getApp().getApplicationContext(),
                    SharedPreferenceUtils.ACCESS_TOKEN))) {
                return;
            }
            //登陆页面 断开了也不重连
            if (null != (ActivityUtils.getTopActivity()) && ActivityUtils.getTopActivity().getClass().getSimpleName().equals(SmsLoginActivity.class.getSimpleName())) {
                return;
            }

            //无网络情况下 断开了也不重连
            if (!NetworkUtils.isConnected()) {
                return;
            }
            // The bind flag is cleared before startSocket so the new connection has to bind again.
            App.Companion.getApp().setClientIsBindUser(false); //断开后重连必须重新绑定
            //其他页面断开了要重连
            App.Companion.getApp().startSocket();
            LogUtils.d("socket-----断开重连");
            LogUtils.file("socket-----断开重连");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d("socket-----断开异常" + e);
            LogUtils.file("socket-----断开异常" + e);
        }
    }

    @Override
    public void onError(Exception ex) {
        ex.printStackTrace();
    }


    /**
     * The badge is updated first, even for do-not-disturb groups; whether a notification appears
     * is decided later in GroupNotifyCallback after the group lookup.
     */
    private void showNotify(Context context, String titleText, final String contentText, Long msgId, final int sendUserId, final String to_group_id) {
        JiaoBiaoUtils.showBadgeCount(context); //显示个数在桌面
        App.Companion.getApp().getGroupInfoByGroupId(to_group_id, false,
                new GroupNotifyCallback(this, titleText, context, msgId, sendUserId, contentText));
    }

    //通知
    final void notifyStart(Context context, PendingIntent contentIntent, String titleText,
                           String contentText, String ticker, Long msgId) {

        // The notification id is the low 32 bits of the message id; for example, 4294967297
        // becomes 1, so ids with equal low bits share one notification id.
        NotifyUtil nu = new NotifyUtil(context, msgId.intValue());//long转int

        nu.notify_normal_singline(contentIntent, R.mipmap.logo_min, ticker, titleText, contentText,
                true, true, false);//发起通知
    }

    //点击系统通知后处理函数
    public PendingIntent getContentIntent(Context context, Long msgId, int sendUserId) {
        removeNotify();
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                context.getPackageManager().getLaunchIntentForPackage(App.Companion.getApp().getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT);
        return contentIntent;
    }

    //清除所有通知
    public void removeNotify() {
        if (notifcationManager == null)
            notifcationManager = (NotificationManager) App.Companion.getApp().getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        notifcationManager.cancelAll();
    }

    /**
     * The message id normally serves as the key for duplicate detection, but withdraw and
     * transfer-confirm frames key on the id in content. For example, a withdraw frame with id 900
     * and content 850 looks up 850; if it is found, the content becomes the sender plus the
     * withdrawn notice and the id is set to 850 before the update.
     */
    private void saveMsg2DB(SocketMsg msg, String title, String content) {
        ChatMsgDao msgDao = App.Companion.getApp().getMsgDao();

        // The message id fills two constructor slots, and a null image becomes an empty string.
        ChatMsg mChatMsg = new ChatMsg("" + msg.getGroup_id(), msg.getContent(), msg.getType(), msg.getS_image() == null ? "" : msg.getS_image(),
                msg.getSecond(), msg.getMessage_id(), "" + msg.getSend_user_id(), msg.getFile_name(), msg.getFile_size(),
                "" + msg.getCreatetime(), comm.SEND_MSG_STATUS_SUCCESS, "", msg.getMessage_id());
        mChatMsg.setSender(msg.getSender());
        mChatMsg.setReceiver(msg.getReceiver());
        mChatMsg.setReceiverId(msg.getReceiverId());
        try {
            String msgId = "" + msg.getMessage_id();
            //撤回的消息要根据content里的id来判断之前是否有这条消息
            if (msg.getType() == comm.CHAT_MSG_TYPE_WITH_DRAW) {
                msgId = msg.getContent();
            }
            if (msg.getType() == comm.CHAT_MSG_TYPE_TRANSFER_CONFIRM) {
                msgId = msg.getContent();
            }

            //新增一条时间记录
            ChatMsg mTimeMsg = ChatManager.addTimeMsg("" + msg.getGroup_id(), "" + msg.getSend_user_id());
            //判断数据库里有无这条聊天记录，防止重复
            ChatMsg chatMsg = MsgManager.getMsgByMsgId(msgId);
            // A new message is inserted, while a known one is updated; in both cases a matched
            // transfer from transferConfirm replaces the built message.
            if (chatMsg == null) {//表中没有此条消息
                //转账已确认的消息
                ChatMsg transferConfirm = transferConfirm(msg, msgId);
                if (transferConfirm != null)
                    mChatMsg = transferConfirm;
                if (msgDao != null)
                    msgDao.insertOrReplace(mChatMsg);
            } else {//表中有此条消息-更新消息
                if (msg.getType() == comm.CHAT_MSG_TYPE_WITH_DRAW) {
                    msg.setContent(mChatMsg.getSender() + "撤回了一条消息");
                    mChatMsg.setContent(mChatMsg.getSender() + "撤回了一条消息");
                    mChatMsg.setMessage_id(Long.parseLong(msgId));
                }
                // An update keeps the stored message's original time, so it does not move in the
                // conversation.
                mChatMsg.setTime(chatMsg.getTime());//沿用原消息的时间
                //转账已确认的消息
                ChatMsg transferConfirm = transferConfirm(msg, msgId);
                if (transferConfirm != null)
                    mChatMsg = transferConfirm;
                if (msgDao != null)
                    msgDao.update(mChatMsg);
            }
            // Broadcasting happens only when the chat screen is alive and showing this message's
            // group, with the time marker sent before the message. Otherwise the user is notified,
            // and the session is saved with the in-chat flag off.
            if (ActivityUtils.isActivityAlive(App.Companion.getApp().getChatActivity())) {//聊天界面是否存在
                if (App.Companion.getApp().getCurChatWithGroupId().equals(mChatMsg.getGroup_id())) {//聊天页面就是来自的群组
                    if (mTimeMsg != null) {
                        sendChattBroadcast(mTimeMsg);
                    }
                    sendChattBroadcast(mChatMsg);
                    saveGroupDB(msg, true);
                } else {
                    //显示通知
                    showNotify(App.Companion.getApp().getApplicationContext(), title, content, msg.getMessage_id(), msg.getSend_user_id(), "" + msg.getGroup_id());
                    saveGroupDB(msg, false);
                }
            } else {
                //显示通知
                showNotify(App.Companion.getApp().getApplicationContext(), title, content, msg.getMessage_id(), msg.getSend_user_id(), "" + msg.getGroup_id());
                saveGroupDB(msg, false);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * 转账确认消息：根据remote_id找到本地转账消息并标记状态，否则返回null
     */
    private ChatMsg transferConfirm(SocketMsg msg, String msgId) {
        if (msg.getType() == comm.CHAT_MSG_TYPE_TRANSFER_CONFIRM) {

            ChatMsg transfer = MsgManager.getMsgByRemoteMsgId(msgId);
            if (transfer == null) {
                return null;
            }
            transfer.setRedPackageStatus(TranferManager.TRANSFER_STATUS_GET);
            return transfer;

        } else {
            return null;
        }

    }


    /**
     * An explicit component makes the broadcast reach only that receiver, with the ChatMsg as the
     * msg extra.
     */
    private void sendChattBroadcast(ChatMsg chatMsg) {
        Intent intent = new Intent();
        intent.setAction("com.nordabex.meituan.msg");
        intent.setComponent(new ComponentName("com.nordabex.meituan", "com.nordabex.meituan.receiver.MyReceiver"));
        intent.putExtra("msg", chatMsg);
        App.Companion.getApp().sendBroadcast(intent);
    }

    /**
     * Time messages never reach the session list. A new session starts with zero unread and type
     * -1, while an existing one keeps its unread count and takes this message's type. The group id
     * must parse as a long.
     */
    private void saveGroupDB(SocketMsg msg, Boolean inChat) {
        String showText = App.Companion.getApp().msgType2GroupShow(msg.getType(), msg.getContent());
        if (msg.getType() != comm.CHAT_MSG_TYPE_TIME) {//时间消息不在会话列表中显示
            Session mSession = null;
            Session groupByGroupId = SessionManager.getGroupByGroupId("" + msg.getGroup_id());
            if (groupByGroupId == null) {
                mSession = new Session(Long.valueOf("" + msg.getGroup_id()), "", "" + msg.getSend_user_id(), 0,
                        showText, "" + msg.getCreatetime(), "", -1);
            } else {
                mSession = new Session(Long.valueOf("" + msg.getGroup_id()), "", "" + msg.getSend_user_id(),
                        groupByGroupId.getNum_unread(), showText, "" + msg.getCreatetime(), "", msg.getType());
            }
            App.Companion.getApp().saveGroupDB(mSession, msg.getType(), "" + msg.getGroup_id(),
                    "" + msg.getSend_user_id(), showText, "" + msg.getCreatetime(),
                    inChat, true, msg.getIs_read()); //save
        }

    }

    //收到了就告诉服务器
    public void receiveMsg(Long msgId) {
        // The message id appears both in the URL path and as the id parameter, and the server's
        // reply is ignored either way.
        String url = comm.API_RECEIVE_MSG + msgId;
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + msgId);
        ZWAsyncHttpClient.post(App.Companion.getApp().getApplicationContext(), url, params,
                new HttpCallback() {

                    @Override
                    public void OnSuccess(int code, String jsonData) {

                    }

                    @Override
                    public void OnFailure(int code, String jsonData) {

                    }
                });
    }
}
