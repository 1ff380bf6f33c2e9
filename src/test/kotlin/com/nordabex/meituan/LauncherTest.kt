/*
 * Starts the splash screen with the package's launch intent and checks where it leads: the SMS
 * login screen with its register button when nobody is signed in, or the main screen once alice
 * has logged in.
 */
package com.nordabex.meituan

import com.nordabex.meituan.activity.MainActivity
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

    @Test
    fun launcherWithAStoredUserShowsTheMainScreen() {
        // Logging in stores the user; finishing the main screen leaves that stored state for the
        // next launch.
        loginAs("13800000001", "alice123").finish()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        start(SplashActivity::class.java, launch)
        assertTrue(next() is MainActivity)
    }
}
