/*
 * Retries a message from the chat list. It marks the message as ongoing and refreshes its row
 * first. If ChatManager says the message's content is not yet uploaded, it goes back through
 * compression or upload according to its type. If the content is already uploaded, the message is
 * sent again, and the callback records success or failure and saves the message.
 */
package com.nordabex.meituan.activity

import com.nordabex.meituan.adapter.ChatAdapter
import com.nordabex.meituan.chat.ChatManager
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.model.ChatMsg

internal class ResendClickListener(private val chatActivity: ChatActivity) : ChatAdapter.OnResendClickListener {
    override fun OnResendClick(index: Int) {
        chatActivity.mData!!.let {
            it[index]?.sendStatus = comm.SEND_MSG_STATUS_ONGOING
            chatActivity.updateViewMsg(it[index]!!)
            // Types other than image, voice, video and file match no branch, so nothing runs and
            // the status stays ongoing.
            if(!ChatManager.checkMsgIsUpload(it[index]!!)){
                when(it[index]?.type){
                    comm.CHAT_MSG_TYPE_IMG -> {
                        it[index]?.let { chatActivity.compressImg(it.pathLocal, it.message_id) }
                    }
                    comm.CHAT_MSG_TYPE_VOICE -> {
                        chatActivity.uploadVoice(it[index]!!)
                    }
                    comm.CHAT_MSG_TYPE_VIDEO -> {
                        it[index]?.let { chatActivity.compressVideo(it.pathLocal, it.message_id) }
                    }
                    comm.CHAT_MSG_TYPE_FILE -> {
                        chatActivity.uploadFile(it[index]!!)
                    }
                }
            } else {
                // Both outcomes save the message for the current friend with its new status.
                chatActivity.sendMsg(it[index]!!, it[index]!!.pathLocal, false, object : ChatActivity.sendCallBack{
                    override fun success(msg: ChatMsg) {
                        msg.sendStatus = comm.SEND_MSG_STATUS_SUCCESS
                        chatActivity.saveDB(msg, chatActivity.frind_id!!, true)
                    }

                    override fun error(msg: ChatMsg) {
                        msg.sendStatus = comm.SEND_MSG_STATUS_FAIL
                        chatActivity.saveDB(msg, chatActivity.frind_id!!, true)
                    }

                })
            }
        }
    }
}
