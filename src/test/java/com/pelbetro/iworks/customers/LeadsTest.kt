/*
 * Drives the lead screens end to end under Robolectric against an in-process StandInServer, then
 * checks both what the screens show and what the server's store holds afterwards. Each test gets a
 * reset app and a new server from setUp, and tearDown stops that server, so the store a test reads
 * holds only the seeded data plus that test's own actions. The helpers build on one another:
 * openList opens the app tab and waits for a known row, openDetail taps a row in that list, and
 * rows, list and recordRow read RecyclerView children after letting frames run. When a child
 * screen finishes, back passes its result to the parent through the shadows.
 */
package com.pelbetro.iworks.customers

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import com.google.gson.JsonObject
import com.pelbetro.iworks.AppDriver
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.clue.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import com.pelbetro.iworks.mvvm.view.activity.ChooseLocationActivity
import java.io.File
import java.util.Base64

/** Issue 8: the lead app (K1-K7), from the app's start through the worktop tile. */
@RunWith(RobolectricTestRunner::class)
class LeadsTest {
    /**
     * Assigned in setUp, so it is only valid inside a test; touching it earlier throws because it
     * is lateinit.
     */
    private lateinit var server: StandInServer

    /**
     * The app state is reset before the server starts, so each test begins from the same seeded
     * store.
     */
    @Before
    fun setUp() { Nav.freshApp(); server = AppDriver.startServer() }

    /**
     * Runs after every test, failing ones included, so a server never outlives its test.
     */
    @After
    fun tearDown() = server.stop()

    /**
     * Reads the store again on each call, so a lambda polled by Nav.until sees changes the app
     * makes later.
     */
    private fun clue(id: Int): JsonObject = server.store.find("clues", "id", id)
    /**
     * A record without a clueId yields null and is dropped; the records keep the store's order, so
     * last() is the one added most recently.
     */
    private fun records(clueId: Int): List<JsonObject> =
            server.store.list("clueRecords").map { it.asJsonObject }.filter { it.get("clueId")?.asInt == clueId }

    /**
     * The wait needs a row that is known to appear; a test that changes the ordering or the data
     * passes its own name instead.
     */
    private fun openList(first: String = "陈晨"): ClueActivity {
        Nav.openApp("线索")
        val list = AppDriver.expect(ClueActivity::class.java)
        assertTrue("the list shows the staff's leads", Nav.until { Nav.findText(list.window.decorView, first) != null })
        return list
    }

    /**
     * The list always opens with its default wait name, and only then is the given name tapped, so
     * that row must already be on screen.
     */
    private fun openDetail(name: String = "陈晨"): DetailActivity {
        val list = openList()
        Nav.tapText(list, name)
        val detail = AppDriver.expect(DetailActivity::class.java)
        assertTrue(Nav.until { AppDriver.texts(detail.window.decorView).contains(name) })
        return detail
    }

    /**
     * Each call takes the next started intent off the shadow's queue, so reading it twice gives
     * different intents.
     */
    private fun lastStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun k1_leadListAndCallFromList() {
        val list = openList()
        val root = list.window.decorView
        assertEquals("another staff's lead is not listed", null, Nav.findText(root, "何平"))
        // Climbs from the name's TextView through its parents until it reaches the row that holds
        // the call icon.
        val row = Nav.findText(root, "陈晨")!!
        var cell = row.parent as android.view.View
        while (cell.findViewById<android.view.View>(R.id.mIvCall) == null) cell = cell.parent as android.view.View
        // The count is taken before the tap, so the wait below checks for exactly one new record,
        // and that it is the last one and has type 6.
        val before = records(1).size
        cell.findViewById<android.view.View>(R.id.mIvCall).performClick()
        AppDriver.settle(2)
        assertEquals("tel:13700000001", lastStarted()!!.data.toString())
        assertTrue(Nav.until { records(1).size == before + 1 && records(1).last().get("type").asInt == 6 })
    }

    /** Six more leads of the staff (13 in all: two pages of 10), created days ago, with phones. */
    private fun moreLeads() {
        // Each lead gets the store's next id. Its createTime is 400+i hours ago, so i=1 is 401 h
        // old and i=6 is 406 h old, which puts the sixth lead first among these six when sorted
        // oldest first.
        for (i in 1..6) {
            val l = JsonObject()
            l.addProperty("id", server.store.nextId("clues")); l.addProperty("businessId", 1); l.addProperty("staffId", 11)
            l.addProperty("name", "客户$i"); l.addProperty("phone", "1360000000$i"); l.addProperty("gender", 0)
            l.addProperty("createTime", System.currentTimeMillis() - (400L + i) * 3600_000L)
            server.store.list("clues").add(l)
        }
    }

    /**
     * Reads only the rows currently attached to the RecyclerView, not every item in the adapter.
     */
    private fun names(list: ClueActivity): List<String> = rows(list).map { it.findViewById<android.widget.TextView>(R.id.mTvName).text.toString() }

    /** Scrolls the list's page to its end, as a user's fling does. */
    private fun scrollToEnd(list: ClueActivity) {
        val sv = list.findViewById<android.support.v4.widget.NestedScrollView>(R.id.mSvScroll)
        AppDriver.runFor(50)
        // Scrolling to the top first makes the next scrollTo a real change even when an earlier
        // call already left the view at the bottom; scrollTo to the same offset reports no scroll.
        sv.scrollTo(0, 0)
        // The bottom offset is the content height minus the viewport, for example 3000 - 1920 =
        // 1080.
        sv.scrollTo(0, sv.getChildAt(0).measuredHeight - sv.measuredHeight)
        AppDriver.settle(2)
    }

    @Test
    fun k1_leadListSortFilterAndPaging() {
        moreLeads()
        val list = openList("刘洋")
        // With 13 leads the first page holds 10, so 3 are left for page two.
        assertEquals("the first page", 10, list(list).adapter!!.itemCount)
        // default order: latest follow-up (write, call, SMS) first
        assertEquals(listOf("刘洋", "孙丽"), names(list).take(2))
        scrollToEnd(list)
        // 10 + 3 = 13 once the second page is appended.
        assertTrue("the second page is appended", Nav.until { list(list).adapter!!.itemCount == 13 })
        scrollToEnd(list)
        AppDriver.settle()
        // A second scroll at the end must not fetch again; a repeated page 2 would push the count
        // past 13.
        assertEquals("no page after the last (page 2 is not fetched again)", 13, list(list).adapter!!.itemCount)

        // sort: created, oldest first
        Nav.tap(list, "onSortClick")
        // The sort menu is a PopupWindow, reached through the application shadow's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.mLayoutCreateTimeAsc).performClick()
        // A new sort reloads from page one, so the wait needs both the count back at 10 and the
        // oldest lead first.
        assertTrue(Nav.until { list(list).adapter!!.itemCount == 10 && names(list).firstOrNull() == "王强" })
        assertEquals(listOf("王强", "孙丽", "客户6"), names(list).take(3))

        // filter: no phone number -> 周杰 alone
        Nav.tap(list, "onScreenClick")
        val screen = AppDriver.expect(ScreenActivity::class.java)
        Nav.tapText(screen, "无手机号")
        Nav.tap(screen, "onConfirmClick")
        // The filter only takes effect once ScreenActivity's result reaches the list, which back
        // does by hand.
        back(list, screen)
        assertTrue(Nav.until { list(list).adapter!!.itemCount == 1 })
        assertEquals(listOf("周杰"), names(list))
    }

    @Test
    fun k2_searchLeads() {
        val list = openList()
        Nav.tap(list, "onSearchClick")
        val search = AppDriver.expect(SearchActivity::class.java)
        AppDriver.type(search, R.id.mEtSearch, "刘")
        // Sends the keyboard's search action, which is how the query gets submitted after typing.
        search.findViewById<android.widget.EditText>(R.id.mEtSearch).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        assertTrue(Nav.until { Nav.findText(search.window.decorView, "刘洋") != null })
        assertEquals(null, Nav.findText(search.window.decorView, "陈晨"))
    }

    @Test
    fun k3_leadDetailRecordsAndSms() {
        val detail = openDetail()
        // Waits for a seeded record of this lead to load before the SMS tap, so the new record is
        // checked against a loaded detail.
        assertTrue(Nav.until { AppDriver.texts(detail.window.decorView).any { it.contains("稳健理财的三个原则") } })
        Nav.tap(detail, "onSmsClick")
        assertEquals("smsto:13700000001", lastStarted()!!.data.toString())
        assertTrue(Nav.until { records(1).any { it.get("type").asInt == 7 } })
    }

    @Test
    fun k4_deleteLeadAndBlacklist() {
        val detail = openDetail()
        Nav.tap(detail, "onMoreClick")
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        // The popup item opens a dialog. Its checkbox-like view is ticked first and the right
        // button confirms.
        popup.contentView.findViewById<android.view.View>(R.id.mLayoutUse).performClick()
        AppDriver.settle(2)
        val dialog = AppDriver.latestDialog()!!
        dialog.findViewById<android.view.View>(R.id.mLayoutBlack).performClick()
        dialog.findViewById<android.view.View>(R.id.mBtnRight).performClick()
        // The lead stays in the store marked deleted, which is why clue(1) can still be read on
        // the next line.
        assertTrue(Nav.until { clue(1).get("deleted")?.asBoolean == true })
        assertEquals(1, clue(1).get("isBlack").asInt)
        assertTrue(Nav.until { detail.isFinishing })
    }

    @Test
    fun k5_editLead() {
        val detail = openDetail()
        Nav.tap(detail, "onInfoClick")
        val edit = AppDriver.expect(EditActivity::class.java)
        // The form must be prefilled from the lead before the name is typed over.
        assertEquals("陈晨", edit.findViewById<android.widget.TextView>(R.id.mEtName).text.toString())
        AppDriver.type(edit, R.id.mEtName, "陈晨晨")
        AppDriver.type(edit, R.id.mEtMobile, "13700000011")
        Nav.tap(edit, "onSaveClick")
        assertTrue(Nav.until { clue(1).get("name").asString == "陈晨晨" })
        // the body's "phone" carries the lead's number (it replaces the login account that every body starts with)
        assertEquals("13700000011", clue(1).get("phone").asString)
    }

    /** Location, camera and storage granted; no Wi-Fi, no cell and no GPS fix (AMap's servers are out of reach here). */
    private fun grantAll() {
        // Grants the permissions up front, so none of the screens opened later stops at a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** The text of the latest toast (the app's toasts carry their own view). */
    private fun toast(): String? = ShadowToast.getLatestToast()?.view?.let { AppDriver.texts(it).joinToString(" ") }

    /**
     * The default id is the list used on every screen here; findViewById infers RecyclerView from
     * the return type.
     */
    private fun list(activity: Activity, id: Int = R.id.mLvDisplay): RecyclerView = activity.findViewById(id)

    /** Rows of a list on screen (after a frame). */
    private fun rows(activity: Activity, id: Int = R.id.mLvDisplay): List<View> {
        // Lets about 20 ms of frames run, so the adapter's rows are laid out before they are
        // counted.
        AppDriver.runFor(20)
        val rv = list(activity, id)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /** The record row showing [text] on the lead's detail screen. */
    private fun recordRow(detail: DetailActivity, text: String): View {
        // Waits for the row and then queries again. If the row were gone between the two calls,
        // first would throw.
        assertTrue("a record shows \"$text\"", Nav.until { rows(detail).any { AppDriver.texts(it).contains(text) } })
        return rows(detail).first { AppDriver.texts(it).contains(text) }
    }

    /** Finishes [child] as Back does and hands its result to [parent]. */
    private fun back(parent: Activity, child: Activity) {
        // The result code and result intent are read from the child's shadow after finish; settle
        // then lets the parent handle them.
        child.finish()
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        AppDriver.settle(2)
    }

    /** Adds a picture from the album through the image grid's add cell (the last one). */
    private fun addPicture(write: CreateRecordActivity, name: String) {
        // The count includes the add cell. After an upload it grows by one.
        val count = list(write).adapter!!.itemCount
        rows(write).last().performClick()
        AppDriver.settle(2)
        AppDriver.latestDialog()!!.findViewById<View>(R.id.mTvAlbum).performClick()
        // Takes the picker intent the album option started for a result, so the test can answer
        // it.
        val pick = shadowOf(write).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // The file is written to the cache dir; the URI that reaches the app points to that file.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        file.writeBytes(Base64.getDecoder().decode(PNG))
        shadowOf(write).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setDataAndType(Uri.fromFile(file), "image/png"))
        assertTrue("the picture is uploaded and shown", Nav.until { list(write).adapter!!.itemCount == count + 1 })
    }

    /**
     * Maps each attachment to its key; these keys are looked up in the server's object store.
     */
    private fun pictures(r: JsonObject) = r.getAsJsonArray("annexList").map { it.asJsonObject.get("key").asString }

    @Test
    fun k6_followUpWithPicturesThenEditIt() {
        grantAll()
        val detail = openDetail()
        Nav.tap(detail, "onAddClick")
        val write = AppDriver.expect(CreateRecordActivity::class.java)
        AppDriver.type(write, R.id.mEtContent, "上门拜访，带了资料")
        addPicture(write, "visit.png")
        addPicture(write, "card.png")
        Nav.tap(write, "onSaveClick")
        assertTrue(Nav.until { records(1).any { it.get("type").asInt == 5 } })
        // The record is kept as a live store object; later waits poll this same object, which
        // assumes the store edits records in place.
        val saved = records(1).last { it.get("type").asInt == 5 }
        assertEquals("上门拜访，带了资料", saved.get("body").asString)
        assertEquals(2, pictures(saved).size)
        assertTrue("the pictures are in the object store", pictures(saved).all { server.store.objects.containsKey(it) })
        back(detail, write)

        // edit it: one picture out, new text
        recordRow(detail, "上门拜访，带了资料").findViewById<View>(R.id.mTvEditEdit).performClick()
        AppDriver.settle(2)
        val edit = AppDriver.expect(CreateRecordActivity::class.java)
        assertEquals("上门拜访，带了资料", edit.findViewById<android.widget.TextView>(R.id.mEtContent).text.toString())
        // Two pictures plus the add cell make 3 rows.
        assertTrue(Nav.until { rows(edit).size == 3 })
        // Removes the first picture, so one is left to save.
        rows(edit)[0].findViewById<View>(R.id.mLayoutDelete).performClick()
        AppDriver.type(edit, R.id.mEtContent, "上门拜访，约了下周签约")
        Nav.tap(edit, "onSaveClick")
        assertTrue(Nav.until { saved.get("body").asString == "上门拜访，约了下周签约" })
        assertEquals(1, pictures(saved).size)
        back(detail, edit)
        // The edited text must appear on the detail screen once back has delivered the edit
        // screen's result.
        recordRow(detail, "上门拜访，约了下周签约")
    }

    @Test
    fun k6_editCallText() {
        val detail = openDetail()
        Nav.tap(detail, "onCallClick")
        assertEquals("tel:13700000001", lastStarted()!!.data.toString())
        assertTrue(Nav.until { records(1).any { it.get("type").asInt == 6 } })
        // Kept so its body can be polled after the edit. Until then the call's row shows the
        // no-record placeholder.
        val call = records(1).last { it.get("type").asInt == 6 }
        recordRow(detail, "无跟进记录").findViewById<View>(R.id.mTvOtherEdit).performClick()
        AppDriver.settle(2)
        val text = AppDriver.expect(ChangeTextRecordActivity::class.java)
        AppDriver.type(text, R.id.mEtContent, "电话里约了周五见面")
        Nav.tap(text, "onSubmitClick")
        assertTrue(Nav.until { call.get("body").asString == "电话里约了周五见面" })
        back(detail, text)
        recordRow(detail, "电话里约了周五见面")
    }

    /** The phone's GPS on at the given position; the returned function sends one fix (as the receiver does every second). */
    private fun gpsAt(lat: Double, lng: Double): () -> Unit {
        // Enables the GPS provider and sets its last known location on the shadow LocationManager.
        val lm = RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; accuracy = 8f; time = System.currentTimeMillis() }
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        // Each call copies the fix with a fresh time, so listeners never get a fix with an old
        // timestamp.
        return { shadowOf(lm).simulateLocation(Location(fix).apply { time = System.currentTimeMillis() }) }
    }

    /**
     * Opens the place picker from the follow-up until it lists the fix. AMap answers a process's first request with
     * its network locator (offline here: error 13, no cell or Wi-Fi) before the GPS; the picker then says so, keeps
     * its confirm from returning nothing, and the user goes back and opens it again, as on the attendance screen.
     */
    private fun pickPlace(write: CreateRecordActivity, gps: () -> Unit): ChooseLocationActivity {
        // Three attempts at most. Each attempt polls for up to 8 s of wall time, sending a fix and
        // running 100 ms of looper time per pass.
        repeat(3) {
            // Clears the last attempt's failure toast, which would otherwise end the new wait at
            // once.
            ShadowToast.reset()
            Nav.tap(write, "onAddressClick")
            val place = AppDriver.expect(ChooseLocationActivity::class.java)
            val end = System.currentTimeMillis() + 8000
            while (System.currentTimeMillis() < end && toast() != "定位失败") {
                gps()
                AppDriver.runFor(100)
                // Done as soon as the picker lists at least one place.
                if (list(place).adapter!!.itemCount > 0) return place
                Thread.sleep(20)
            }
            assertEquals("定位失败", toast())
            // On failure the confirm shows a prompt and the picker stays open; only then is it
            // closed with back and opened again.
            Nav.tap(place, "onConfirmClick")
            assertEquals("请选择所在位置", toast())
            assertTrue(!place.isFinishing)
            back(write, place)
        }
        throw AssertionError("no fix")
    }

    @Test
    fun k6_followUpAtThePlaceChosen() {
        grantAll()
        val gps = gpsAt(30.2590, 120.1300)
        val detail = openDetail()
        Nav.tap(detail, "onAddClick")
        val write = AppDriver.expect(CreateRecordActivity::class.java)
        // The placeholder text shows that no place is set before picking.
        assertEquals("所在位置", write.findViewById<android.widget.TextView>(R.id.mTvLocation).text.toString())
        val place = pickPlace(write, gps)
        rows(place)[0].performClick()
        Nav.tap(place, "onConfirmClick")
        // With a row chosen, the same confirm that refused earlier now finishes the picker.
        assertTrue(place.isFinishing)
        back(write, place)
        AppDriver.type(write, R.id.mEtContent, "上门拜访")
        Nav.tap(write, "onSaveClick")
        assertTrue(Nav.until { records(1).any { it.get("body").asString == "上门拜访" } })
        val saved = records(1).last()
        // AMap reports the GPS position shifted into its GCJ-02 frame (a few hundred metres in China)
        assertEquals(30.2590, saved.get("latitude").asString.toDouble(), 0.01)
        assertEquals(120.1300, saved.get("longitude").asString.toDouble(), 0.01)
    }

    @Test
    fun k7_convertLead() {
        val detail = openDetail("刘洋")
        // The convert button appears only after the detail loads, so the tap waits for it to be
        // visible.
        assertTrue(Nav.until { detail.findViewById<android.view.View>(R.id.mBtnTransformation).visibility == android.view.View.VISIBLE })
        Nav.tap(detail, "onTransformationClick")
        val form = AppDriver.expect(TransformationCustomerActivity::class.java)
        AppDriver.settle()
        Nav.tap(form, "onTransformationClick")
        // The new customer must carry the lead's name and link back to lead id 2.
        assertTrue(Nav.until { server.store.list("customers").map { it.asJsonObject }.any { it.get("customerName").asString == "刘洋" && it.get("clueId")?.asInt == 2 } })
    }

    @Test
    fun k7_convertingADuplicateShowsTheErrorDialog() {
        val detail = openDetail("张伟")
        Nav.tap(detail, "onTransformationClick")
        val form = AppDriver.expect(TransformationCustomerActivity::class.java)
        AppDriver.settle()
        // Counted before the submit, so any customer added by the duplicate attempt would show.
        val count = server.store.list("customers").size()
        Nav.tap(form, "onTransformationClick")
        // The duplicate attempt must end in a dialog that has a confirm button.
        assertTrue(Nav.until { AppDriver.latestDialog()?.findViewById<android.view.View>(R.id.mBtnConfirm) != null })
        assertEquals(count, server.store.list("customers").size())
    }

    private companion object {
        /**
         * Base64 text that addPicture decodes and writes to a cache file before returning it as
         * the album pick.
         */
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
    }
}
