package com.nordabex.meituan

import com.nordabex.meituan.activity.MainActivity
import com.nordabex.meituan.activity.SmsLoginActivity
import com.nordabex.meituan.testsupport.TestServer
import com.nordabex.meituan.utils.SharedPreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SmsLoginTest : AppTest() {
    @Test
    fun logsInWithTheCodeFromTheServersLog() {
        val login = start(SmsLoginActivity::class.java)
        login.et_phone.setText("13800000001")
        login.tv_code.performClick()
        assertTrue(idleUntil { TestServer.log().any { it.endsWith("for 13800000001") } })
        login.et_code.setText(TestServer.smsCode("13800000001"))
        login.checkbox.isChecked = true
        login.btn_register.performClick()
        assertTrue(next() is MainActivity)
        assertEquals("1", SharedPreferenceUtils.getParam(app, SharedPreferenceUtils.USER_ID))
    }
}
