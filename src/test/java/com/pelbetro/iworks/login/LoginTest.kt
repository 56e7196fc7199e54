/*
 * Drives the app's login flows from the first screen to Home under Robolectric, against a
 * StandInServer that setUp starts fresh for every test and tearDown stops. Each test types and
 * taps through activities with AppDriver, then checks both sides: what the server's store recorded
 * (users, SMS codes keyed by phone and code type, tokens) and what the app kept (the stored token
 * preference and AppManager's user). The private helpers hold the shared steps: finding id-less
 * rows by their text, typing the code the server recorded, the forgot-password path, and playing
 * WeChat's part of an auth exchange.
 */
package com.pelbetro.iworks.login

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils.getPreferenceHelper
import com.pelbetro.iworks.AppDriver
import com.pelbetro.iworks.AppDriver.click
import com.pelbetro.iworks.AppDriver.expect
import com.pelbetro.iworks.AppDriver.type
import com.pelbetro.iworks.AppDriver.waitFor
import com.pelbetro.iworks.R
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.HomeActivity
import com.pelbetro.iworks.mvvm.view.activity.login.BindMobileActivity
import com.pelbetro.iworks.mvvm.view.activity.login.BindMobileCodeActivity
import com.pelbetro.iworks.mvvm.view.activity.login.CodeActivity
import com.pelbetro.iworks.mvvm.view.activity.login.FindPasswordCodeActivity
import com.pelbetro.iworks.mvvm.view.activity.login.LoginActivity
import com.pelbetro.iworks.mvvm.view.activity.login.NewPasswordActivity
import com.pelbetro.iworks.mvvm.view.activity.login.PasswordActivity
import com.pelbetro.iworks.mvvm.view.activity.login.RegisterActivity
import com.pelbetro.iworks.mvvm.view.activity.me.SettingActivity
import com.pelbetro.iworks.mvvm.view.dialog.TextViewDialog
import com.pelbetro.iworks.storage.PreferenceKeys
import com.pelbetro.iworks.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

/** The login side (JOBS L1-L7, S5) from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * Replaced in every setUp; lateinit, so touching it before setUp runs throws instead of
     * reaching a server from an earlier test.
     */
    private lateinit var server: StandInServer
    /**
     * A getter rather than a stored value, so every use reads the application of the test that is
     * running now.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = AppDriver.startServer()
        // Robolectric keeps the AppManager singleton between tests; each test is a fresh process with no login
        AppManager.getInstance().clearLogin()
    }

    @After
    fun tearDown() = server.stop()

    // ---- helpers ------------------------------------------------------------------------------------------

    private fun toast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_tv)?.text?.toString()

    /** Taps the visible view showing this text (the rows that carry no id). */
    private fun clickText(activity: Activity, text: String) {
        // Depth-first search in child order that returns the first visible TextView whose whole
        // text equals the target; a view that is not VISIBLE is skipped together with its
        // children, so text inside a hidden container never matches.
        fun find(v: View): View? {
            if (v.visibility != View.VISIBLE) return null
            if (v is TextView && v.text.toString() == text) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        // Starts at the activity window's decor view, so it covers the whole activity but not
        // dialogs, which have windows of their own.
        val view = find(activity.window.decorView) ?: throw AssertionError("no view \"$text\"")
        view.performClick()
        // Runs what the click posted to the main looper, so the screen it opens exists before the
        // caller calls expect.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** Types the SMS code the server "sent" into the six code fields, one digit a field. */
    private fun enterCode(activity: Activity, phone: String, type: Int): String {
        // The code is recorded under the key "phone:type", for example "13800000003:3" for the
        // reset code; the wait allows for the request still being in flight.
        assertTrue("code sent", waitFor { server.store.smsCodes.containsKey("$phone:$type") })
        val code = server.store.smsCodes["$phone:$type"]!!
        val fields = listOf(R.id.mEtCode1, R.id.mEtCode2, R.id.mEtCode3, R.id.mEtCode4, R.id.mEtCode5, R.id.mEtCode6)
        // Digit i goes into field i; a code longer than six digits would throw
        // IndexOutOfBoundsException, and a shorter one would leave the last fields empty.
        code.forEachIndexed { i, c -> type(activity, fields[i], c.toString()) }
        return code
    }

    /** Login -> 忘记密码 for the personal user, its SMS code, then the new password typed twice and submitted. */
    private fun resetPassword(password: String, repeat: String) {
        // Stops right after submitting, so each caller checks what follows, whether that is the
        // password screen or a refusal toast.
        val login = AppDriver.startToLogin()
        type(login, R.id.mEtMobile, "13800000003")
        click(login, R.id.mBtnNext)
        clickText(expect(PasswordActivity::class.java), "忘记密码")
        val find = expect(FindPasswordCodeActivity::class.java)
        // Type 3 is the code kind the forgot-password screen requests; the login and bind screens
        // in the tests below use type 1.
        enterCode(find, "13800000003", 3)
        val newPass = expect(NewPasswordActivity::class.java)
        type(newPass, R.id.mEtPassword, password)
        type(newPass, R.id.mEtRePassword, repeat)
        click(newPass, R.id.mBtnSubmit)
    }

    /**
     * The default "" means a missing key reads as empty, so callers test with isNullOrEmpty rather
     * than only for null.
     */
    private fun storedToken(): String? = getPreferenceHelper(app).getPreference(app, PreferenceKeys.loginTokenKey, "") as String?

    private fun user(phone: String) = server.store.find("users", "phone", phone)

    /**
     * A login counts only when all three agree: a non-empty stored token, the server mapping that
     * token to this phone's user id, and AppManager holding a user with this phone.
     */
    private fun assertLoggedInAs(phone: String, home: HomeActivity) {
        val token = storedToken()
        assertFalse("token stored", token.isNullOrEmpty())
        assertEquals(user(phone)!!.get("id").asInt, server.store.userOfToken(token))
        assertEquals(phone, AppManager.getInstance().userInfoLiveData.value!!.phone)
    }

    /** WeChat is on the phone (its package, signed as the SDK checks). */
    private fun installWeChat() {
        // Reads the signature constant by reflection from the SDK class, with get(null) because
        // the field is static, so the installed package carries the signature the SDK compares
        // against.
        val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
        signature.isAccessible = true
        val info = android.content.pm.PackageInfo()
        info.packageName = "com.tencent.mm"
        info.signatures = arrayOf(android.content.pm.Signature(signature.get(null) as String))
        info.applicationInfo = android.content.pm.ApplicationInfo().also { it.packageName = "com.tencent.mm" }
        shadowOf(app.packageManager).installPackage(info)
    }

    /** Taps WeChat on the login screen: the app asks WeChat for an auth code (scope snsapi_userinfo). */
    private fun askWeChat(login: LoginActivity) {
        click(login, R.id.mIvWx)
        // nextStartedActivity takes the intent off Robolectric's queue, so the same request cannot
        // be seen again by a later check.
        val request = shadowOf(app).nextStartedActivity
        assertEquals("com.tencent.mm", request?.component?.packageName)
        // This extra key carries the requested scope inside the SDK's auth request.
        assertEquals("snsapi_userinfo", request!!.getStringExtra("_wxapi_sendauth_req_scope"))
    }

    /** WeChat's part: the app asked WeChat for an auth code; WeChat answers by starting the app's WXEntryActivity. */
    private fun weChatAnswers(errCode: Int, code: String?) {
        // Builds the auth response WeChat would send: an error code, the auth code (null when the
        // user cancelled), and a state string.
        val resp = SendAuth.Resp()
        resp.errCode = errCode
        resp.code = code
        resp.state = "pelbetro_iworks_wx_login"
        val bundle = android.os.Bundle()
        resp.toBundle(bundle)
        // The token key is put into the bundle beside the response fields; the extras do not come
        // from toBundle.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token")
        val args = MMessageActV2.Args()
        args.targetPkgName = app.packageName
        args.targetClassName = WXEntryActivity::class.java.name
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID"
        args.bundle = bundle
        // MMessageActV2.send returns false when it could not start the target, so the assertion
        // fails here rather than later at expect.
        assertTrue(MMessageActV2.send(app, args))
        val entry = expect(WXEntryActivity::class.java)
        // WXEntryActivity must finish once it has passed the answer on.
        assertTrue("WXEntryActivity closes after handing the answer on", entry.isFinishing)
    }

    // ---- jobs ---------------------------------------------------------------------------------------------

    @Test
    fun l1_phoneLeadsToPasswordWhenRegisteredAndToCodeWhenNot() {
        val login = AppDriver.startToLogin()
        // Next stays disabled until the number reaches 11 digits.
        assertFalse("next needs 11 digits", login.findViewById<View>(R.id.mBtnNext).isEnabled)
        type(login, R.id.mEtMobile, "13800000001")
        assertTrue(login.findViewById<View>(R.id.mBtnNext).isEnabled)
        click(login, R.id.mBtnNext)
        val pass = expect(PasswordActivity::class.java)
        assertTrue(AppDriver.texts(pass.window.decorView).any { it.contains("13800000001") })
        // Returns to the same LoginActivity instance, which stays alive under the password screen,
        // and types an unregistered number.
        type(login, R.id.mEtMobile, "13912345678")
        click(login, R.id.mBtnNext)
        val code = expect(CodeActivity::class.java)
        assertTrue(AppDriver.texts(code.window.decorView).any { it.contains("13912345678") })
        // Type 1 is the login code, sent as soon as the code screen opens.
        assertTrue("a login code was sent", waitFor { server.store.smsCodes.containsKey("13912345678:1") })
    }

    @Test
    fun l2_passwordLoginReachesHomeAndIsKeptForTheNextStart() {
        val home = AppDriver.startLoggedIn()
        assertLoggedInAs("13800000001", home)
        // One device is recorded for the user after this single login.
        assertEquals(1, user("13800000001")!!.getAsJsonArray("devices").size())
        assertNotNull("company home shown", home.supportFragmentManager.findFragmentById(R.id.mFlContent))

        // the next start (a new process: nothing in memory) goes from Splash straight to Home, with the user
        val token = storedToken()
        // Clears the token and user held in memory and runs init again, so the login that follows
        // can only come from what was stored on disk.
        AppManager.getInstance().loginToken = ""
        AppManager.getInstance().userInfoLiveData.value = null
        AppManager.getInstance().init()
        AppDriver.launch(com.pelbetro.iworks.mvvm.view.activity.SplashActivity::class.java)
        // Gives the splash screen its time before it moves on to Home.
        AppDriver.runFor(2500)
        val again = expect(HomeActivity::class.java)
        AppDriver.settle()
        // The token after the restart is the same one stored before it, so no new login took
        // place.
        assertEquals(token, AppManager.getInstance().loginToken)
        assertEquals("13800000001", AppManager.getInstance().userInfoLiveData.value?.phone)
        assertNotNull("content shown after the restart", again.supportFragmentManager.findFragmentById(R.id.mFlContent))
    }

    @Test
    fun l2_wrongPasswordShowsTheMessageAndTheThirdFailureOffersReset() {
        val login = AppDriver.startToLogin()
        type(login, R.id.mEtMobile, "13800000001")
        click(login, R.id.mBtnNext)
        val pass = expect(PasswordActivity::class.java)
        type(pass, R.id.mEtPassword, "12345")
        // Five characters leave login disabled; it needs 6 to 20.
        assertFalse("login needs 6-20 characters", pass.findViewById<View>(R.id.mBtnLogin).isEnabled)
        // The first two failures each raise the server's failure count to i and show the
        // wrong-password toast without a dialog; only the third one offers a reset.
        for (i in 1..2) {
            type(pass, R.id.mEtPassword, "wrong-$i")
            click(pass, R.id.mBtnLogin)
            assertTrue(waitFor { (user("13800000001")!!.get("failures")?.asInt ?: 0) == i && toast() == "密码错误" && AppDriver.latestDialog() == null })
        }
        type(pass, R.id.mEtPassword, "wrong-3")
        click(pass, R.id.mBtnLogin)
        assertTrue("reset offered", waitFor { AppDriver.latestDialog() is TextViewDialog })
        val dialog = AppDriver.latestDialog()!!
        assertTrue(AppDriver.texts(dialog.window!!.decorView).any { it.contains("连续3次密码输入错误") })
        // The right-hand button of the dialog opens the find-password code screen.
        dialog.findViewById<View>(R.id.mBtnRight).performClick()
        expect(FindPasswordCodeActivity::class.java)
        // takeIf turns "" into null, so both a missing and an empty token pass.
        assertNull(storedToken()?.takeIf { it.isNotEmpty() })
    }

    @Test
    fun l3_smsCodeLogin() {
        val login = AppDriver.startToLogin()
        type(login, R.id.mEtMobile, "13800000003")
        click(login, R.id.mBtnNext)
        val pass = expect(PasswordActivity::class.java)
        clickText(pass, "验证码登录")
        val code = expect(CodeActivity::class.java)
        // a resend tapped before the countdown's first second: the countdown still drops by one a second
        assertTrue(waitFor { server.store.smsCodes.containsKey("13800000003:1") })
        // Lets the first countdown run a few seconds before the resend is tapped.
        AppDriver.settle(4)
        val sent = server.store.smsCodes["13800000003:1"]
        click(code, R.id.mTvReSend)
        // The resend is detected by the code stored under the same key changing from the one first
        // sent.
        assertTrue("sent again", waitFor { server.store.smsCodes["13800000003:1"] != sent })
        val resend = code.findViewById<TextView>(R.id.mTvReSend)
        assertTrue(waitFor { resend.text.endsWith("秒后可重新发送") })
        // Reads the seconds left by stripping the fixed suffix, for example "57秒后可重新发送" gives 57.
        fun secondsLeft() = resend.text.toString().removeSuffix("秒后可重新发送").toInt()
        val first = secondsLeft()
        // A condition that never holds, used here only to let the app run on for 3000 ms.
        waitFor(3000) { false }
        val later = secondsLeft()
        // About 3 seconds have passed, so a drop from 57 to 54 gives 3; the range 2..4 allows for
        // timing slack.
        assertTrue("$first -> $later", first - later in 2..4)
        enterCode(code, "13800000003", 1)
        val home = expect(HomeActivity::class.java)
        assertLoggedInAs("13800000003", home)
    }

    @Test
    fun l3_wrongCodeIsRefused() {
        val login = AppDriver.startToLogin()
        type(login, R.id.mEtMobile, "13800000003")
        click(login, R.id.mBtnNext)
        clickText(expect(PasswordActivity::class.java), "验证码登录")
        val code = expect(CodeActivity::class.java)
        val right = server.store.smsCodes.let { waitFor { it.containsKey("13800000003:1") }; it["13800000003:1"]!! }
        // Adds one to each digit modulo 10, for example "123459" becomes "234560": every digit is
        // wrong and the code keeps its six digits.
        val wrong = right.map { ((it - '0' + 1) % 10).toString() }.joinToString("")
        val fields = listOf(R.id.mEtCode1, R.id.mEtCode2, R.id.mEtCode3, R.id.mEtCode4, R.id.mEtCode5, R.id.mEtCode6)
        wrong.forEachIndexed { i, c -> type(code, fields[i], c.toString()) }
        assertTrue(waitFor { toast() == "验证码错误" })
        // No screen was started, so the wrong code got nobody past the code screen.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun l4_registerFromTheCodeScreenThenLoggedIn() {
        val login = AppDriver.startToLogin()
        type(login, R.id.mEtMobile, "13912345678")
        click(login, R.id.mBtnNext)
        val code = expect(CodeActivity::class.java)
        enterCode(code, "13912345678", 1)
        val register = expect(RegisterActivity::class.java)
        type(register, R.id.mEtName, "小周")
        type(register, R.id.mEtPassword, "pass1234")
        assertTrue(register.findViewById<View>(R.id.mBtnSubmit).isEnabled)
        click(register, R.id.mBtnSubmit)
        val home = expect(HomeActivity::class.java)
        // The server stored the name and password typed on the register screen.
        assertEquals("小周", user("13912345678")!!.get("nickName").asString)
        assertEquals("pass1234", user("13912345678")!!.get("password").asString)
        assertLoggedInAs("13912345678", home)
    }

    @Test
    fun l5_forgotPasswordSetsANewOneThenLogsInWithIt() {
        resetPassword("newpass99", "newpass99")
        // After a successful reset the app returns to the password screen.
        val pass = expect(PasswordActivity::class.java)
        assertEquals("newpass99", user("13800000003")!!.get("password").asString)
        type(pass, R.id.mEtPassword, "newpass99")
        click(pass, R.id.mBtnLogin)
        assertLoggedInAs("13800000003", expect(HomeActivity::class.java))
    }

    @Test
    fun l5_differentNewPasswordsAreRefused() {
        resetPassword("newpass99", "newpass98")
        assertTrue(waitFor { toast() == "两次密码不一致" })
        // The password stays the user's original one, so nothing reached the server.
        assertEquals("abc12345", user("13800000003")!!.get("password").asString)
    }

    @Test
    fun l6_weChatLoginBindsAnUnboundAccountToItsMobileThenLogsInDirectly() {
        installWeChat()
        val login = AppDriver.startToLogin()
        askWeChat(login)
        // The auth code passed here ends up as the user's wxId.
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "wx-code-1")
        // unbound: bind a mobile, which has an account already
        val bind = expect(BindMobileActivity::class.java)
        type(bind, R.id.mEtMobile, "13800000003")
        click(bind, R.id.mBtnNext)
        val bindCode = expect(BindMobileCodeActivity::class.java)
        enterCode(bindCode, "13800000003", 1)
        val home = expect(HomeActivity::class.java)
        assertEquals("wx-code-1", user("13800000003")!!.get("wxId").asString)
        assertLoggedInAs("13800000003", home)

        // the next WeChat login of this account goes straight to Home
        AppManager.getInstance().clearLogin()
        val again = AppDriver.launch(LoginActivity::class.java)
        askWeChat(again)
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "wx-code-1")
        assertLoggedInAs("13800000003", expect(HomeActivity::class.java))
    }

    @Test
    fun l6_weChatCancelledLogsNobodyIn() {
        installWeChat()
        val login = AppDriver.startToLogin()
        askWeChat(login)
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null)
        assertTrue(waitFor { toast() == "登录取消" })
        // After a cancel no further screen is started.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun l6_alipayLoginOfANewMobileRegistersAndBinds() {
        val login = AppDriver.startToLogin()
        // No package is installed for Alipay here; the tap alone leads to the bind screen.
        click(login, R.id.mIvAlipay)
        val bind = expect(BindMobileActivity::class.java)
        type(bind, R.id.mEtMobile, "13912345678")
        click(bind, R.id.mBtnNext)
        val bindCode = expect(BindMobileCodeActivity::class.java)
        enterCode(bindCode, "13912345678", 1)
        val register = expect(RegisterActivity::class.java)
        type(register, R.id.mEtName, "小周")
        type(register, R.id.mEtPassword, "pass1234")
        click(register, R.id.mBtnSubmit)
        val home = expect(HomeActivity::class.java)
        // Only checks that an Alipay id was stored, not its value.
        assertNotNull("the Alipay account is bound", user("13912345678")!!.get("alipayId"))
        assertLoggedInAs("13912345678", home)

        // the next Alipay login (a new auth code for the same Alipay user) goes straight to Home
        AppManager.getInstance().clearLogin()
        // The second Alipay login of this account goes straight to Home, with no bind or register
        // screens.
        click(AppDriver.launch(LoginActivity::class.java), R.id.mIvAlipay)
        assertLoggedInAs("13912345678", expect(HomeActivity::class.java))
    }

    @Test
    fun l7_logoutFromSettings() {
        val home = AppDriver.startLoggedIn()
        val token = storedToken()!!
        // The avatar opens the panel that holds the settings row; settle lets it appear.
        home.findViewById<View>(R.id.mLayoutAvatar).performClick()
        AppDriver.settle(2)
        home.findViewById<View>(R.id.mLayoutSetting).performClick()
        val settings = expect(SettingActivity::class.java)
        clickText(settings, "退出登录")
        val dialog = AppDriver.latestDialog()!!
        // The right-hand button of the confirm dialog confirms the logout.
        dialog.findViewById<View>(R.id.mBtnRight).performClick()
        val login = expect(LoginActivity::class.java)
        // The server no longer maps the old token to anyone.
        assertNull("the server forgot the token", server.store.userOfToken(token))
        assertTrue(storedToken().isNullOrEmpty())
        assertNull(AppManager.getInstance().userInfoLiveData.value)
        // The login screen stays open, not finished.
        assertFalse(login.isFinishing)
    }

    @Test
    fun s5_unknownTokenReturnsToLoginWithTheLoginCleared() {
        val home = AppDriver.startLoggedIn()
        // The server drops the token behind the app's back, so the next request made with it meets
        // an unknown token.
        server.store.logout(storedToken())
        home.findViewById<View>(R.id.mLayoutAvatar).performClick()
        AppDriver.settle(2)
        home.findViewById<View>(R.id.mLayoutSetting).performClick()
        val settings = expect(SettingActivity::class.java)
        clickText(settings, "退出登录")
        AppDriver.latestDialog()!!.findViewById<View>(R.id.mBtnRight).performClick()
        val login = expect(LoginActivity::class.java)
        // The app marks the return to login as a timed-out token and closes Home.
        assertTrue(login.intent.getBooleanExtra("isTokenTimeOut", false))
        assertTrue(home.isFinishing)
        assertTrue(storedToken().isNullOrEmpty())
        assertNull(AppManager.getInstance().userInfoLiveData.value)
        assertEquals("您的账号信息已失效,请重新登录", toast())
    }

    @Test
    fun s5_loginOnAnotherDeviceReturnsToLoginAsRelogin() {
        val home = AppDriver.startLoggedIn()
        // the same account logs in on another phone
        server.store.login(user("13800000001")!!.get("id").asInt)
        home.findViewById<View>(R.id.mLayoutAvatar).performClick()
        AppDriver.settle(2)
        home.findViewById<View>(R.id.mLayoutDevice).performClick()
        // The device screen opens first; the request it makes meets the replaced token and sends
        // the app back to login.
        expect(com.pelbetro.iworks.mvvm.view.activity.me.LoginDeviceActivity::class.java)
        val login = expect(LoginActivity::class.java)
        // This time the login screen is flagged as a relogin, not a timeout, and the toast says
        // the account logged in elsewhere.
        assertTrue(login.intent.getBooleanExtra("isRelogin", false))
        assertTrue(home.isFinishing)
        assertTrue(storedToken().isNullOrEmpty())
        assertNull(AppManager.getInstance().userInfoLiveData.value)
        assertEquals("您的账号已在其他设备登录,请重新登录", toast())
    }
}
