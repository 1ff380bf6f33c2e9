package com.nordabex.meituan.activity

import com.nordabex.meituan.adapter.ChatAdapter
import com.nordabex.meituan.chat.ChatManager
import com.nordabex.meituan.model.ChatMsg

internal class ResendClickListener(private val chatActivity: ChatActivity) : ChatAdapter.OnResendClickListener {
    override fun OnResendClick(index: Int) {
        chatActivity.mData!!.let {
            // Status 0 is shown right away, before any upload or resend.
            it[index]?.sendStatus = 0
            chatActivity.updateViewMsg(it[index]!!)
            // Media not yet uploaded is compressed or uploaded again by type: 1 image, 2 voice, 3
            // video, 4 file. Other types do nothing.
            if(!ChatManager.checkMsgIsUpload(it[index]!!)){
                when(it[index]?.type){
                    1 -> {
                        it[index]?.let { chatActivity.compressImg(it.pathLocal, it.message_id) }
                    }
                    2 -> {
                        chatActivity.uploadVoice(it[index]!!)
                    }
                    3 -> {
                        it[index]?.let { chatActivity.compressVideo(it.pathLocal, it.message_id) }
                    }
                    4 -> {
                        chatActivity.uploadFile(it[index]!!)
                    }
                }
            } else {
                // Already uploaded, so only the message is resent. Success saves status 2 and
                // failure saves status 1.
                chatActivity.sendMsg(it[index]!!, it[index]!!.pathLocal, false, object : ChatActivity.sendCallBack{
                    override fun success(msg: ChatMsg) {
                        msg.sendStatus = 2
                        chatActivity.saveDB(msg, chatActivity.frind_id!!, true)
                    }

                    override fun error(msg: ChatMsg) {
                        msg.sendStatus = 1
                        chatActivity.saveDB(msg, chatActivity.frind_id!!, true)
                    }

                })
            }
        }
    }
}
