/*
 * Tests the wallet screens reached from Mine → 我的钱包 for alice, who is seeded with ￥500.00. Each
 * test first changes money through the API (transfers, red packets, withdrawals, recharges) as
 * alice or bob on another device, then opens the wallet, waits for the balance that follows and
 * opens a record list. The rows helper reads the texts of each list row, scrolling every position
 * into view so that its view holder exists.
 */
package com.nordabex.meituan

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.nordabex.meituan.activity.MoneyRecordsActivity
import com.nordabex.meituan.activity.MyWalletActivity
import com.nordabex.meituan.activity.RechageRecordsActivity
import com.nordabex.meituan.activity.RechargeActivity
import com.nordabex.meituan.activity.RedPackageRecordsActivity
import com.nordabex.meituan.activity.TransferRecordsActivity
import com.nordabex.meituan.activity.WithdrawlRecordsActivity
import com.nordabex.meituan.fragment.MineFragment
import com.nordabex.meituan.testsupport.TestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The wallet (Mine → 我的钱包): balance, recharge through the billing stand-in, and the record lists. */
class WalletTest : AppTest() {
    /**
     * Each user posts under a fixed label of its own, so requests come from a device that is not
     * the app under test.
     */
    private fun alice(path: String, body: Map<String, Any>) = OtherUser("alice01").post("13800000001", "alice123", path, body)
    private fun bob(path: String, body: Map<String, Any>) = OtherUser("bob02").post("13800000002", "bob123", path, body)

    /**
     * The default is the seeded balance; tests that moved money first pass the balance that
     * follows, e.g. ￥497.00 after a 3.00 transfer.
     */
    private fun openWallet(balance: String = "￥500.00"): MyWalletActivity {
        val mine = loginAs("13800000001", "alice123").tab(3) as MineFragment
        mine.ll_wallet.performClick()
        val wallet = next() as MyWalletActivity
        assertTrue(idleUntil { wallet.tv_money.text.toString() == balance })
        return wallet
    }

    private fun Activity.tap(id: Int) = findViewById<View>(id)!!.performClick()

    /** The texts of each row the list shows, once it shows [rows] rows. */
    private fun rows(list: RecyclerView, rows: Int, vararg ids: Int): List<List<String>> {
        // The adapter's data must reach exactly the given row count before any row is read.
        assertTrue(idleUntil { (list.adapter as BaseQuickAdapter<*, *>).data.size == rows })
        return (0 until rows).map { i ->
            list.scrollToPosition(i)
            idleUntil { list.findViewHolderForAdapterPosition(i) != null }
            val row = list.findViewHolderForAdapterPosition(i)!!.itemView
            ids.map { row.findViewById<TextView>(it).text.toString() }
        }
    }

    @Test
    fun seeWalletBalance() {
        openWallet()
    }

    @Test
    fun rechargeWallet() {
        val wallet = openWallet()
        wallet.btn_recharge.performClick()
        val recharge = next() as RechargeActivity
        // The first attempt pays 10 with WeChat.
        recharge.et_amount.setText("10")
        recharge.tap(R.id.ll_wechat)
        recharge.tap(R.id.m_btn_pay)
        // The billing stand-in answers unpaid: the screen stays open and says so.
        assertTrue(idleUntil { toast().orEmpty().startsWith("支付失败>") })
        assertFalse(recharge.isFinishing)
        // Clears the first failure toast, so the second check cannot pass on the old one.
        ShadowToast.reset()
        recharge.tap(R.id.ll_alipay)
        recharge.tap(R.id.m_btn_pay)
        assertTrue(idleUntil { toast().orEmpty().startsWith("支付失败>") })
        recharge.finish()
        // The recharge screen is finished and its result handed to the wallet by hand, as Android
        // would.
        shadowOf(wallet).receiveResult(recharge.intent, shadowOf(recharge).resultCode, shadowOf(recharge).resultIntent)
        // Neither unpaid recharge changes the balance, as the server still reports 500.00.
        assertEquals("500.00", alice("/api/member/details", emptyMap()).getJSONObject("data").getString("money"))
        wallet.item2.performClick()
        val history = next() as RechageRecordsActivity
        // Records are listed newest first: the Alipay attempt comes before the WeChat one, both
        // unpaid at 10.00元.
        assertEquals(listOf(listOf("支付宝", "未支付", "10.00元"), listOf("微信", "未支付", "10.00元")),
            rows(history.recycleView, 2, R.id.tv_type, R.id.tv_status, R.id.tv_price))
    }

    @Test
    fun rechargeNeedsAnAmountAndAPayType() {
        openWallet().btn_recharge.performClick()
        val recharge = next() as RechargeActivity
        // Each pair is an input and the refusal it gets; the order is empty amount, amount 0, then
        // a valid amount with no pay type chosen.
        for ((amount, tip) in listOf("" to "请输入充值金额", "0" to "充值金额不能少于0.01元", "10" to "请先选择方式")) {
            recharge.et_amount.setText(amount)
            recharge.tap(R.id.m_btn_pay)
            assertEquals(tip, toast())
        }
        // No recharge order is asked for.
        assertTrue(TestServer.log().none { it.endsWith("/api/recharge") })
    }

    @Test
    fun withdrawIsComingSoon() {
        openWallet().btn_withdrawal.performClick()
        assertEquals("提现功能即将开放", toast())
        // Withdrawal only shows a toast and starts no screen.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun seeBalanceHistory() {
        alice("/api/im/account/send", mapOf("groupId" to 100, "money" to "3", "content" to "午饭"))
        // The 3.00 transfer leaves 500 − 3 = 497.00.
        val wallet = openWallet("￥497.00")
        wallet.item1.performClick()
        val history = next() as MoneyRecordsActivity
        assertEquals(listOf(listOf("转账", "鲍勃", "-3.00")), rows(history.recycleView, 1, R.id.tv_type, R.id.tv_remark, R.id.tv_money))
    }

    @Test
    fun seeRechargeHistory() {
        // Page after page: the list asks for the next page when it reaches the end.
        repeat(12) { alice("/api/recharge", mapOf("money" to "${it + 1}", "type" to 2)) }
        openWallet().item2.performClick()
        val history = next() as RechageRecordsActivity
        assertTrue(idleUntil { history.mData.size >= 10 })
        history.recycleView.scrollToPosition(10)
        // Newest first, so the prices run from 12.00元 down to 1.00元.
        assertEquals((12 downTo 1).map { "$it.00元" }, rows(history.recycleView, 12, R.id.tv_price).map { it.single() })
    }

    @Test
    fun seeWithdrawalHistory() {
        alice("/api/withdraw", mapOf("money" to "100", "name" to "爱丽丝"))
        // A 100 withdrawal leaves ￥400.00 and is listed as 成功.
        openWallet("￥400.00").item3.performClick()
        val history = next() as WithdrawlRecordsActivity
        assertEquals(listOf(listOf("成功", "100.00元")), rows(history.recycleView, 1, R.id.tv_status, R.id.tv_price))
    }

    @Test
    fun seeRedPacketsReceivedAndSent() {
        val packet = bob("/api/im/redPacket/send", mapOf("groupId" to 100, "money" to "6.66", "count" to 1, "title" to "恭喜发财"))
        alice("/api/im/redPacket/receive/" + packet.getJSONObject("data").getString("id"), emptyMap())
        alice("/api/im/redPacket/send", mapOf("groupId" to 100, "money" to "5", "count" to 1, "title" to "请你喝茶"))
        // 500 + 6.66 received from bob − 5 sent = 501.66.
        openWallet("￥501.66").item4.performClick()
        val records = next() as RedPackageRecordsActivity
        assertEquals(listOf(listOf("普通红包", "6.66", "来自鲍勃")), rows(records.recycleView, 1, R.id.tv_title, R.id.tv_money, R.id.tv_num))
        records.tap(R.id.topbar_right_view)
        idle()
        // The sheet's row that shows the text takes the tap.
        var row: View = ShadowDialog.getLatestDialog().window!!.decorView.findViewsOf(TextView::class.java).single { it.text == "发送的红包" }
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        assertEquals("发送的红包", records.mTopBar.titleView?.text.toString())
        // Switching to the sent list reloads mData; the test waits until the 5.00 packet, still
        // unclaimed (0/1), is first.
        assertTrue(idleUntil { records.mData.firstOrNull()?.money == "5.00" })
        assertEquals(listOf(listOf("普通红包", "5.00", "0/1")), rows(records.recycleView, 1, R.id.tv_title, R.id.tv_money, R.id.tv_num))
    }

    @Test
    fun seeTransferHistory() {
        bob("/api/im/account/send", mapOf("groupId" to 100, "money" to "8.8", "content" to "还你"))
        alice("/api/im/account/send", mapOf("groupId" to 100, "money" to "3", "content" to "午饭"))
        // Only alice's 3.00 has left the balance; bob's 8.80 to her is still 待收款, so it adds
        // nothing, giving ￥497.00.
        openWallet("￥497.00").item5.performClick()
        val history = next() as TransferRecordsActivity
        // Newest first: alice's −3.00 is listed above bob's +8.80.
        assertEquals(listOf(listOf("鲍勃", "-3.00", "待收款"), listOf("鲍勃", "+8.80", "待收款")),
            rows(history.recycleView, 2, R.id.tv_title, R.id.tv_money, R.id.tv_status))
    }
}
