/*
 * Exercises the account screens end to end under Robolectric against the test server that AppTest
 * reseeds before each test. The tests cover password, SMS and WeChat login, binding a WeChat login
 * to a new or existing account, username rules, password reset, the agreement pages, logout, and
 * sessions ended by the server. Each test types and clicks in real views and follows the started
 * screens through next(). It then checks toasts, dialogs, the stored user and the server's request
 * log.
 */
package com.nordabex.meituan

import android.os.Bundle
import android.view.View
import com.alibaba.fastjson.JSON
import com.nordabex.meituan.activity.BindUserMobileActivity
import com.nordabex.meituan.activity.BindUserOtherActivity
import com.nordabex.meituan.activity.BindUserTypeActivity
import com.nordabex.meituan.activity.LoginActivity
import com.nordabex.meituan.activity.MainActivity
import com.nordabex.meituan.activity.ResetPwdActivity
import com.nordabex.meituan.activity.SettingActivity
import com.nordabex.meituan.activity.SmsLoginActivity
import com.nordabex.meituan.activity.WebViewActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.fragment.MineFragment
import com.nordabex.meituan.testsupport.TestServer
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.URL

class AccountTest : AppTest() {
    /**
     * The logged-in user's id as the app stores it. After a logout the tests expect an empty
     * string.
     */
    private fun userId() = SharedPreferenceUtils.getParam(app, SharedPreferenceUtils.USER_ID)

    /**
     * The stored user record parsed as JSON, so single fields such as username can be compared.
     */
    private fun user() = JSON.parseObject(SharedPreferenceUtils.getParam(app, SharedPreferenceUtils.USER))

    /**
     * Asks for a WeChat login on the SMS screen, then hands WXEntryActivity the answer the WeChat
     * app would send (it is not here): a SendAuth.Resp with [code], through the OpenSDK's channel.
     */
    private fun weChatAnswers(code: String) {
        val sms = start(SmsLoginActivity::class.java)
        assertTrue(idleUntil { sms.ll_wx_loglin.visibility == View.VISIBLE })
        sms.ll_wx_loglin.performClick()
        // The toast shows the WeChat button was handled even though its request goes nowhere. The
        // test then plays WeChat's part itself.
        assertEquals("您还未安装微信客户端", toast())
        val answer = Bundle()
        SendAuth.Resp().apply { this.code = code; state = "nordabex_meituan_wx_login" }.toBundle(answer)
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token")
        // targetPkgName is the app itself, so the channel starts the app's WXEntryActivity. next()
        // then creates it as Android would, and it passes the code on.
        assertTrue(MMessageActV2.send(app, MMessageActV2.Args().apply { targetPkgName = app.packageName; bundle = answer }))
        assertTrue(next() is WXEntryActivity)
    }

    @Test
    fun logsInWithPassword() {
        start(SmsLoginActivity::class.java).tv_pwd_login.performClick()
        val login = next() as LoginActivity
        login.et_phone.setText("13800000002")
        login.checkbox.isChecked = true
        login.btn_login.performClick()
        // An empty password is refused on the device, so the toast is already there without
        // waiting for the server.
        assertEquals("请填写密码", toast())
        login.et_pwd.setText("wrong")
        login.btn_login.performClick()
        // A wrong password is only known from the server's answer, so the check idles until that
        // toast arrives.
        assertTrue(idleUntil { toast() == "账号或密码错误" })
        login.et_pwd.setText("bob123")
        login.btn_login.performClick()
        assertTrue(next() is MainActivity)
        assertEquals("2", userId())
    }

    @Test
    fun logsInWithWeChat() {
        // A code the test server has bound to user 1 logs straight in.
        weChatAnswers("wx-alice")
        assertTrue(next() is MainActivity)
        assertEquals("1", userId())
    }

    @Test
    fun bindsTheAccountWhenTheServerAnswers10001() {
        // A code with no account leads to the choice between creating an account and binding an
        // existing one.
        weChatAnswers("wx-dave")
        (next() as BindUserTypeActivity).btn_not_have.performClick()
        val other = next() as BindUserOtherActivity
        other.et_phone.setText("13800000004")
        other.et_username.setText("dave04")
        other.et_pwd.setText("dave123")
        other.checkbox.isChecked = true
        other.btn_register.performClick()
        assertTrue(next() is MainActivity)
        assertEquals("dave04", user().getString("username"))
        // The new account gets a default nickname rather than its username.
        assertEquals("微信用户", user().getString("nickname"))

        // A second unbound code, this time bound to an existing account by its mobile. The stored
        // id switches to that account's id, 3.
        weChatAnswers("wx-carol")
        (next() as BindUserTypeActivity).btn_is_have.performClick()
        val mobile = next() as BindUserMobileActivity
        mobile.et_phone.setText("13800000003")
        mobile.checkbox.isChecked = true
        mobile.btn_register.performClick()
        assertTrue(next() is MainActivity)
        assertEquals("3", userId())
    }

    @Test
    fun aNewMobileChoosesAUsernameOfLettersAndDigits() {
        val sms = start(SmsLoginActivity::class.java)
        sms.et_phone.setText("13800000005")
        sms.tv_code.performClick()
        assertTrue(idleUntil { toast() == "发送成功" })
        // The code the test server issued for this number, so no real SMS is involved.
        sms.et_code.setText(TestServer.smsCode("13800000005"))
        sms.checkbox.isChecked = true
        sms.btn_register.performClick()
        // An unknown number goes on to choose a username, with the mobile already filled in.
        val other = next() as BindUserOtherActivity
        assertEquals("13800000005", other.et_phone.text.toString())
        other.et_username.setText("erin")
        other.et_pwd.setText("erin123")
        other.checkbox.isChecked = true
        other.btn_register.performClick()
        // A username of letters only is refused on the device, before any request.
        assertEquals("用户名必须包含数字和字母", toast())
        other.et_username.setText("alice01")
        other.btn_register.performClick()
        // A taken username is only reported once the server answers.
        assertTrue(idleUntil { toast() == "用户名已存在" })
        other.et_username.setText("erin05")
        other.btn_register.performClick()
        assertTrue(next() is MainActivity)
        assertEquals("erin05", user().getString("username"))
    }

    @Test
    fun resetsAForgottenPassword() {
        start(SmsLoginActivity::class.java).tv_find_pwd.performClick()
        val reset = next() as ResetPwdActivity
        reset.et_phone.setText("13900000000")
        reset.tv_code.performClick()
        // An unregistered number is refused by the server, so the check waits for that toast.
        assertTrue(idleUntil { toast() == "该手机号未注册" })
        reset.et_phone.setText("13800000002")
        reset.tv_code.performClick()
        assertTrue(idleUntil { toast() == "发送成功" })
        reset.et_code.setText(TestServer.smsCode("13800000002"))
        reset.et_pwd.setText("bob456")
        reset.et_pwd_confirm.setText("bob465")
        reset.btn_confirm.performClick()
        // The mismatch check is local and shows its toast at once.
        assertEquals("两次密码不一致", toast())
        reset.et_pwd_confirm.setText("bob456")
        reset.btn_confirm.performClick()
        assertTrue(idleUntil { reset.isFinishing })
        assertEquals("重置密码成功", toast())
        // No line of the server log contains the new password as typed, yet the login below still
        // succeeds with it.
        assertTrue(TestServer.log().none { "bob456" in it })
        loginAs("13800000002", "bob456")
        assertEquals("2", userId())
    }

    @Test
    fun readsTheUserAgreementAndThePrivacyPolicy() {
        val sms = start(SmsLoginActivity::class.java)
        // Pairs each link with the page path it must open.
        for ((link, page) in listOf(sms.tv_agreement to "/agreement/index.html", sms.tv_agreement_privare to "/privacy/index.html")) {
            link.performClick()
            val web = next() as WebViewActivity
            val url = shadowOf(web.webView).lastLoadedUrl
            assertEquals(comm.DOMIN + page, url)
            // Fetches the page over HTTP from the address the WebView was given and checks that
            // its title matches the title the screen received.
            assertTrue(URL(url).readText().contains("<title>${web.intent.getStringExtra("title")}</title>"))
        }
    }

    @Test
    fun logsOut() {
        val main = loginAs("13800000001", "alice123")
        (main.tab(3) as MineFragment).btn_setting.performClick()
        (next() as SettingActivity).btn_exit.performClick()
        // Logging out needs the confirmation dialog; the button alone only asks.
        tapInDialog("确认退出登录")
        assertTrue(next() is SmsLoginActivity)
        assertEquals("", userId())
    }

    @Test
    fun anInvalidTokenOrASignInElsewhereEndsTheSession() {
        val main = loginAs("13800000001", "alice123")
        // A token the server will not accept is written straight into storage, so the app's next
        // requests are rejected.
        SharedPreferenceUtils.setParam(app, SharedPreferenceUtils.ACCESS_TOKEN, "expired")
        (main.tab(3) as MineFragment).btn_setting.performClick()
        // next() brings up whatever screen opened. The expiry dialog follows the server's
        // rejection of the token.
        next()
        inDialog("您的登录已失效，请重新登陆！")
        tapInDialog("确定")
        assertTrue(next() is SmsLoginActivity)
        assertEquals("", userId())
        settle() // the expired token's other answers reach the login screen, not the next session

        // Counts user 1's socket bindings before logging in again, so the wait below sees this
        // session's own binding and not an earlier one.
        val bound = TestServer.log().count { it.startsWith("WS bound user 1 ") }
        loginAs("13800000001", "alice123")
        assertTrue(idleUntil { TestServer.log().count { it.startsWith("WS bound user 1 ") } > bound })
        // A second connection for the same account ends this session through the socket bound
        // above.
        val otherDevice = OtherUser("alice01").connect()
        inDialog("您的账号已在其他设备登陆，请重新登陆！")
        tapInDialog("确定")
        assertTrue(next() is SmsLoginActivity)
        assertEquals("", userId())
        // Closed so the connection does not outlive the test.
        otherDevice.close()
    }
}
