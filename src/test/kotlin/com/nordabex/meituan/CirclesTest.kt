/*
 * Drives the circle screens end to end under Robolectric by logging in as one of two fixture
 * accounts, opening the local, nationwide or business circle from main tab 2, and asserting on
 * lists, toasts and server answers. openCircle chains the steps: it taps a circle entry, taps a
 * row of the category list, and returns the CircleActivity that opens. publish, pickCategory,
 * shareSheetItem, dialogButton and detail then tap what each flow needs. Most tests set the
 * stubs.location system property before logging in, and clearLocation removes it after each test.
 * Every asynchronous result is awaited with idleUntil instead of being read right after a click.
 */
package com.nordabex.meituan

import android.app.Dialog
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.nordabex.meituan.activity.ChatActivity
import com.nordabex.meituan.activity.CircleActivity
import com.nordabex.meituan.activity.CircleAddActivity
import com.nordabex.meituan.activity.CircleBusinessActivity
import com.nordabex.meituan.activity.CircleBusinessAddActivity
import com.nordabex.meituan.activity.CircleBusinessDetailAct
import com.nordabex.meituan.activity.ContactSelectActivity
import com.nordabex.meituan.activity.GoodsTypeActivity
import com.nordabex.meituan.activity.MainActivity
import com.nordabex.meituan.activity.MyFollowsActivity
import com.nordabex.meituan.activity.WebViewActivity
import com.nordabex.meituan.fragment.CirclesFragments
import com.nordabex.meituan.fragment.MineFragment
import com.nordabex.meituan.greendao.ContactManager
import com.nordabex.meituan.utils.SharedPreferenceUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

/**
 * Accounts are phone-then-password arrays, which lets login hand index 0 and index 1 to loginAs.
 */
class CirclesTest : AppTest() {
    /**
     * Comma-separated coordinates, city and street, fed to the app through the stubs.location
     * property. browseLocalAndNationwideCirclesByCategory expects the third field to end up stored
     * as LOCATION.
     */
    private val here = "30.27,120.15,杭州市,文三路1号"
    private val alice = arrayOf("13800000001", "alice123")
    private val bob = arrayOf("13800000002", "bob123")

    @After
    fun clearLocation() {
        // System properties last for the whole JVM, so without this a location set by one test
        // would leak into localCircleWithoutALocationAsksForGps.
        System.clearProperty("stubs.location")
    }

    private fun login(user: Array<String>) = loginAs(user[0], user[1])

    /** 动态 → the local (or nationwide) circle → the category at [category] of the type list. */
    private fun openCircle(main: MainActivity, local: Boolean, category: Int): CircleActivity {
        // The cast ties this helper to the circles screen sitting at tab index 2; a different tab
        // order fails here rather than in later assertions.
        val circles = main.tab(2) as CirclesFragments
        (if (local) circles.item_local_circle else circles.item_country_circle).performClick()
        // category is a position in the type list's RecyclerView, passed to row, not a value sent
        // to the server by this test.
        row((next() as GoodsTypeActivity).recycleView, category).performClick()
        return next() as CircleActivity
    }

    private fun contents(circle: CircleActivity) = circle.mData.map { it.content }

    /**
     * The circle screens and their add screens all use the top bar's right view as the publish
     * button, so one helper serves each. Where that view is absent, findViewById returns null and
     * this call throws.
     */
    private fun publish(activity: android.app.Activity) = activity.findViewById<View>(R.id.topbar_right_view).performClick()

    /** Picks [index] of the category popup that [anchor] opens, once the types have arrived. */
    private fun pickCategory(anchor: View, index: Int) {
        // The category types load asynchronously, so the anchor is clicked again on each retry
        // until a popup is actually showing.
        assertTrue(idleUntil {
            anchor.performClick()
            shadowOf(app).latestPopupWindow?.isShowing == true
        })
        (shadowOf(app).latestPopupWindow.contentView as ListView).performItemClick(null, index, 0)
    }

    /** Taps the item tagged [tag] in the share sheet the screen shows. */
    private fun shareSheetItem(tag: Int) =
        ShadowDialog.getLatestDialog().window!!.decorView.findViewsOf(View::class.java).first { it.tag == tag && it.hasOnClickListeners() }.performClick()

    private fun dialogButton(dialog: Dialog, label: String) =
        dialog.window!!.decorView.findViewsOf(View::class.java).first { it is TextView && it.text.toString() == label }.performClick()

    /** Taps the detail link at the end of a business-circle row's text; returns the text. */
    private fun detail(row: View): String {
        // The row text must be a Spanned with exactly one ClickableSpan, otherwise single()
        // throws. Calling its onClick directly stands in for tapping the link.
        val content = row.findViewById<TextView>(R.id.tv_content)
        (content.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single().onClick(content) }
        return content.text.toString()
    }

    /**
     * Posts straight to the save endpoint as user, with the link in remarks and type 4. The ad
     * therefore exists on the server before the app logs in.
     */
    private fun adOf(user: Array<String>, content: String, link: String, classifyId: Int) = OtherUser("").post(user[0], user[1],
        "/api/member/circle/save", mapOf("content" to content, "imgurl" to "", "remarks" to link, "classifyId" to classifyId, "type" to "4"))

    /** Taps the category tab [index] (0 is 全部) once the categories have loaded. */
    private fun tapTab(tabs: ViewGroup, index: Int) {
        // The tab strip's first child holds one view per category, tab 0 included. For index 2 the
        // loop waits for at least three children, which shows the categories have arrived.
        assertTrue(idleUntil { ((tabs.getChildAt(0) as? ViewGroup)?.childCount ?: 0) > index })
        (tabs.getChildAt(0) as ViewGroup).getChildAt(index).performClick()
    }

    @Test
    fun browseLocalAndNationwideCirclesByCategory() {
        // Set before login so the location is already available when the local circle loads.
        System.setProperty("stubs.location", here)
        val main = login(alice)
        val local = openCircle(main, true, 1)
        assertTrue(idleUntil { local.mData.isNotEmpty() })
        // With this location and category row 1, the fixture data yields exactly one post.
        assertEquals(listOf("鲍勃小店招牌牛肉面"), contents(local))
        // The city field of here is saved into SharedPreferences under LOCATION.
        assertEquals("杭州市", SharedPreferenceUtils.getParam(app, SharedPreferenceUtils.LOCATION))
        assertEquals("鲍勃小店", text(row(local.recycleView, 0), R.id.tv_name))
        // alice gets no publish button at all; the string is the failure message.
        assertNull("only merchants publish", local.findViewById(R.id.topbar_right_view))
        // Switching to category tab 2 replaces the list with a different single post.
        tapTab(local.tabTop, 2)
        assertTrue(idleUntil { contents(local) == listOf("冬天到了，来一条围巾") })
        local.finish()

        val nationwide = openCircle(main, false, 0)
        // isEnableLoadMore serves as the sign that the request answered, since an empty list alone
        // can't tell an empty page from one still loading.
        assertTrue("answered", idleUntil { (nationwide.recycleView.adapter as BaseQuickAdapter<*, *>).isEnableLoadMore })
        assertEquals("the local goods are not nationwide", emptyList<String>(), contents(nationwide))
    }

    @Test
    fun localCircleWithoutALocationAsksForGps() {
        // No stubs.location is set here, so the screen has no location to query with.
        val local = openCircle(login(alice), true, 0)
        assertTrue(idleUntil { toast() == "请打开GPS开关" })
        assertEquals(emptyList<String>(), contents(local))
        // pulled to refresh, still without a location: the spinner stops
        local.mSwipeRefreshLayout.isRefreshing = true
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(local.mSwipeRefreshLayout, "mListener").onRefresh()
        // Even with no location, the screen must stop the spinner itself.
        assertTrue(idleUntil { !local.mSwipeRefreshLayout.isRefreshing })
    }

    @Test
    fun publishGoodsToACircle() {
        System.setProperty("stubs.location", here)
        // Unlike alice, bob is shown the publish button, so he can add goods.
        val circle = openCircle(login(bob), true, 0)
        publish(circle)
        val add = next() as CircleAddActivity
        add.tv_name.setText("酸辣粉")
        // Publishing with only a name set must stop at the category prompt before any other check.
        publish(add)
        assertTrue(idleUntil { toast() == "请选择商品分类" })
        pickCategory(add.tv_cate, 0)
        assertEquals("美食", add.tv_cate.text.toString())
        add.tv_price.setText("12")
        add.tv_describe.setText("微辣")
        add.tv_content.setText("新品酸辣粉")
        add.tv_oneLevel.setText("1")
        add.tv_twoLevel.setText("0.5")
        add.tv_threeLevel.setText("0.2")
        publish(add)
        // The add screen finishing is taken as the sign that the save succeeded.
        assertTrue(idleUntil { add.isFinishing })
        // The finished screen's result goes back to circle, which is expected to show the new post
        // first.
        add.resultTo(circle)
        assertTrue(idleUntil { contents(circle).firstOrNull() == "新品酸辣粉" })
    }

    @Test
    fun shareGoodsToAChat() {
        System.setProperty("stubs.location", here)
        // A separate connection is opened for bob02; the frames it receives are collected in
        // frames and read after the share.
        val bobsPhone = OtherUser("bob02").connect()
        val main = login(alice)
        // The contact data must be present before the contact picker is searched by nickname
        // below.
        assertTrue(idleUntil { ContactManager.getAllContact().isNotEmpty() })
        val circle = openCircle(main, true, 1)
        row(circle.recycleView, 0).findViewById<View>(R.id.ll_share).performClick()
        // Here tag 0 leads to ContactSelectActivity; shareGoodsToACircle uses tag 1, which leads
        // to CircleAddActivity.
        shareSheetItem(0)
        val select = next() as ContactSelectActivity
        // The row is found by nickname rather than a fixed position, so the order of contacts
        // doesn't matter.
        row(select.recycleView, select.mData.indexOfFirst { it.nickname == "鲍勃" }).performClick()
        dialogButton(ShadowDialog.getLatestDialog(), "确定")
        assertTrue(next() is ChatActivity)
        assertTrue(idleUntil { bobsPhone.frames.any { it.getIntValue("type") == 17 } })
        // The type 17 frame carries the goods as a JSON string in content, which is parsed a
        // second time to read name.
        val goods = com.alibaba.fastjson.JSON.parseObject(bobsPhone.frames.first { it.getIntValue("type") == 17 }.getString("content"))
        assertEquals("招牌牛肉面", goods.getString("name"))
        bobsPhone.close()
    }

    @Test
    fun shareGoodsToACircle() {
        System.setProperty("stubs.location", here)
        val circle = openCircle(login(bob), true, 1)
        row(circle.recycleView, 0).findViewById<View>(R.id.ll_share).performClick()
        shareSheetItem(1)
        val share = next() as CircleAddActivity
        // The share screen arrives with the goods name already filled in; only the post text is
        // typed.
        assertEquals("招牌牛肉面", share.tv_name.text.toString())
        share.tv_content.setText("再来一碗")
        publish(share)
        assertTrue(idleUntil { share.isFinishing })
        share.resultTo(circle)
        assertTrue(idleUntil { contents(circle).firstOrNull() == "再来一碗" })
    }

    @Test
    fun followAMerchantAndListWhomIFollow() {
        System.setProperty("stubs.location", here)
        val main = login(alice)
        val circle = openCircle(main, true, 1)
        row(circle.recycleView, 0).findViewById<View>(R.id.btn_isFollow).performClick()
        // The button label changes in place once the follow request succeeds.
        assertTrue(idleUntil { text(row(circle.recycleView, 0), R.id.btn_isFollow) == "已关注" })
        circle.finish()

        (main.tab(3) as MineFragment).ll_my_follow.performClick()
        val follows = next() as MyFollowsActivity
        assertEquals("鲍勃", text(row(follows.recycleView, 0), R.id.tv_name))
        row(follows.recycleView, 0).performClick()
        val goods = next() as CircleActivity
        // Tapping the followed merchant opens their goods, and the fixture holds two.
        assertTrue(idleUntil { contents(goods).size == 2 })
    }

    @Test
    fun seeMyGoodsAndTakeGoodsOffTheShelf() {
        System.setProperty("stubs.location", here)
        val mine = login(bob).tab(3) as MineFragment
        mine.ll_my_goods.performClick()
        val goods = next() as CircleActivity
        // A lambda rather than a saved view, so each call looks up row 1 again after the adapter
        // rebinds it.
        val button = { row(goods.recycleView, 1).findViewById<TextView>(R.id.btn_undercarriage) }
        assertEquals("下架", button().text.toString())
        button().performClick()
        // The item's status must become 0 and its button must switch to the other label before the
        // server check.
        assertTrue(idleUntil { goods.mData[1].status == 0 && button().text.toString() == "上架" })
        // Queried directly as alice through the server, to check that the item taken off the shelf
        // no longer shows to others.
        val seen = OtherUser("").post(alice[0], alice[1], "/api/index/circle/list", mapOf("type" to "2", "offset" to "1", "limmit" to "10"))
        assertEquals(listOf("冬天到了，来一条围巾"), seen.getJSONObject("data").getJSONArray("list").map { (it as Map<*, *>)["content"] })
    }

    @Test
    fun browseBusinessCircleAds() {
        // The ad is created before alice logs in, so it is already in the first page of the
        // business circle.
        adOf(bob, "鲍勃小店开业大酬宾", "https://shop.example/ad/1", 1)
        val main = login(alice)
        (main.tab(2) as CirclesFragments).item_business_circle.performClick()
        val business = next() as CircleBusinessActivity
        assertTrue(detail(row(business.recycleView, 0)).startsWith("鲍勃小店开业大酬宾"))
        // For a user's ad, the link span opens WebViewActivity with the remarks link as its url
        // extra.
        assertEquals("https://shop.example/ad/1", (next() as WebViewActivity).intent.getStringExtra("url"))
        // Row 1 is a fixture ad that opens CircleBusinessDetailAct and loads its page in that
        // screen's own WebView.
        assertTrue("the platform's own ad", detail(row(business.recycleView, 1)).startsWith("平台公告"))
        val ad = next() as CircleBusinessDetailAct
        assertEquals("https://shop-app.example/notice/1", shadowOf(ad.webView).lastLoadedUrl)
        // The bottom bar opens a comment dialog; after a send, the comment count must read 1 and
        // the comment must head the list.
        ad.bottom_eva.performClick()
        dialogView<EditText>(ad, R.id.et_input).setText("支持")
        dialogView<View>(ad, R.id.btn_send).performClick()
        assertTrue(idleUntil { ad.tv_comment.text.toString() == "1" })
        assertEquals("支持", text(row(ad.recycleView, 0), R.id.tv_content))

        tapTab(business.tabTop, 2)
        // Category tab 2 has no ads in the fixture, so the list must empty out.
        assertTrue(idleUntil { business.mData.isEmpty() })
    }

    @Test
    fun postABusinessCircleAd() {
        (login(bob).tab(2) as CirclesFragments).item_business_circle.performClick()
        val business = next() as CircleBusinessActivity
        publish(business)
        val add = next() as CircleBusinessAddActivity
        publish(add)
        // Publishing with nothing typed must stop at the prompt for the missing text.
        assertTrue(idleUntil { toast() == "请输入宣传语" })
        add.tv_content.setText("周末全场八折")
        add.tv_link.setText("https://shop.example/ad/2")
        pickCategory(add.tv_cate, 1)
        publish(add)
        assertTrue(idleUntil { add.isFinishing })
        add.resultTo(business)
        // The new ad is found at the head of the list by the link stored in remarks.
        assertTrue(idleUntil { business.mData.firstOrNull()?.remarks == "https://shop.example/ad/2" })
    }

    @Test
    fun aBusinessCircleAdFromANonMerchantIsRefused() {
        (login(alice).tab(2) as CirclesFragments).item_business_circle.performClick()
        // No cast is needed here, since publish takes any Activity.
        publish(next())
        val add = next() as CircleBusinessAddActivity
        add.tv_content.setText("我也想打广告")
        add.tv_link.setText("https://shop.example/ad/3")
        pickCategory(add.tv_cate, 0)
        publish(add)
        // The refusal comes back as a toast, and the add screen must stay open.
        assertTrue(idleUntil { toast() == "请先成为商家" })
        assertTrue(!add.isFinishing)
    }
}
