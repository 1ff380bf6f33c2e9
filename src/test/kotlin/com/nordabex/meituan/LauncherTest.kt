package com.nordabex.meituan

import com.nordabex.meituan.activity.SmsLoginActivity
import com.nordabex.meituan.activity.SplashActivity
import org.junit.Assert.assertTrue
import org.junit.Test

class LauncherTest : AppTest() {
    @Test
    fun launcherWithNoUserShowsSmsLogin() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertTrue(start(SplashActivity::class.java, launch) is SplashActivity)
        val login = next() as SmsLoginActivity
        assertTrue(login.btn_register.isShown)
    }
}
