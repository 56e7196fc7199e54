package com.pelbetro.iworks.attendance

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import com.pelbetro.iworks.AppDriver
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.attendance.HomeActivity
import com.pelbetro.iworks.mvvm.view.activity.attendance.RuleActivity
import com.pelbetro.iworks.mvvm.view.activity.attendance.clockin.LocationFeedbackActivity
import com.pelbetro.iworks.mvvm.view.activity.attendance.setting.FastClockinRuleActivity
import com.pelbetro.iworks.mvvm.view.activity.attendance.statistics.MonthStatisticsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

/** Issue 9: the attendance app, from the app's start through Home -> Worktop -> 考勤. */
@RunWith(RobolectricTestRunner::class)
class AttendanceTest {
    private lateinit var server: StandInServer

    // The office of the seed's attendance group, and a GPS position that AMap reports inside it.
    private val office = doubleArrayOf(30.2773, 120.1295)
    private val inOffice by lazy { Device.reported(office[0], office[1]).let { doubleArrayOf(2 * office[0] - it[0], 2 * office[1] - it[1]) } }
    private val farAway = doubleArrayOf(30.2084, 120.2108)
    private val officeBssid = "a4:56:02:3b:7c:10"

    @Before fun setUp() { server = AppDriver.startServer() }
    @After fun tearDown() = server.stop()

    private fun reports() = server.store.list("locationReports").map { it.asJsonObject }
    private fun todays(): List<JsonObject> = server.store.list("attendanceRecords").map { it.asJsonObject }
        .filter { it.has("device") && it["staffId"].asInt == 11 }

    /**
     * Home -> Worktop -> 考勤, located: the first reportLocation answered and shown. Note: AMap keeps its last fix
     * in statics that outlive one test in this JVM, so a later test may first be located at an earlier test's place.
     */
    private fun openAttendance(@Suppress("UNUSED_PARAMETER") lat: Double, @Suppress("UNUSED_PARAMETER") lng: Double): HomeActivity {
        val home = Apps.open("考勤", HomeActivity::class.java)
        assertTrue("reportLocation reached", Device.waitLocated { reports().isNotEmpty() && status(home) != "定位中" && status(home) != "获取权限" })
        return home
    }

    private fun status(home: HomeActivity) = home.findViewById<TextView>(R.id.mTvStatus)?.text?.toString()

    /** Taps the clock button and answers the dialogs on the way (rest day, remark) until the server holds [count] records. */
    private fun clock(home: HomeActivity, count: Int, remark: String? = null) {
        AppDriver.click(home, R.id.mLayoutStatus)
        Device.waitLocated { answerDialogs(remark); todays().size >= count }
        assertEquals(count, todays().size)
    }

    private fun answerDialogs(remark: String?) {
        val d: Dialog = AppDriver.latestDialog() ?: return
        val text = AppDriver.texts(d.window!!.decorView)
        when {
            text.any { it.contains("休息日") } -> d.findViewById<View>(R.id.mBtnRight).performClick()
            d.findViewById<View>(R.id.mBtnConfirm) != null -> {
                d.findViewById<TextView>(R.id.mEtContent).text = remark ?: "路上堵车"
                d.findViewById<View>(R.id.mBtnConfirm).performClick()
            }
        }
    }

    @Test
    fun a1_todaysStatusFromGroupRulesAndLocation() {
        Device.at(inOffice[0], inOffice[1])
        val home = openAttendance(inOffice[0], inOffice[1])
        val sent = Device.reported(inOffice[0], inOffice[1])
        val r = reports().last()
        assertEquals(sent[0], r["lat"].asString.toDouble(), 1e-9)
        assertEquals(sent[1], r["lng"].asString.toDouble(), 1e-9)
        val screen = AppDriver.texts(home.window.decorView)
        assertTrue(screen.toString(), "考勤组 : 星河科技考勤组" in screen)
        assertTrue(screen.toString(), "已进入考勤范围" in screen)
        assertTrue(screen.toString(), status(home) in listOf("上班打卡", "迟到打卡", "下班打卡", "早退打卡"))
    }

    @Test
    fun a1_officeWifiCountsAsInRangeAndNoneLeavesAFieldClock() {
        Device.at(farAway[0], farAway[1], officeBssid)
        val home = openAttendance(farAway[0], farAway[1])
        assertEquals(officeBssid, reports().last()["mac"].asString)
        assertTrue(AppDriver.texts(home.window.decorView).contains("已进入考勤范围"))
        Device.at(farAway[0], farAway[1])
        AppDriver.click(home, R.id.mTvReLocation)
        home.findViewById<View>(R.id.mTvReLocation) // still the clock-in screen
        AppDriver.runFor(3 * 60 * 1000L + 100) // the fragment locates again every 3 minutes
        assertTrue(Device.waitLocated { reports().size >= 2 && status(home) == "外勤打卡" })
        assertTrue(AppDriver.texts(home.window.decorView).containsAll(listOf("重新定位", "位置反馈")))
    }

    @Test
    fun a2_clockInThenOut() {
        Device.at(inOffice[0], inOffice[1], officeBssid)
        val home = openAttendance(inOffice[0], inOffice[1])
        clock(home, 1)
        val go = todays()[0]
        assertEquals(0, go["goOff"].asInt)
        assertEquals(officeBssid, go["mac"].asString)
        assertEquals("XingHe-Office", go["locationName"].asString) // the office Wi-Fi named in the group
        assertTrue(AppDriver.latestDialog()!!.findViewById<View>(R.id.mBtnOk) != null)
        AppDriver.latestDialog()!!.findViewById<View>(R.id.mBtnOk).performClick()
        Thread.sleep(15100) // no second clock within 15 s (the app reads the wall clock)
        Device.waitLocated { status(home) in listOf("下班打卡", "早退打卡") }
        println("A2 before off-work: " + status(home) + " dialog " + AppDriver.latestDialog()?.let { AppDriver.texts(it.window!!.decorView) })
        clock(home, 2)
        val off = todays().first { it["goOff"].asInt == 1 }
        assertEquals(officeBssid, off["mac"].asString)
        assertEquals(2, todays().size)
    }

    @Test
    fun a4_groupRules() {
        Device.at(inOffice[0], inOffice[1])
        val home = openAttendance(inOffice[0], inOffice[1])
        AppDriver.click(home, R.id.mTvGroupRule)
        val rule = AppDriver.expect(RuleActivity::class.java)
        val screen = AppDriver.texts(rule.window.decorView)
        println("A4 " + screen)
        assertTrue(screen.toString(), screen.any { it.contains("星河科技考勤组") })
        assertTrue(screen.toString(), screen.any { it.contains("09:00") } && screen.any { it.contains("18:00") })
        assertTrue(screen.toString(), screen.any { it.contains("星河科技总部") })
    }

    @Test
    fun a5_rankingOfTodaysClockIns() {
        Device.at(inOffice[0], inOffice[1])
        val home = openAttendance(inOffice[0], inOffice[1])
        clock(home, 1)
        AppDriver.latestDialog()?.findViewById<View>(R.id.mBtnOk)?.performClick()
        Apps.tap(home, "排行")
        AppDriver.waitFor { AppDriver.texts(home.window.decorView).count { it == "张明" } >= 2 }
        val screen = AppDriver.texts(home.window.decorView)
        println("A5 " + screen)
        assertTrue(screen.toString(), screen.count { it == "张明" } >= 2)
    }

    @Test
    fun a6_myMonthCalendarCountsAndMonthStatistics() {
        Device.at(inOffice[0], inOffice[1])
        val home = openAttendance(inOffice[0], inOffice[1])
        Apps.tap(home, "统计")
        AppDriver.waitFor { home.findViewById<TextView>(R.id.mTvLateCount)?.text?.isNotEmpty() == true }
        println("A6 " + AppDriver.texts(home.window.decorView))
        AppDriver.click(home, R.id.mLayoutMoreTop)
        val month = AppDriver.expect(MonthStatisticsActivity::class.java)
        AppDriver.settle()
        println("A6m " + AppDriver.texts(month.window.decorView))
    }

    @Test
    fun a7_fastClockinSettingsAndRule() {
        Device.at(inOffice[0], inOffice[1])
        val home = openAttendance(inOffice[0], inOffice[1])
        Apps.tap(home, "设置")
        val screen = AppDriver.texts(home.window.decorView)
        assertTrue(screen.toString(), screen.containsAll(listOf("上班前5分钟", "下班前5分钟")))
        AppDriver.click(home, R.id.mLayoutHelp)
        val rule = AppDriver.expect(FastClockinRuleActivity::class.java)
        println("A7 " + AppDriver.texts(rule.window.decorView))
    }
}
