/*
 * Drives the shop screens end to end through Robolectric against the replacement server: each test
 * logs in through the shared AppTest helpers, taps real views, and checks texts, toasts and
 * adapter data. Set-up that a user would do on a phone, such as filling a cart, buying and paying,
 * or shipping, goes straight to the API through OtherUser. The on-screen steps then reach the
 * goods through 动态 → 本地圈 (openGoods) or through the Mine tab (mine). A finished child screen's
 * result is handed back to its parent explicitly with returnResult. Checks on server answers go
 * through idleUntil, while checks on local form validation read the toast at once.
 */
package com.nordabex.meituan

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.lcw.library.imagepicker.activity.ImagePickerActivity
import com.nordabex.meituan.activity.AddGoodsCommentActivity
import com.nordabex.meituan.activity.AddressEditActivity
import com.nordabex.meituan.activity.AddressSelectActivity
import com.nordabex.meituan.activity.ApplyStoreActivity
import com.nordabex.meituan.activity.CartActivity
import com.nordabex.meituan.activity.CircleActivity
import com.nordabex.meituan.activity.GoodsCommentsActivity
import com.nordabex.meituan.activity.GoodsDetailActivity
import com.nordabex.meituan.activity.GoodsTypeActivity
import com.nordabex.meituan.activity.MainActivity
import com.nordabex.meituan.activity.MyOrdersActivity
import com.nordabex.meituan.activity.MyTeamActivity
import com.nordabex.meituan.activity.MyWalletActivity
import com.nordabex.meituan.activity.OrdersActivity
import com.nordabex.meituan.activity.PublishOrderActivity
import com.nordabex.meituan.fragment.CirclesFragments
import com.nordabex.meituan.fragment.MineFragment
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Shop jobs: goods, cart, orders and payment, addresses, reviews; and the merchant's side. */
class ShopTest : AppTest() {
    /**
     * openGoods sets a JVM-wide system property, so it is cleared after every test; otherwise
     * later tests in the same JVM would inherit the 杭州市 location.
     */
    @After
    fun clearLocation() {
        System.clearProperty("stubs.location")
    }

    @Test
    fun viewGoodsDetailAndItsReviews() {
        // Goods 200 is the noodle bowl at ￥18.00 with one seeded review, which the detail screen's
        // own list shows before the full list is opened.
        val detail = openGoods(loginAs("13800000001", "alice123"), "200")
        assertEquals("￥18.00", detail.tv_price.text.toString())
        assertEquals("评价（1）", detail.tv_comment_num.text.toString())
        assertEquals(1, detail.rec_comment.adapter!!.itemCount)
        // The "more" entry opens the full review list, which fills mData once the server answers.
        detail.ll_more_comment.performClick()
        val comments = next() as GoodsCommentsActivity
        assertTrue(idleUntil { comments.mData.size == 1 })
        assertEquals("面很筋道，汤也香", comments.mData[0].content)
    }

    @Test
    fun addGoodsToTheCart() {
        val main = loginAs("13800000001", "alice123")
        val detail = openGoods(main, "201")
        // One tap on plus takes the quantity from 1 to 2, the "2" checked in the cart row below.
        detail.btn_quantity_plus.performClick()
        detail.btn_add_cart.performClick()
        assertTrue(idleUntil { toast() == "添加成功" })
        // The cart's rows are nested: a shop row whose own list holds the goods, so
        // cartGoods(cart, 0) is the first goods of the first shop.
        val goods = cartGoods(main.mine { ll_cart } as CartActivity, 0)
        assertEquals("手工围巾", text(goods, R.id.tv_title))
        assertEquals("2", text(goods, R.id.et_quantity_input))
    }

    @Test
    fun manageTheCartQuantitySelectAndSwipeDelete() {
        // Both goods go into alice's cart through the API before she logs in, so the cart opens
        // with the noodles at row 0 and the scarf at row 1.
        addToCart(200, 1)
        addToCart(201, 1)
        val cart = loginAs("13800000001", "alice123").mine { ll_cart } as CartActivity
        assertEquals("招牌牛肉面", text(cartGoods(cart, 0), R.id.tv_title))
        // Submitting with no row checked is refused locally, so the toast is read at once.
        cart.btn_submit.performClick()
        assertEquals("还未选择商品", toast())
        cartGoods(cart, 0).findViewById<View>(R.id.btn_quantity_plus).performClick()
        assertTrue(idleUntil { text(cartGoods(cart, 0), R.id.et_quantity_input) == "2" })
        cartGoods(cart, 0).findViewById<View>(R.id.btn_quantity_minus).performClick()
        assertTrue(idleUntil { text(cartGoods(cart, 0), R.id.et_quantity_input) == "1" })
        cartGoods(cart, 0).findViewById<CheckBox>(R.id.checkbox).performClick()
        // Checking only the noodles (18.00 × 1) gives 18.0; select-all adds the scarf at 59.00,
        // giving 77.0.
        assertEquals("18.0", cart.tv_total_price.text.toString())
        cart.cb_select_all.performClick()
        assertEquals("77.0", cart.tv_total_price.text.toString())
        // swipe the scarf's row open and tap its 删除
        shopGoods(cart).smoothOpenRightMenu(1)
        (cartGoods(cart, 1).findViewById<ViewGroup>(R.id.swipe_right)).getChildAt(0).performClick()
        // The delete goes to the server, so the test waits for the nested list to drop to one row,
        // leaving the noodles.
        assertTrue(idleUntil { shopGoods(cart).adapter?.itemCount == 1 })
        assertEquals("招牌牛肉面", text(cartGoods(cart, 0), R.id.tv_title))
    }

    @Test
    fun placeAnOrderFromTheCartPickAnAddressAndPayFromTheWallet() {
        // Two bowls at 18.00 make the 36.0 total the order screen is expected to show.
        addToCart(200, 2)
        // A second address, 公司, is stored so the address picker has two rows; the test picks row 1
        // and expects the order's receiver to switch from 爱丽丝.
        OtherUser("").post("13800000001", "alice123", "/api/member/address/change", address("公司"))
        val main = loginAs("13800000001", "alice123")
        val cart = main.mine { ll_cart } as CartActivity
        cartGoods(cart, 0).findViewById<CheckBox>(R.id.checkbox).performClick()
        cart.btn_submit.performClick()
        val order = next() as PublishOrderActivity
        assertTrue(idleUntil { order.tv_total_price.text.toString() == "36.0" })
        assertEquals("爱丽丝", order.tv_addr_receiver.text.toString())
        order.ll_select_addr.performClick()
        val addresses = next() as AddressSelectActivity
        row(addresses.rec_addr, 1).performClick()
        returnResult(order, addresses)
        assertEquals("公司", order.tv_addr_receiver.text.toString())
        order.btn_submit.performClick()
        // Paying asks for confirmation in a dialog; 确定 in the latest dialog sends the payment.
        ShadowDialog.getLatestDialog().window!!.decorView.clickText("确定")
        assertTrue(idleUntil { toast() == "支付成功" })
        // Handing the order screen's result back makes the cart reload, and the paid goods leave
        // it, so the total falls to 0.0.
        returnResult(cart, order)
        assertTrue(idleUntil { cart.tv_total_price.text.toString() == "0.0" })
        val wallet = main.mine { ll_wallet } as MyWalletActivity
        // 500 − 36 = 464 is left in the wallet; only the prefix is checked, so the number of
        // decimals shown does not matter.
        assertTrue(idleUntil { wallet.tv_money.text.startsWith("￥464") })
    }

    @Test
    fun buyNowWithNoAddressYetAsksForOneAndPaymentBeyondTheBalanceIsRefused() {
        // carol has no shipping address yet, which is what makes buying open the address editor.
        val detail = openGoods(loginAs("13800000003", "carol123"), "201")
        // goods whose details do not come (not found): buying does nothing
        val missing = start(GoodsDetailActivity::class.java, Intent(detail.intent).putExtra("goodsId", "999"))
        settle()
        missing.btn_buy.performClick()
        assertNull(shadowOf(app).nextStartedActivity)
        detail.btn_buy.performClick()
        // Buying with no address starts the order screen and then the address editor on top of it,
        // so they come out of next() in that order.
        val order = next() as PublishOrderActivity
        val edit = next() as AddressEditActivity
        fillAddress(edit, "卡罗尔", "南京路5号")
        edit.btn_save.performClick()
        assertTrue(idleUntil { edit.isFinishing })
        returnResult(order, edit)
        // Once the new address is handed back, the order for one scarf shows 59.0 and carol as
        // receiver.
        assertTrue(idleUntil { order.tv_total_price.text.toString() == "59.0" })
        assertEquals("卡罗尔", order.tv_addr_receiver.text.toString())
        order.btn_submit.performClick()
        ShadowDialog.getLatestDialog().window!!.decorView.clickText("确定")
        // Payment beyond carol's balance is refused by the server, hence the wait for the toast.
        assertTrue(idleUntil { toast() == "余额不足" })
    }

    @Test
    fun manageShippingAddressesAddEditAndSetDefault() {
        // alice starts with one seeded address.
        val list = loginAs("13800000001", "alice123").mine { ll_addr } as AddressSelectActivity
        assertTrue(idleUntil { list.rec_addr.adapter?.itemCount == 1 })
        list.mTopbar.findViewById<View>(R.id.qmui_topbar_right_view).performClick()
        val add = next() as AddressEditActivity
        // Validation runs in order: an empty receiver is reported first, then, once name, mobile
        // and street are filled, the missing region.
        add.btn_save.performClick()
        assertEquals("收货人不能为空", toast())
        add.et_name.setText("李雷")
        add.et_mobile.setText("13900000009")
        add.et_addr.setText("中山路8号")
        add.btn_save.performClick()
        assertEquals("请选择所在地区", toast())
        add.tv_region.performClick()
        // Columns 1, 0, 1 pick 上海市, 上海市 and 徐汇区, as the region text joined by spaces shows.
        pick(1, 0, 1)
        assertEquals("上海市 上海市 徐汇区", add.tv_region.text.toString())
        add.btn_save.performClick()
        assertTrue(idleUntil { add.isFinishing })
        returnResult(list, add)
        // The new address is appended, so it is row 1 after the list reloads.
        assertTrue(idleUntil { list.rec_addr.adapter?.itemCount == 2 })
        assertEquals("李雷", text(row(list.rec_addr, 1), R.id.tv_name))
        row(list.rec_addr, 1).findViewById<View>(R.id.btn_set_default).performClick()
        // Setting row 1 as default must move the default mark: it shows on row 1 and is gone from
        // row 0.
        assertTrue(idleUntil { row(list.rec_addr, 1).findViewById<View>(R.id.icon_default).visibility == View.VISIBLE })
        assertEquals(View.GONE, row(list.rec_addr, 0).findViewById<View>(R.id.icon_default).visibility)
        // Tapping a row opens the editor filled with that address, here 中山路8号.
        row(list.rec_addr, 1).performClick()
        val edit = next() as AddressEditActivity
        assertEquals("中山路8号", edit.et_addr.text.toString())
        edit.et_addr.setText("中山路9号")
        edit.btn_save.performClick()
        assertTrue(idleUntil { edit.isFinishing })
        returnResult(list, edit)
        // The list shows province, city, county and street run together with no spaces.
        assertTrue(idleUntil { text(row(list.rec_addr, 1), R.id.tv_addr) == "上海市上海市徐汇区中山路9号" })
    }

    @Test
    fun trackMyOrdersByStatus() {
        // Two paid orders are placed and only the noodle one is shipped, so each status tab holds
        // a different order.
        val shipped = bought("13800000001", "alice123", 200)
        bought("13800000001", "alice123", 201)
        ship(shipped)
        val orders = loginAs("13800000001", "alice123").mine { ll_my_order } as MyOrdersActivity
        assertTrue(idleUntil { orders.mData.size == 2 })
        // Tab 1 lists only the unshipped scarf order; tab 2 lists the shipped one with the SF1001
        // number that ship() sent.
        tab(orders.tabTop, 1)
        assertTrue(idleUntil { orders.mData.map { it.orderStatusStr } == listOf("待发货") })
        assertEquals("手工围巾", orders.mData[0].orderSonResultList[0].name)
        tab(orders.tabTop, 2)
        assertTrue(idleUntil { orders.mData.map { it.id } == listOf(shipped) })
        assertEquals("SF1001", text(row(orders.recycleView, 0), R.id.et_expressNum))
    }

    @Test
    fun reviewPurchasedGoods() {
        // A shipped scarf order is the row that offers a review button.
        ship(bought("13800000001", "alice123", 201))
        val orders = loginAs("13800000001", "alice123").mine { ll_my_order } as MyOrdersActivity
        row(orders.recycleView, 0).findViewById<View>(R.id.btn_comment).performClick()
        val review = next() as AddGoodsCommentActivity
        // Submitting with the text box empty is refused locally before any request.
        review.mTopBar.findViewById<View>(R.id.qmui_topbar_right_view).performClick()
        assertEquals("请填写评价", toast())
        row(review.recycleView, 0).findViewById<EditText>(R.id.et_eva_content).setText("围巾很暖和")
        review.mTopBar.findViewById<View>(R.id.qmui_topbar_right_view).performClick()
        assertTrue(idleUntil { toast() == "评论成功" })
        returnResult(orders, review)
        // After the review is handed back, the list reloads and the reviewed order no longer
        // offers the button.
        assertTrue(idleUntil { row(orders.recycleView, 0).findViewById<View>(R.id.btn_comment).visibility == View.GONE })
    }

    @Test
    fun merchantListsOrdersAndShipsThem() {
        // alice buys two goods, both from bob's shop, so bob as merchant sees two orders.
        bought("13800000001", "alice123", 200)
        bought("13800000001", "alice123", 201)
        val mine = loginAs("13800000002", "bob123").tab(3) as MineFragment
        // The orders entry is tapped only after it shows on bob's Mine page.
        assertTrue(idleUntil { mine.ll_order.visibility == View.VISIBLE })
        mine.ll_order.performClick()
        val orders = next() as OrdersActivity
        assertTrue(idleUntil { orders.mData.size == 2 })
        // The row is expanded first, so that the courier fields and the send button can be
        // reached.
        row(orders.recycleView, 0).findViewById<View>(R.id.expand_button).performClick()
        row(orders.recycleView, 0).findViewById<View>(R.id.btn_send).performClick()
        // Sending without courier name and number is refused.
        assertTrue(idleUntil { toast() == "请填写快递信息" })
        row(orders.recycleView, 0).findViewById<EditText>(R.id.et_expressName).setText("顺丰")
        row(orders.recycleView, 0).findViewById<EditText>(R.id.et_expressNum).setText("SF2002")
        row(orders.recycleView, 0).findViewById<View>(R.id.btn_send).performClick()
        assertTrue(idleUntil { toast() == "发货成功" })
        // The row's status turns to 已发货 once the server accepts the shipment.
        assertTrue(idleUntil { text(row(orders.recycleView, 0), R.id.tv_status) == "已发货" })
        // 待发货: the other order takes the shipped one's row, with no courier filled in
        tab(orders.tabTop, 1)
        assertTrue(idleUntil { orders.mData.size == 1 })
        // The row now shows the other order, and its courier field must be empty rather than keep
        // SF2002 from the shipped order.
        assertEquals("", text(row(orders.recycleView, 0), R.id.et_expressName))
        // two tabs in a row: only the last one's answer (both orders) shows
        tab(orders.tabTop, 2)
        tab(orders.tabTop, 0)
        settle()
        assertEquals(2, orders.mData.size)
    }

    @Test
    fun applyToBeAMerchantWithIdPhotos() {
        // A 32×20 PNG is written to the external Pictures folder, so the image picker has one
        // picture to list.
        val pictures = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        File(pictures, "id.png").outputStream().use {
            Bitmap.createBitmap(32, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val mine = loginAs("13800000003", "carol123").tab(3) as MineFragment
        assertTrue(idleUntil { mine.tv_name.text.toString() == "卡罗尔" })
        mine.ll_apply_store.performClick()
        val apply = next() as ApplyStoreActivity
        apply.tv_user_name.setText("卡罗尔花店")
        apply.tv_responsible.setText("卡罗尔")
        apply.tv_phone.setText("13800000003")
        apply.tv_addr.performClick()
        // Column 1, row 0 picks 上海市, and the one column is the whole address text.
        pick(1, 0)
        assertEquals("上海市", apply.tv_addr.text.toString())
        apply.btn_submit.performClick()
        // Submitting before the ID photos are uploaded is refused.
        assertEquals("请先上传身份证", toast())
        // the front through the picker (image picker stand-in); the back is picked while the front's upload is on its way
        apply.img_identityz.performClick()
        val picker = next() as ImagePickerActivity
        // Tapping the first grid item picks the PNG written above, and the picker sets its result.
        picker.window.decorView.findViewsOf(GridView::class.java)[0].performItemClick(null, 0, 0)
        shadowOf(apply).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        apply.img_identityf.performClick()
        // The back's picker is answered with the front's result intent without waiting, so both
        // uploads run at once.
        shadowOf(apply).receiveResult(shadowOf(app).nextStartedActivity, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        assertTrue(idleUntil { apply.prevImgs.size == 2 })
        // Both uploads must end with distinct stored paths, so the back's upload does not
        // overwrite the front's.
        assertTrue(apply.imgIdentityZ.isNotEmpty() && apply.imgIdentityF.isNotEmpty() && apply.imgIdentityZ != apply.imgIdentityF)
        apply.btn_submit.performClick()
        assertTrue(idleUntil { toast() == "提交成功" })
        // After the application is sent, the Mine page shows it as under review.
        assertTrue(idleUntil { mine.tv_apply_store.text.toString() == "审核中" })
        // the application under review shows its stored photos; the back's preview opens at the back
        mine.ll_apply_store.performClick()
        val review = next() as ApplyStoreActivity
        assertTrue(idleUntil { review.prevImgs.size == 2 })
        review.prev_img_identityf.performClick()
        // The preview opened from the back photo shows its position as 2/2.
        assertTrue(next().window.decorView.findViewsOf(TextView::class.java).any { it.text.toString() == "2/2" })
    }

    @Test
    fun upgradeALocalMerchantToNationwide() {
        val mine = loginAs("13800000002", "bob123").tab(3) as MineFragment
        assertTrue(idleUntil { mine.ll_order.visibility == View.VISIBLE })
        mine.ll_apply_store.performClick()
        val apply = next() as ApplyStoreActivity
        // bob already has a store, so the application screen opens filled with its name and offers
        // the upgrade button.
        assertTrue(idleUntil { apply.tv_user_name.text.toString() == "鲍勃小店" })
        assertEquals(View.VISIBLE, apply.btn_update.visibility)
        apply.btn_update.performClick()
        assertTrue(idleUntil { toast() == "提交成功" })
        // The test waits for the app's progress dialog to be cleared before reopening the screen.
        assertTrue(idleUntil { App.app?.progressDialog == null })
        mine.ll_apply_store.performClick()
        val again = next() as ApplyStoreActivity
        assertTrue(idleUntil { again.tv_user_name.text.toString() == "鲍勃小店" })
        // Once the upgrade has been asked for, the upgrade button is hidden.
        assertEquals(View.GONE, again.btn_update.visibility)
    }

    @Test
    fun seeMyTeamAndCommission() {
        // bob, whom alice invited, buys a noodle bowl: alice earns its first-level commission (1.0)
        bought("13800000002", "bob123", 200)
        // alice's team lists the one member she invited and the 1.0 commission from bob's
        // purchase.
        val team = loginAs("13800000001", "alice123").mine { ll_my_team } as MyTeamActivity
        assertTrue(idleUntil { team.tv_num.text.toString() == "1" })
        assertEquals("￥1.0", team.tv_money.text.toString())
        assertEquals("鲍勃", text(row(team.recycleView, 0), R.id.tv_name))
    }

    /** Mine tab → the entry [entry]; the screen it opens. */
    private fun MainActivity.mine(entry: MineFragment.() -> View): Activity {
        (tab(3) as MineFragment).entry().performClick()
        // Returns the activity the tapped entry started, which callers cast to the screen they
        // expect.
        return next()
    }

    /** 动态 → 本地圈 (the location stand-in puts the user in 杭州市) → 全部 → the goods' 购买 entry. */
    private fun openGoods(main: MainActivity, goodsId: String): GoodsDetailActivity {
        // The value is read as the current location while the local circle loads, which is why it
        // is cleared after each test.
        System.setProperty("stubs.location", "30.27,120.15,杭州市,文三路1号")
        (main.tab(2) as CirclesFragments).item_local_circle.performClick()
        clickItem((next() as GoodsTypeActivity).recycleView, 0)
        val circle = next() as CircleActivity
        // The test waits until the goods is listed and then takes its row by index, so the goods'
        // position in the list does not matter.
        assertTrue(idleUntil { circle.mData.any { it.goodsId == goodsId } })
        row(circle.recycleView, circle.mData.indexOfFirst { it.goodsId == goodsId }).findViewById<View>(R.id.ll_buy).performClick()
        val detail = next() as GoodsDetailActivity
        // The detail screen loads the goods asynchronously; callers read prices and click buttons
        // only after mGoods is set.
        assertTrue(idleUntil { detail.mGoods != null })
        return detail
    }

    /** The goods list nested in the cart's first shop row, and its row [i]. */
    private fun shopGoods(cart: CartActivity): SwipeRecyclerView = row(cart.rec_goods, 0).findViewById(R.id.rec_goods)

    /**
     * Row i of the goods list nested in the first shop row of the cart.
     */
    private fun cartGoods(cart: CartActivity, i: Int): View = row(shopGoods(cart), i)

    /**
     * Clicks the tab at index in the strip that is the tab layout's first child.
     */
    private fun tab(tabs: ViewGroup, index: Int) = (tabs.getChildAt(0) as ViewGroup).getChildAt(index).performClick()

    /** Hands [child]'s result back to [parent], as Android does once the child has finished. */
    private fun returnResult(parent: Activity, child: Activity) {
        // The child must have finished already, since its result code and intent are read from its
        // shadow and delivered as Android would on finish.
        assertTrue(child.isFinishing)
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        // Lets the parent's result handling and any reload it starts run before the caller checks
        // the screen.
        idle()
    }

    /** Picks row rows[i] in column i of the picker dialog now showing (AndroidPicker stand-in), then 确定. */
    private fun pick(vararg rows: Int) {
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        // Column i is the i-th ListView in the dialog, and it gets the item click for row rows[i];
        // e.g. pick(1, 0, 1) clicks row 1, row 0 and row 1 of three columns.
        rows.forEachIndexed { column, r -> root.findViewsOf(ListView::class.java)[column].performItemClick(null, r, r.toLong()) }
        root.clickText("确定")
    }

    /**
     * Fills every field the editor requires, with region 上海市 上海市 东城区? No region name is checked
     * here; pick(1, 0, 0) takes the first county of the chosen city.
     */
    private fun fillAddress(edit: AddressEditActivity, name: String, detailed: String) {
        edit.et_name.setText(name)
        edit.et_mobile.setText("13900000001")
        edit.et_addr.setText(detailed)
        edit.tv_region.performClick()
        pick(1, 0, 0)
    }

    /**
     * A complete address form as the address change API takes it; name doubles as the receiver
     * text the tests check.
     */
    private fun address(name: String) = mapOf("name" to name, "phone" to "13900000002", "province" to "浙江省",
        "city" to "杭州市", "county" to "西湖区", "detailed" to "文三路2号")

    /** alice puts goods into her cart on another device. */
    private fun addToCart(goodsId: Int, num: Int) =
        OtherUser("").post("13800000001", "alice123", "/api/shopCart/save", mapOf("goodsId" to goodsId, "num" to num))

    /** The user buys one of [goodsId] from bob's shop on another device, and pays; the order's id. */
    private fun bought(mobile: String, password: String, goodsId: Int): String {
        // Each step's answer must carry code 10000, and the whole JSON answer is the failure
        // message; the step returns the answer's data.
        fun post(path: String, body: Map<String, Any>) = OtherUser("").post(mobile, password, path, body).also {
            assertEquals(it.toJSONString(), 10000, it.getIntValue("code"))
        }["data"]
        // The buyer needs an address to pay, so one is added and the first stored address's id is
        // then read back.
        post("/api/member/address/change", address("收件人"))
        val addressId = (post("/api/member/address/list", mapOf()) as JSONObject).getJSONArray("list").getJSONObject(0).getString("id")
        val form = mapOf("merchantId" to "2", "orderSonList" to listOf(mapOf("goodsId" to goodsId, "num" to 1)))
        // The order insert returns an array of created orders; the first one's id is both paid and
        // returned.
        val id = (post("/api/order/insert", mapOf("simGoodsFormList" to listOf(form))) as JSONArray).getJSONObject(0).getString("id")
        post("/api/order/pay", mapOf("ids" to "$id,", "addressId" to addressId))
        return id
    }

    /** bob ships the order on another device. */
    private fun ship(orderId: String) {
        OtherUser("").post("13800000002", "bob123", "/api/order/deliver",
            mapOf("id" to orderId, "expressName" to "顺丰", "expressNum" to "SF1001"))
    }
}
