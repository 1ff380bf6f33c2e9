package com.nordabex.meituan

import android.view.View
import com.nordabex.meituan.activity.ChatActivity
import com.nordabex.meituan.activity.UserInfoActivity
import com.nordabex.meituan.fragment.ContactFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ChatTest : AppTest() {
    @Test
    fun textSentInAChatReachesTheFriendOverTheWebSocket() {
        val bob = OtherUser("bob02").connect()
        val main = loginAs("13800000001", "alice123")
        assertTrue("socket", idleUntil { App.app?.client?.isOpen == true })
        val contacts = main.tab(1) as ContactFragment
        clickItem(contacts.recycleView, 2)
        val profile = next() as UserInfoActivity
        assertTrue(idleUntil { profile.btn_msg.visibility == View.VISIBLE })
        profile.btn_msg.performClick()
        val chat = next() as ChatActivity
        chat.et_input.setText("你好 bob")
        chat.btn_send.performClick()
        assertTrue(idleUntil { bob.frames.any { it.getString("content") == "你好 bob" } })
        assertEquals(1, bob.frames.first { it.getString("content") == "你好 bob" }.getIntValue("send_user_id"))
        bob.close()
    }
}
