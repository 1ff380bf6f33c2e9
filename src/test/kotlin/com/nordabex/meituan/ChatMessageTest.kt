/*
 * Drives ChatActivity's message operations end to end against the server at meituan.server, with
 * bob's device from ChatJobTest posting messages and, when connected, collecting the frames
 * alice's app pushes to him. Each test logs alice in, opens a chat, and waits on the activity's
 * mData list to find a bubble. It then acts on the bubble through long-press menus, taps and
 * dialogs, and checks the result in the views, in MsgManager and SessionManager storage, and in
 * bob.frames. Received pictures, voice clips and documents are first stored through bobUploads, so
 * the app has real bytes to download. Only tests that need bob to receive frames call bobConnects.
 */
package com.nordabex.meituan

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.nordabex.meituan.activity.ChatActivity
import com.nordabex.meituan.activity.ContactSelectActivity
import com.nordabex.meituan.activity.DloadFileActivity
import com.nordabex.meituan.activity.MainActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.fragment.MainFragment
import com.nordabex.meituan.greendao.MsgManager
import com.nordabex.meituan.greendao.SessionManager
import com.previewlibrary.GPreviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

class ChatMessageTest : ChatJobTest() {
    /** bob stores [bytes] in the file store the way the app's uploads do; answers its URL. */
    private fun bobUploads(bytes: ByteArray, ext: String): String {
        // The upload token response supplies the key prefix (imgUrl), the upload token and the
        // public domain. The key is that prefix plus ext, so a ".png" upload gives a URL ending in
        // ".png".
        val t = bobPosts("/api/upload/upToken", emptyMap()).getJSONObject("data")
        val key = t.getString("imgUrl") + ext
        // The token is URL-encoded because it travels as a query parameter; the raw bytes
        // themselves go as the POST body.
        val conn = URL(System.getProperty("meituan.server") + "/qiniu/upload?key=$key&token=" +
                URLEncoder.encode(t.getString("upToken"), "UTF-8")).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.outputStream.use { it.write(bytes) }
        // Any status other than 200 fails the test here, instead of later when the app tries to
        // download a file that was never stored.
        assertEquals(200, conn.responseCode)
        // The URL is built from the token's domain plus the key, and it is what bob sends as the
        // message content.
        return "http://" + t.getString("domain") + "/" + key
    }

    @Test
    fun forwardsAMessage() {
        // from group 110, carol's message goes to bob: alice's chat with bob stays his, a private chat
        bobConnects()
        // carol is a one-off OtherUser who only posts into group 110; alice's copy of that group
        // is detected by its name in SessionManager.
        OtherUser("carol03").post("13800000003", "carol123", "/api/im/pusher", mapOf("groupId" to 110, "type" to 0, "content" to "看看这个", "s_image" to "", "second" to 0))
        val main: MainActivity = loginAs("13800000001", "alice123")
        // Waiting for the group row means the chat list has an item at index 0 to click.
        assertTrue(idleUntil { SessionManager.getGroupByGroupId("110")?.name == "周末聚餐" })
        clickItem((main.tab(0) as MainFragment).recycleView, 0)
        val chat = next() as ChatActivity
        chat.row(chat.indexOf { it.content == "看看这个" }).tv_msg.performLongClick()
        popupItem("转发")
        val select = next() as ContactSelectActivity
        clickItem(select.recycleView, 0)
        tapInDialog("确定")
        // The picker's result is handed back to the group chat the forward started from.
        select.resultTo(chat)
        // send_user_id 1 shows the forward reaches bob as sent by alice, although carol wrote the
        // text.
        assertTrue(idleUntil { bob.frames.any { it.getString("content") == "看看这个" && it.getIntValue("send_user_id") == 1 } })
        assertTrue(idleUntil { toast() == "转发成功" })
        assertTrue(idleUntil { SessionManager.getGroupByGroupId("100")?.name == "鲍勃" })
        assertEquals(0, SessionManager.getGroupByGroupId("100")!!.status)
        assertTrue(MsgManager.getMsgsByGroupId("100")!!.any { it.content == "看看这个" })
    }

    @Test
    fun copiesDeletesAndRecallsMessages() {
        bobConnects()
        val chat = aliceOpensChatWithBob()
        for (text in listOf("第一条", "第二条")) {
            chat.et_input.setText(text)
            chat.btn_send.performClick()
            // Each send waits for sendStatus 2 before the next one starts, so both messages are
            // settled in mData before any menu is used.
            assertTrue(idleUntil { chat.mData!!.any { it.content == text && it.sendStatus == 2 } })
        }
        // The index is looked up afresh before each long press because deleting a message shifts
        // the positions of those after it.
        chat.row(chat.indexOf { it.content == "第一条" }).tv_msg.performLongClick()
        popupItem("复制")
        val clip = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("第一条", clip.primaryClip!!.getItemAt(0).text.toString())

        chat.row(chat.indexOf { it.content == "第一条" }).tv_msg.performLongClick()
        popupItem("删除")
        assertFalse(chat.mData!!.any { it.content == "第一条" })
        // Deletion is checked both in the on-screen list and in the messages MsgManager stores for
        // group 100.
        assertFalse(MsgManager.getMsgsByGroupId("100")!!.any { it.content == "第一条" })

        // The index of 第二条 is taken after the delete, so it is the message's current position.
        val i = chat.indexOf { it.content == "第二条" }
        val sent = chat.mData!![i].remote_msg_id.toString()
        chat.row(i).tv_msg.performLongClick()
        popupItem("撤回")
        // bob sees the recall as a type 21 frame whose content is the recalled message's
        // remote_msg_id as a string.
        assertTrue(idleUntil { bob.frames.any { it.getIntValue("type") == 21 && it.getString("content") == sent } })
        // The same slot i is expected to hold the recall notice, so the message is replaced rather
        // than removed.
        assertTrue(idleUntil { chat.mData!![i].content == "我撤回了一条消息" })
    }

    @Test
    fun resendsAMessageTheServerRefused() {
        val (chat, group) = aliceOpensBobsGroup()
        // bob created the group, so he can set shutupwithall on it before alice sends.
        bobPosts("/api/group/shutupwithall", mapOf("group_id" to group))
        chat.et_input.setText("可以说话了吗")
        chat.btn_send.performClick()
        // The refused send stays in the list with sendStatus 1 and leaves the server's toast.
        val i = chat.indexOf { it.content == "可以说话了吗" && it.sendStatus == 1 }
        assertEquals("全员禁言中", toast())
        assertEquals(View.VISIBLE, chat.row(i).img_warn.visibility)
        bobPosts("/api/group/noshutupwithall", mapOf("group_id" to group))
        // After bob unmutes the group, tapping img_warn resends in place, so the same index i
        // reaches sendStatus 2 and the icon goes.
        chat.row(i).img_warn.performClick()
        assertTrue(idleUntil { chat.mData!![i].sendStatus == 2 })
        assertEquals(View.GONE, chat.row(i).img_warn.visibility)
    }

    @Test
    fun viewsAPictureFullScreenAndSavesItToTheGallery() {
        val chat = aliceOpensChatWithBob()
        // The 64 uploaded bytes only have to exist for download; the checks are on the saved
        // file's name and whether it exists.
        val url = bobUploads(ByteArray(64) { it.toByte() }, ".png")
        bobSends(1, url)
        chat.row(chat.indexOf { it.type == 1 }).img_msg.performClick()
        val preview = next() as GPreviewActivity
        // idle lets the preview fragment create its view before its ImageView is searched for.
        idle()
        preview.supportFragmentManager.fragments.first().view!!.findViewsOf(ImageView::class.java).first().performLongClick()
        popupItem("保存到相册")
        assertTrue(idleUntil { "已保存到相册" in toasts() })
        // The saved name is the URL's last segment plus .jpg; for example, a URL ending in x.png
        // is saved as DCIM/x.png.jpg.
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), url.substringAfterLast('/') + ".jpg")
        assertTrue(saved.exists())
    }

    @Test
    fun playsAVoiceMessage() {
        var player: ShadowMediaPlayer? = null
        // Every MediaPlayer source is reported as 500 ms long, and the create listener keeps the
        // shadow of the player the app makes, so its state can be read.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> player = shadow }
        val chat = aliceOpensChatWithBob()
        // "second" 3 overrides the default 0 in bobSends' body; the 600 bytes under a .amr key are
        // what alice's app downloads to pathLocal.
        bobSends(2, bobUploads(ByteArray(600) { it.toByte() }, ".amr"), mapOf("second" to 3))
        val i = chat.indexOf { it.type == 2 }
        // Playback is only tried once the downloaded file exists on disk.
        assertTrue("downloaded", idleUntil { File(chat.mData!![i].pathLocal ?: "").exists() })
        val file = chat.mData!![i].pathLocal
        chat.row(i).ll_voice.performClick()
        idle()
        assertEquals(DataSource.toDataSource(file), player!!.dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, player!!.state)
        assertTrue(chat.mVoiceAnim!!.background is AnimationDrawable)
        // Advancing the main looper one second passes the 500 ms duration, so the player completes
        // and the voice animation is no longer an AnimationDrawable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, player!!.state)
        assertFalse(chat.mVoiceAnim!!.background is AnimationDrawable)
    }

    @Test
    fun downloadsAndOpensAReceivedFile() {
        val chat = aliceOpensChatWithBob()
        val url = bobUploads("会议纪要".toByteArray(), ".txt")
        // fileName and fileSize travel as extra body fields; tv_name shows fileName, not the
        // upload key.
        bobSends(4, url, mapOf("fileName" to "纪要.txt", "fileSize" to "12B"))
        chat.row(chat.indexOf { it.type == 4 }).ll_file.performClick()
        val file = next() as DloadFileActivity
        assertEquals("纪要.txt", file.tv_name.text.toString())
        file.btn_dload.performClick()
        // btn_open appears only after the download finishes.
        assertTrue(idleUntil { file.btn_open.visibility == View.VISIBLE })
        // The app keeps the external storage root it saw first (comm.BASE_DIR); a device has one
        // root, so FileProvider is given that one rather than this test's fresh directory.
        ShadowEnvironment.setExternalStorageDirectory(File(comm.BASE_DIR).parentFile!!.parentFile!!.toPath())
        file.btn_open.performClick()
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The view intent carries a content URI under the app's FileProvider authority rather than
        // a file path.
        assertEquals("com.nordabex.meituan.fileprovider", view.data!!.authority)
        val local = File(chat.mData!!.first { it.type == 4 }.pathLocal)
        assertEquals("会议纪要", local.readText())
        // The URI path ends with the downloaded file's name, which ties what is opened to the file
        // holding the uploaded text.
        assertTrue(view.data!!.path!!.endsWith(local.name))
    }

    @Test
    fun clearsOneChatsHistory() {
        val chat = aliceOpensChatWithBob()
        chat.et_input.setText("留一条")
        chat.btn_send.performClick()
        assertTrue(idleUntil { chat.mData!!.any { it.content == "留一条" && it.sendStatus == 2 } })
        // The top bar's right view opens the chat menu; clearing then needs the confirmation
        // dialog.
        chat.findViewById<View>(R.id.topbar_right_view).performClick()
        popupItem("清空聊天")
        tapInDialog("确定")
        // Both the list and the stored messages for group 100 end up empty.
        assertTrue(chat.mData!!.isEmpty())
        assertTrue(MsgManager.getMsgsByGroupId("100")!!.isEmpty())
    }

    @Test
    fun clearsAGroupChatsHistoryFromItsDetails() {
        val (chat, _) = aliceOpensBobsGroup()
        // Waiting for the greeting makes sure there is history, so the empty check after clearing
        // means something.
        chat.indexOf { it.content == "大家好" }
        val details = chat.groupDetails()
        details.ll_clear.performClick()
        tapInDialog("确定")
        assertEquals("已清除", toast())
        assertTrue(chat.mData!!.isEmpty())
    }
}
