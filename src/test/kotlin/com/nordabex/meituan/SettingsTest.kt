/*
 * Tests the settings screen reached from the Mine tab, logged in as alice, whose seeded signature
 * is awaited before each test goes on. Picker dialogs are driven by pick, which chooses one value
 * per ListView column and confirms, and the signature by confirmSignature. Results are checked on
 * screen, in shared preferences, and through the server, either as another user sees it or in
 * TestServer's request log. The mobile-change tests type in the SMS code that TestServer issued.
 */
package com.nordabex.meituan

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import com.alibaba.fastjson.JSON
import com.nordabex.meituan.activity.ChangeMobileActivity
import com.nordabex.meituan.activity.MainActivity
import com.nordabex.meituan.activity.SettingActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.fragment.MineFragment
import com.nordabex.meituan.greendao.MsgManager
import com.nordabex.meituan.greendao.SessionManager
import com.nordabex.meituan.testsupport.TestServer
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The settings screen (Mine → the settings button). */
class SettingsTest : AppTest() {
    /**
     * Defaults to a fresh login; the cache-clearing test passes its own MainActivity so its
     * earlier login is reused.
     */
    private fun openSettings(main: MainActivity = loginAs("13800000001", "alice123")): SettingActivity {
        (main.tab(3) as MineFragment).btn_setting.performClick()
        val settings = next() as SettingActivity
        // The signature comes from the server, so seeing it means the screen has loaded.
        assertTrue(idleUntil { settings.tv_signature.text == "你好" })
        return settings
    }

    private fun shownDialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Picks [items] in the shown picker's columns, left to right, and presses OK. */
    private fun pick(vararg items: String) {
        val root = shownDialog().window!!.decorView
        items.forEachIndexed { i, item ->
            val column = root.findViewsOf(ListView::class.java)[i]
            // Throws NoSuchElementException, failing the test, if the value is not offered.
            val row = (0 until column.adapter.count).first { column.adapter.getItem(it) == item }
            column.performItemClick(null, row, row.toLong())
        }
        root.clickText("确定")
    }

    /** Types [text] into the signature dialog and confirms it. */
    private fun confirmSignature(settings: SettingActivity, text: String): Dialog {
        settings.ll_signature.performClick()
        val dlg = shownDialog()
        dlg.findViewById<EditText>(R.id.et_input).setText(text)
        dlg.findViewById<View>(R.id.btn_confirm).performClick()
        return dlg
    }

    private fun openChangeMobile(): ChangeMobileActivity {
        openSettings().ll_change_mobile.performClick()
        return next() as ChangeMobileActivity
    }

    @Test
    fun editSexBirthdayRegionAndSignature() {
        val settings = openSettings()
        settings.ll_sex.performClick()
        pick("男")
        assertTrue(idleUntil { settings.tv_sex.text == "男" })
        settings.ll_birth.performClick()
        // Year, month and day columns; the screen shows them joined with dashes.
        pick("1996", "05", "20")
        assertTrue(idleUntil { settings.tv_birth.text == "1996-05-20" })
        settings.ll_addr.performClick()
        pick("上海市", "上海市", "浦东新区")
        // The region is picked as province, city and district, and only the district is shown.
        assertTrue(idleUntil { settings.tv_addr.text == "浦东新区" })
        confirmSignature(settings, "今天也要加油")
        assertTrue(idleUntil { settings.tv_signature.text == "今天也要加油" })
    }

    @Test
    fun signatureMustBeFilledAndAtMostThirtyCharacters() {
        val settings = openSettings()
        // An empty signature and a 31-character one are each refused while the dialog stays open;
        // 30 is the limit.
        for ((input, tip) in listOf("" to "不能为空", "长".repeat(31) to "签名不能超过30字")) {
            val dlg = confirmSignature(settings, input)
            assertEquals(tip, toast())
            assertTrue(dlg.isShowing)
        }
    }

    @Test
    fun chooseHowOthersMayAddMe() {
        val settings = openSettings()
        assertEquals("需要验证消息", settings.tv_add_type.text.toString())
        settings.ll_add_user_type.performClick()
        pick("不允许任何人添加")
        assertTrue(idleUntil { settings.tv_add_type.text == "不允许任何人添加" })
        // What another user finds when searching for this account.
        val found = OtherUser("bob02").post("13800000002", "bob123", "/api/im/firends/search/13800000001", emptyMap())
        // Bob's search now returns addType 3 for the option picked.
        assertEquals(3, found.getJSONObject("data").getIntValue("addType"))
    }

    @Test
    fun setChatFontSize() {
        val settings = openSettings()
        assertEquals("中", settings.tv_font_size.text.toString())
        settings.ll_font_size.performClick()
        pick("大")
        // The size applies at once with no wait, and the large option is stored as the string
        // "18".
        assertEquals("大", settings.tv_font_size.text.toString())
        assertEquals("18", SharedPreferenceUtils.getParam(app, SharedPreferenceUtils.CHAT_FONT_SIZE))
    }

    @Test
    fun checkForAnUpdate() {
        val settings = openSettings()
        settings.ll_check_version.performClick()
        assertTrue(idleUntil { toast() == "暂无更新" })
        // An installed build older than the server's version 1 is offered the download.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 0
        settings.ll_check_version.performClick()
        assertTrue(idleUntil { shownDialog() is QMUIDialog && shownDialog().isShowing })
        shownDialog().window!!.decorView.clickText("确定")
        // Confirming the update opens a VIEW intent on the APK URL.
        val download = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals(System.getProperty("meituan.server") + "/files/app.apk", download.dataString)
    }

    @Test
    fun clearAllChatHistoryAndMediaCache() {
        val main = loginAs("13800000001", "alice123")
        // Waits for the app's socket to open so that bob's message is pushed to it.
        assertTrue(idleUntil { App.app?.client?.isOpen == true })
        OtherUser("bob02").post("13800000002", "bob123", "/api/im/pusher", mapOf("groupId" to 100, "type" to 0, "content" to "在吗"))
        assertTrue(idleUntil { MsgManager.getMsgsByGroupId("100").isNotEmpty() })
        val cached = File(comm.BASE_DIR + "1/image/cached.jpg").apply { parentFile!!.mkdirs(); writeText("jpeg") }
        val settings = openSettings(main)
        settings.ll_clear_all.performClick()
        shownDialog().window!!.decorView.clickText("确定")
        // Messages and sessions are cleared and the image folder is deleted.
        assertEquals("已全部清空", toast())
        assertTrue(MsgManager.getMsgsByGroupId("100").isEmpty())
        assertTrue(SessionManager.getMsgs().isEmpty())
        assertFalse(cached.parentFile!!.exists())
    }

    @Test
    fun changeBoundMobileNumber() {
        val change = openChangeMobile()
        change.et_phone.setText("13900000009")
        change.tv_code.performClick()
        // TestServer logs each SMS send ending with the number, so waiting on it means a code
        // exists.
        assertTrue(idleUntil { TestServer.log().any { it.endsWith("for 13900000009") } })
        change.et_code.setText(TestServer.smsCode("13900000009"))
        change.btn_confirm.performClick()
        assertTrue(idleUntil { change.isFinishing })
        assertEquals("修改成功", toast())
        // The cached user now carries the new number.
        assertEquals("13900000009", JSON.parseObject(SharedPreferenceUtils.getParam(app, SharedPreferenceUtils.USER)).getString("mobile"))
        // The account now signs in with the new number.
        val me = OtherUser("alice01").post("13900000009", "alice123", "/api/member/details", mapOf("id" to 1))
        assertEquals("13900000009", me.getJSONObject("data").getString("mobile"))
    }

    @Test
    fun changeMobileNeedsAFreeNumberAndItsCode() {
        val change = openChangeMobile()
        change.tv_code.performClick()
        // With no number entered, the code request is refused at once.
        assertEquals("请填写手机号", toast())
        change.et_phone.setText("13800000002")
        change.tv_code.performClick()
        // 13800000002 belongs to bob, so the server refuses it.
        assertTrue(idleUntil { toast() == "该手机号已被使用" })
        change.et_phone.setText("13900000009")
        change.btn_confirm.performClick()
        // Confirming without a code is refused before any request.
        assertEquals("请填写验证码", toast())
        change.et_code.setText("000000")
        change.btn_confirm.performClick()
        // A wrong code is refused by the server, and the screen stays open.
        assertTrue(idleUntil { toast() == "验证码错误" })
        assertFalse(change.isFinishing)
    }
}
