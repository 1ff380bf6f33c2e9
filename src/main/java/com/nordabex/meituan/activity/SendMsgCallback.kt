/*
 * Turns the HTTP send result for one message into ChatActivity's send callback, restoring the
 * local path in both cases.
 */
package com.nordabex.meituan.activity

import com.blankj.utilcode.util.StringUtils
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.model.ChatMsg

internal class SendMsgCallback(private val msg: ChatMsg, private val pathLocal: String, private val callback: ChatActivity.sendCallBack) : HttpCallback {
    override fun OnSuccess(code: Int, res: String) {
        msg.pathLocal = pathLocal
        // A non-empty body is parsed as the server message id; a non-numeric body throws
        // NumberFormatException.
        if(!StringUtils.isEmpty(res)){
            msg.remote_msg_id = res.toLong()
        }
        callback.success(msg)
    }

    override fun OnFailure(code: Int, res: String) {
        msg.pathLocal = pathLocal
        callback.error(msg)
    }
}
