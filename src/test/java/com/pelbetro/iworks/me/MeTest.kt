package com.pelbetro.iworks.me

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.pelbetro.iworks.AppDriver
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.HomeActivity
import com.pelbetro.iworks.mvvm.view.activity.NoDataActivity
import com.pelbetro.iworks.mvvm.view.activity.X5WebActivity
import com.pelbetro.iworks.mvvm.view.activity.business_card.BusinessCardActivity
import com.pelbetro.iworks.mvvm.view.activity.business_card.EditActivity
import com.pelbetro.iworks.mvvm.view.activity.me.AboutUsActivity
import com.pelbetro.iworks.mvvm.view.activity.me.AccountAndSafeActivity
import com.pelbetro.iworks.mvvm.view.activity.me.AuthenticationActivity
import com.pelbetro.iworks.mvvm.view.activity.me.AuthenticationSuccessActivity
import com.pelbetro.iworks.mvvm.view.activity.me.ChangeAvatarActivity
import com.pelbetro.iworks.mvvm.view.activity.me.ChangePasswordActivity
import com.pelbetro.iworks.mvvm.view.activity.me.ChangePasswordNewPasswordActivity
import com.pelbetro.iworks.mvvm.view.activity.me.LaboratoryActivity
import com.pelbetro.iworks.mvvm.view.activity.me.LoginDeviceActivity
import com.pelbetro.iworks.mvvm.view.activity.me.OtherLoginActivity
import com.pelbetro.iworks.mvvm.view.activity.me.PersonalActivity
import com.pelbetro.iworks.mvvm.view.activity.me.SettingActivity
import com.pelbetro.iworks.mvvm.view.activity.me.StatusActivity
import com.pelbetro.iworks.mvvm.view.activity.me.StatusDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.io.File

/** Home -> Me drawer -> each "me" screen (M1-M11). */
@RunWith(RobolectricTestRunner::class)
class MeTest {
    /**
     * Replaced in each setUp; assertions read its store for users, statuses, replies, cards and
     * uploaded objects.
     */
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        // A new server per test, started before the app is set up to log in.
        server = AppDriver.startServer()
        // the app's singletons outlive Robolectric's per-test application: start each test logged out
        com.pelbetro.iworks.manager.AppManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // After the instance field was nulled, getInstance builds a new AppManager; it gets the
        // application before the no-argument init runs.
        com.pelbetro.iworks.manager.AppManager.getInstance().init(RuntimeEnvironment.getApplication() as com.alnonor.frame.app.Application)
        com.pelbetro.iworks.manager.AppManager.getInstance().init()
        // StoragePaths and FileProvider's roots are fixed the first time they are read: point them at this
        // test's own external cache, as a fresh process would
        val cache = RuntimeEnvironment.getApplication().externalCacheDir!!.path + File.separator
        // Unsafe writes the static fields directly at their static base and offset, which works
        // even where plain reflection would refuse to set them.
        val unsafe = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
        // Each pair maps a StoragePaths field to its own subdirectory of the cache, ending in a
        // separator so file names can be appended.
        for ((name, dir) in listOf("avatarDir" to "avatar", "photoDir" to "photo", "fileDir" to "file")) {
            val f = com.pelbetro.iworks.storage.StoragePaths::class.java.getDeclaredField(name)
            unsafe.putObject(unsafe.staticFieldBase(f), unsafe.staticFieldOffset(f), cache + dir + File.separator)
        }
        (android.support.v4.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @After
    fun tearDown() {
        // Stopped after each test so the next setUp starts its own.
        server.stop()
        // leave the next test class a logged-out app (its BaseApplication makes a fresh AppManager)
        com.pelbetro.iworks.manager.AppManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** From the app's start to Home, then opens the Me drawer with the title bar's avatar. */
    private fun openMe(phone: String = "13800000001"): HomeActivity {
        // A full start to Home, then the avatar opens the drawer; settle lets the drawer finish
        // opening before rows are tapped.
        val home = AppDriver.startLoggedIn(phone, "abc12345")
        AppDriver.click(home, R.id.mLayoutAvatar)
        AppDriver.settle()
        return home
    }

    /** Taps the view whose android:onClick names the handler. */
    private fun tap(activity: Activity, handler: String) {
        // The failure names the handler that no view declared.
        val view = findByHandler(activity.window.decorView, handler) ?: throw AssertionError("no view for $handler")
        view.performClick()
        // Lets the tap's requests and screen starts run before the caller looks at the result.
        AppDriver.settle(4)
    }

    /**
     * Reads View's listener info, then its click listener, then that listener's mMethodName field,
     * which holds the name given in android:onClick. Views without a listener, or with one that
     * has no such field, give null and never match. The search is depth-first in child order,
     * returns the first match, and ignores visibility.
     */
    private fun findByHandler(v: View, handler: String): View? {
        val info = View::class.java.getDeclaredField("mListenerInfo").apply { isAccessible = true }.get(v)
        val listener = info?.let { it.javaClass.getDeclaredField("mOnClickListener").apply { isAccessible = true }.get(it) }
        val name = listener?.javaClass?.declaredFields?.firstOrNull { it.name == "mMethodName" }
                ?.apply { isAccessible = true }?.get(listener)
        if (name == handler) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findByHandler(v.getChildAt(i), handler)?.let { return it }
        return null
    }

    /**
     * The drawer's content container, from which the Me rows are looked up.
     */
    private fun menu(home: HomeActivity): View = home.findViewById(R.id.mFlMenuContent)

    private fun tapRow(home: HomeActivity, id: Int) {
        // Row ids are looked up inside the drawer content only, then the tap is given time to
        // start its screen.
        menu(home).findViewById<View>(id).performClick()
        AppDriver.settle(4)
    }

    /** Opens the Me drawer of [phone]'s Home and taps its row [id]: the screen that row starts. */
    private fun <T : Activity> openRow(id: Int, screen: Class<T>, phone: String = "13800000001"): T {
        // Each call runs a full login and drawer open, so every openRow starts from the app's
        // start.
        tapRow(openMe(phone), id)
        return AppDriver.expect(screen)
    }

    /** A personal user (no real name yet) submits a real-name form from Personal info. */
    private fun submitRealName(idcard: String) {
        // This phone number is the personal account without a real name.
        val personal = openRow(R.id.mLayoutPersonal, PersonalActivity::class.java, "13800000003")
        tap(personal, "onAuthClick")
        val auth = AppDriver.expect(AuthenticationActivity::class.java)
        AppDriver.type(auth, R.id.mEtName, "王五")
        AppDriver.type(auth, R.id.mEtIdcard, idcard)
        tap(auth, "onSubmitClick")
    }

    /**
     * User records in the store are looked up by id; id 1 is the default login.
     */
    private fun user(id: Int = 1) = server.store.user(id)

    /**
     * nextStartedActivity pops one intent per call; waitFor polls until one appears, and a timeout
     * ends in the AssertionError.
     */
    private fun nextIntent(): Intent {
        var started: Intent? = null
        AppDriver.waitFor { started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; started != null }
        return started ?: throw AssertionError("nothing started")
    }

    /**
     * Creates missing parent folders first; if the compressed PNG turns out empty, 64 bytes are
     * written so the file is never empty.
     */
    private fun writeImage(file: File) {
        file.parentFile.mkdirs()
        val bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        if (file.length() == 0L) file.writeBytes(ByteArray(64) { it.toByte() })
    }

    private fun items(rv: RecyclerView): List<String> {
        // A measure and layout pass at 1080 by 5000 makes the RecyclerView bind its rows so
        // childCount and their texts can be read; the texts of all children are flattened in
        // order.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 5000)
        return (0 until rv.childCount).flatMap { AppDriver.texts(rv.getChildAt(it)) }
    }

    /** The text of the app's latest toast (ToastHelper's own view). */
    private fun lastToast(): String? = org.robolectric.shadows.ShadowToast.getLatestToast()?.view
            ?.findViewById<android.widget.TextView>(R.id.toast_tv)?.text?.toString()

    @Test
    fun m1_meDrawerShowsUserCompanyStatus() {
        // The drawer lists the user, the company, and the card and device rows for a company
        // account.
        val home = openMe()
        val texts = AppDriver.texts(menu(home))
        assertTrue(texts.toString(), texts.containsAll(listOf("张明", "星河科技有限公司", "我的名片", "登录设备")))
        // The business card row is visible only for a company account.
        assertEquals(View.VISIBLE, menu(home).findViewById<View>(R.id.mLayoutCard).visibility)
    }

    @Test
    fun m1_personalAccountHasNoCompanyAndNoCard() {
        val home = openMe("13800000003")
        assertTrue(AppDriver.texts(menu(home)).contains("个人账号"))
        // Gone, not just hidden, for the personal account.
        assertEquals(View.GONE, menu(home).findViewById<View>(R.id.mLayoutCard).visibility)
    }

    @Test
    fun m2_personalInfoChangesNicknameAndEmail() {
        val personal = openRow(R.id.mLayoutPersonal, PersonalActivity::class.java)
        AppDriver.settle()
        // endsWith allows for any label before the name.
        assertTrue(personal.findViewById<android.widget.TextView>(R.id.mTvName).text.endsWith("张明"))
        tap(personal, "onNameClick")
        val dialog = AppDriver.latestDialog()!!
        dialog.findViewById<EditText>(R.id.mEtContent).setText("明明")
        dialog.findViewById<View>(R.id.mBtnRight).performClick()
        // waitFor's result is not checked; the assertion that follows reports the value on
        // failure.
        AppDriver.waitFor { user().get("nickName").asString == "明明" }
        assertEquals("明明", user().get("nickName").asString)
        tap(personal, "onEmailClick")
        val mail = AppDriver.latestDialog()!!
        mail.findViewById<EditText>(R.id.mEtContent).setText("ming@example.com")
        mail.findViewById<View>(R.id.mBtnRight).performClick()
        // Safe call: the record may have no mail field before the change is saved.
        AppDriver.waitFor { user().get("mailBox")?.asString == "ming@example.com" }
        assertEquals("ming@example.com", user().get("mailBox")?.asString)
    }

    @Test
    fun m3_changeAvatarFromAlbumCropsAndUploads() {
        val personal = openRow(R.id.mLayoutPersonal, PersonalActivity::class.java)
        tap(personal, "onAvatarClick")
        val avatar = AppDriver.expect(ChangeAvatarActivity::class.java)
        // Granting before the tap lets the app go straight to the album instead of asking for
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(avatar, "onChangeClick")
        AppDriver.latestDialog()!!.findViewById<View>(R.id.mTvAlbum).performClick()
        // The album pick intent the app started.
        val pick = nextIntent()
        val picked = File(RuntimeEnvironment.getApplication().externalCacheDir, "album/photo.png")
        writeImage(picked)
        // The picked image's Uri is built from the content scheme and the file's absolute path.
        shadowOf(avatar).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media" + picked.absolutePath)))
        val crop = nextIntent()
        assertEquals("com.android.camera.action.CROP", crop.action)
        // The app names the crop output file; the test writes an image there as a crop app would.
        val out = (crop.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)).path!!
        writeImage(File(out))
        // the screen is recreated while the crop app is open (turned, or its process reclaimed)
        val state = android.os.Bundle()
        // Saves the screen's state, then builds a new instance from the same intent and that
        // bundle; the crop result goes to the new one, so the pending output path must survive
        // recreation.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(avatar, state)
        val recreated = org.robolectric.Robolectric.buildActivity(ChangeAvatarActivity::class.java, avatar.intent).setup(state).get()
        shadowOf(recreated).receiveResult(crop, Activity.RESULT_OK, Intent())
        // The upload key for an avatar begins with this prefix.
        AppDriver.waitFor { user().has("avatar") && user().get("avatar").asString.startsWith("avatar/") }
        val key = user().get("avatar").asString
        assertTrue(key, key.startsWith("avatar/"))
        assertTrue(server.store.objects.containsKey(key))
        // The stored object must have exactly as many bytes as the cropped file.
        assertEquals(File(out).length().toInt(), server.store.objects[key]!!.size)
    }

    @Test
    fun m4_realNameAuthenticationThenVerifiedView() {
        // This ID number is accepted, while the one in m4_wrongIdCardIsRefused, which differs only
        // in its last character, is refused.
        submitRealName("11010519491231002X")
        AppDriver.expect(AuthenticationSuccessActivity::class.java)
        // Both values are saved on user 3, the personal account.
        assertEquals("王五", user(3).get("realName").asString)
        assertEquals("11010519491231002X", user(3).get("idcard").asString)
    }

    @Test
    fun m4_verifiedUserSeesTheVerifiedView() {
        val personal = openRow(R.id.mLayoutPersonal, PersonalActivity::class.java)
        AppDriver.settle()
        // The default user is already verified, so the verified mark is visible.
        assertEquals(View.VISIBLE, personal.findViewById<View>(R.id.mTvAuth).visibility)
        tap(personal, "onAuthClick")
        val success = AppDriver.expect(AuthenticationSuccessActivity::class.java)
        AppDriver.settle()
        val texts = AppDriver.texts(success.window.decorView)
        // A loose check that part of the user's name is shown on the verified screen.
        assertTrue(texts.toString(), texts.any { it.contains("明") })
    }

    @Test
    fun m5_setStatusWithReplyThenClear() {
        val status = openRow(R.id.mLayoutStatus, StatusActivity::class.java)
        AppDriver.settle()
        val list = status.findViewById<RecyclerView>(R.id.mLvStatus)
        val names = items(list)
        // The store's first status should appear among the list's rows.
        val first = server.store.list("statuses")[0].asJsonObject
        val firstName = first.get("statusName").asString
        assertTrue(names.toString(), names.contains(firstName))
        (0 until list.childCount).map { list.getChildAt(it) }.first { AppDriver.texts(it).contains(firstName) }.performClick()
        // Tapping a status row opens its detail screen.
        val detail = AppDriver.expect(StatusDetailActivity::class.java)
        AppDriver.settle()
        tap(detail, "onCustomReplyClick")
        val dialog = AppDriver.latestDialog()!!
        dialog.findViewById<EditText>(R.id.mEtContent).setText("开会中，稍后回复")
        dialog.findViewById<View>(R.id.mBtnRight).performClick()
        // The custom reply is first saved on the server, then the list shows it.
        AppDriver.waitFor { server.store.list("statusReplies").any { it.asJsonObject.get("message").asString == "开会中，稍后回复" } }
        AppDriver.settle()
        val replies = detail.findViewById<RecyclerView>(R.id.mLvAutoReply)
        assertTrue(items(replies).contains("开会中，稍后回复"))
        // The stored record of the new reply, used to match its id.
        val mine = server.store.list("statusReplies").map { it.asJsonObject }.first { it.get("message").asString == "开会中，稍后回复" }
        (0 until replies.childCount).map { replies.getChildAt(it) }.first { AppDriver.texts(it).contains("开会中，稍后回复") }.performClick()
        // Choosing a reply writes a setting that points to it by replyId.
        AppDriver.waitFor { server.store.list("statusSettings").any { it.asJsonObject.get("replyId")?.asInt == mine.get("id").asInt } }
        tap(detail, "onSaveClick")
        // Saving marks exactly one setting as current; single fails on zero or several.
        AppDriver.waitFor { server.store.list("statusSettings").any { it.asJsonObject.get("current").asBoolean } }
        val cur = server.store.list("statusSettings").map { it.asJsonObject }.single { it.get("current").asBoolean }
        // The current setting refers to the chosen status and reply by their ids.
        assertEquals(first.get("id").asInt, cur.get("stateId").asInt)
        assertEquals(mine.get("id").asInt, cur.get("replyId").asInt)
        // back on the list, the "none" cell clears the status
        AppDriver.waitFor { items(list).isNotEmpty() }
        (0 until list.childCount).map { list.getChildAt(it) }.first { AppDriver.texts(it).contains("无") }.performClick()
        // Tapping the none cell leaves no setting marked current.
        AppDriver.waitFor { server.store.list("statusSettings").none { it.asJsonObject.get("current").asBoolean } }
        assertTrue(server.store.list("statusSettings").none { it.asJsonObject.get("current").asBoolean })
    }

    @Test
    fun m6_changePasswordWithSmsCode() {
        val setting = openRow(R.id.mLayoutSetting, SettingActivity::class.java)
        tap(setting, "onAccountAndSafeClick")
        val safe = AppDriver.expect(AccountAndSafeActivity::class.java)
        tap(safe, "onChangePasswordClick")
        val change = AppDriver.expect(ChangePasswordActivity::class.java)
        AppDriver.waitFor { server.store.smsCodes.isNotEmpty() }
        // The store keeps each sent code under a key that starts with the phone number.
        val code = server.store.smsCodes.entries.first { it.key.startsWith("13800000001") }.value
        val codeLayout = change.findViewById<ViewGroup>(R.id.mLayoutCode)
        // Each digit goes into one of the six boxes; a longer code would run past the list and
        // throw.
        code.forEachIndexed { i, c -> change.findViewById<EditText>(listOf(R.id.mEtCode1, R.id.mEtCode2, R.id.mEtCode3, R.id.mEtCode4, R.id.mEtCode5, R.id.mEtCode6)[i]).setText(c.toString()) }
        // Filling the last box moves on to the new password screen without any tap.
        val newPass = AppDriver.expect(ChangePasswordNewPasswordActivity::class.java)
        AppDriver.type(newPass, R.id.mEtPassword, "xyz98765")
        AppDriver.type(newPass, R.id.mEtRePassword, "xyz98765")
        tap(newPass, "onSubmitClick")
        // Waits until the stored password differs from the old one before checking the new value.
        AppDriver.waitFor { user().get("password")?.asString != "abc12345" }
        assertEquals("xyz98765", user().get("password").asString)
    }

    @Test
    fun m6_bindAndUnbindAlipay() {
        val setting = openRow(R.id.mLayoutSetting, SettingActivity::class.java)
        tap(setting, "onAccountAndSafeClick")
        val safe = AppDriver.expect(AccountAndSafeActivity::class.java)
        tap(safe, "onOtherClick")
        val other = AppDriver.expect(OtherLoginActivity::class.java)
        AppDriver.settle()
        // Precondition: the user starts with no Alipay binding.
        assertTrue(!user().has("alipayId"))
        tap(other, "onAlipayClick")
        AppDriver.waitFor { user().has("alipayId") }
        assertTrue(user().has("alipayId"))
        AppDriver.settle()
        // A second tap while bound asks for confirmation; its left button unbinds.
        tap(other, "onAlipayClick")
        AppDriver.latestDialog()!!.findViewById<View>(R.id.mBtnLeft).performClick()
        AppDriver.waitFor { !user().has("alipayId") }
        assertTrue(!user().has("alipayId"))
    }

    @Test
    fun m7_loginDevicesList() {
        val devices = openRow(R.id.mLayoutDevice, LoginDeviceActivity::class.java)
        AppDriver.settle()
        // Lines up the device list's rows and reads their texts.
        val rows = items(devices.findViewById(R.id.mLvDisplay))
        assertTrue(rows.toString(), rows.isNotEmpty())
    }

    @Test
    fun m8_aboutShowsVersionAndOpensAgreement() {
        val setting = openRow(R.id.mLayoutSetting, SettingActivity::class.java)
        tap(setting, "onAboutUsClick")
        val about = AppDriver.expect(AboutUsActivity::class.java)
        AppDriver.settle()
        // The version label begins with this prefix and is followed by the version.
        assertTrue(about.findViewById<android.widget.TextView>(R.id.mTvVersion).text.startsWith("当前版本 V"))
        tap(about, "onUserAgreementClick")
        val web = nextIntent()
        // The user agreement opens the web view screen, identified by the started intent's
        // component.
        assertEquals(X5WebActivity::class.java.name, web.component!!.className)
        tap(about, "onVersionClick")
        AppDriver.settle()
        val update = AppDriver.texts(AppDriver.latestDialog()!!.window!!.decorView)
        // Tapping the version shows the update dialog for the newer version in the store.
        assertTrue(update.toString(), update.contains("发现新版本 V1.1.0"))
    }

    @Test
    fun m10_businessCardViewAndEdit() {
        val card = openRow(R.id.mLayoutCard, BusinessCardActivity::class.java)
        AppDriver.settle()
        // The card shows the default user's name.
        assertEquals("张明", card.findViewById<android.widget.TextView>(R.id.mTvName).text.toString())
        tap(card, "onEditClick")
        val edit = AppDriver.expect(EditActivity::class.java)
        AppDriver.type(edit, R.id.mEtPost, "销售总监")
        AppDriver.type(edit, R.id.mEtAddress, "上海市浦东新区")
        tap(edit, "onFinishClick")
        // Waits until the edited post title is saved, then checks the address in the same store
        // list.
        AppDriver.waitFor { server.store.list("staffCards").toString().contains("销售总监") }
        assertTrue(server.store.list("staffCards").toString().contains("上海市浦东新区"))

    }

    @Test
    fun m11_placeholderRowsOpen() {
        val home = openMe()
        tapRow(home, R.id.mLayoutFavorites)
        // The favorites row opens the placeholder screen titled with that row's name.
        val noData = AppDriver.expect(NoDataActivity::class.java)
        assertTrue(AppDriver.texts(noData.window.decorView).contains("我的收藏"))
        // The same Home's drawer is still open underneath, so its next row can be tapped.
        tapRow(home, R.id.mLayoutLaboratory)
        assertNotNull(AppDriver.expect(LaboratoryActivity::class.java))
    }

    @Test
    fun m2_changeMobileAfterPasswordCheck() {
        val personal = openRow(R.id.mLayoutPersonal, PersonalActivity::class.java)
        tap(personal, "onMobileClick")
        // The right button confirms the change-phone dialog.
        AppDriver.latestDialog()!!.findViewById<View>(R.id.mBtnRight).performClick()
        val change = AppDriver.expect(com.pelbetro.iworks.mvvm.view.activity.me.ChangeMobileOldPasswordActivity::class.java)
        // The screen shows the current phone before asking for the password.
        assertEquals("13800000001", change.findViewById<android.widget.TextView>(R.id.mTvMobile).text.toString())
        AppDriver.type(change, R.id.mEtPassword, "wrong999")
        tap(change, "onNextClick")
        // A wrong password gives the toast and keeps the new phone field gone.
        AppDriver.waitFor { lastToast() == "密码错误" }
        assertEquals("密码错误", lastToast())
        assertEquals(View.GONE, change.findViewById<View>(R.id.mLayoutMobile).visibility)
        AppDriver.type(change, R.id.mEtPassword, "abc12345")
        tap(change, "onNextClick")
        AppDriver.waitFor { change.findViewById<View>(R.id.mLayoutMobile).visibility == View.VISIBLE }
        // A seven-digit number is refused at once with a toast.
        AppDriver.type(change, R.id.mEtMobile, "1390000")
        tap(change, "onSubmitClick")
        assertEquals("请输入正确的手机号", lastToast())
        AppDriver.type(change, R.id.mEtMobile, "13900000009")
        tap(change, "onSubmitClick")
        AppDriver.waitFor { change.isFinishing }
        assertEquals("13900000009", user().get("phone").asString)
        // Both the server record and AppManager's login account take the new number.
        assertEquals("13900000009", com.pelbetro.iworks.manager.AppManager.getInstance().loginAccount)
    }

    @Test
    fun m2_nameAndEmailRulesKeepTheDialogOpen() {
        val personal = openRow(R.id.mLayoutPersonal, PersonalActivity::class.java)
        tap(personal, "onNameClick")
        val name = AppDriver.latestDialog()!!
        // A seven-character name is refused and the dialog stays open.
        name.findViewById<EditText>(R.id.mEtContent).setText("一二三四五六七")
        name.findViewById<View>(R.id.mBtnRight).performClick()
        AppDriver.settle()
        assertTrue(name.isShowing)
        name.findViewById<View>(R.id.mBtnLeft).performClick()
        tap(personal, "onEmailClick")
        val mail = AppDriver.latestDialog()!!
        // Text without an @ is refused as an email.
        mail.findViewById<EditText>(R.id.mEtContent).setText("ming-at-example")
        mail.findViewById<View>(R.id.mBtnRight).performClick()
        AppDriver.settle()
        assertTrue(mail.isShowing)
        // The server's name and email are left unchanged.
        assertEquals("张明", user().get("nickName").asString)
        assertEquals("zhangming@example.com", user().get("mailBox").asString)
    }

    @Test
    fun m4_wrongIdCardIsRefused() {
        submitRealName("110105194912310021")
        AppDriver.waitFor { lastToast() == "身份证号不正确" }
        assertEquals("身份证号不正确", lastToast())
        assertTrue(!user(3).has("realName"))
        // No screen was started, so the success screen never opened.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun m10_qrCodeAndCompanyInfoOpen() {
        val card = openRow(R.id.mLayoutCard, BusinessCardActivity::class.java)
        AppDriver.settle()
        tap(card, "onCodeClick")
        val qr = AppDriver.expect(com.pelbetro.iworks.mvvm.view.activity.business_card.QrCodeActivity::class.java)
        AppDriver.settle()
        assertTrue(AppDriver.texts(qr.window.decorView).toString(), AppDriver.texts(qr.window.decorView).contains("张明"))
        // The code image is set later than the texts, so it is polled for.
        AppDriver.waitFor { qr.findViewById<android.widget.ImageView>(R.id.mIvQrcode).drawable != null }
        assertNotNull("the card's code image shows", qr.findViewById<android.widget.ImageView>(R.id.mIvQrcode).drawable)
        // The card screen stays under the code screen, so its views can still be tapped.
        tap(card, "onCompanyClick")
        val company = AppDriver.expect(com.pelbetro.iworks.mvvm.view.activity.business_card.CompanyInfoActivity::class.java)
        AppDriver.settle()
        assertTrue(AppDriver.texts(company.window.decorView).toString(), AppDriver.texts(company.window.decorView).contains("星河科技有限公司"))
    }

    @Test
    fun m10_editCardAvatarFromCameraUploads() {
        val card = openRow(R.id.mLayoutCard, BusinessCardActivity::class.java)
        AppDriver.settle()
        tap(card, "onEditClick")
        val edit = AppDriver.expect(EditActivity::class.java)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(edit, "onAvatarClick")
        AppDriver.latestDialog()!!.findViewById<View>(R.id.mTvCamera).performClick()
        val camera = nextIntent()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The file is named by the last segment of the camera's output Uri, inside the avatar
        // folder that setUp pointed at the cache.
        val shot = File(com.pelbetro.iworks.storage.StoragePaths.avatarDir, camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!)
        writeImage(shot)
        // Data is null, as a camera returns none; the app reads the file it named.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null)
        val crop = nextIntent()
        val out = File(crop.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!)
        writeImage(out)
        // Keys uploaded before the crop, so the new upload can be picked out.
        val seeded = server.store.objects.keys.toSet()
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, Intent())
        AppDriver.waitFor { server.store.objects.keys.any { it.startsWith("avatar/") && it !in seeded } }
        val key = server.store.objects.keys.first { it.startsWith("avatar/") && it !in seeded }
        AppDriver.settle()
        tap(edit, "onFinishClick")
        AppDriver.waitFor { server.store.list("staffCards").toString().contains(key) }
        // The saved card's head image refers to the uploaded object's key.
        assertTrue(server.store.list("staffCards").toString().contains("\"headUrl\":\"$key\""))
    }

    @Test
    fun m5_durationDoNotDisturbAndDeletingReplies() {
        val status = openRow(R.id.mLayoutStatus, StatusActivity::class.java)
        AppDriver.settle()
        val list = status.findViewById<RecyclerView>(R.id.mLvStatus)
        items(list)
        (0 until list.childCount).map { list.getChildAt(it) }.first { AppDriver.texts(it).contains("会议中") }.performClick()
        val detail = AppDriver.expect(StatusDetailActivity::class.java)
        AppDriver.settle()
        val replies = detail.findViewById<RecyclerView>(R.id.mLvAutoReply)
        // The first laid-out reply cell containing the text; it throws if there is none.
        fun row(text: String) = (0 until replies.childCount).map { replies.getChildAt(it) }.first { AppDriver.texts(it).contains(text) }
        items(replies)
        // the default reply cannot be deleted
        row("我正在开会，会后回复你").performLongClick()
        // The confirm button of the delete dialog.
        AppDriver.latestDialog()!!.findViewById<View>(R.id.mBtnRight).performClick()
        AppDriver.waitFor { lastToast() == "默认回复不能删除" }
        assertEquals("默认回复不能删除", lastToast())
        // an own reply can
        tap(detail, "onCustomReplyClick")
        // Types a reply into the dialog and confirms it in one chain.
        AppDriver.latestDialog()!!.apply { findViewById<EditText>(R.id.mEtContent).setText("稍后联系") }.findViewById<View>(R.id.mBtnRight).performClick()
        AppDriver.waitFor { items(replies).contains("稍后联系") }
        row("稍后联系").performLongClick()
        AppDriver.latestDialog()!!.findViewById<View>(R.id.mBtnRight).performClick()
        AppDriver.waitFor { server.store.list("statusReplies").none { it.asJsonObject.get("message").asString == "稍后联系" } }
        // The deleted reply must leave both the store and the shown list.
        AppDriver.waitFor { !items(replies).contains("稍后联系") }
        assertTrue(!items(replies).contains("稍后联系"))
        // duration 4 hours, do not disturb on
        tap(detail, "onTimeClick")
        // The duration choices open as a list in a dialog.
        val choices = AppDriver.latestDialog()!!.findViewById<RecyclerView>(R.id.mRvList)
        items(choices)
        (0 until choices.childCount).map { choices.getChildAt(it) }.first { AppDriver.texts(it).contains("4小时") }.performClick()
        // The chosen duration appears as the detail screen's label.
        assertEquals("4小时", detail.findViewById<android.widget.TextView>(R.id.mTvTime).text.toString())
        // The switch's state is set directly, without a tap.
        detail.findViewById<com.pelbetro.iworks.widget.SlideSwitch>(R.id.mVSwitch).setState(true)
        tap(detail, "onSaveClick")
        AppDriver.waitFor { server.store.list("statusSettings").any { it.asJsonObject.get("current").asBoolean } }
        val cur = server.store.list("statusSettings").map { it.asJsonObject }.single { it.get("current").asBoolean }
        // Four hours are saved as minutes: 4 × 60 = 240.
        assertEquals("240", cur.get("duration").asString)
        // The switch being on is saved as 1.
        assertEquals(1, cur.get("disturb").asInt)
    }
}
