/*
 * Tests red packets and transfers in chats. Alice sends them through SendRedPackageActivity and
 * TransferActivity, whose results are handed back to the chat that pushes them to bob.
 * Alternatively, bob creates them through the server's red packet and account endpoints and sends
 * the returned data as a chat message, which alice then opens. Assertions cover the forms' input
 * checks and toasts, the JSON content of the frames bob gets (type 13 for red packets, 14 for
 * transfers), and the status text drawn on the bubbles afterwards.
 */
package com.nordabex.meituan

import android.view.View
import com.alibaba.fastjson.JSON
import com.nordabex.meituan.activity.RedPackageDetailActivity
import com.nordabex.meituan.activity.SendRedPackageActivity
import com.nordabex.meituan.activity.TransferActivity
import com.nordabex.meituan.activity.TransferDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ChatMoneyTest : ChatJobTest() {
    @Test
    fun sendsARedPacket() {
        bobConnects()
        val chat = aliceOpensChatWithBob()
        chat.btnMore.performClick()
        chat.ll_more_red_packet.performClick()
        val send = next() as SendRedPackageActivity
        assertEquals("one packet in a private chat", View.GONE, send.ll_num.visibility)
        send.btn_send.performClick()
        assertEquals("每个红包金额不能少于0.01元", toast())
        // A lone "." is refused with the same toast as an empty amount.
        send.tv_price.setText(".")
        send.btn_send.performClick()
        assertEquals("每个红包金额不能少于0.01元", toast())
        send.tv_title.setText("恭喜发财")
        send.tv_price.setText("6.6")
        send.btn_send.performClick()
        // The form's result goes back to the chat, which is what sends the type 13 message bob
        // waits for.
        send.resultTo(chat)
        assertTrue(idleUntil { bob.frames.any { it.getIntValue("type") == 13 } })
        val packet = JSON.parseObject(bob.frames.first { it.getIntValue("type") == 13 }.getString("content"))
        assertEquals("恭喜发财", packet.getString("title"))
        // A packet in a private chat has stock 1, matching the hidden count field.
        assertEquals(1, packet.getIntValue("stock"))
        assertEquals("恭喜发财", chat.row(chat.indexOf { it.type == 13 }).tv_red_package_title.text.toString())
    }

    @Test
    fun aGroupRedPacketNeedsACountAndACentEach() {
        val (chat, _) = aliceOpensBobsGroup()
        chat.btnMore.performClick()
        chat.ll_more_red_packet.performClick()
        val send = next() as SendRedPackageActivity
        assertEquals(View.VISIBLE, send.ll_num.visibility)
        send.tv_price.setText("0.05")
        send.btn_send.performClick()
        assertEquals("红包个数不能少于1", toast())
        // tv_num caps what is set, so an 11-digit number becomes 100.
        send.tv_num.text = "12345678901"
        assertEquals("100", send.tv_num.text.toString())
        send.tv_num.text = "10"
        send.btn_send.performClick()
        // 0.05 split over 10 packets is 0.005 each, below 0.01, so it is refused; 1 over 10 is
        // 0.10 each and passes.
        assertEquals("单个红包金额不能低于0.01元", toast())
        send.tv_price.setText("1")
        send.btn_send.performClick()
        send.resultTo(chat)
        val packet = JSON.parseObject(chat.mData!![chat.indexOf { it.type == 13 }].content)
        // The packet's stock equals the count entered, 10.
        assertEquals(10, packet.getIntValue("stock"))
    }

    @Test
    fun claimsARedPacketAndSeesWhoGotIt() {
        val chat = aliceOpensChatWithBob()
        // bob creates the packet on the server first, and its "data" string is sent unchanged as
        // the content of a type 13 message.
        val packet = bobPosts("/api/im/redPacket/send", mapOf("groupId" to 100, "count" to "1", "money" to "6.6", "title" to "给爱丽丝", "type" to "1"))
        bobSends(13, packet.getString("data"))
        val i = chat.indexOf { it.type == 13 }
        chat.row(i).ll_red_package.performClick()
        // Tapping an unclaimed packet shows the opening overlay inside the chat rather than
        // starting an activity.
        assertTrue(idleUntil { chat.view_open_red_package.visibility == View.VISIBLE })
        chat.view_open_red_package.findViewById<View>(R.id.ll_open).performClick()
        val detail = next() as RedPackageDetailActivity
        assertTrue(idleUntil { detail.mData.size == 1 })
        assertEquals("爱丽丝", detail.mData[0].nickname)
        // The only claim is alice's, for the whole 6.6.
        assertEquals(6.6, detail.mData[0].money.toDouble(), 0.0)
        assertEquals("已领取", chat.row(i).tv_red_package_status.text.toString())
        // Once claimed, the bubble reads 已领取, and a second tap goes straight to the detail screen.
        chat.row(i).ll_red_package.performClick()
        assertTrue("a claimed packet opens its details", next() is RedPackageDetailActivity)
    }

    @Test
    fun aRedPacketAlreadyClaimedElsewhereShowsAsClaimed() {
        val chat = aliceOpensChatWithBob()
        val packet = bobPosts("/api/im/redPacket/send", mapOf("groupId" to 100, "count" to "1", "money" to "1", "title" to "", "type" to "1"))
        bobSends(13, packet.getString("data"))
        // alice claims the packet from a second device under her own login, so the chat's copy
        // still shows it as unclaimed.
        OtherUser("alice01").post("13800000001", "alice123", "/api/im/redPacket/receive/" + packet.getJSONObject("data").getString("id"), emptyMap())
        val i = chat.indexOf { it.type == 13 }
        chat.row(i).ll_red_package.performClick()
        assertTrue(idleUntil { chat.view_open_red_package.visibility == View.VISIBLE })
        chat.view_open_red_package.findViewById<View>(R.id.ll_open).performClick()
        // Opening it from the chat then ends with redPackageStatus 1 and the 红包已领取 toast.
        assertTrue(idleUntil { chat.mData!![i].redPackageStatus == 1 })
        assertEquals("红包已领取", toast())
        assertEquals("已领取", chat.row(i).tv_red_package_status.text.toString())
    }

    @Test
    fun transfersMoneyToAFriend() {
        bobConnects()
        val chat = aliceOpensChatWithBob()
        chat.btnMore.performClick()
        chat.ll_more_transfer.performClick()
        val transfer = next() as TransferActivity
        transfer.btn_confirm.performClick()
        assertEquals("转账金额不能少于0.01元", toast())
        transfer.tv_price.setText(".")
        transfer.btn_confirm.performClick()
        assertEquals("转账金额不能少于0.01元", toast())
        // 600 passes the client's minimum check but exceeds alice's balance, so the refusal comes
        // from the server and the form stays open.
        transfer.tv_price.setText("600")
        transfer.btn_confirm.performClick()
        assertTrue("the server refuses more than the balance", idleUntil { toast() == "余额不足" })
        assertFalse(transfer.isFinishing)
        transfer.tv_price.setText("12.5")
        transfer.btn_confirm.performClick()
        transfer.resultTo(chat)
        assertTrue(idleUntil { bob.frames.any { it.getIntValue("type") == 14 } })
        // money in the type 14 frame is the number 12.5; the bubble shows it with two decimals as
        // 12.50元.
        assertEquals(12.5, JSON.parseObject(bob.frames.first { it.getIntValue("type") == 14 }.getString("content")).getDouble("money"), 0.0)
        assertEquals("12.50元", chat.row(chat.indexOf { it.type == 14 }).tv_transfer_title.text.toString())
    }

    @Test
    fun acceptsATransferAndTheSenderIsTold() {
        bobConnects()
        val chat = aliceOpensChatWithBob()
        // The transfer is made on the server, and its data is sent as a type 14 message with the
        // remark 饭钱.
        val transfer = bobPosts("/api/im/account/send", mapOf("groupId" to 100, "money" to "8.8", "content" to "饭钱"))
        bobSends(14, transfer.getString("data"))
        val i = chat.indexOf { it.type == 14 }
        assertEquals("待收款", chat.row(i).tv_transfer_status.text.toString())
        chat.row(i).ll_transfer.performClick()
        val detail = next() as TransferDetailActivity
        assertEquals("饭钱", detail.tv_remark.text.toString())
        detail.btn_receive.performClick()
        // Receiving finishes the detail screen with a result; handing that result back changes the
        // bubble from 待收款 to 已收款.
        detail.resultTo(chat)
        assertEquals("已收款", chat.row(i).tv_transfer_status.text.toString())
        val remoteId = chat.mData!![i].remote_msg_id.toString()
        // bob gets a type 16 frame carrying the transfer message's remote id, and alice's chat
        // gains a type 7 notice.
        assertTrue(idleUntil { bob.frames.any { it.getIntValue("type") == 16 && it.getString("content") == remoteId } })
        assertTrue(idleUntil { chat.mData!!.any { it.type == 7 && it.content == "转账已确认" } })
    }
}
