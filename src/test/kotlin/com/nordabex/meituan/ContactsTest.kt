/*
 * Exercises friend and contact flows against a test server under Robolectric: search, QR scans,
 * friend requests and their answers, the contact list with its index bar and search, profiles,
 * remark names, deletion and the blacklist. The logged-in app plays one account. The other side of
 * each exchange is played either by call, which posts to the server as another account and checks
 * the answer code, or by OtherUser devices whose received frames are read. QR tests hand an image
 * to the scanner stub through the stubs.qrcode.image system property, and noScannerImage clears
 * that property after each test. Screens are reached by tapping views and fetched with next(), and
 * every asynchronous result is awaited with idleUntil.
 */
package com.nordabex.meituan

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ActivityUtils
import com.blikoon.qrcodescanner.QrCodeActivity
import com.nordabex.meituan.activity.BlackContactActivity
import com.nordabex.meituan.activity.ChatActivity
import com.nordabex.meituan.activity.CircleActivity
import com.nordabex.meituan.activity.GroupQrCodeActivity
import com.nordabex.meituan.activity.MomentsActivity
import com.nordabex.meituan.activity.MyQrCodeActivity
import com.nordabex.meituan.activity.NewContacts
import com.nordabex.meituan.activity.SearchUserActivity
import com.nordabex.meituan.activity.UserInfoActivity
import com.nordabex.meituan.fragment.ContactFragment
import com.nordabex.meituan.fragment.MainFragment
import com.nordabex.meituan.greendao.ContactManager
import com.nordabex.meituan.greendao.MsgManager
import com.nordabex.meituan.greendao.SessionManager
import com.nordabex.meituan.model.ChatGroupDetail
import com.nordabex.meituan.testsupport.TestServer
import com.nordabex.meituan.utils.CodeUtils
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.view.CustomInputDlg
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Accounts are phone-and-password pairs, handed whole to call, friends and friendIds.
 */
class ContactsTest : AppTest() {
    private val alice = "13800000001" to "alice123"
    private val bob = "13800000002" to "bob123"
    private val carol = "13800000003" to "carol123"

    @After
    fun noScannerImage() {
        // Cleared so an image path left by one scan test can't feed a later test's scanner.
        System.clearProperty("stubs.qrcode.image")
    }

    @Test
    fun searchAUserAndSendAFriendRequest() {
        val main = loginAs(alice.first, alice.second)
        // Item 0 of the contacts tab's plus menu opens SearchUserActivity.
        val search = plusMenu(main.tab(1) as ContactFragment, 0) as SearchUserActivity
        search.et_input.setText("13800000003")
        search.btn_search.performClick()
        val profile = next() as UserInfoActivity
        // btn_add becomes visible only once the profile of a non-friend has loaded.
        assertTrue(idleUntil { profile.btn_add.visibility == View.VISIBLE })
        assertEquals("卡罗尔", profile.tv_name.text.toString())
        profile.btn_add.performClick()
        confirmInput("我是爱丽丝")
        assertTrue(idleUntil { toast() == "发送申请成功" })
        // Checked from carol's side: her first pending request must carry the message alice typed.
        val requests = call(carol, "/api/im/firends/apply/list", mapOf("limmit" to 10, "offset" to 1))
        assertEquals("我是爱丽丝", requests.getJSONArray("list").getJSONObject(0).getString("content"))
        // a friend found by search: after messaging them, their moments are still theirs
        search.et_input.setText("13800000002")
        search.btn_search.performClick()
        val friend = next() as UserInfoActivity
        assertTrue(idleUntil { friend.btn_msg.visibility == View.VISIBLE })
        friend.btn_msg.performClick()
        assertTrue(next() is ChatActivity)
        friend.ll_moments.performClick()
        // After the chat opens, the moments entry must still pass bob's id, 2, not alice's.
        assertEquals("2", (next() as MomentsActivity).intent.getStringExtra("othersUserId"))
    }

    @Test
    fun friendRequestFollowsTheTargetsAddType() {
        val main = loginAs(alice.first, alice.second)
        val search = plusMenu(main.tab(1) as ContactFragment, 0) as SearchUserActivity
        search.btn_search.performClick()
        assertTrue(idleUntil { toast() == "搜索内容不能为空" })
        search.et_input.setText("13899999999")
        search.btn_search.performClick()
        assertTrue(idleUntil { toast() == "无此用户" })

        // Each attempt re-searches carol03, because every search opens a new profile screen.
        fun openCarol(): UserInfoActivity {
            search.et_input.setText("carol03")
            search.btn_search.performClick()
            return (next() as UserInfoActivity).also { p -> assertTrue(idleUntil { p.btn_add.visibility == View.VISIBLE }) }
        }
        openCarol().btn_add.performClick()
        // An empty request message is refused by the input dialog, which stays up.
        confirmInput("")
        assertTrue(idleUntil { toast() == "不能为空" })
        assertTrue(shownDialog() is CustomInputDlg)

        // carol's addType is changed on the server between attempts. The test expects 3 to refuse
        // the request outright, and 1 to send it without the message dialog.
        call(carol, "/api/im/index/update/info", mapOf("id" to "3", "addType" to "3"))
        openCarol().btn_add.performClick()
        assertTrue(idleUntil { toast() == "对方不允许任何人添加" })

        call(carol, "/api/im/index/update/info", mapOf("id" to "3", "addType" to "1"))
        openCarol().btn_add.performClick()
        assertTrue(idleUntil { toast() == "发送申请成功" })
        // The request with addType 1 goes through: alice's server-side friend list now holds
        // carol's id.
        assertTrue(friendIds(alice).contains("3"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun scanAQrCodeToAddAFriendOrJoinAGroup() {
        // carol shows her card (Mine → QR card), bob the card of a group with carol
        val carolInfo = call(carol, "/api/member/details", mapOf("id" to "3")).toJSONString()
        // The card screen draws the code; showQrCard saves that bitmap where the scanner stub
        // reads it.
        showQrCard(start(MyQrCodeActivity::class.java, Intent(app, MyQrCodeActivity::class.java).putExtra("userinfo", carolInfo)).img_qr)
        val main = loginAs(alice.first, alice.second)
        val search = plusMenu(main.tab(1) as ContactFragment, 0) as SearchUserActivity
        search.ll_scan.performClick()
        scan(search)
        val profile = next() as UserInfoActivity
        assertTrue(idleUntil { profile.btn_add.visibility == View.VISIBLE })
        assertEquals("卡罗尔", profile.tv_name.text.toString())

        // carol and bob are made friends first, so bob can create a group containing both.
        call(carol, "/api/im/firends/add", mapOf("id" to "2", "type" to "0", "verification" to "卡罗尔"))
        call(bob, "/api/im/firends/accept", mapOf("id" to "3", "type" to "9"))
        val gid = call(bob, "/api/im/group/createGroup", mapOf("memberIds" to listOf("2", "3"))).getString("group_id")
        // The group detail is turned into ChatGroupDetail because GroupQrCodeActivity takes it as
        // the group extra.
        val group = FastjsonHelper.deserialize(call(bob, "/api/im/group/detail/$gid", mapOf()).toJSONString(), ChatGroupDetail::class.java)
        showQrCard(start(GroupQrCodeActivity::class.java, Intent(app, GroupQrCodeActivity::class.java).putExtra("group", group)).img_qr)
        // Item 2 of the main tab's plus menu starts the scanner, so main is the caller whose
        // result is delivered.
        plusMenu(main.tab(0) as MainFragment, 2)
        scan(main)
        val chat = next() as ChatActivity
        assertEquals(gid, chat.intent.getStringExtra("group_id"))
        val members = call(bob, "/api/im/group/detail/$gid", mapOf()).getJSONArray("group_users")
        // After the scan, alice's id 1 must appear among the group's members on the server.
        assertTrue(members.any { (it as JSONObject).getString("friend_id") == "1" })
        // scanned again once a member with the chat listed: the chat opens, with no second join
        chat.et_input.setText("大家好")
        chat.btn_send.performClick()
        assertTrue(idleUntil { SessionManager.getGroupByGroupId(gid) != null })
        // createGroup requests in the server log are counted before the second scan, which must
        // add none.
        val joins = TestServer.log().count { "/api/im/group/createGroup" in it }
        plusMenu(main.tab(0) as MainFragment, 2)
        scan(main)
        assertEquals(gid, (next() as ChatActivity).intent.getStringExtra("group_id"))
        // Lets pending work finish before the log is counted a second time.
        settle()
        assertEquals(joins, TestServer.log().count { "/api/im/group/createGroup" in it })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun scanRefusesAForeignQrCode() {
        val file = File(app.cacheDir, "foreign.png")
        // Encodes a URL the app does not recognise into a 400 by 400 PNG, for the scanner stub to
        // return.
        file.outputStream().use { CodeUtils.createImage("https://example.org/", 400, 400, null).compress(Bitmap.CompressFormat.PNG, 100, it) }
        System.setProperty("stubs.qrcode.image", file.path)
        val main = loginAs(alice.first, alice.second)
        plusMenu(main.tab(0) as MainFragment, 2)
        scan(main)
        assertTrue(idleUntil { toast() == "无效二维码" })
        // The foreign code must start no activity at all.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun acceptOrRefuseFriendRequests() {
        // carol has no friends: the two pinned rows and "暂无好友"; alice's request is refused, bob's accepted
        val devices = listOf(OtherUser("alice01").connect(), OtherUser("bob02").connect())
        val main = loginAs(carol.first, carol.second)
        // The app's socket must be open so the incoming requests arrive live.
        assertTrue("socket", idleUntil { App.app?.client?.isOpen == true })
        val contacts = main.tab(1) as ContactFragment
        // The first two rows are fixed entries, present even with no friends.
        assertEquals(listOf("新朋友", "黑名单"), (0..1).map { rowTexts(contacts.recycleView, it).first() })
        assertEquals("暂无好友", (contacts.ll_info.getChildAt(0) as TextView).text.toString())
        for ((from, agree) in listOf(alice to false, bob to true)) {
            call(from, "/api/im/firends/add", mapOf("id" to "3", "type" to "0", "verification" to "我是${from.second}"))
            // The red mark on row 0 shows that the request has reached carol's app.
            assertTrue("red mark", idleUntil { contacts.recycleView.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.red_mark)?.visibility == View.VISIBLE })
            clickItem(contacts.recycleView, 0)
            val requests = next() as NewContacts
            assertTrue(rowTexts(requests.recycleView, 0).contains("我是${from.second}"))
            val row = requests.recycleView.findViewHolderForAdapterPosition(0)!!.itemView
            // The current list instance is kept so that a later reload can be detected by
            // identity.
            val shown = contacts.mData
            // tapped while the requests reload (as when another one comes in)
            requests.refreshData()
            row.findViewById<View>(if (agree) R.id.btn_agree else R.id.btn_refuse).performClick()
            shownDialog().window!!.decorView.clickText("确定")
            // (the failed group check of the request's message may toast after it)
            assertTrue(idleUntil { (if (agree) "已同意申请" else "已拒绝申请") in toasts() })
            assertTrue(requests.isFinishing)
            // the contacts reload that follows ends before the next request
            assertTrue(idleUntil { contacts.mData !== shown && contacts.recycleView.adapter?.itemCount == contacts.mData.size })
        }
        // The refused sender's device expects a type 11 frame, and the accepted sender's device a
        // type 9 frame.
        assertTrue(idleUntil { devices[0].frames.any { it.getIntValue("type") == 11 } && devices[1].frames.any { it.getIntValue("type") == 9 } })
        assertTrue(idleUntil { contacts.mData.any { it.friendId == "2" } })
        // bob becomes row 2, right after the two fixed rows.
        assertEquals("鲍勃", rowTexts(contacts.recycleView, 2).first())
        devices.forEach { it.close() }
    }

    @Test
    fun browseAndSearchMyContacts() {
        val contacts = loginAs(alice.first, alice.second).tab(1) as ContactFragment
        // Three rows: the two fixed entries and bob.
        assertTrue(idleUntil { contacts.mData.size == 3 })
        assertEquals(listOf("新朋友", "黑名单", "鲍勃"), (0..2).map { rowTexts(contacts.recycleView, it).first() })
        val bar = contacts.mIndexBar
        // A press centred across the bar and three quarters of the way down is expected to select
        // the B letter, shown in the hint view.
        val down = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, bar.width / 2f, bar.height * 0.75f, 0)
        bar.dispatchTouchEvent(down)
        assertEquals("B", contacts.mTvSideBarHint.text.toString())

        (contacts.mysearchbar.getChildAt(0) as EditText).setText("鲍")
        assertEquals(View.VISIBLE, contacts.rec_search.visibility)
        assertTrue("鲍勃" in rowTexts(contacts.rec_search, 0))
        clickItem(contacts.rec_search, 0)
        val profile = next() as UserInfoActivity
        assertEquals("2", profile.intent.getStringExtra("friend_id"))
        (contacts.mysearchbar.getChildAt(0) as EditText).setText("卡罗尔")
        // A query with no match shows a single placeholder row.
        assertEquals(listOf("暂无数据"), rowTexts(contacts.rec_search, 0))
        // a friend's row tapped while the list reloads still opens that friend
        val bobsRow = row(contacts.recycleView, 2)
        App.app!!.mainActivity!!.refreshAllContactData()
        bobsRow.performClick()
        assertEquals("2", (next() as UserInfoActivity).intent.getStringExtra("friend_id"))
    }

    @Test
    fun viewAFriendsProfile() {
        val profile = bobsProfile()
        assertEquals("鲍勃", profile.tv_name.text.toString())
        assertEquals("男", profile.tv_sex.text.toString())
        assertEquals("1990-07-01", profile.tv_birth.text.toString())
        assertEquals("小店开张", profile.tv_signature.text.toString())
        assertEquals("ID:2", profile.tv_phone.text.toString())
        // For a friend, the remark row shows and the add button stays hidden.
        assertEquals(View.VISIBLE, profile.ll_remark.visibility)
        assertEquals(View.GONE, profile.btn_add.visibility)
    }

    @Test
    fun setARemarkName() {
        val profile = bobsProfile()
        profile.ll_remark.performClick()
        confirmInput("老鲍")
        assertTrue(idleUntil { toast() == "设置成功" })
        assertEquals("老鲍", profile.tv_remark.text.toString())
        // The remark must reach both the server's friend list and the local ContactManager store,
        // where a search by key finds it.
        assertEquals("老鲍", friends(alice).first { it.getString("friendId") == "2" }.getString("friendNickname"))
        assertEquals("老鲍", ContactManager.getContactsByKey("老鲍").single().friendNickname)
    }

    @Test
    fun remarkNameMustHaveOneToFifteenCharacters() {
        val profile = bobsProfile()
        profile.ll_remark.performClick()
        confirmInput("")
        assertTrue(idleUntil { toast() == "不能为空" })
        // Sixteen characters, one over the limit of 15.
        confirmInput("一二三四五六七八九十一二三四五六")
        assertTrue(idleUntil { toast() == "昵称不能超过15字" })
        // A rejected remark leaves the dialog showing and the server nickname still empty.
        assertTrue(shownDialog().isShowing)
        assertEquals("", friends(alice).first { it.getString("friendId") == "2" }.getString("friendNickname"))
    }

    @Test
    fun deleteAFriend() {
        // bob's device is connected first so that it receives a frame of type 10 on deletion.
        val bobDevice = OtherUser("bob02").connect()
        val profile = bobsProfile()
        val contacts = App.app!!.mainActivity!!.fragmentContact as ContactFragment
        topBarMenu(profile.mTopBar, "删除好友")
        shownDialog().window!!.decorView.clickText("确定")
        assertTrue(idleUntil { toast() == "成功删除" })
        assertTrue(profile.isFinishing)
        // The friend is gone on the server, not only from the screen.
        assertTrue(friendIds(alice).isEmpty())
        assertTrue(idleUntil { bobDevice.frames.any { it.getIntValue("type") == 10 } })
        assertTrue(idleUntil { contacts.mData.size == 2 })
        // the list shows the pinned rows and "暂无好友"; the local contacts (the search's) are gone too
        assertEquals(2, contacts.recycleView.adapter!!.itemCount)
        assertEquals("暂无好友", (contacts.ll_info.getChildAt(0) as TextView).text.toString())
        assertTrue(ContactManager.getAllContact().isEmpty())
        bobDevice.close()
    }

    @Test
    fun aFriendWhoDeletesMeTakesTheirChatAwayWhileTheAppIsClosed() {
        // bob posts to group 100 before alice logs in, so she receives it as a chat.
        OtherUser("").post(bob.first, bob.second, "/api/im/pusher", mapOf("content" to "你好", "type" to 0, "s_image" to "", "groupId" to 100, "second" to 0))
        loginAs(alice.first, alice.second)
        assertTrue(idleUntil { MsgManager.getMsgsByGroupId("100").isNotEmpty() && SessionManager.getGroupByGroupId("100") != null })
        settle()
        // With every screen closed, bob removes alice (id 1); the test expects the local group and
        // its messages to be removed.
        ActivityUtils.finishAllActivities()
        call(bob, "/api/im/firends/remove/1", mapOf())
        assertTrue(idleUntil { SessionManager.getGroupByGroupId("100") == null && MsgManager.getMsgsByGroupId("100").isEmpty() })
    }

    @Test
    fun blacklistAndUnblacklistAFriend() {
        val profile = bobsProfile()
        val contacts = App.app!!.mainActivity!!.fragmentContact as ContactFragment
        topBarMenu(profile.mTopBar, "移动到黑名单")
        assertTrue(idleUntil { profile.isFinishing })
        // Blacklisting drops bob from the contacts, leaving the two fixed rows.
        assertTrue(idleUntil { contacts.mData.size == 2 })

        // Row 1 is the blacklist entry.
        clickItem(contacts.recycleView, 1)
        val black = next() as BlackContactActivity
        assertTrue(idleUntil { black.mData.size == 1 })
        assertTrue("鲍勃" in rowTexts(black.recycleView, 0))
        clickItem(black.recycleView, 0)
        val blackProfile = next() as UserInfoActivity
        assertTrue(idleUntil { blackProfile.tv_name.text.toString() == "鲍勃" })
        topBarMenu(blackProfile.mTopBar, "移出黑名单")
        assertTrue(idleUntil { blackProfile.isFinishing })
        // The profile's result is delivered to the blacklist screen by hand, which makes it
        // reload.
        shadowOf(black).receiveResult(blackProfile.intent, shadowOf(blackProfile).resultCode, null)
        assertTrue(idleUntil { black.mData.isEmpty() })
        // Once bob is off the blacklist he is back in the contacts, and the list has three rows
        // again.
        assertTrue(idleUntil { contacts.mData.size == 3 })
    }

    @Test
    fun seeAUsersMomentsOrGoods() {
        // A moment is saved as bob through the server before alice opens his profile.
        call(bob, "/api/member/circle/save", mapOf("content" to "今天开张", "imgurl" to "", "userId" to "2", "type" to "1"))
        val profile = bobsProfile()
        profile.ll_moments.performClick()
        val moments = next() as MomentsActivity
        assertTrue(idleUntil { moments.mData.map { it.content } == listOf("今天开张") })
        profile.ll_goods.performClick()
        val goods = next() as CircleActivity
        // Both lists are sorted because the test doesn't fix the order of the goods.
        assertTrue(idleUntil { goods.mData.map { it.content }.sorted() == listOf("冬天到了，来一条围巾", "鲍勃小店招牌牛肉面").sorted() })
    }

    /** Logs alice in and opens bob's row on the contacts tab. */
    private fun bobsProfile(): UserInfoActivity = loginAs(alice.first, alice.second).openContact(2)

    /** Taps the top bar's "+" on a main-screen tab and the popup's item [index]; returns the screen it opens. */
    private fun plusMenu(tab: Fragment, index: Int): Activity? {
        // The top bar's right view is the plus button; idle lets its popup show before the list
        // inside is searched.
        tab.view!!.findViewById<QMUITopBarLayout>(R.id.topbar).findViewById<View>(R.id.topbar_right_view).performClick()
        idle()
        val list = shadowOf(app).latestPopupWindow.contentView.findViewsOf(ListView::class.java).single()
        list.performItemClick(null, index, index.toLong())
        // For item 2 nothing is fetched with next(), which leaves the started scanner intent for
        // scan to read through nextStartedActivity.
        return if (index == 2) null else next()
    }

    /** Runs the QR scanner that [caller] started and hands its result back to it. */
    private fun scan(caller: Activity) {
        // The intent must target QrCodeActivity; the caller's launch is read back here.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(QrCodeActivity::class.java.name, intent.component!!.className)
        // The scanner runs as its own activity, and its result code and intent are handed to
        // caller through receiveResult.
        val qr = start(QrCodeActivity::class.java, intent)
        shadowOf(caller).receiveResult(intent, shadowOf(qr).resultCode, shadowOf(qr).resultIntent)
    }

    /** Saves the QR image a card screen shows where the scanner reads it. */
    private fun showQrCard(img: ImageView) {
        // A fresh temp file per card, so a group card doesn't overwrite an earlier user card while
        // in use.
        val file = File.createTempFile("card", ".png", app.cacheDir)
        file.outputStream().use { (img.drawable as BitmapDrawable).bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        System.setProperty("stubs.qrcode.image", file.path)
        (img.context as Activity).finish()
    }

    private fun topBarMenu(topBar: QMUITopBarLayout, item: String) {
        topBar.findViewById<View>(R.id.topbar_right_view).performClick()
        idle()
        // Finds the single TextView with the label, then climbs its parents until a view with a
        // click listener is reached, since the row takes the click rather than the label.
        var row: View = shownDialog().window!!.decorView.findViewsOf(TextView::class.java).single { it.text.toString() == item }
        while (!row.hasOnClickListeners()) row = row.parent as View // the sheet's row takes the click, not its label
        row.performClick()
        idle()
    }

    private fun confirmInput(text: String) {
        // The cast fails if the topmost showing dialog is not a CustomInputDlg.
        val dlg = shownDialog() as CustomInputDlg
        dlg.findViewById<EditText>(R.id.et_input).setText(text)
        dlg.findViewById<View>(R.id.btn_confirm).performClick()
        idle()
    }

    /**
     * The last showing dialog is taken, skipping ProgressDialogs so a loading spinner is never
     * picked.
     */
    private fun shownDialog(): Dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it !is ProgressDialog }

    /** The texts the row at [position] shows, top to bottom. */
    private fun rowTexts(list: RecyclerView, position: Int): List<String> {
        // Scrolling first gets the row bound. If it never binds, the !! below fails, since
        // idleUntil's result is ignored.
        list.scrollToPosition(position)
        idleUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewsOf(TextView::class.java)
            .filter { it.visibility == View.VISIBLE && it.text.isNotEmpty() }.map { it.text.toString() }
    }

    /** Calls the server as [user] and returns the answer's data. */
    private fun call(user: Pair<String, String>, path: String, body: Map<String, Any>): JSONObject {
        val answer = OtherUser("").post(user.first, user.second, path, body)
        // Every call must answer with code 10000; on failure the message is the whole answer.
        assertEquals(answer.toJSONString(), 10000, answer.getIntValue("code"))
        return answer.getJSONObject("data")
    }

    private fun friends(user: Pair<String, String>): List<JSONObject> =
        OtherUser("").post(user.first, user.second, "/api/im/firends/list", mapOf()).getJSONArray("data").map { it as JSONObject }

    private fun friendIds(user: Pair<String, String>) = friends(user).map { it.getString("friendId") }
}
