/*
 * Robolectric tests that drive the inbox and each message category through the real screens, then
 * check the outcome both on screen and in the records of the StandInServer store. Before each
 * test, setUp resets Screens and starts a new server; tearDown stops it, so no test sees another's
 * writes. The notice, readBy and setting helpers read store records directly, so a test can
 * confirm that an action in the UI reached the server. Asynchronous results are awaited with
 * AppDriver.waitFor and then asserted again, so a timeout still fails with the real value.
 */
package com.pelbetro.iworks.messages

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import com.pelbetro.iworks.AppDriver
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.message.SettingActivity
import com.pelbetro.iworks.mvvm.view.activity.message.assistant.AssistantActivity
import com.pelbetro.iworks.mvvm.view.activity.message.clue.ClueActivity
import com.pelbetro.iworks.mvvm.view.activity.message.network_disk.NetworkDiskActivity
import com.pelbetro.iworks.mvvm.view.activity.message.notice.DetailActivity
import com.pelbetro.iworks.mvvm.view.activity.message.notice.NoticeActivity
import com.pelbetro.iworks.mvvm.view.activity.message.online_classroom.OnlineClassroomActivity
import com.pelbetro.iworks.mvvm.view.activity.message.operation_center.OperationCenterActivity
import com.pelbetro.iworks.mvvm.view.activity.message.product.AppointmentActivity
import com.pelbetro.iworks.mvvm.view.activity.message.product.NewProductActivity
import com.pelbetro.iworks.mvvm.view.activity.message.product.ProfitActivity
import com.pelbetro.iworks.mvvm.view.activity.message.product.ProfitDetailActivity
import com.pelbetro.iworks.widget.SlideSwitch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

/** Issue 6: the inbox (Home's Messages tab) and every message category, N1-N6. */
@RunWith(RobolectricTestRunner::class)
class MessagesTest {
    /**
     * Assigned in setUp before every test; being lateinit, any use before setUp throws.
     */
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        Screens.reset()
        // Screens.reset runs first, then the server starts, and this test uses the new instance.
        server = Screens.startServer()
    }

    @After
    fun tearDown() {
        // Stopping here lets the next setUp start its own server.
        server.stop()
    }

    /**
     * Finds a notice by its "id" field; the !! makes a missing notice fail the test at once with a
     * NullPointerException.
     */
    private fun notice(id: Int): JsonObject = server.store.find("notices", "id", id)!!
    /**
     * True only if the notice has a readBy array that holds the user; a missing array gives null,
     * and == true turns that into false, so readBy [1, 3] with user 1 gives true, and no array
     * gives false.
     */
    private fun readBy(id: Int, user: Int = 1) = notice(id).getAsJsonArray("readBy")?.any { it.asInt == user } == true
    /**
     * The first noticeSettings record for user 1 and business 1 of the given type, or null if
     * there is none; here type 8 follows pinning 网盘, type 1 the 通知公告 settings, and type 10 the
     * 线索提醒 settings.
     */
    private fun setting(type: Int): JsonObject? = server.store.list("noticeSettings").map { it.asJsonObject }
        .firstOrNull { it["userId"].asInt == 1 && it["businessId"].asInt == 1 && it["type"].asInt == type }

    /** Opens an inbox category as the user does (tap its row) and returns the screen. */
    private fun <T : Activity> openCategory(home: Activity, title: String, cls: Class<T>): T {
        Screens.tap(Screens.row(home, title))
        // Fails unless a screen of cls was started by the tap.
        val screen = AppDriver.expect(cls)
        // Settles before returning, so callers see the category screen after its first load.
        AppDriver.settle()
        return screen
    }

    @Test
    fun n1_inbox() {
        val home = AppDriver.startLoggedIn()
        // A lambda, not a list, so each call reads the rows as they are at that moment, after pin
        // or remove has reordered them.
        val titles = { Screens.rows(home, 9).map { it.findViewById<TextView>(R.id.mTvTitle).text.toString() } }
        // containsAll checks only membership, not order; order is checked later, after pinning.
        assertTrue(titles().containsAll(listOf("通知公告", "小助手", "新品上市", "预约提醒", "收益提醒", "在线课堂", "网盘", "运营中心", "线索提醒")))
        // A hidden badge reads as "", so "no unread" compares as an empty string instead of a
        // stale number.
        val count = { title: String -> Screens.row(home, title).findViewById<TextView>(R.id.mTvCount).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" } }
        assertEquals("1", count("网盘"))
        assertEquals("3", count("通知公告"))

        // pin 网盘: it moves to the top, the server keeps it
        Screens.row(home, "网盘").findViewById<View>(R.id.mLayoutContainer).performLongClick()
        // The long click shows the row's actions; mTvTop, tapped next, is looked up inside the
        // same row.
        AppDriver.settle(2)
        Screens.tap(Screens.row(home, "网盘"), R.id.mTvTop)
        AppDriver.waitFor { titles().first() == "网盘" }
        assertEquals("网盘", titles().first())
        // Pinning is stored in the type 8 setting as isTop 1.
        assertEquals(1, setting(8)!!["isTop"].asInt)

        // remove 运营中心: its notices are read and the row is gone
        Screens.row(home, "运营中心").findViewById<View>(R.id.mLayoutContainer).performLongClick()
        AppDriver.settle(2)
        Screens.tap(Screens.row(home, "运营中心"), R.id.mTvRemove)
        AppDriver.waitFor { !titles().contains("运营中心") }
        assertFalse(titles().contains("运营中心"))
        // Removing the category marks both of its notices, 901 and 902, read for user 1.
        assertTrue(readBy(901) && readBy(902))

        // open 通知公告; reading its stream and coming back lowers its count
        val screen = openCategory(home, "通知公告", NoticeActivity::class.java)
        // Fetching the rows lets the stream load; the read marks are then awaited in the store.
        Screens.rows(screen, 1)
        AppDriver.waitFor { readBy(101) && readBy(103) }
        Screens.back(home, screen)
        // After going back, the badge is hidden once the inbox shows no unread 通知公告 notices.
        AppDriver.waitFor { count("通知公告") == "" }
        assertEquals("", count("通知公告"))
    }

    /** A personal account (no company) sees only its personal categories, and the create-company tip. */
    @Test
    fun n1_personalInbox() {
        // A personal account with no company.
        val home = AppDriver.startLoggedIn("13800000003", "abc12345")
        // These rows are captured before settle, and the count below is read from this first
        // capture.
        val rows = Screens.rows(home, 1)
        AppDriver.settle()
        assertEquals(listOf("小助手"), Screens.rows(home, 1).map { it.findViewById<TextView>(R.id.mTvTitle).text.toString() })
        assertEquals("1", rows[0].findViewById<TextView>(R.id.mTvCount).text.toString())
        // The create-company tip shows only for an account without a company.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.mLayoutCreateCompany).visibility)
    }

    @Test
    fun n2_categorySettings() {
        val home = AppDriver.startLoggedIn()
        val notices = openCategory(home, "通知公告", NoticeActivity::class.java)
        // Calls the screen's onMoreClick handler by name instead of tapping a view.
        Screens.tapHandler(notices, "onMoreClick")
        val settings = AppDriver.expect(SettingActivity::class.java)
        AppDriver.settle()
        val top = settings.findViewById<SlideSwitch>(R.id.mSwitchTop)
        assertFalse(top.isOn)
        // The push row is hidden for the 通知公告 category.
        assertEquals(View.GONE, settings.findViewById<View>(R.id.mLayoutPush).visibility)
        top.performClick()
        // setting(1) is null until the server writes it, so the safe calls turn a missing record
        // into a false condition.
        AppDriver.waitFor { setting(1)?.get("isTop")?.asInt == 1 }
        assertEquals(1, setting(1)!!["isTop"].asInt)

        // the clue category also has the push switch
        settings.finish(); notices.finish()
        val clues = openCategory(home, "线索提醒", ClueActivity::class.java)
        Screens.tapHandler(clues, "onMoreClick")
        val clueSettings = AppDriver.expect(SettingActivity::class.java)
        AppDriver.settle()
        val push = clueSettings.findViewById<SlideSwitch>(R.id.mSwitchPush)
        assertEquals(View.VISIBLE, clueSettings.findViewById<View>(R.id.mLayoutPush).visibility)
        // The push switch starts on, and turning it off is stored as silenced 1.
        assertTrue(push.isOn)
        push.performClick()
        AppDriver.waitFor { setting(10)?.get("silenced")?.asInt == 1 }
        assertEquals(1, setting(10)!!["silenced"].asInt)
    }

    @Test
    fun n3_notices() {
        val home = AppDriver.startLoggedIn()
        val notices = openCategory(home, "通知公告", NoticeActivity::class.java)
        Screens.rows(notices, 3)
        // Opening the list marks all three notices read, including 102, which is not opened.
        AppDriver.waitFor { readBy(101) && readBy(102) && readBy(103) }
        assertTrue(readBy(102))
        // the notice that asks to be confirmed opens its detail; confirming (签收) it is kept by the server
        val title = notice(101)["noticeTitle"].asString
        Screens.tap(Screens.row(notices, title))
        val detail = AppDriver.expect(DetailActivity::class.java)
        AppDriver.waitFor { detail.findViewById<TextView>(R.id.mTvTitle).text.isNotEmpty() }
        assertEquals(title, detail.findViewById<TextView>(R.id.mTvTitle).text.toString())
        // The confirm button shows before confirming; after onReadClick it is hidden, mTvRead
        // shows, and confirmedBy holds user 1.
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.mBtnRead).visibility)
        Screens.tapHandler(detail, "onReadClick")
        AppDriver.waitFor { detail.findViewById<View>(R.id.mTvRead).visibility == View.VISIBLE }
        assertTrue(notice(101).getAsJsonArray("confirmedBy").any { it.asInt == 1 })
        assertEquals(View.GONE, detail.findViewById<View>(R.id.mBtnRead).visibility)
    }

    @Test
    fun n3_noticesByTypeAndFilter() {
        val home = AppDriver.startLoggedIn()
        val notices = openCategory(home, "通知公告", NoticeActivity::class.java)
        Screens.tapHandler(notices, "onTitleClick")
        // The notice package's HomeActivity, named in full so it is not confused with other
        // HomeActivity classes.
        val byType = AppDriver.expect(com.pelbetro.iworks.mvvm.view.activity.message.notice.HomeActivity::class.java)
        AppDriver.settle()
        // Each row becomes its list of texts, so titles() has one entry per notice.
        val titles = { Screens.rows(byType, 1).map { AppDriver.texts(it) } }
        AppDriver.waitFor { titles().size == 3 }
        assertEquals(3, titles().size)
        // filter: not yet confirmed (未签) leaves the one notice that asks to be confirmed
        Screens.tapHandler(byType, "onScreenClick")
        val screen = AppDriver.expect(com.pelbetro.iworks.mvvm.view.activity.message.notice.ScreenActivity::class.java)
        // Picks the 未签 filter in the ScreenActivity list, then goes back to the list it filters.
        Screens.tap(Screens.row(screen, "未签"), R.id.mTvType)
        Screens.back(byType, screen)
        AppDriver.waitFor { titles().size == 1 }
        assertEquals(1, titles().size)
        // The one remaining row is notice 101, the notice that asks to be confirmed.
        assertTrue(titles()[0].contains(notice(101)["noticeTitle"].asString))
        // The header shows the active filter.
        assertTrue(AppDriver.texts(byType.window.decorView).any { it.contains("筛选 : 未签") })
    }

    @Test
    fun n4_assistant() {
        val home = AppDriver.startLoggedIn()
        val screen = openCategory(home, "小助手", AssistantActivity::class.java)
        // The first of the rows that has a join-company container; first throws
        // NoSuchElementException if none does.
        val invitation = Screens.rows(screen, 2).first { it.findViewById<View>(R.id.mLayoutJoinCompanyContainer) != null }
        Screens.tap(invitation, R.id.mLayoutJoinCompanyContainer)
        val detail = AppDriver.expect(com.pelbetro.iworks.mvvm.view.activity.me.JoinCompanyDetailActivity::class.java)
        AppDriver.settle()
        // Prints the detail texts; this test makes no assertion on them.
        println(AppDriver.texts(detail.window.decorView))
    }

    @Test
    fun n5_productNotices() {
        val home = AppDriver.startLoggedIn()
        val products = openCategory(home, "新品上市", NewProductActivity::class.java)
        Screens.tap(Screens.row(products, "星河稳盈2号"))
        // A missing id extra reads as 0 and fails against 2.
        assertEquals(2, AppDriver.expect(com.pelbetro.iworks.mvvm.view.activity.product.ProductDetailActivity::class.java).intent.getIntExtra("id", 0))
        products.finish()
        val appointments = openCategory(home, "预约提醒", AppointmentActivity::class.java)
        Screens.tap(Screens.rows(appointments, 1).first())
        val appointment = AppDriver.expect(com.pelbetro.iworks.mvvm.view.activity.product.MyAppointmentDetailActivity::class.java)
        // Prints the appointment detail's extras without checking them.
        println(appointment.intent.extras?.keySet()?.map { it to appointment.intent.extras!!.get(it) })
        appointments.finish()
        val profits = openCategory(home, "收益提醒", ProfitActivity::class.java)
        Screens.tap(Screens.rows(profits, 1).first())
        val detail = AppDriver.expect(ProfitDetailActivity::class.java)
        AppDriver.waitFor { AppDriver.texts(detail.window.decorView).any { it.contains("王强") } }
        // Opening the profit detail marks notice 601 read for user 1.
        assertTrue(readBy(601))
    }

    @Test
    fun n6_otherNotices() {
        val home = AppDriver.startLoggedIn()
        val classroom = openCategory(home, "在线课堂", OnlineClassroomActivity::class.java)
        Screens.tap(Screens.rows(classroom, 1).first())
        val course = AppDriver.expect(com.pelbetro.iworks.mvvm.view.activity.online_classroom.ClassesDetailActivity::class.java)
        println(course.intent.extras?.keySet()?.map { it to course.intent.extras!!.get(it) })
        classroom.finish()
        val disk = openCategory(home, "网盘", NetworkDiskActivity::class.java)
        Screens.tap(Screens.rows(disk, 1).first())
        // Not the category screen opened above: the network_disk package has a different class
        // with the same simple name.
        AppDriver.expect(com.pelbetro.iworks.mvvm.view.activity.network_disk.NetworkDiskActivity::class.java)
        disk.finish()
        val operation = openCategory(home, "运营中心", OperationCenterActivity::class.java)
        Screens.tap(Screens.rows(operation, 1).first())
        AppDriver.expect(com.pelbetro.iworks.mvvm.view.activity.operation_center.OperationCenterActivity::class.java)
        operation.finish()
        val clues = openCategory(home, "线索提醒", ClueActivity::class.java)
        Screens.tap(Screens.rows(clues, 1).first())
        val clue = AppDriver.expect(com.pelbetro.iworks.mvvm.view.activity.clue.DetailActivity::class.java)
        // The clue detail loads asynchronously, so its text is awaited before it is asserted.
        AppDriver.waitFor { AppDriver.texts(clue.window.decorView).contains("陈晨") }
        assertTrue(AppDriver.texts(clue.window.decorView).contains("陈晨"))
    }
}
