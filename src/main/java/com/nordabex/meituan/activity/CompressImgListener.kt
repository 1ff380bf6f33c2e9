/*
 * Receives the result of compressing one chat message's image. On success it uploads that message
 * on the UI thread; on failure it marks the message failed, saves it for the current friend and
 * shows a retry toast.
 */
package com.nordabex.meituan.activity

import android.util.Log
import com.blankj.utilcode.util.LogUtils
import com.wgd.gdcp.gdcplibrary.GDCompressImageListener
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.model.ChatMsg
import com.nordabex.meituan.utils.ToastUtils

internal class CompressImgListener(private val chatActivity: ChatActivity, private val path: String?, private val msg: ChatMsg) :
    GDCompressImageListener {

    override fun OnSuccess(path: String?) {
        chatActivity.context?.runOnUiThread { chatActivity.uploadImg(this.path.orEmpty(), msg) }
    }

    override fun OnError(code: Int, errorMsg: String) {
        msg.sendStatus = comm.SEND_MSG_STATUS_FAIL
        // The last flag passed here is false, while the resend callbacks pass true.
        chatActivity.saveDB(msg, chatActivity.frind_id!!, false)
        ToastUtils.showInfoTip("压缩图片失败，请重试")
        LogUtils.file(Log.ERROR, "压缩失败--$errorMsg")
    }
}
