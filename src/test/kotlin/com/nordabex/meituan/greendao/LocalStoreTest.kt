/*
 * Writes chat messages, a contact and chat groups through the app's greenDAO managers, then reads
 * them back. Before each group of checks it clears the DAO session, so the results come from the
 * stored rows and not from cached entities.
 */
package com.nordabex.meituan.greendao

import com.nordabex.meituan.App
import com.nordabex.meituan.model.ChatGroup
import com.nordabex.meituan.model.ChatMsg
import com.nordabex.meituan.model.Contact
import com.nordabex.meituan.utils.SharedPreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A chat message, a contact and a chat group stored and read back through the app's managers. */
@RunWith(RobolectricTestRunner::class)
class LocalStoreTest {
    @Test
    fun chatMessageContactAndGroupSurviveTheDatabase() {
        val app = RuntimeEnvironment.getApplication() as App
        // User "5" is put in preferences before the database is set up. The messages below carry
        // the same "5".
        SharedPreferenceUtils.setParam(app, SharedPreferenceUtils.USER_ID, "5")
        app.initGreenDao()

        // A message arriving again under the same id replaces the row.
        MsgManager.insertByMsgId(ChatMsg("7", "hello", 0, "", 0, 101L, "5", null, null, "1000", 2, "", 101L))
        MsgManager.insertByMsgId(ChatMsg("7", "hello again", 0, "", 0, 101L, "5", null, null, 0, "Ann", 6, "Bob", "1000", 2, "", 101L, 1))
        // The message under "8" must stay out of the list read for "7".
        MsgManager.insertByMsgId(ChatMsg("8", "other chat", 0, "", 0, 102L, "5", "1001", 2, ""))
        // Clearing the session drops the cached entities, so the next query reads the table. A
        // single "hello again" shows the second insert replaced the first.
        app.getDaoSession()!!.clear()
        assertEquals(listOf("hello again"), MsgManager.getMsgsByGroupId("7").map { it.content })
        assertEquals("Bob", MsgManager.getMsgByRemoteMsgId("101").sender)

        app.contactDao.insertOrReplace(Contact("h.png", 3L, "6", null, "Annie", "Ann", 0, "6", "7", "139", null,
                true, null, null, null, 1, "hi", 0, "ann", null, 2))
        assertEquals("7", ContactManager.getContactByFriendId("6").group_id)
        assertEquals(listOf("Ann"), ContactManager.getContactsByKey("Annie").map { it.nickname })

        ChatGroupManager.insert(ChatGroup("a.png", 1L, "7", "Team", 0, 1, "5", "bob"))
        // This insert reuses group id "7" with a new name. The read after the session is cleared
        // must return that new name.
        ChatGroupManager.insert(ChatGroup(null, 1L, "7", "Team renamed", 0, 1, "5", "bob", 1))
        app.getDaoSession()!!.clear()
        assertEquals("Team renamed", ChatGroupManager.queryChatGroup(7L)!!.name)
    }
}
