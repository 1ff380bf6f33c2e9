package com.nordabex.meituan

import android.widget.ListView
import com.alibaba.fastjson.JSONObject
import com.nordabex.meituan.activity.ChatActivity
import com.nordabex.meituan.activity.MainActivity
import com.nordabex.meituan.adapter.ChatAdapter
import com.nordabex.meituan.fragment.MainFragment
import com.nordabex.meituan.greendao.SessionManager
import com.nordabex.meituan.model.ChatMsg
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Steps the chat jobs share: alice's chat with bob, bob's side, and the chat's menus and dialogs. */
abstract class ChatJobTest : AppTest() {
    val bob = OtherUser("bob02")
    private var bobOnline = false

    /** bob's device comes online and receives what is pushed to him. */
    fun bobConnects() {
        bob.connect()
        bobOnline = true
    }

    @After
    fun bobGoesOffline() {
        if (bobOnline) bob.close()
    }

    /** bob posts [path] from his own device. */
    fun bobPosts(path: String, body: Map<String, Any>): JSONObject = bob.post("13800000002", "bob123", path, body)

    /** bob sends alice a message of [type] in their chat (group 100). */
    fun bobSends(type: Int, content: String, more: Map<String, Any> = emptyMap()): JSONObject =
        bobPosts("/api/im/pusher", mapOf("groupId" to 100, "type" to type, "content" to content, "s_image" to "", "second" to 0) + more)

    /** alice logs in and opens her chat with bob: contacts tab, bob's profile, 发消息. */
    fun aliceOpensChatWithBob(): ChatActivity {
        val main: MainActivity = loginAs("13800000001", "alice123")
        assertTrue("socket", idleUntil { App.app?.client?.isOpen == true })
        main.openContact(2).btn_msg.performClick()
        return next() as ChatActivity
    }

    /** bob makes a group with alice and greets it; alice opens it from her chat list. Answers the chat and the group id. */
    fun aliceOpensBobsGroup(): Pair<ChatActivity, Long> {
        val main: MainActivity = loginAs("13800000001", "alice123")
        assertTrue("socket", idleUntil { App.app?.client?.isOpen == true })
        val group = bobPosts("/api/im/group/createGroup", mapOf("memberIds" to listOf(1))).getJSONObject("data").getLongValue("group_id")
        bobPosts("/api/im/pusher", mapOf("groupId" to group, "type" to 0, "content" to "大家好", "s_image" to "", "second" to 0))
        assertTrue(idleUntil { !SessionManager.getGroupByGroupId(group.toString())?.name.isNullOrEmpty() })
        clickItem((main.tab(0) as MainFragment).recycleView, 0)
        val chat = next() as ChatActivity
        assertEquals(1, chat.chat_type)
        return chat to group
    }

    /** Waits for the first message that matches [cond] in the chat's list; answers its index. */
    fun ChatActivity.indexOf(cond: (ChatMsg) -> Boolean): Int {
        assertTrue("message not shown", idleUntil { mData!!.any(cond) })
        return mData!!.indexOfFirst(cond)
    }

    /** The bubble at [index], laid out. */
    fun ChatActivity.row(index: Int): ChatAdapter.MsgHolder {
        recycleView.scrollToPosition(index)
        assertTrue(idleUntil { recycleView.findViewHolderForAdapterPosition(index) != null })
        return recycleView.findViewHolderForAdapterPosition(index) as ChatAdapter.MsgHolder
    }

    /** Taps [text] in the popup menu shown last. */
    fun popupItem(text: String) {
        val list = shadowOf(app).latestPopupWindow.contentView as ListView
        val i = (0 until list.adapter.count).first { list.adapter.getItem(it) == text }
        list.performItemClick(null, i, i.toLong())
        idle()
    }
}
