/*
 * Shows a system notification for a socket event once the chat group has been looked up, unless
 * that group is set to do-not-disturb. SocketClient.showNotify creates this callback with the
 * message details and passes it to the app's group lookup. On success it stores a
 * NotificationManager on the client, builds the tap intent through getContentIntent and posts
 * through notifyStart.
 */
package com.nordabex.meituan.socket;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.nordabex.meituan.App;
import com.nordabex.meituan.model.ChatGroup;
import com.nordabex.meituan.comm.comm;

class GroupNotifyCallback implements App.CallBack {
    final SocketClient socketClient;
    final String titleText;
    final Context context;
    final Long msgId;
    final int sendUserId;
    final String contentText;

    GroupNotifyCallback(SocketClient socketClient, String titleText, Context context, Long msgId,
                        int sendUserId, String contentText) {
        this.socketClient = socketClient;
        this.titleText = titleText;
        this.context = context;
        this.msgId = msgId;
        this.sendUserId = sendUserId;
        this.contentText = contentText;
    }

    @Override
    public void success(ChatGroup chatGroup) {
        if (chatGroup.getNo_disturb() != comm.CHAT_GROUP_NO_DISTURB) {//免打扰
            // An empty or null title skips the notification. The time and system messages in
            // SocketClient pass an empty title, so they never raise one.
            if (titleText != null && !titleText.equals("")) {
                socketClient.notifcationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                PendingIntent contentIntent = socketClient.getContentIntent(context, msgId,
                        sendUserId);
                socketClient.notifyStart(context, contentIntent, titleText, contentText,
                        "有新的通知", msgId);
            }
        }
    }
}
