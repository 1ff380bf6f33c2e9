/*
 * Tests the moments feed as alice, with other users' posts seeded over HTTP through OtherUser.
 * Friends' posts are reached from the circles tab through openMoments, and alice's own posts from
 * the Mine tab. The tests cover whose posts appear, posting with pictures from the image picker,
 * liking, and commenting or replying. Each result is checked on screen and, for likes and posts,
 * against the server.
 */
package com.nordabex.meituan

import android.graphics.Bitmap
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import com.nordabex.meituan.activity.MainActivity
import com.nordabex.meituan.activity.MomentsActivity
import com.nordabex.meituan.activity.MomentsAddActivity
import com.nordabex.meituan.fragment.CirclesFragments
import com.nordabex.meituan.fragment.MineFragment
import com.lcw.library.imagepicker.activity.ImagePickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.net.URL

class MomentsTest : AppTest() {
    /**
     * The account is left empty because post never opens the socket that uses it; the moment has
     * text only and no image.
     */
    private fun postMoment(mobile: String, password: String, content: String) =
        OtherUser("").post(mobile, password, "/api/member/circle/save", mapOf("content" to content, "imgurl" to "", "type" to "1"))

    private fun openMoments(main: MainActivity): MomentsActivity {
        (main.tab(2) as CirclesFragments).item_moments.performClick()
        return next() as MomentsActivity
    }

    @Test
    fun browseFriendsMoments() {
        postMoment("13800000002", "bob123", "鲍勃的第一条动态")
        // Carol is not alice's friend, so only bob's post may appear.
        postMoment("13800000003", "carol123", "卡罗尔不是好友")
        val moments = openMoments(loginAs("13800000001", "alice123"))
        val row = row(moments.recycleView, 0)
        assertEquals("鲍勃", text(row, R.id.tv_name))
        assertEquals("鲍勃的第一条动态", text(row, R.id.tv_content))
        assertEquals(listOf("鲍勃的第一条动态"), moments.mData.map { it.content })
    }

    @Test
    fun browseMyMoments() {
        postMoment("13800000001", "alice123", "爱丽丝的动态")
        postMoment("13800000002", "bob123", "鲍勃的动态")
        val mine = loginAs("13800000001", "alice123").tab(3) as MineFragment
        mine.ll_my_moment.performClick()
        val moments = next() as MomentsActivity
        // The own-posts view is told apart by its title.
        assertEquals("我的朋友圈", moments.mTopBar.titleView!!.text.toString())
        assertEquals("爱丽丝的动态", text(row(moments.recycleView, 0), R.id.tv_content))
        // Bob's post is left out of the own-posts list.
        assertEquals(listOf("爱丽丝的动态"), moments.mData.map { it.content })
    }

    @Test
    fun postAMomentWithImages() {
        // Two 60×40 PNGs in shared Pictures give the picker two grid items.
        for (name in listOf("beach", "sea")) File(Environment.getExternalStorageDirectory(), "Pictures/$name.png").apply {
            parentFile!!.mkdirs()
            outputStream().use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val moments = openMoments(loginAs("13800000001", "alice123"))
        moments.findViewById<View>(R.id.topbar_right_view).performClick()
        val add = next() as MomentsAddActivity
        // Before anything is picked, row 0 is the slot that opens the picker.
        row(add.rec_img, 0).findViewById<View>(R.id.img).performClick()
        val picker = next() as ImagePickerActivity
        // Selects both grid items, then presses the picker's only button to return them.
        for (i in 0..1) picker.window.decorView.findViewsOf(GridView::class.java).single().performItemClick(null, i, i.toLong())
        picker.window.decorView.findViewsOf(Button::class.java).single().performClick()
        picker.resultTo(add)
        // imgs holds the two pictures plus the slot for adding more, which sits last.
        assertEquals(3, add.imgs.size)
        // the second picture is deleted: the first one's preview shows one picture
        row(add.rec_img, 1).findViewById<View>(R.id.btn_delete).performClick()
        row(add.rec_img, 0).findViewById<View>(R.id.img).performClick()
        // The preview counter reads 1/1, so the deleted picture is gone from the preview set as
        // well.
        assertTrue(next().window.decorView.findViewsOf(TextView::class.java).any { it.text.toString() == "1/1" })
        assertEquals(2, add.imgs.size)

        add.findViewById<View>(R.id.topbar_right_view).performClick()
        // Posting without text is refused with a toast.
        assertTrue(idleUntil { toast() == "请输入推广语" })
        add.tv_content.setText("海边的一天")
        add.findViewById<View>(R.id.topbar_right_view).performClick()
        assertTrue(idleUntil { add.isFinishing })
        add.resultTo(moments)
        assertTrue(idleUntil { moments.mData.any { it.content == "海边的一天" } })
        // imgurl lists uploaded URLs, each followed by a comma; with one picture left, dropping
        // the suffix leaves a single URL.
        val url = moments.mData.single().imgurl.removeSuffix(",")
        // Uploaded files are served under /files/ on the server named by the system property.
        assertTrue(url, url.startsWith(System.getProperty("meituan.server") + "/files/"))
        assertTrue(URL(url).readBytes().isNotEmpty())
    }

    @Test
    fun likeAPost() {
        postMoment("13800000002", "bob123", "点个赞吧")
        val moments = openMoments(loginAs("13800000001", "alice123"))
        row(moments.recycleView, 0).findViewById<View>(R.id.ll_like).performClick()
        // The like count on the row becomes 1.
        assertTrue(idleUntil { text(row(moments.recycleView, 0), R.id.tv_like) == "1" })
        // Bob's feed, read from the server, confirms the like count on his post.
        val list = OtherUser("").post("13800000002", "bob123", "/api/member/friendCircle/list", mapOf("offset" to "1", "limmit" to "10"))
        assertEquals(1, list.getJSONObject("data").getJSONArray("list").getJSONObject(0).getIntValue("fabulous"))
    }

    @Test
    fun commentOnOrReplyToAPost() {
        postMoment("13800000002", "bob123", "欢迎评论")
        // The new post's id is read back from bob's feed so bob can comment on it before alice
        // opens the feed.
        val circleId = OtherUser("").post("13800000002", "bob123", "/api/member/friendCircle/list", mapOf("offset" to "1", "limmit" to "10"))
            .getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("id")
        OtherUser("").post("13800000002", "bob123", "/api/member/circleComment/save", mapOf("circleId" to circleId, "content" to "沙发"))
        val moments = openMoments(loginAs("13800000001", "alice123"))

        row(moments.recycleView, 0).findViewById<View>(R.id.ll_eva).performClick()
        // Sending an empty comment is refused with a toast.
        dialogView<View>(moments, R.id.btn_send).performClick()
        assertTrue(idleUntil { toast() == "请输入评论内容" })
        dialogView<EditText>(moments, R.id.et_input).setText("好看")
        dialogView<View>(moments, R.id.btn_send).performClick()
        // Bob's comment plus alice's brings the count to 2.
        assertTrue(idleUntil { moments.mData[0].comment == 2 })

        // Looks the comment list up afresh on each call, so later uses see the rows as redrawn
        // after each update.
        val comments = { row(moments.recycleView, 0).findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rec_eva) }
        row(comments(), 0).performClick()
        // Tapping bob's comment turns the input into a reply to him, shown in its hint.
        assertEquals("回复：鲍勃", dialogView<EditText>(moments, R.id.et_input).hint.toString())
        dialogView<EditText>(moments, R.id.et_input).setText("谢谢")
        dialogView<View>(moments, R.id.btn_send).performClick()
        assertTrue(idleUntil { moments.mData[0].comment == 3 })
        // A reply is shown prefixed with the name it answers.
        assertEquals(listOf("沙发", "好看", "回复鲍勃:谢谢"), (0..2).map { text(row(comments(), it), R.id.tv_content) })
    }
}
