/*
 * Runs the group-chat screens end to end against the server as alice, who owns seeded group 110,
 * while bob and carol act through OtherUser on their own connections. Most tests start at
 * openGroupDetail: carol posts so the group gets a session in alice's chat list, then the chat and
 * its detail screen are opened. From there the tests tap through the detail, member, manager, QR
 * and search screens. A child screen's result is handed back with resultTo before the parent is
 * checked, and server state is confirmed by reading the group as alice through serverGroup.
 * Asserts poll with idleUntil because server replies arrive asynchronously.
 */
package com.nordabex.meituan

import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.lcw.library.imagepicker.activity.ImagePickerActivity
import com.nordabex.meituan.activity.AddGroupMemberActivity
import com.nordabex.meituan.activity.ChatActivity
import com.nordabex.meituan.activity.GroupDetailActivity
import com.nordabex.meituan.activity.GroupManagerActivity
import com.nordabex.meituan.activity.GroupMemberActivity
import com.nordabex.meituan.activity.GroupQrCodeActivity
import com.nordabex.meituan.activity.RemoveGroupMemberActivity
import com.nordabex.meituan.activity.SearchGroupMsgKeyActivity
import com.nordabex.meituan.activity.UserInfoActivity
import com.nordabex.meituan.fragment.MainFragment
import com.nordabex.meituan.greendao.SessionManager
import com.nordabex.meituan.testsupport.TestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL
import java.time.Duration

/** Group chats: the seeded group 110 "周末聚餐" is alice's (owner), with carol as its other member. */
class GroupChatTest : AppTest() {
    /**
     * Each call logs alice in afresh over HTTP and posts to path, returning the server's JSON
     * envelope; the empty default body serves calls that need no fields, such as leaving group
     * 110.
     */
    private fun asAlice(path: String, body: Map<String, Any> = emptyMap()) = OtherUser("alice01").post("13800000001", "alice123", path, body)

    /**
     * Reads group 110 straight from the server, so asserts see what is stored rather than what a
     * screen shows.
     */
    private fun serverGroup(): JSONObject = asAlice("/api/im/group/detail/110").getJSONObject("data")

    /**
     * Carol posts a text message (type 0, no image, zero seconds) to group 110; the envelope is
     * returned so a refusal message can be checked.
     */
    private fun carolSays(text: String) = OtherUser("carol03").post("13800000003", "carol123", "/api/im/pusher",
        mapOf("content" to text, "type" to 0, "s_image" to "", "groupId" to 110, "second" to 0))

    /** Carol writes in the group; alice logs in, opens it from her chat list and its title-bar button. */
    private fun openGroupDetail(): GroupDetailActivity {
        // The message comes first so that group 110 has a session in alice's chat list; the tap on
        // row 0 below relies on it being the top row.
        carolSays("周六去吃火锅")
        val chats = loginAs("13800000001", "alice123").tab(0) as MainFragment
        // Waits until the local session store holds group 110 under its name, so the list row
        // exists before it is tapped.
        assertTrue(idleUntil { SessionManager.getGroupByGroupId("110")?.name == "周末聚餐" })
        clickItem(chats.recycleView, 0)
        val detail = (next() as ChatActivity).groupDetails()
        assertEquals("周末聚餐", detail.tv_group_name.text.toString())
        return detail
    }

    /**
     * Names are read in the order the member strip lays out its children; the add and remove
     * buttons live in mFlMemberAdd, not here.
     */
    private fun memberNames(detail: GroupDetailActivity) =
        (0 until detail.mFlMember.childCount).map { detail.mFlMember.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() }

    @Test
    fun createAGroupChat() {
        // Bob connects before the group exists so the frames pushed when it is created land in
        // bob.frames.
        val bob = OtherUser("bob02").connect()
        val chats = loginAs("13800000001", "alice123").tab(0) as MainFragment
        chats.mTopBar.findViewById<View>(R.id.topbar_right_view).performClick()
        val menu = shadowOf(app).latestPopupWindow.contentView as ListView
        // Item 1 of the top-bar popup opens the member selection for a new group.
        menu.performItemClick(null, 1, 1)
        val select = next() as AddGroupMemberActivity
        assertTrue(idleUntil { select.mData.isNotEmpty() })
        // Picks bob by friend id 2 rather than by a fixed row, since the friend order comes from
        // the server.
        clickItem(select.recycleView, select.mData.indexOfFirst { it.friendId == "2" })
        val confirm = select.mTopBar.findViewById<Button>(R.id.topbar_right_view)
        // The confirm label counts the selected members, one here.
        assertEquals("(1)确定", confirm.text)
        confirm.performClick()
        val chat = next() as ChatActivity
        // chat_type 1 marks a group chat; the title joins the member nicknames with "、", owner
        // first.
        assertEquals(1, chat.chat_type)
        assertEquals("爱丽丝、鲍勃", chat.chatUser)
        val groupId = chat.intent.getStringExtra("group_id")
        // The group id comes from the intent that opened the chat; bob must receive a type 40
        // frame carrying that id.
        assertTrue(idleUntil { bob.frames.any { it.getIntValue("type") == 40 && it.getString("group_id") == groupId } })
        chat.et_input.setText("欢迎入群")
        chat.btn_send.performClick()
        // The first message reaches bob's socket with the same group id; closing the socket
        // afterwards keeps it from outliving the test.
        assertTrue(idleUntil { bob.frames.any { it.getString("content") == "欢迎入群" && it.getString("group_id") == groupId } })
        bob.close()
    }

    @Test
    fun viewGroupInfoAndAllMembers() {
        val detail = openGroupDetail()
        // Owner first, then carol, as seeded.
        assertEquals(listOf("爱丽丝", "卡罗尔"), memberNames(detail))
        assertEquals(2, detail.mFlMemberAdd.childCount) // "添加" and, for the owner, "删除"
        detail.ll_more_member.performClick()
        val members = next() as GroupMemberActivity
        // Row 1 of the member list is carol; her profile loads asynchronously, hence the wait on
        // the name.
        clickItem(members.recycleView, 1)
        val profile = next() as UserInfoActivity
        assertTrue(idleUntil { profile.tv_name.text == "卡罗尔" })
    }

    @Test
    fun inviteMembers() {
        val detail = openGroupDetail()
        // Child 0 of mFlMemberAdd is the add button.
        detail.mFlMemberAdd.getChildAt(0).performClick()
        val select = next() as AddGroupMemberActivity
        assertTrue(idleUntil { select.recycleView.adapter != null })
        assertEquals(listOf("2"), select.mData.map { it.friendId }) // members are not offered again
        clickItem(select.recycleView, 0)
        select.mTopBar.findViewById<View>(R.id.topbar_right_view).performClick()
        assertTrue(idleUntil { select.isFinishing })
        // The selection screen finishes with its result; resultTo hands that result to the detail
        // screen, which then refreshes its member strip.
        select.resultTo(detail)
        assertTrue(idleUntil { memberNames(detail).size == 3 })
        // Server order is alice (1), carol (3), then bob (2): the invited member is appended after
        // the existing ones.
        assertEquals(listOf(1L, 3L, 2L), serverGroup().getJSONArray("group_users").map { (it as JSONObject).getLong("friend_id") })
    }

    @Test
    fun removeMembers() {
        val detail = openGroupDetail()
        // Child 1 of mFlMemberAdd is the remove button, shown for the owner.
        detail.mFlMemberAdd.getChildAt(1).performClick()
        val remove = next() as RemoveGroupMemberActivity
        // Both members are listed, the owner included, so the list has 2 rows.
        assertTrue(idleUntil { remove.recycleView.adapter?.itemCount == 2 })
        clickItem(remove.recycleView, 0) // the owner's own row takes no tap
        assertFalse(remove.mData[0].checked)
        clickItem(remove.recycleView, 1)
        val delete = remove.mTopBar.findViewById<Button>(R.id.topbar_right_view)
        // The label counts checked rows: carol only.
        assertEquals("删除(1)", delete.text)
        delete.performClick()
        assertTrue(idleUntil { remove.isFinishing })
        remove.resultTo(detail)
        assertTrue(idleUntil { memberNames(detail) == listOf("爱丽丝") })
        // Only alice remains on the server.
        assertEquals(1, serverGroup().getJSONArray("group_users").size)
    }

    @Test
    fun renameTheGroupAndChangeItsAvatar() {
        // A 64×48 PNG in shared storage gives the image picker one picture at grid position 0.
        val picture = File(Environment.getExternalStorageDirectory(), "Pictures/party.png")
        picture.parentFile!!.mkdirs()
        picture.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val detail = openGroupDetail()
        detail.ll_admin.performClick()
        val manager = next() as GroupManagerActivity
        manager.ll_group_name.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val input = dialog.findViewById<EditText>(R.id.et_input)
        val ok = dialog.findViewById<View>(R.id.btn_confirm)
        // An empty name and a 16-character name are each refused with a toast while the dialog
        // stays open; the limit in the message is 15.
        input.setText("")
        ok.performClick()
        assertTrue(idleUntil { toast() == "不能为空" })
        input.setText("一二三四五六七八九十一二三四五六")
        ok.performClick()
        assertTrue(idleUntil { toast() == "名称不能超过15字" })
        assertTrue(dialog.isShowing)
        input.setText("周末爬山")
        ok.performClick()
        // A valid name is saved both on the manager screen and on the server.
        assertTrue(idleUntil { toast() == "修改成功" })
        assertEquals("周末爬山", manager.tv_group_name.text.toString())
        assertEquals("周末爬山", serverGroup().getString("name"))

        manager.ll_photo.performClick()
        val picker = next() as ImagePickerActivity
        // Tapping the first grid item picks that picture; the picker then finishes with it as its
        // result.
        picker.window.decorView.findViewsOf(GridView::class.java).single().performItemClick(null, 0, 0)
        picker.resultTo(manager)
        // Allows up to 20 s, since the picture is compressed and uploaded before the avatar URL is
        // set.
        assertTrue(idleUntil(20_000) { !manager.groupDetail?.avatar.isNullOrEmpty() })
        val avatar = manager.groupDetail!!.avatar
        // The server stores the same URL, and fetching it returns non-empty bytes.
        assertTrue(idleUntil { serverGroup().getString("avatar") == avatar })
        assertTrue(URL(avatar).readBytes().isNotEmpty()) // the compressed picture, stored by the upload
        // Back finishes the manager with a result; passing it to the detail screen makes it show
        // the new name.
        manager.onBackPressed()
        manager.resultTo(detail)
        assertTrue(idleUntil { detail.tv_group_name.text == "周末爬山" })
    }

    @Test
    fun muteAllMembers() {
        val detail = openGroupDetail()
        detail.ll_admin.performClick()
        val manager = next() as GroupManagerActivity
        // Switching mute-all on stores shutup 1 on the server, after which carol's post is refused
        // with the mute message.
        manager.sb_shutup.toggle(false)
        assertTrue(idleUntil { serverGroup().getIntValue("shutup") == 1 })
        val refused = carolSays("我还能说话吗")
        assertEquals("全员禁言中", refused.getString("msg"))
        // alice leaves the group on another device: lifting the mute is refused and the switch
        // goes back, with no request of its own
        settle()
        // Alice leaves group 110 over HTTP, as from another device, so the app's next owner action
        // fails on the server.
        asAlice("/api/im/group/member/out/110")
        manager.sb_shutup.toggle(false)
        assertTrue(idleUntil { manager.sb_shutup.isChecked })
        // Advances the main looper two seconds so any delayed callback runs before the request log
        // is counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        settle()
        assertTrue(manager.sb_shutup.isChecked)
        // Exactly one mute and one unmute request reached the server, so resetting the switch sent
        // nothing; the first count excludes "noshutupwithall" because that name contains
        // "shutupwithall".
        assertEquals(1, TestServer.log().count { "shutupwithall" in it && "noshutupwithall" !in it })
        assertEquals(1, TestServer.log().count { "noshutupwithall" in it })
    }

    @Test
    fun doNotDisturbAGroup() {
        val detail = openGroupDetail()
        // Switching do-not-disturb on is stored as no_disturb 1 on the server.
        detail.sb_no_disturb.toggle(false)
        assertTrue(idleUntil { serverGroup().getIntValue("no_disturb") == 1 })
    }

    @Test
    fun showTheGroupQrCode() {
        val detail = openGroupDetail()
        detail.ll_qr_code.performClick()
        val qr = next() as GroupQrCodeActivity
        // The label shows the group id.
        assertEquals("ID：110", qr.tv_phone.text.toString())
        // The QR bitmap's pixels are read out and decoded with ZXing's MultiFormatReader.
        val bitmap = (qr.img_qr.drawable as android.graphics.drawable.BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val text = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        // The payload must start with the prefix and carry group_id "110" as a string plus the
        // group name; the decoded text doubles as the failure message.
        assertTrue(text, text.startsWith("meituan:") && text.contains("\"group_id\":\"110\"") && text.contains("周末聚餐"))
    }

    @Test
    fun searchAGroupsChatHistory() {
        // carol searches: alice (the owner, not carol's friend) wrote two of the three messages with 爬山
        for (text in listOf("周日去爬山", "今天天气好", "爬山记得带水"))
            // Alice posts three messages to group 110 before carol logs in, two of them containing
            // the keyword.
            asAlice("/api/im/pusher", mapOf("content" to text, "type" to 0, "s_image" to "", "groupId" to 110, "second" to 0))
        val chats = loginAs("13800000003", "carol123").tab(0) as MainFragment
        // Taken at login, so the wait below can measure time from when the chats tab opened.
        val opened = System.currentTimeMillis()
        assertTrue(idleUntil { SessionManager.getGroupByGroupId("110")?.name == "周末聚餐" })
        clickItem(chats.recycleView, 0)
        val chat = next() as ChatActivity
        chat.et_input.setText("爬山我也去")
        chat.btn_send.performClick()
        // Waits until carol's own message is in the list with sendStatus 2 before moving on.
        assertTrue(idleUntil { chat.mData!!.any { it.content == "爬山我也去" && it.sendStatus == 2 } })
        // the chats tab's group check, 3 s after it opened, has been answered
        idleUntil { System.currentTimeMillis() - opened > 3_500 }
        settle()
        chat.groupDetails().ll_search_content.performClick()
        val search = next() as SearchGroupMsgKeyActivity
        // The search bar's only EditText takes the keyword; no submit is pressed, so results must
        // appear from the text alone.
        search.mysearchbar.findViewsOf(EditText::class.java).single().setText("爬山")
        val found = listOf("爱丽丝 周日去爬山", "爱丽丝 爬山记得带水", "卡罗尔 爬山我也去")
        assertTrue("rows shown", idleUntil { search.recycleView.childCount == 3 })
        // Rows are compared sorted because display order is not asserted; each joins the sender
        // name and the message text.
        assertEquals(found.sorted(), (0..2).map { row(search.recycleView, it) }.map { text(it, R.id.tv_name) + " " + text(it, R.id.tv_msg) }.sorted())
    }

    @Test
    fun leaveAGroup() {
        val detail = openGroupDetail()
        detail.btn_exit.performClick()
        // Confirms the exit dialog by its button text.
        ShadowDialog.getLatestDialog().window!!.decorView.clickText("确定")
        assertTrue(idleUntil { detail.isFinishing })
        // Only carol (3) remains on the server, and the local session for group 110 is gone.
        assertEquals(listOf(3L), serverGroup().getJSONArray("group_users").map { (it as JSONObject).getLong("friend_id") })
        assertEquals(null, SessionManager.getGroupByGroupId("110"))
    }
}
