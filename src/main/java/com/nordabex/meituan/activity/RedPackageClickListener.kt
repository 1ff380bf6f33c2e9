/*
 * Passes a red-package tap in the chat list to RedPackageManager, along with the activity's chat
 * type, open-package view and tapped message, and then applies the outcome it reports.
 */
package com.nordabex.meituan.activity

import com.nordabex.meituan.adapter.ChatAdapter
import com.nordabex.meituan.redpackage.RedPackageManager

internal class RedPackageClickListener(private val chatActivity: ChatActivity): ChatAdapter.OnRedPackageClickListener {
    override fun OnRedPackageClick(index: Int) {
        RedPackageManager.redPackageClick(chatActivity.context, chatActivity.chat_type, index, chatActivity.view_open_red_package, chatActivity.mData!![index], object : RedPackageManager.ReceiveRedCallback {
                    // The status is stored, the row refreshed and the message saved at msgIndex
                    // from the callback, not at the tapped index.
                    override fun OnSuccess(status: Int, msgIndex: Int) {
                        chatActivity.mData!![msgIndex].redPackageStatus = status
                        chatActivity.mAdapter!!.notifyItemChanged(msgIndex)
                        chatActivity.saveDB(chatActivity.mData!![msgIndex], chatActivity.frind_id!!, true)
                    }
                })
    }
}
