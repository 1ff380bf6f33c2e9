/*
 * Runs end-to-end chat tests in which alice's app talks to the server, while bob, as an OtherUser
 * device, sends messages by POST and collects the frames pushed to him. Each test logs alice in
 * with bob connected and opens the private chat (group 100) from bob's profile. It then triggers a
 * send or a tap and checks the frame bob gets through bobReceives, which also requires
 * send_user_id 1. Screens the chat starts for a result are started by hand in resultOf, driven,
 * and their results fed back. Recording, pickers and locations are fed through system properties,
 * Robolectric shadows or files the test writes, and bobLeaves undoes the properties after every
 * test.
 */
package com.nordabex.meituan

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import com.alibaba.fastjson.JSONObject
import com.nordabex.meituan.activity.ChatActivity
import com.nordabex.meituan.activity.ContactSelectActivity
import com.nordabex.meituan.activity.GoodsDetailActivity
import com.nordabex.meituan.activity.LocationActivity
import com.nordabex.meituan.activity.MainActivity
import com.nordabex.meituan.activity.MapDetailActivity
import com.nordabex.meituan.activity.UserInfoActivity
import com.nordabex.meituan.fragment.MainFragment
import com.nordabex.meituan.greendao.MsgManager
import com.nordabex.meituan.greendao.SessionManager
import com.nordabex.meituan.utils.SharedPreferenceUtils
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.net.URL

class ChatTest : AppTest() {
    private val bob = OtherUser("bob02")

    @After
    fun bobLeaves() {
        // System properties are process-wide, so clearing them stops one test's video file or
        // location from reaching the next test.
        bob.close()
        System.clearProperty("stubs.video.file")
        System.clearProperty("stubs.location")
    }

    /** Logs alice in with bob online on his own device; waits for alice's socket. */
    private fun aliceWithBobOnline(): MainActivity {
        bob.connect()
        val main = loginAs("13800000001", "alice123")
        assertTrue("socket", idleUntil { App.app?.client?.isOpen == true })
        return main
    }

    /** Contacts tab → bob's profile → 发消息. */
    private fun chatWithBob(main: MainActivity): ChatActivity {
        main.openContact(2).btn_msg.performClick()
        return next() as ChatActivity
    }

    /** Bob sends a message of [type] to the private chat through the server. */
    private fun bobSends(type: Int, content: String) =
        bob.post("13800000002", "bob123", "/api/im/pusher", mapOf("groupId" to "100", "type" to type, "content" to content))

    /** The frame of [type] that reaches bob's device. */
    private fun bobReceives(type: Int): JSONObject {
        assertTrue("bob got type $type", idleUntil { bob.frames.any { it.getIntValue("type") == type } })
        // last, not first, so a second send of the same type returns the newer frame; the
        // also-block requires that alice (user 1) sent it.
        return bob.frames.last { it.getIntValue("type") == type }.also { assertEquals(1, it.getIntValue("send_user_id")) }
    }

    /** The row of the last message of [type] in the open chat. */
    private fun ChatActivity.row(type: Int): View {
        assertTrue(idleUntil { mData!!.any { it.type == type } })
        // Picks the last message of that type; for example, row(15) is the newest location bubble.
        return row(recycleView, mData!!.indexOfLast { it.type == type })
    }

    /** How many views under [root] show [text], once laid out. */
    private fun shown(root: View, text: String): Int {
        // idle first, so the recycler has laid out the rows that findViewsWithText searches.
        idle()
        return ArrayList<View>().also { root.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.size
    }

    /** The activity [caller] started for a result, brought up and driven by [drive]; its result goes back to [caller]. */
    private fun resultOf(caller: Activity, drive: (Activity) -> Unit = {}) {
        var started: Intent? = null
        // Waits until the caller has started something for a result, and keeps that intent without
        // consuming the pending request.
        assertTrue(idleUntil { shadowOf(caller).peekNextStartedActivityForResult()?.also { started = it.intent } != null })
        // The same start is also recorded in the app-wide list; draining it here means later
        // nextStartedActivity checks see only newer starts.
        shadowOf(app).nextStartedActivity
        // The screen is built from the intent's component class and from the intent itself, so it
        // sees the extras the chat put in.
        val screen = start(Class.forName(started!!.component!!.className) as Class<out Activity>, started)
        drive(screen)
        assertTrue(idleUntil { screen.isFinishing })
        // The chat gets the screen's result code and data against the intent it started, as if the
        // system had returned them.
        shadowOf(caller).receiveResult(shadowOf(caller).nextStartedActivityForResult.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    /**
     * Downloads an uploaded file, so its content can be compared byte for byte with what was sent.
     */
    private fun bytesAt(url: String) = URL(url).readBytes()

    @Test
    fun textSentInAChatReachesTheFriendOverTheWebSocket() {
        val chat = chatWithBob(aliceWithBobOnline())
        // Input of spaces only counts as an empty message.
        chat.et_input.setText("   ")
        chat.btn_send.performClick()
        assertEquals("不能发送空消息", toast())
        chat.et_input.setText("你好 bob")
        chat.btn_send.performClick()
        assertEquals("你好 bob", bobReceives(0).getString("content"))
    }

    @Test
    fun seeTheConversationListAndOpenAChat() {
        val main = aliceWithBobOnline()
        bobSends(0, "在吗")
        val chats = main.tab(0) as MainFragment
        // The unread count is 1 before the chat is opened; opening it resets the count to 0.
        assertTrue(idleUntil { SessionManager.getGroupByGroupId("100")?.num_unread == 1 })
        clickItem(chats.recycleView, 0)
        val chat = next() as ChatActivity
        assertEquals("鲍勃", chat.mTopBar.titleView!!.text)
        assertEquals("在吗", chat.mData!!.last().content)
        assertEquals(0, SessionManager.getGroupByGroupId("100")!!.num_unread)
    }

    @Test
    fun deleteAConversation() {
        val main = aliceWithBobOnline()
        bobSends(0, "在吗")
        val chats = main.tab(0) as MainFragment
        assertTrue(idleUntil { SessionManager.getGroupByGroupId("100")?.name == "鲍勃" })
        assertEquals(1, shown(chats.recycleView, "鲍勃"))
        // Long-pressing a conversation opens a popup, and its first item deletes the conversation
        // along with its messages.
        row(chats.recycleView, 0).performLongClick()
        val menu = shadowOf(app).latestPopupWindow
        val list = menu.contentView as AdapterView<*>
        list.performItemClick(list, 0, 0)
        assertTrue(idleUntil { SessionManager.getGroupByGroupId("100") == null })
        assertTrue(MsgManager.getMsgsByGroupId("100").isNullOrEmpty())
        assertEquals(0, shown(chats.recycleView, "鲍勃"))
    }

    @Test
    fun sendAnEmojiMessage() {
        val chat = chatWithBob(aliceWithBobOnline())
        chat.btnEmoji.performClick()
        assertEquals(View.VISIBLE, chat.ll_emoji.visibility)
        // page() shows one emoji page and returns the GridView whose left edge equals the pager's
        // scrollX, since the pager also keeps neighbouring pages as children.
        fun page(index: Int): GridView {
            chat.emoji_vp.setCurrentItem(index, false)
            idle()
            return (0 until chat.emoji_vp.childCount).map { chat.emoji_vp.getChildAt(it) as GridView }
                .first { it.left == chat.emoji_vp.scrollX }
        }
        page(1).performItemClick(null, 0, 0)
        val emoji = chat.et_input.text.toString()
        assertTrue(emoji.isNotEmpty())
        chat.btn_send.performClick()
        assertEquals(emoji, bobReceives(0).getString("content"))
        // the last page's cells past its one face put no face in
        page(7).performItemClick(null, 3, 3)
        assertEquals("", chat.et_input.text.toString())
    }

    @Test
    fun sendAPicture() {
        // A solid 64×48 PNG is written to external Pictures, so the gallery picker has an item at
        // index 0.
        val pictures = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        File(pictures, "cat.png").outputStream().use {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366CC.toInt()) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val chat = chatWithBob(aliceWithBobOnline())
        chat.ll_more_img.performClick()
        tapInDialog("相册")
        resultOf(chat) { picker -> picker.window.decorView.findViewsOf(GridView::class.java).single().performItemClick(null, 0, 0) }
        val url = bobReceives(1).getString("content")
        // The picture is uploaded under the server's /files/ path and must download with content.
        assertTrue(url, url.startsWith(System.getProperty("meituan.server") + "/files/"))
        assertTrue(bytesAt(url).isNotEmpty())
        assertTrue(idleUntil { chat.mData!!.last { it.type == 1 }.sendStatus == 2 })
    }

    /** The recorder stand-in copies stubs.video.file; Robolectric's media shadow is told the clip's length. */
    @Test
    fun sendAVideo() {
        // 4096 bytes of known content let the received upload be compared byte for byte with the
        // clip.
        val clip = File.createTempFile("clip", ".mp4").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        System.setProperty("stubs.video.file", clip.path)
        val chat = chatWithBob(aliceWithBobOnline())
        fun record(millis: String) {
            chat.ll_more_video.performClick()
            tapInDialog("录制")
            // The chat passes the output path as the video_path extra, and that path is given a
            // duration in the metadata shadow before the result returns.
            val recordTo = shadowOf(chat).peekNextStartedActivityForResult().intent.getStringExtra("video_path")
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.parse(recordTo)), MediaMetadataRetriever.METADATA_KEY_DURATION, millis)
            resultOf(chat)
        }
        // 25000 ms is over the 20 s limit, so no type 3 message is added; 6000 ms then passes and
        // is sent.
        record("25000")
        assertTrue(toast()!!.contains("视频时长不能超过 20 秒"))
        assertFalse(chat.mData!!.any { it.type == 3 })
        record("6000")
        assertArrayEquals(clip.readBytes(), bytesAt(bobReceives(3).getString("content")))
    }

    /**
     * Under Robolectric MediaRecorder records nothing: prepare() creates the file it is pointed at
     * and no encoder fills it. The test writes the bytes the encoder would have written; the
     * button's timing, its listener and everything after it are the app's own.
     */
    @Test
    fun sendAVoiceMessage() {
        val chat = chatWithBob(aliceWithBobOnline())
        chat.img_voice_or_keyboard.performClick()
        assertEquals(View.VISIBLE, chat.btnVoice.visibility)
        // Touch events go straight to btnVoice at (10, 10); a down followed at once by an up is
        // refused as too short.
        fun press(action: Int) = chat.btnVoice.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10f, 10f, 0))
        press(MotionEvent.ACTION_DOWN)
        press(MotionEvent.ACTION_UP)
        assertEquals("录音时间过短", toast())
        assertFalse(chat.mData!!.any { it.type == 2 })

        press(MotionEvent.ACTION_DOWN)
        val t0 = System.currentTimeMillis()
        // About 1.2 s of real time passes between down and up, which the frame reports as second
        // 1.
        idleUntil { System.currentTimeMillis() - t0 >= 1200 }
        press(MotionEvent.ACTION_UP)
        val voice = chat.mData!!.last { it.type == 2 }
        val audio = "#!AMR\n".toByteArray() + ByteArray(320) { 0x3c }
        // The bytes are written to the voice message's pathLocal, and the upload bob receives must
        // carry exactly these bytes.
        File(voice.pathLocal).writeBytes(audio)
        val frame = bobReceives(2)
        assertEquals(1, frame.getIntValue("second"))
        assertArrayEquals(audio, bytesAt(frame.getString("content")))
    }

    @Test
    fun sendAFile() {
        val chat = chatWithBob(aliceWithBobOnline())
        // A 21 MB file is over the 20 MB limit; it stays in the list as a type 4 message with
        // sendStatus 1.
        val big = File.createTempFile("big", ".zip").apply { java.io.RandomAccessFile(this, "rw").use { it.setLength(21L * 1024 * 1024) } }
        chat.ll_more_file.performClick()
        val pick = shadowOf(chat).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        // The file chooser's result is delivered directly, with the file's URI as its data.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(big)))
        assertEquals("文件大小不能超过 20M", toast())
        assertEquals(1, chat.mData!!.last { it.type == 4 }.sendStatus)

        val doc = File.createTempFile("report", ".txt").apply { writeText("季度报告") }
        chat.ll_more_file.performClick()
        shadowOf(chat).receiveResult(shadowOf(chat).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(doc)))
        val frame = bobReceives(4)
        // file_name in the frame is the picked file's own name.
        assertEquals(doc.name, frame.getString("file_name"))
        assertArrayEquals(doc.readBytes(), bytesAt(frame.getString("content")))
    }

    @Test
    fun sendAContactCard() {
        val chat = chatWithBob(aliceWithBobOnline())
        chat.ll_more_user.performClick()
        // The first row of the contact picker is chosen and confirmed; the card bob receives must
        // carry friend_id 2.
        resultOf(chat) { select ->
            clickItem((select as ContactSelectActivity).recycleView, 0)
            tapInDialog("确定")
        }
        val card = com.alibaba.fastjson.JSON.parseObject(bobReceives(6).getString("content"))
        assertEquals("2", card.getString("friend_id"))
    }

    @Test
    fun sendMyLocation() {
        // The property holds latitude, longitude, city and street; the test later expects that
        // street as the place name and 30.2741 as the latitude.
        System.setProperty("stubs.location", "30.2741,120.1551,杭州市,西湖区文三路1号")
        val chat = chatWithBob(aliceWithBobOnline())
        chat.ll_more_location.performClick()
        resultOf(chat) { screen ->
            val location = screen as LocationActivity
            val send = location.mTopBar.findViewById<View>(R.id.topbar_right_view)
            send.performClick()
            // Sending before a place is chosen is refused with a toast.
            assertEquals("请先选择地址", toast())
            assertTrue(idleUntil { location.listView.adapter.count == 1 })
            // a typed keyword offers the place as a tip; picking it lists it first
            location.searchText.setText("文三")
            assertTrue(idleUntil { location.searchText.adapter?.count == 1 })
            location.searchText.onItemClickListener.onItemClick(null, null, 0, 0)
            assertTrue(idleUntil { location.listView.adapter.count == 1 })
            location.listView.performItemClick(null, 0, 0)
            send.performClick()
        }
        // Type 15 content is JSON with a name and a location.latitude.
        val place = com.alibaba.fastjson.JSON.parseObject(bobReceives(15).getString("content"))
        assertEquals("西湖区文三路1号", place.getString("name"))
        assertEquals(30.2741, place.getJSONObject("location").getDoubleValue("latitude"), 1e-6)
    }

    @Test
    fun viewASharedLocationAndNavigate() {
        val main = aliceWithBobOnline()
        // bob sends a type 15 message holding a fixed place, which alice then opens on the map
        // screen.
        bobSends(15, """{"name":"西湖","address":"杭州市西湖区","uid":"p1","location":{"latitude":30.25,"longitude":120.14}}""")
        val chat = chatWithBob(main)
        chat.row(15).findViewById<View>(R.id.ll_location).performClick()
        val map = next() as MapDetailActivity
        assertEquals("西湖", map.tv_location_name.text.toString())
        map.btn_nav.performClick()
        tapInDialog("高德地图")
        // Without the navigation app's package the app only shows a toast; once installPackage
        // registers it, the same choice starts an intent for that package with a navi URI carrying
        // lat=30.25.
        assertEquals("未安装高德地图", toast())
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.autonavi.minimap" })
        map.btn_nav.performClick()
        tapInDialog("高德地图")
        val navi = shadowOf(app).nextStartedActivity
        assertEquals("com.autonavi.minimap", navi.`package`)
        assertTrue(navi.dataString!!.startsWith("androidamap://navi?") && navi.dataString!!.contains("lat=30.25"))
    }

    @Test
    fun receiveMessagesInRealTime() {
        val main = aliceWithBobOnline()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        bobSends(0, "第一条")
        // A message that arrives while no chat is open posts one notification and sets the badge
        // count to "1".
        assertTrue(idleUntil { notifications.allNotifications.size == 1 })
        assertEquals("第一条", notifications.allNotifications[0].extras.getString(Notification.EXTRA_TEXT))
        assertEquals("1", SharedPreferenceUtils.getParam(app, SharedPreferenceUtils.BADGE_COUNT))
        val chat = chatWithBob(main)
        // Opening the chat clears the notifications; a message into the open chat appears in its
        // list and leaves the badge at "1".
        assertTrue(notifications.allNotifications.isEmpty())
        bobSends(0, "第二条")
        assertTrue(idleUntil { chat.mData!!.any { it.content == "第二条" } })
        assertEquals("1", SharedPreferenceUtils.getParam(app, SharedPreferenceUtils.BADGE_COUNT))
    }

    @Test
    fun openAUserFromAChat() {
        val main = aliceWithBobOnline()
        bobSends(0, "看看这位")
        bobSends(6, """{"friend_id":3,"nickname":"卡罗尔","headimgurl":""}""")
        val chat = chatWithBob(main)
        // row(0) is the text message's bubble; its avatar opens the sender's profile, friend_id 2.
        chat.row(0).findViewById<View>(R.id.img_photo).performClick()
        val bobsProfile = next() as UserInfoActivity
        assertEquals("2", bobsProfile.intent.getStringExtra("friend_id"))
        bobsProfile.finish()
        // The card bubble opens the card's user, friend_id 3, with the "from" extra set to 2.
        chat.row(6).findViewById<View>(R.id.ll_card).performClick()
        val carol = next() as UserInfoActivity
        assertEquals("3", carol.intent.getStringExtra("friend_id"))
        assertEquals(2, carol.intent.getIntExtra("from", 0))
    }

    @Test
    fun openGoodsSharedInAChat() {
        val main = aliceWithBobOnline()
        // Type 17 content is a goods JSON; the bubble shows its name, and tapping it opens the
        // goods detail screen, which must show the same name.
        bobSends(17, """{"id":"200","imgurl":"","name":"招牌牛肉面","money":"18.00","userId":"2","quanType":2}""")
        val chat = chatWithBob(main)
        val row = chat.row(17)
        assertTrue(row.findViewById<android.widget.TextView>(R.id.tv_goods_name).text.contains("招牌牛肉面"))
        row.findViewById<View>(R.id.ll_goods).performClick()
        val goods = next() as GoodsDetailActivity
        assertTrue(idleUntil { goods.tv_goods_name.text.toString() == "招牌牛肉面" })
    }
}
