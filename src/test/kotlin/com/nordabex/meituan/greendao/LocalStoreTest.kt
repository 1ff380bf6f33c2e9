package com.nordabex.meituan.greendao

import android.app.Application
import com.nordabex.meituan.greendao.manager.DatabaseDaoMaster
import com.nordabex.meituan.model.ChatGroup
import com.nordabex.meituan.model.ChatMsg
import com.nordabex.meituan.model.Contact
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Stores a chat message, a contact and a chat group in the app's database and reads them back.
 * App.kt does not compile yet, so the managers (which reach the DAOs through App) cannot run here:
 * the session is opened as DatabaseDaoManager.initSessions opens it, and the DAO calls are the ones
 * MsgManager, ContactManager and ChatGroupManager make.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocalStoreTest {
    @Test
    fun chatMessageContactAndGroupSurviveTheDatabase() {
        val helper = DatabaseDaoMaster.OpenHelper(RuntimeEnvironment.getApplication(), "ybcl42.db")
        val session = DatabaseDaoMaster(helper.writableDb).newSession()

        // MsgManager.insertByMsgId: a message arriving again under the same id replaces the row.
        val msgDao = session.chatMsgDao
        msgDao.insert(ChatMsg("7", "hello", 0, "", 0, 101L, "5", null, null, "1000", 2, "", 101L))
        val again = ChatMsg("7", "hello again", 0, "", 0, 101L, "5", null, null, 0, "Ann", 6, "Bob", "1000", 2, "", 101L, 1)
        msgDao.deleteByKey(again.message_id)
        msgDao.insert(again)
        msgDao.insert(ChatMsg("8", "other chat", 0, "", 0, 102L, "5", "1001", 2, ""))

        session.chatGroupDao.insertOrReplace(ChatGroup("a.png", 1L, "7", "Team", 0, 1, "5", "bob"))
        session.chatGroupDao.insertOrReplace(ChatGroup(null, 1L, "7", "Team renamed", 0, 1, "5", "bob", 1))
        session.contactDao.insertOrReplace(Contact("h.png", 3L, "6", null, "Annie", "Ann", 0, "6", "7", "139", null,
                true, null, null, null, 1, "hi", 0, "ann", null, 2))
        session.clear()

        val msgs = msgDao.queryBuilder().where(ChatMsgDao.Properties.Group_id.eq("7"))
                .orderAsc(ChatMsgDao.Properties.Time).list()
        assertEquals(listOf("hello again"), msgs.map { it.content })
        assertEquals("Bob", msgs[0].sender)
        assertEquals(0, msgs[0].is_read)
        assertEquals(1, msgs[0].redPackageStatus)
        // MsgManager looks messages up by their ids given as text.
        assertEquals(101L, msgDao.queryBuilder().where(ChatMsgDao.Properties.Remote_msg_id.eq("101")).unique().message_id)

        val contact = session.contactDao.queryBuilder().where(ContactDao.Properties.Friend_id.eq("6")).unique()
        assertEquals("Annie", contact.friendNickname)
        assertEquals("7", contact.group_id)
        assertTrue(contact.getIsFriend())
        assertEquals(2, contact.addType)

        // ChatGroupManager.queryChatGroup(7L) and MainActivity's deleteByKey(groupId.toString()).
        val group = session.chatGroupDao.queryBuilder()
                .where(ChatGroupDao.Properties.Group_id.eq(java.lang.String.valueOf(7L))).unique()
        assertEquals("Team renamed", group.name)
        assertEquals(1, group.no_disturb)
        session.chatGroupDao.deleteByKey(7L.toString())
        assertNull(session.chatGroupDao.load("7"))
    }
}
