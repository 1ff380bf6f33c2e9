package com.nordabex.meituan

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import com.nordabex.meituan.activity.MainActivity
import com.nordabex.meituan.activity.SmsLoginActivity
import com.nordabex.meituan.activity.SplashActivity
import com.nordabex.meituan.testsupport.TestServer
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): the replacement server with its seed data, then the app from
 * the manifest's launcher, saving a PNG of each screen it reaches to -Dscreenshots (default
 * target/screenshots). With -Dstart.mobile it logs in there by SMS code (-Dstart.code, else the
 * code the server's log shows) and shows the main screen's four tabs. Not part of `mvn test`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp : AppTest() {
    private val dir = File(System.getProperty("screenshots", "target/screenshots"))

    private fun snapshot(activity: Activity, name: String) {
        idleUntil(1500) { false }
        val view: View = activity.window.decorView
        val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        bmp.eraseColor(Color.WHITE)
        view.draw(Canvas(bmp))
        dir.mkdirs()
        val file = File(dir, "$name.png")
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
    }

    @Test
    fun start() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        snapshot(start(SplashActivity::class.java, launch), "1-splash")
        val login = next() as SmsLoginActivity
        snapshot(login, "2-sms-login")
        val mobile = System.getProperty("start.mobile") ?: return
        login.et_phone.setText(mobile)
        login.tv_code.performClick()
        idleUntil { TestServer.log().any { it.endsWith("for $mobile") } }
        login.et_code.setText(System.getProperty("start.code") ?: TestServer.smsCode(mobile))
        login.checkbox.isChecked = true
        login.btn_register.performClick()
        val main = next() as MainActivity
        listOf("chats", "contacts", "moments", "mine").forEachIndexed { i, tab ->
            main.mViewPager.setCurrentItem(i, false)
            snapshot(main, "${3 + i}-main-$tab")
        }
    }
}
