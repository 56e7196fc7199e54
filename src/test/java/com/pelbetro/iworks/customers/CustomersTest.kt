/*
 * Drives the app's customer screens end to end under Robolectric, against a StandInServer whose
 * store each test reads back to check what the app sent. Every test starts from a fresh app and a
 * newly started server, and the server is stopped afterwards, so each test sees the same seeded
 * store and its writes never reach another test. The private helpers chain navigation (list, then
 * detail, then profile, log or asset screens), and each waits for its screen's loaded data before
 * returning, so a test can begin deep in the flow. Activity results, permission answers and the
 * image picker's reply are fed back by hand through Robolectric shadows, because nothing else in
 * the test delivers them.
 */
package com.pelbetro.iworks.customers

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import com.google.gson.JsonObject
import com.pelbetro.iworks.AppDriver
import com.pelbetro.iworks.R
import com.pelbetro.iworks.home.HomeDriver
import com.pelbetro.iworks.home.pick
import com.pelbetro.iworks.mvvm.view.activity.customer.*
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import standin.StandInServer
import java.io.File

/** Issue 7: the customer app (C1-C8), from the app's start through the worktop tile and the CRM gate. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h2400dp") // a tall screen: the whole list and every tag on it at once
class CustomersTest {
    /**
     * Assigned in setUp before every test; every store lookup below goes through it.
     */
    private lateinit var server: StandInServer

    @Before
    fun setUp() { Nav.freshApp(); server = AppDriver.startServer() }

    @After
    fun tearDown() = server.stop()

    /**
     * Reads the store again on every call, so polling it inside Nav.until sees writes the app
     * makes in the background.
     */
    private fun customers(): List<JsonObject> = server.store.list("customers").map { it.asJsonObject }
    /**
     * Entries without a customerId give null and are dropped; records(1) is the log of the
     * customer openDetail opens, whose phone number is 13900000001.
     */
    private fun records(customerId: Int): List<JsonObject> =
            server.store.list("customerRecords").map { it.asJsonObject }.filter { it.get("customerId")?.asInt == customerId }

    private fun openList(): CustomerActivity {
        // Opens the list from the home screen's tile carrying this label.
        Nav.openApp("客户")
        val list = AppDriver.expect(CustomerActivity::class.java)
        // The list fills in asynchronously, so the helper waits for a known customer's name before
        // any test touches the rows.
        assertTrue("the list shows the staff's customers", Nav.until { Nav.findText(list.window.decorView, "张伟") != null })
        return list
    }

    private fun openDetail(): CustomerDetailActivity {
        val list = openList()
        Nav.tapText(list, "张伟")
        val detail = AppDriver.expect(CustomerDetailActivity::class.java)
        // The phone number only appears once the detail data has loaded, so later taps act on a
        // filled screen.
        assertTrue(Nav.until { AppDriver.texts(detail.window.decorView).contains("13900000001") })
        return detail
    }

    /** Customer detail -> profile (its ID number shown) -> edit. */
    private fun openEditInfo(): CustomerEditInfoActivity {
        val detail = openDetail()
        Nav.tap(detail, "onInfoClick")
        val info = AppDriver.expect(CustomerInfoActivity::class.java)
        // Waits for the ID number, so the edit screen is opened from a profile that already holds
        // the customer's data.
        assertTrue(Nav.until { AppDriver.texts(info.window.decorView).contains("330106198503121231") })
        Nav.tap(info, "onEditClick")
        return AppDriver.expect(CustomerEditInfoActivity::class.java)
    }

    /** Picks an entry of the bottom choose dialog the screen opened. */
    private fun choose(text: String) {
        // Takes the most recently shown dialog, so it must be called right after the tap that
        // opens the choose dialog.
        val dialog = AppDriver.latestDialog() ?: throw AssertionError("no choose dialog")
        // Lets the dialog lay out its entries before they are searched by text.
        AppDriver.settle(2)
        Nav.clickUp(Nav.findText(dialog.window!!.decorView, text) ?: throw AssertionError("no $text in the dialog"))
    }

    /** The app's toasts carry their text in a custom view. */
    private fun toast(): String? = org.robolectric.shadows.ShadowToast.getLatestToast()?.view?.findViewById<android.widget.TextView>(R.id.toast_tv)?.text?.toString()

    /**
     * Robolectric's nextStartedActivity removes the intent from the queue, so a second call
     * returns the next started activity, not the same one again.
     */
    private fun lastStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    private fun openLog(): CustomerRecordActivity {
        val detail = openDetail()
        Nav.tap(detail, "onRecordClick")
        val log = AppDriver.expect(CustomerRecordActivity::class.java)
        // The seeded follow-up text marks that the log has loaded.
        assertTrue(Nav.until { Nav.findText(log.window.decorView, "客户对固定收益类产品感兴趣，约下周面谈。") != null })
        return log
    }

    /** Hands the answer of the finished screen [started] back to [caller] (as Android does). */
    private fun answer(caller: Activity, started: Activity) {
        // Waits until the started screen has called finish, since its result code and data are
        // only final by then.
        assertTrue("${started.javaClass.simpleName} finishes", Nav.until { started.isFinishing })
        // Passes the started screen's own intent as the request, which is how the shadow finds the
        // matching request code; the caller then gets its onActivityResult call.
        shadowOf(caller).receiveResult(started.intent, shadowOf(started).resultCode, shadowOf(started).resultIntent)
        // Lets the caller's reload after the result run before the test checks it.
        AppDriver.settle(2)
    }

    /** The list row holding [v]. */
    private fun rowOf(v: View): View {
        // Walks up from the view until the next parent is the RecyclerView itself; a view that is
        // not inside a RecyclerView ends with a parent that is not a View, and the cast throws.
        var cur = v
        while ((cur.parent as View) !is RecyclerView) cur = cur.parent as View
        return cur
    }

    /**
     * Holds the record dialog's button down while [whileHeld] runs. The dialog's circles are animations chained
     * one after another: with frames run as soon as they are due Robolectric plays each at once and the chain
     * never lets the looper rest, so frames follow the looper's clock (paused choreographer) while it is held.
     */
    private fun hold(voice: android.app.Dialog, whileHeld: () -> Unit) {
        val button = voice.findViewById<View>(R.id.mIvRecord)
        // Keeps the current pause state so the finally block can restore it, even when an
        // assertion inside whileHeld fails.
        val paused = ShadowChoreographer.isPaused()
        ShadowChoreographer.setPaused(true)
        try {
            // ACTION_DOWN starts the press before whileHeld runs, and ACTION_UP after it ends the
            // press, so whatever whileHeld waits for happens while the button is down.
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
            whileHeld()
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        } finally {
            ShadowChoreographer.setPaused(paused)
        }
    }

    /** Taps the image grid's add cell, chooses the album and answers the picker with a PNG file. */
    private fun pickImage(screen: Activity, addCell: View) {
        // The add cell opens the photo source dialog only once the needed permissions are held;
        // otherwise the error below reports the latest toast.
        addCell.performClick()
        AppDriver.settle(2)
        val dialog = AppDriver.latestDialog() ?: throw AssertionError("no photo dialog; toast ${toast()}")
        dialog.findViewById<View>(R.id.mTvAlbum).performClick()
        // The album entry starts the picker for a result; its intent is kept so the answer below
        // is matched to that request.
        val pick = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        // The nanoTime suffix gives each call its own file, so two picks in one run never
        // overwrite each other.
        val png = File(RuntimeEnvironment.getApplication().cacheDir, "album-${System.nanoTime()}.png")
        // Writes a real 40 by 30 PNG, so the screen has an actual image to load and upload.
        png.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media" + png.absolutePath)))
    }

    @Test
    fun c1_customerListSearchAndTagFilter() {
        val list = openList()
        val root = list.window.decorView
        assertNotNull(Nav.findText(root, "李娜"))
        // Checks the list is limited to the logged-in staff's own customers.
        assertEquals("another staff's customer is not listed", null, Nav.findText(root, "赵敏"))
        // Typing one character filters the list to names containing it.
        AppDriver.type(list, R.id.mEtSearch, "李")
        assertTrue(Nav.until { Nav.findText(root, "张伟") == null && Nav.findText(root, "李娜") != null })
        // The clear button empties the search box, and the full list returns.
        list.findViewById<android.view.View>(R.id.mIvDelete).performClick()
        assertTrue(Nav.until { Nav.findText(root, "张伟") != null })
        // Tapping a tag turns it on as a filter.
        Nav.tapText(list, "老客户")
        assertTrue("only customers with the tag", Nav.until { Nav.findText(root, "王强") != null && Nav.findText(root, "李娜") == null })
        // two tags: only customers with both (nobody has 老客户 and 重要客户); 重要客户 alone: 张伟
        Nav.tapText(list, "重要客户")
        assertTrue("only customers with every tag", Nav.until { Nav.findText(root, "王强") == null && Nav.findText(root, "张伟") == null })
        // Tapping a selected tag again turns it off, leaving only the other tag as the filter.
        Nav.tapText(list, "老客户")
        assertTrue(Nav.until { Nav.findText(root, "张伟") != null && Nav.findText(root, "王强") == null })
    }

    @Test
    fun c2_createCustomer() {
        val list = openList()
        Nav.tap(list, "onAddClick")
        val create = AppDriver.expect(CreateCustomerActivity::class.java)
        AppDriver.type(create, R.id.mEtName, "钱多多")
        Nav.tap(create, "onChooseSexClick")
        // Picks the sex in the bottom dialog, using the choose helper above.
        choose("女")
        AppDriver.type(create, R.id.mEtMobile, "13911112222")
        Nav.tap(create, "onFinishClick")
        // Saving is asynchronous, so the test polls the store until the new customer appears.
        assertTrue(Nav.until { customers().any { it.get("customerName")?.asString == "钱多多" } })
        val saved = customers().first { it.get("customerName").asString == "钱多多" }
        assertEquals("13911112222", saved.get("phone").asString)
        // The sex picked in the dialog is expected in the store as 1.
        assertEquals(1, saved.get("sex").asInt)
        // The form closes itself once the save has gone through.
        assertTrue(Nav.until { create.isFinishing })
    }

    /** The new-customer form asks for name, sex and phone, in that order, before it sends anything. */
    @Test
    fun c2_createCustomerNeedsNameSexAndPhone() {
        val list = openList()
        Nav.tap(list, "onAddClick")
        val create = AppDriver.expect(CreateCustomerActivity::class.java)
        // Counts customers before any save attempt, to show at the end that the refused saves sent
        // nothing.
        val count = customers().size
        Nav.tap(create, "onFinishClick")
        // The toast is read right after the tap, so each check proceeds in the order the form
        // validates.
        assertEquals("请输入客户姓名", toast())
        AppDriver.type(create, R.id.mEtName, "钱多多")
        Nav.tap(create, "onFinishClick")
        assertEquals("请选择性别", toast())
        Nav.tap(create, "onChooseSexClick")
        choose("男")
        Nav.tap(create, "onFinishClick")
        assertEquals("请输入手机号", toast())
        // The condition never holds, so this only lets the set time pass, giving a stray request
        // time to reach the store before the count is compared.
        Nav.until(500) { false }
        assertEquals(count, customers().size)
    }

    @Test
    fun c3_customerDetailCallAndSms() {
        val detail = openDetail()
        // Counts the customer's records first, since calling logs one new record.
        val before = records(1).size
        Nav.tap(detail, "onCallClick")
        val dial = lastStarted()!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:13900000001", dial.data.toString())
        // Waits for exactly one new record, and the last one must be of type 6, the kind the call
        // logs.
        assertTrue(Nav.until { records(1).size == before + 1 })
        assertEquals(6, records(1).last().get("type").asInt)
        Nav.tap(detail, "onSmsClick")
        // lastStarted has already taken the dial intent off the queue, so this returns the SMS
        // intent.
        assertEquals("smsto:13900000001", lastStarted()!!.data.toString())
        // Sending an SMS logs a record of type 7.
        assertTrue(Nav.until { records(1).any { it.get("type").asInt == 7 } })
        Nav.tap(detail, "onMoreClick")
        // The more button shows a popup window and starts no new screen.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
    }

    @Test
    fun c4_editCustomerTags() {
        val detail = openDetail()
        // The last child of the tag row is the cell that opens the tag chooser.
        val labelCell = detail.findViewById<android.view.ViewGroup>(R.id.mLayoutLabel).let { it.getChildAt(it.childCount - 1) }
        labelCell.performClick()
        val choose = AppDriver.expect(ChooseLabelActivity::class.java)
        Nav.tapText(choose, "潜在客户")
        Nav.tap(choose, "onConfirmClick")
        // The chosen tag is added after the two the customer already had, in that order.
        assertTrue(Nav.until { customers().first { it.get("id").asInt == 1 }.getAsJsonArray("labels").map { it.asString } == listOf("vip", "high", "potential") })
    }

    @Test
    fun c5_viewAndEditProfile() {
        val edit = openEditInfo()
        AppDriver.type(edit, R.id.mEtIndustry, "金融业")
        Nav.tap(edit, "onChooseCityClick")
        // Picks the province, the city and the district in turn in the city chooser.
        HomeDriver.pick(edit, com.pelbetro.iworks.mvvm.view.activity.ChooseCityActivity::class.java, "浙江省", "宁波市", "鄞州区")
        Nav.tap(edit, "onFinishClick")
        assertTrue(Nav.until { customers().first { it.get("id").asInt == 1 }.get("industry")?.asString == "金融业" })
        val saved = customers().first { it.get("id").asInt == 1 }
        // Each level is stored under its own name field, in the same order as picked.
        assertEquals(listOf("浙江省", "宁波市", "鄞州区"), listOf("provinceName", "cityName", "areaName").map { saved.get(it).asString })
    }

    /** Avatar without the camera permission: the rationale dialog's right button asks for it, the left one does not. */
    @Test
    fun c5_avatarPermissionRationale() {
        val edit = openEditInfo()
        val camera = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Makes each permission report that a rationale should be shown, so the avatar tap shows
        // the screen's explanation dialog instead of asking straight away.
        for (p in camera) shadowOf(edit.packageManager).setShouldShowRequestPermissionRationale(p, true)
        // Opens the rationale dialog afresh on each call and checks its text, because each button
        // closes it.
        val rationale = {
            Nav.tap(edit, "onAvatarClick")
            val d = AppDriver.latestDialog() ?: throw AssertionError("no rationale dialog")
            assertEquals("上传头像功能需要拍照和读写存储权限,请允许开启", d.findViewById<TextView>(R.id.mTvContent).text.toString())
            d
        }
        var dialog = rationale()
        dialog.findViewById<View>(R.id.mBtnLeft).performClick()
        assertTrue(!dialog.isShowing)
        // The left button closes the dialog without asking the system for any permission.
        assertEquals("the left button cancels", null, shadowOf(edit).lastRequestedPermission)
        dialog = rationale()
        dialog.findViewById<View>(R.id.mBtnRight).performClick()
        assertTrue(!dialog.isShowing)
        val asked = shadowOf(edit).lastRequestedPermission ?: throw AssertionError("the right button did not ask")
        // All three permissions are asked for at once, in the same order as the array.
        assertEquals(camera.toList(), asked.requestedPermissions.toList())
        // granted: the photo dialog opens
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*camera)
        edit.onRequestPermissionsResult(asked.requestCode, camera, IntArray(3) { android.content.pm.PackageManager.PERMISSION_GRANTED })
        AppDriver.settle(2)
        // With the permissions granted, the avatar flow goes on to the photo source dialog with
        // its album entry.
        assertNotNull(AppDriver.latestDialog()?.findViewById<View>(R.id.mTvAlbum))
    }

    @Test
    fun c6_writeFollowUp() {
        val log = openLog()
        Nav.tap(log, "onAddClick")
        val write = AppDriver.expect(CustomerCreateRecordActivity::class.java)
        AppDriver.type(write, R.id.mEtContent, "电话约好周三见面")
        Nav.tap(write, "onSaveClick")
        // A written follow-up is stored as type 5 with the typed text as its body.
        assertTrue(Nav.until { records(1).any { it.get("type").asInt == 5 && it.get("body").asString == "电话约好周三见面" } })
    }

    /**
     * A follow-up with a picture from the album (the grid's add cell) and a voice clip. The place is left out:
     * ChooseLocationActivity's one-shot AMap fix answers error 13 here (no cell or Wi-Fi info), so it lists nothing.
     */
    @Test
    fun c6_followUpWithImageAndVoice() {
        // Grants everything up front, so neither the picture nor the recording stops at a
        // rationale dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        val log = openLog()
        Nav.tap(log, "onAddClick")
        val write = AppDriver.expect(CustomerCreateRecordActivity::class.java)
        AppDriver.type(write, R.id.mEtContent, "带资料上门拜访")
        // the image grid starts with its add cell only
        val grid = write.findViewById<RecyclerView>(R.id.mLvDisplay)
        // One child means the grid holds only its add cell.
        assertTrue(Nav.until { grid.childCount == 1 })
        // Counts the stored objects, so the upload of the picture shows up as one more.
        val uploads = server.store.objects.size
        pickImage(write, grid.getChildAt(0))
        assertTrue("the picture is uploaded and shown before the add cell", Nav.until { grid.childCount == 2 })
        assertEquals(uploads + 1, server.store.objects.size)
        // The picture cell hides its add icon, while the add cell, moved to second place, still
        // shows it.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById<View>(R.id.mIvAdd).visibility)
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById<View>(R.id.mIvAdd).visibility)

        // press and hold the record button past one second
        Nav.tap(write, "onVoiceRecordClick")
        val voice = AppDriver.latestDialog() ?: throw AssertionError("no record dialog")
        // The recording clock reading 0:01 means the button has been held for at least one second
        // before it is released.
        hold(voice) { assertTrue("the clock runs while recording", Nav.until { voice.findViewById<TextView>(R.id.mTvSecond).text.toString() == "0:01" }) }
        // After the release the clip is uploaded and the finished clip's row is shown in place of
        // the dialog.
        assertTrue("the clip is uploaded and shown", Nav.until { write.findViewById<View>(R.id.mLayoutVoiceRecordFinish).visibility == View.VISIBLE })
        assertTrue(!voice.isShowing)
        // The clip length is shown as whole seconds followed by the seconds mark.
        assertTrue(write.findViewById<TextView>(R.id.mTvVoiceSecond).text.toString().matches(Regex("\\d+″")))

        Nav.tap(write, "onSaveClick")
        assertTrue(Nav.until { records(1).any { it.get("body").asString == "带资料上门拜访" } })
        val saved = records(1).first { it.get("body").asString == "带资料上门拜访" }
        val annex = saved.getAsJsonArray("annexList").map { it.asJsonObject }
        // The picture is stored first as type 0, and the clip second as type 1.
        assertEquals(listOf(0, 1), annex.map { it.get("type").asInt })
        // Every attachment's key has to name an object the server actually stored.
        assertTrue(annex.all { server.store.objects.containsKey(it.get("key").asString) })
        // The clip's time is in milliseconds, so one second held gives at least 1000.
        assertTrue("the clip's length in ms", annex[1].get("time").asLong >= 1000)
        assertTrue("no place chosen", saved.get("address").isJsonNull && saved.get("latitude").isJsonNull)
        // back on the log the new entry is listed with its picture and clip
        answer(log, write)
        assertTrue(Nav.until { Nav.findText(log.window.decorView, "带资料上门拜访") != null })
        val row = rowOf(Nav.findText(log.window.decorView, "带资料上门拜访")!!)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.mLayoutEditVoice).visibility)
        // The row's picture grid holds the single picture that was attached.
        assertEquals(1, row.findViewById<RecyclerView>(R.id.mLvEditDisplay).adapter!!.itemCount)
    }

    /** Editing a follow-up (its text and picture) and the text of a logged call: the server and the list both change. */
    @Test
    fun c6_editFollowUpAndCallText() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val log = openLog()
        val root = log.window.decorView
        // the follow-up (record 3)
        val followUp = Nav.findText(root, "客户对固定收益类产品感兴趣，约下周面谈。")!!
        // Each row has its own edit button, found through the row that holds the text.
        rowOf(followUp).findViewById<View>(R.id.mTvEditEdit).performClick()
        val edit = AppDriver.expect(CustomerCreateRecordActivity::class.java)
        // The edit screen opens with the record's current text filled in.
        assertEquals("客户对固定收益类产品感兴趣，约下周面谈。", edit.findViewById<TextView>(R.id.mEtContent).text.toString())
        AppDriver.type(edit, R.id.mEtContent, "面谈改到下周五")
        val grid = edit.findViewById<RecyclerView>(R.id.mLvDisplay)
        // The record starts with no picture, so the grid holds only its add cell.
        assertTrue(Nav.until { grid.childCount == 1 })
        pickImage(edit, grid.getChildAt(0))
        assertTrue(Nav.until { grid.childCount == 2 })
        Nav.tap(edit, "onSaveClick")
        assertTrue(Nav.until { server.store.find("customerRecords", "id", 3).get("body").asString == "面谈改到下周五" })
        // After saving, record 3 holds the one picture just added.
        assertEquals(1, server.store.find("customerRecords", "id", 3).getAsJsonArray("annexList").size())
        answer(log, edit)
        assertTrue("the row shows the new text", Nav.until { Nav.findText(root, "面谈改到下周五") != null })

        // the logged call (record 5) had no text
        val call = Nav.findText(root, "电话沟通")!!
        assertEquals("无跟进记录", AppDriver.texts(rowOf(call)).first { it == "无跟进记录" })
        // A call row uses a different edit button, which opens the text-only screen.
        rowOf(call).findViewById<View>(R.id.mTvOtherEdit).performClick()
        val text = AppDriver.expect(CustomerChangeTextRecordActivity::class.java)
        AppDriver.type(text, R.id.mEtContent, "客户说周五有空")
        Nav.tap(text, "onSubmitClick")
        // The new text is stored as the call record's body.
        assertTrue(Nav.until { server.store.find("customerRecords", "id", 5).get("body").asString == "客户说周五有空" })
        // The result reaches the log, so the call row is reloaded with the new text.
        answer(log, text)
        assertTrue("the call row shows the new text", Nav.until { Nav.findText(root, "客户说周五有空") != null })
    }

    /** A follow-up needs a text; a clip under one second is refused. */
    @Test
    fun c6_followUpNeedsTextAndALongEnoughClip() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val log = openLog()
        Nav.tap(log, "onAddClick")
        val write = AppDriver.expect(CustomerCreateRecordActivity::class.java)
        // Counts the records before, to show nothing was saved by the end.
        val count = records(1).size
        Nav.tap(write, "onSaveClick")
        // Saving with an empty text is refused with a toast before anything is sent.
        assertEquals("请输入跟进记录", toast())
        Nav.tap(write, "onVoiceRecordClick")
        val voice = AppDriver.latestDialog() ?: throw AssertionError("no record dialog")
        // Only settles while held, so the press lasts well under one second.
        hold(voice) { AppDriver.settle(2) }
        assertTrue(Nav.until { toast() == "录音时间过短" })
        // A clip that is too short keeps the record dialog open instead of closing it.
        assertTrue("the dialog stays for another try", voice.isShowing)
        // No clip row is shown and no record is added, so nothing from the failed attempt stays.
        assertEquals(View.GONE, write.findViewById<View>(R.id.mLayoutVoiceRecordFinish).visibility)
        assertEquals(count, records(1).size)
    }

    private fun openAsset(): AssetManagementDetailActivity {
        val detail = openDetail()
        Nav.tap(detail, "onAssetManagementClick")
        val assets = AppDriver.expect(AssetManagementActivity::class.java)
        // Waits for a row whose text starts with the investment amount label, so the asset list
        // has loaded.
        assertTrue("the invested product is listed", Nav.until { AppDriver.texts(assets.window.decorView).any { it.startsWith("投资金额") } })
        // Taps that same row's text to open the asset detail.
        Nav.tapText(assets, AppDriver.texts(assets.window.decorView).first { it.startsWith("投资金额") })
        val asset = AppDriver.expect(AssetManagementDetailActivity::class.java)
        // The detail has loaded once its number field shows the seeded appointment's serial
        // number.
        assertTrue(Nav.until { asset.findViewById<TextView>(R.id.mTvNumber).text.toString() == "202605180003" })
        return asset
    }

    @Test
    fun c7_assetsDetailAndRefundBank() {
        val asset = openAsset()
        Nav.tap(asset, "onEditClick")
        val change = AppDriver.expect(ChangeAssetManagementActivity::class.java)
        // the bank
        Nav.tap(change, "onBankClick")
        val banks = AppDriver.expect(com.pelbetro.iworks.mvvm.view.activity.product.ChooseBankNameActivity::class.java)
        Nav.tapText(banks, "中国工商银行")
        AppDriver.runFor(300) // the picker returns its choice after a short delay
        // Hands the chosen bank back to the change form.
        answer(change, banks)
        assertEquals("中国工商银行", change.findViewById<TextView>(R.id.mTvBank2).text.toString())
        // its branch: the city first, then a part of the branch's name
        Nav.tap(change, "onBankAddressClick")
        val branch = AppDriver.expect(com.pelbetro.iworks.mvvm.view.activity.product.ChooseBankAddressActivity::class.java)
        Nav.tap(branch, "onCityClick")
        // The branch search needs a city first; the city picker takes the province, then the city.
        val city = AppDriver.expect(com.pelbetro.iworks.mvvm.view.activity.product.ChooseCityActivity::class.java)
        Nav.tapText(city, "浙江省")
        Nav.tapText(city, "杭州市")
        // The city is handed back to the branch screen, which then searches within it.
        answer(branch, city)
        AppDriver.type(branch, R.id.mEtName, "滨江")
        AppDriver.runFor(600) // the search waits for the typing to pause (500 ms)
        Nav.tapText(branch, "中国工商银行杭州滨江支行")
        answer(change, branch)
        assertEquals("中国工商银行杭州滨江支行", change.findViewById<TextView>(R.id.mTvBankAddress2).text.toString())
        AppDriver.type(change, R.id.mEtBankCard2, "6222021202005555666")
        Nav.tap(change, "onSubmitClick")
        // Re-reads the appointment on each call, so polling sees the update once the submit lands.
        val appointment = { server.store.find("appointments", "id", 3) }
        // Polls until the card number is stored; the bank and branch names are checked only after
        // that.
        assertTrue(Nav.until { appointment().get("refundBankCard")?.asString == "6222021202005555666" })
        assertEquals("中国工商银行", appointment().get("refundBankNameLarge").asString)
        assertEquals("中国工商银行杭州滨江支行", appointment().get("reimbursementBank").asString)
        assertEquals("提交成功", toast())
        // the detail reloads with the new account
        answer(asset, change)
        // The reloaded detail shows the new card and branch.
        assertTrue(Nav.until { asset.findViewById<TextView>(R.id.mTvBankCard2).text.toString() == "6222021202005555666" })
        assertEquals("中国工商银行杭州滨江支行", asset.findViewById<TextView>(R.id.mTvBankAddress2).text.toString())
    }

    /** The refund bank form sends nothing without a card number, nor without a branch once the bank changed. */
    @Test
    fun c7_refundBankFormNeedsCardAndBranch() {
        val asset = openAsset()
        Nav.tap(asset, "onEditClick")
        val change = AppDriver.expect(ChangeAssetManagementActivity::class.java)
        // Empties the card field first, so the card check is the first one hit.
        AppDriver.type(change, R.id.mEtBankCard2, "")
        Nav.tap(change, "onSubmitClick")
        assertEquals("请输入回款银行卡号", toast())
        AppDriver.type(change, R.id.mEtBankCard2, "6222021202005555666")
        Nav.tap(change, "onBankClick")
        val banks = AppDriver.expect(com.pelbetro.iworks.mvvm.view.activity.product.ChooseBankNameActivity::class.java)
        Nav.tapText(banks, "招商银行")
        AppDriver.runFor(300)
        answer(change, banks)
        // Choosing a different bank clears the branch chosen before.
        assertEquals("", change.findViewById<TextView>(R.id.mTvBankAddress2).text.toString())
        Nav.tap(change, "onSubmitClick")
        assertEquals("请选择回款开户行", toast())
        // Waits out a possible late request before checking that the store is unchanged.
        Nav.until(300) { false }
        // Gson's get returns null for a member that is missing, so a null here means no card was
        // ever stored.
        assertEquals(null, server.store.find("appointments", "id", 3).get("refundBankCard"))
    }

    /** The asset list pages by 10: scrolling to its end loads the next page (the fragment reads the asset answer). */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun c7_assetListLoadsMorePages() {
        // Copies an appointment the seeded customer already has, so every copy belongs to the same
        // customer.
        val seed = server.store.find("appointments", "id", 3)
        // Eleven copies plus the seed make at least 12 rows: page one shows 10, and page two adds
        // 2 to reach 12.
        for (i in 1..11) server.store.list("appointments").add(seed.deepCopy().apply {
            addProperty("id", 100 + i)
            // Each copy gets its own serial number ending in its index as two digits, for example
            // 01 to 11.
            addProperty("serialNumber", "2026051801%02d".format(i))
            // Each copy is set i hours before the seed's date, for example 3 hours earlier for i =
            // 3.
            addProperty("bespeakDate", get("bespeakDate").asLong - i * 3600_000L)
        })
        // a short screen: the customer is found by the search box
        Nav.openApp("客户")
        val list = AppDriver.expect(CustomerActivity::class.java)
        AppDriver.type(list, R.id.mEtSearch, "张")
        Nav.tapText(list, "张伟")
        val detail = AppDriver.expect(CustomerDetailActivity::class.java)
        Nav.tap(detail, "onAssetManagementClick")
        val assets = AppDriver.expect(AssetManagementActivity::class.java)
        // Finds, each time it is called, the fragment whose type argument has id -1 and takes its
        // view.
        val all = { assets.supportFragmentManager.fragments.first { (it.arguments?.getSerializable("type") as? com.pelbetro.iworks.bean.product.ProductTypeBean)?.id == -1 }.view!! }
        // Checks that fragments exist before calling all(), since first throws when no fragment
        // matches.
        assertTrue(Nav.until { assets.supportFragmentManager.fragments.isNotEmpty() && all().findViewById<RecyclerView>(R.id.mLvDisplay).adapter?.itemCount == 10 })
        val scroll = all().findViewById<android.support.v4.widget.NestedScrollView>(R.id.mSvScroll)
        // Unless the first page is taller than the scroll view, scrolling cannot reach a point
        // that triggers the next page.
        assertTrue("the first page overflows the screen", Nav.until { scroll.getChildAt(0).measuredHeight > scroll.measuredHeight })
        // Scrolls to the very end, for example to 900 when the content is 1500 high in a 600 high
        // view.
        scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight - scroll.measuredHeight)
        assertTrue("page 2 is appended", Nav.until { all().findViewById<RecyclerView>(R.id.mLvDisplay).adapter?.itemCount == 12 })
    }

    /** The detail's more-popup: "move to group" (crm MoveToGroupActivity), "give up" (its reason dialog), "distribute". */
    @Test
    fun c8_crmMoveToGroupFromDetailMore() {
        val detail = openDetail()
        // Opens the more popup and checks that it is showing; each menu entry closes it, so every
        // step opens it again.
        val popup = { Nav.tap(detail, "onMoreClick"); shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.also { assertTrue(it.isShowing) } }
        var menu = popup()
        menu.contentView.findViewById<View>(R.id.mLayoutMoveToGroup).performClick()
        assertTrue("the popup closes first", !menu.isShowing)
        val move = AppDriver.expect(com.pelbetro.iworks.mvvm.view.activity.crm.MoveToGroupActivity::class.java)
        val groups = move.findViewById<RecyclerView>(R.id.mLvDisplay)
        // Waits for the five groups, none of them marked at first.
        assertTrue("five groups, none marked", Nav.until { groups.childCount == 5 })
        assertTrue((0 until 5).all { groups.getChildAt(it).findViewById<View>(R.id.mIvSelected).visibility == View.GONE })
        // "new group" asks for a name; both buttons just close the dialog
        Nav.tap(move, "onCreateClick")
        val create = AppDriver.latestDialog() ?: throw AssertionError("no new-group dialog")
        assertEquals("新建分组", create.findViewById<TextView>(R.id.mTvTitle).text.toString())
        assertEquals("请输入群组名称", create.findViewById<TextView>(R.id.mEtContent).hint.toString())
        // Setting the text before the right button shows that even a filled-in name adds no group.
        create.findViewById<TextView>(R.id.mEtContent).text = "重点客户"
        create.findViewById<View>(R.id.mBtnRight).performClick()
        assertTrue(!create.isShowing)
        // Still five groups, so confirming the new-group dialog added nothing to the list.
        assertEquals(5, groups.adapter!!.itemCount)
        // picking a group marks it, then the screen closes with OK and the detail reloads
        groups.getChildAt(2).performClick()
        Nav.until(100) { false }
        assertEquals(View.VISIBLE, groups.getChildAt(2).findViewById<View>(R.id.mIvSelected).visibility)
        assertTrue(listOf(0, 1, 3, 4).all { groups.getChildAt(it).findViewById<View>(R.id.mIvSelected).visibility == View.GONE })
        // The move screen finishes with OK, and the detail receives that result.
        answer(detail, move)
        assertEquals(Activity.RESULT_OK, shadowOf(move).resultCode)
        // The detail passes the OK on as its own result code, so the list it came from can reload.
        assertEquals("the detail passes the change on to the list", Activity.RESULT_OK, shadowOf(detail).resultCode)

        // give up: a reason must be picked; confirm closes the dialog
        menu = popup()
        menu.contentView.findViewById<View>(R.id.mLayoutGiveup).performClick()
        assertTrue(!menu.isShowing)
        val giveUp = AppDriver.latestDialog() ?: throw AssertionError("no give-up dialog")
        val reasons = giveUp.findViewById<RecyclerView>(R.id.mLvDisplay)
        assertTrue(Nav.until { reasons.childCount == 5 })
        // Checks the five reasons and their order as listed in the dialog.
        assertEquals(listOf("电话不存在", "价格超出预算", "已购其他产品", "没有购买需求", "其他"), (0 until 5).map { reasons.getChildAt(it).findViewById<TextView>(R.id.mTvName).text.toString() })
        val confirm = giveUp.findViewById<View>(R.id.mBtnConfirm)
        // Confirm stays disabled until a reason is chosen.
        assertTrue("confirm waits for a reason", !confirm.isEnabled)
        // Picking the fourth reason enables confirm and marks that row.
        reasons.getChildAt(3).performClick()
        Nav.until(100) { false }
        assertTrue(confirm.isEnabled)
        assertEquals(View.VISIBLE, reasons.getChildAt(3).findViewById<View>(R.id.mIvSelected).visibility)
        confirm.performClick()
        assertTrue(!giveUp.isShowing)

        // distribute only closes the popup
        menu = popup()
        menu.contentView.findViewById<View>(R.id.mLayoutDistribution).performClick()
        assertTrue(!menu.isShowing)
        // peekNextStartedActivity leaves the queue as it is, and null shows that the distribute
        // entry started no screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity())
    }
}
