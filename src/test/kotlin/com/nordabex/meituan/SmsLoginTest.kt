/*
 * Checks SMS login on its screen against the replacement server, which writes each code it sends
 * to its log. The happy path waits for that log line, reads the code back with TestServer.smsCode
 * and lands on the main screen with the user id stored. The refusal path walks the local checks in
 * the order the screen applies them, then sends a wrong code.
 */
package com.nordabex.meituan

import com.nordabex.meituan.activity.MainActivity
import com.nordabex.meituan.activity.SmsLoginActivity
import com.nordabex.meituan.testsupport.TestServer
import com.nordabex.meituan.utils.SharedPreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SmsLoginTest : AppTest() {
    @Test
    fun logsInWithTheCodeFromTheServersLog() {
        val login = start(SmsLoginActivity::class.java)
        login.et_phone.setText("13800000001")
        login.tv_code.performClick()
        // Tapping send code starts a request; the test waits until the server's log has a line
        // ending in this mobile.
        assertTrue(idleUntil { TestServer.log().any { it.endsWith("for 13800000001") } })
        login.et_code.setText(TestServer.smsCode("13800000001"))
        login.checkbox.isChecked = true
        login.btn_register.performClick()
        assertTrue(next() is MainActivity)
        // A successful login stores the user id in shared preferences; alice's is "1".
        assertEquals("1", SharedPreferenceUtils.getParam(app, SharedPreferenceUtils.USER_ID))
    }

    @Test
    fun loginNeedsMobileCodeAndAgreementAndTheServerRefusesAWrongCode() {
        val login = start(SmsLoginActivity::class.java)
        // The checks run in order: mobile, then code, then agreement; the server sees the code
        // only once all three pass.
        login.btn_register.performClick()
        assertEquals("请填写手机号", toast())
        login.et_phone.setText("13800000001")
        login.tv_code.performClick()
        assertTrue(idleUntil { toast() == "发送成功" })
        login.btn_register.performClick()
        assertEquals("请填写验证码", toast())
        // The right code plus one, wrapped to six digits, is always wrong; e.g. 999999 becomes
        // 000000.
        login.et_code.setText("%06d".format((TestServer.smsCode("13800000001").toInt() + 1) % 1000000))
        login.btn_register.performClick()
        assertEquals("请同意协议", toast())
        login.checkbox.isChecked = true
        login.btn_register.performClick()
        assertTrue(idleUntil { toast() == "验证码错误" })
        // After the server refuses the code, no screen is started.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
