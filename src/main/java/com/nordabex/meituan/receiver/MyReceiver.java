/*
 * Receives a broadcast whose "msg" extra is a serialized ChatMsg and passes it to the App's
 * current chat activity through updateViewMsg, dropping it when no chat activity is set.
 */
package com.nordabex.meituan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordabex.meituan.App;
import com.nordabex.meituan.model.ChatMsg;

public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ChatMsg chatMsg=(ChatMsg)intent.getSerializableExtra("msg");
        if(App.Companion.getApp().getChatActivity()!=null){
            App.Companion.getApp().getChatActivity().updateViewMsg(chatMsg);
        }
    }
}
