/*
 * Robolectric tests that open the attendance screens from app start, each against a fresh server
 * started in setUp and stopped in tearDown. Each test first places the device with Device.at, then
 * drives the screens through AppDriver and Apps. The tests check both the on-screen texts and the
 * server store: location reports, attendance records of staff 11, feedback and stored objects. The
 * clock helper taps and answers dialogs until the store holds the expected number of records.
 * Figures recomputes a month's statistics from the stored records so they can be compared with
 * both statistics screens. Several expectations depend on the wall clock: the weekday, 09:01,
 * 18:00 and a 15 s repeat guard.
 */
package com.pelbetro.iworks.attendance

import android.app.Dialog
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import com.haibin.calendarview.CalendarView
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
import java.math.RoundingMode
import java.text.DecimalFormat
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.YearMonth
import java.time.ZoneId

/** Issue 9: the attendance app, from the app's start through Home -> Worktop -> 考勤. */
@RunWith(RobolectricTestRunner::class)
class AttendanceTest {
    /**
     * A new server for each test, created in setUp.
     */
    private lateinit var server: StandInServer

    // The office of the seed's attendance group, and a GPS position that AMap reports inside it.
    private val office = doubleArrayOf(30.2773, 120.1295)
    /**
     * The office reflected through the position Device.reported gives for it. If the report shifts
     * the office by (+0.002, -0.005), inOffice sits at office - (0.002, -0.005), so under the same
     * shift it is reported at the office.
     */
    private val inOffice by lazy { Device.reported(office[0], office[1]).let { doubleArrayOf(2 * office[0] - it[0], 2 * office[1] - it[1]) } }
    private val farAway = doubleArrayOf(30.2084, 120.2108)
    /**
     * The BSSID that the tests expect the server to accept as the group's office Wi-Fi, as a2
     * asserts from its location name.
     */
    private val officeBssid = "a4:56:02:3b:7c:10"

    @Before fun setUp() { server = AppDriver.startServer() }
    @After fun tearDown() = server.stop()

    private fun reports() = server.store.list("locationReports").map { it.asJsonObject }
    /**
     * Unlike myDays, this keeps only records that carry a "device" field, besides the staffId 11
     * filter.
     */
    private fun todays(): List<JsonObject> = server.store.list("attendanceRecords").map { it.asJsonObject }
        .filter { it.has("device") && it["staffId"].asInt == 11 }

    /**
     * Home -> Worktop -> 考勤, located: the first reportLocation answered and shown. Note: AMap keeps its last fix
     * in statics that outlive one test in this JVM, so a later test may first be located at an earlier test's place.
     */
    private fun openAttendance(@Suppress("UNUSED_PARAMETER") lat: Double, @Suppress("UNUSED_PARAMETER") lng: Double): HomeActivity {
        // Both coordinates are unused, because the device position is set earlier by Device.at.
        // The wait ends once a report exists and the status has left both "定位中" and "获取权限".
        val home = Apps.open("考勤", HomeActivity::class.java)
        assertTrue("reportLocation reached", Device.waitLocated { reports().isNotEmpty() && status(home) != "定位中" && status(home) != "获取权限" })
        return home
    }

    /**
     * Null when the status view is not in the current layout.
     */
    private fun status(home: HomeActivity) = home.findViewById<TextView>(R.id.mTvStatus)?.text?.toString()

    /** Located again where the device now is (AMap's first answer may be an earlier test's fix). */
    private fun relocateFarAway(home: HomeActivity) {
        val before = reports().size
        AppDriver.click(home, R.id.mTvReLocation)
        // Runs just past the 3-minute interval of the screen's periodic relocation, so a new
        // report is sent even if the tap's own answer is an earlier fix.
        AppDriver.runFor(3 * 60 * 1000L + 100)
        assertTrue(Device.waitLocated { reports().size > before && status(home) == "外勤打卡" })
    }

    /** Taps the clock button and answers the dialogs on the way (rest day, remark) until the server holds [count] records. */
    private fun clock(home: HomeActivity, count: Int, remark: String? = null) {
        AppDriver.click(home, R.id.mLayoutStatus)
        // Dialogs are answered again on every poll until enough records exist. The assertEquals
        // afterwards fails if the tap produced more than count records.
        Device.waitLocated { answerDialogs(remark); todays().size >= count }
        assertEquals(count, todays().size)
    }

    private fun answerDialogs(remark: String?) {
        // Returns quietly when no dialog is open. The rest-day check comes first, so a dialog with
        // that text gets its right button even if it also has a confirm button.
        val d: Dialog = AppDriver.latestDialog() ?: return
        val text = AppDriver.texts(d.window!!.decorView)
        when {
            text.any { it.contains("休息日") } -> d.findViewById<View>(R.id.mBtnRight).performClick()
            d.findViewById<View>(R.id.mBtnConfirm) != null -> {
                // Without a given remark, a default remark is typed before confirming.
                d.findViewById<TextView>(R.id.mEtContent).text = remark ?: "路上堵车"
                d.findViewById<View>(R.id.mBtnConfirm).performClick()
            }
        }
    }

    @Test
    fun a1_todaysStatusFromGroupRulesAndLocation() {
        // the user allowed approximate location only, which is what the clock-in screen asks for
        Device.at(inOffice[0], inOffice[1], fine = false)
        val home = openAttendance(inOffice[0], inOffice[1])
        // The reported position is what the app should have sent. The stored values are strings,
        // so they are parsed and compared within 1e-9.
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
        // The office BSSID puts a far position in range. The second Device.at without a BSSID then
        // has to turn the relocated status into a field clock.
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

    // A clock needs no remark on a rest day, or on a workday (Monday to Friday) in time: go-to-work before 09:01, off-work from 18:00.
    private fun workdayToday() = LocalDate.now().dayOfWeek.value <= 5
    /**
     * On a workday, 09:00:59 still counts as plain and 09:01:00 does not.
     */
    private fun plainGoToWork() = !workdayToday() || LocalTime.now() < LocalTime.of(9, 1)
    private fun plainOffWork() = !workdayToday() || LocalTime.now() >= LocalTime.of(18, 0)

    /**
     * After a clock without remark the app refuses another for 15 s (it reads the wall clock): [tap] shows the
     * warning, the user closes it and waits the rest of the 15 s from [since] (taken after the server held it).
     */
    private fun waitOutRepeatGuard(since: Long, tap: () -> Unit) {
        tap()
        val warning = AppDriver.latestDialog()!!
        assertTrue(AppDriver.texts(warning.window!!.decorView).contains("15秒内无法重复打卡哦~"))
        warning.findViewById<View>(R.id.mBtnRight).performClick()
        // Sleeps until 15.1 s after since. For example, 4 s after since it sleeps 11.1 s. Math.max
        // keeps a passed deadline from giving Thread.sleep a negative value.
        Thread.sleep(Math.max(0, since + 15100 - System.currentTimeMillis()))
    }

    /**
     * Throws when no off-work record exists yet.
     */
    private fun offRecord() = todays().first { it["goOff"].asInt == 1 }

    /** The clock's result dialog (it comes with the server's answer), closed. */
    private fun closeResult() {
        // The result dialog comes with the server's answer, so the test waits for its OK button
        // before pressing it.
        assertTrue(AppDriver.waitFor { AppDriver.latestDialog()?.findViewById<View>(R.id.mBtnOk) != null })
        AppDriver.latestDialog()!!.findViewById<View>(R.id.mBtnOk).performClick()
    }

    @Test
    fun a2_clockInThenOutAndUpdateTheOffWorkClock() {
        Device.at(inOffice[0], inOffice[1], officeBssid)
        val home = openAttendance(inOffice[0], inOffice[1])
        // Read before the tap, so it reflects the time at which this clock is made.
        val plainIn = plainGoToWork()
        clock(home, 1)
        val clockedIn = System.currentTimeMillis()
        val go = todays()[0]
        assertEquals(0, go["goOff"].asInt)
        assertEquals(officeBssid, go["mac"].asString)
        assertEquals("XingHe-Office", go["locationName"].asString) // the office Wi-Fi named in the group
        closeResult()
        assertTrue(Device.waitLocated { status(home) in listOf("下班打卡", "早退打卡") })
        // Only a clock without a remark starts the guard, so only then does the next tap show the
        // warning that has to be waited out.
        if (plainIn) waitOutRepeatGuard(clockedIn) { AppDriver.click(home, R.id.mLayoutStatus) }

        val plainOff = plainOffWork()
        clock(home, 2)
        val clockedOut = System.currentTimeMillis()
        val off = offRecord()
        assertEquals(officeBssid, off["mac"].asString)
        closeResult()

        // Both clocks are shown; the off-work one offers an update ("更新补卡" when it was early).
        val update = home.findViewById<View>(R.id.mLayoutGooff).findViewById<TextView>(R.id.mBtnClockinUpdate)
        assertTrue(Device.waitLocated { update.isShown })
        assertEquals(if (plainOff) "更新打卡" else "更新补卡", update.text.toString())
        assertTrue(AppDriver.texts(home.findViewById(R.id.mLayoutGooff)).any { it.startsWith("下班打卡  ") })
        // When the off-work clock was plain, the first update tap meets the guard, and the second
        // tap opens the confirmation.
        if (plainOff) waitOutRepeatGuard(clockedOut) { update.performClick() }
        update.performClick()
        val confirm = AppDriver.latestDialog()!!
        assertTrue(AppDriver.texts(confirm.window!!.decorView).contains("确定要更新打卡信息吗?"))
        confirm.findViewById<View>(R.id.mBtnRight).performClick()
        // The server keeps one off-work clock a day: the update replaces it with a later one.
        assertTrue(Device.waitLocated { todays().size == 2 && offRecord()["time"].asLong > off["time"].asLong })
        closeResult()
        // The go-to-work record keeps its id across the update.
        assertEquals(go["id"], todays().first { it["goOff"].asInt == 0 }["id"])
    }

    @Test
    fun a2_fieldClockAsksForARemarkAndPhoto() {
        Device.at(farAway[0], farAway[1])
        val home = openAttendance(farAway[0], farAway[1])
        relocateFarAway(home)
        assertEquals("外勤打卡", status(home))
        AppDriver.click(home, R.id.mLayoutStatus)
        // Polls until a dialog with a confirm button is open, and on the way passes any rest-day
        // warning with its right button.
        Device.waitLocated { AppDriver.latestDialog()?.let { if (AppDriver.texts(it.window!!.decorView).any { t -> t.contains("休息日") }) it.findViewById<View>(R.id.mBtnRight).performClick() }; AppDriver.latestDialog()?.findViewById<View>(R.id.mBtnConfirm) != null }
        val dialog = AppDriver.latestDialog()!!
        assertEquals("确定要外勤打卡吗?", dialog.findViewById<TextView>(R.id.mTvTitle).text.toString())
        dialog.findViewById<TextView>(R.id.mEtContent).text = "拜访客户"
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.mIvImage).visibility) // no photo yet
        dialog.findViewById<View>(R.id.mIvAdd).performClick()
        AppDriver.settle(2)
        Device.takePhoto(home)
        // shown once the photo is in the object storage
        assertTrue(AppDriver.waitFor { dialog.findViewById<View>(R.id.mIvImage).visibility == View.VISIBLE })
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.mIvAdd).visibility)
        dialog.findViewById<View>(R.id.mBtnConfirm).performClick()
        assertTrue(AppDriver.waitFor { todays().isNotEmpty() })
        val r = todays()[0]
        assertEquals("拜访客户", r["remark"].asString)
        // Type 3 is what Figures counts as an out clock.
        assertEquals(3, r["clockType"].asInt)
        // The record's img must name an object that the upload placed in the server's object
        // store.
        assertTrue(server.store.objects.containsKey(r["img"].asString))
    }

    @Test
    fun a3_locationFeedbackWithPhotoAndRemark() {
        Device.at(farAway[0], farAway[1])
        val home = openAttendance(farAway[0], farAway[1])
        relocateFarAway(home)
        AppDriver.click(home, R.id.mTvLocationFeedback)
        val feedback = AppDriver.expect(LocationFeedbackActivity::class.java)
        assertEquals(View.GONE, feedback.findViewById<View>(R.id.mIvImage).visibility) // no photo yet
        Apps.tap(feedback, "Add")
        AppDriver.latestDialog()!!.findViewById<View>(R.id.mTvCamera).performClick()
        Device.takePhoto(feedback)
        assertTrue(AppDriver.waitFor { feedback.findViewById<View>(R.id.mIvImage).visibility == View.VISIBLE })
        AppDriver.type(feedback, R.id.mEtContent, "定位偏到了江对面")
        Apps.tap(feedback, "Submit")
        assertTrue(AppDriver.waitFor { server.store.list("attendanceFeedback").size() == 1 })
        val f = server.store.list("attendanceFeedback")[0].asJsonObject
        assertEquals("定位偏到了江对面", f["remark"].asString)
        assertTrue(server.store.objects.containsKey(f["keys"].asJsonArray[0].asString))
        // where the clock screen last located the phone
        assertEquals(reports().last()["lng"].asString, f["lng"].asString)
        assertEquals(reports().last()["lat"].asString, f["lat"].asString)
        assertTrue(AppDriver.waitFor { feedback.isFinishing })
    }

    @Test
    fun a4_groupRules() {
        Device.at(inOffice[0], inOffice[1])
        val home = openAttendance(inOffice[0], inOffice[1])
        AppDriver.click(home, R.id.mTvGroupRule)
        val rule = AppDriver.expect(RuleActivity::class.java)
        val screen = AppDriver.texts(rule.window.decorView)
        assertTrue(screen.toString(), screen.any { it.contains("星河科技考勤组") })
        assertTrue(screen.toString(), screen.any { it.contains("09:00") } && screen.any { it.contains("18:00") })
        assertTrue(screen.toString(), screen.any { it.contains("星河科技总部") })
    }

    @Test
    fun a5_rankingOfTodaysClockIns() {
        Device.at(inOffice[0], inOffice[1])
        val home = openAttendance(inOffice[0], inOffice[1])
        clock(home, 1)
        closeResult()
        Apps.tap(home, "排行")
        // The result of this wait is not checked. The assertion after it reports the screen texts
        // if the count never reached two.
        AppDriver.waitFor { AppDriver.texts(home.window.decorView).count { it == "张明" } >= 2 }
        val screen = AppDriver.texts(home.window.decorView)
        assertTrue(screen.toString(), screen.count { it == "张明" } >= 2)
    }

    /**
     * Epoch milliseconds are turned into a date and a time in the JVM's default zone.
     */
    private fun date(ms: Long) = Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate()
    private fun time(ms: Long) = Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalTime()
    private fun workday(d: LocalDate) = d.dayOfWeek.value <= 5

    /** The user's (staff 11) records in the server by day. */
    private fun myDays(): Map<LocalDate, List<JsonObject>> = server.store.list("attendanceRecords").map { it.asJsonObject }
        .filter { it["staffId"].asInt == 11 }.groupBy { date(it["time"].asLong) }

    /** A month's figures as the seed's records give them under the group's rules (Monday-Friday 09:00-18:00, counted since the group's start). */
    private class Figures(val late: List<Long>, val early: List<Long>, val lack: Int, val out: Int, val real: Int, val workDays: Int, val restDays: Int, val absent: Int)

    private fun figures(month: YearMonth): Figures {
        /**
         * The group's start date, taken from the first stored attendance group.
         */
        val since = date(server.store.list("attendanceGroups")[0].asJsonObject["since"].asLong)
        val today = LocalDate.now()
        val days = myDays().filterKeys { YearMonth.from(it) == month }
        val records = days.values.flatten()
        val all = (1..month.lengthOfMonth()).map { month.atDay(it) }
        /**
         * Counted days are workdays from the group's start up to yesterday. Today is left out, so
         * a day still in progress counts neither as lacking nor as absent.
         */
        val counted = all.filter { workday(it) && !it.isBefore(since) && it.isBefore(today) }
        fun minutes(from: LocalTime, to: LocalTime) = java.time.Duration.between(from, to).toMillis()
        return Figures(
            late = records.filter { it["goOff"].asInt == 0 && workday(date(it["time"].asLong)) && minutes(LocalTime.of(9, 0), time(it["time"].asLong)) >= 60000 }
                .map { minutes(LocalTime.of(9, 0), time(it["time"].asLong)) / 60000 },
            early = records.filter { it["goOff"].asInt == 1 && workday(date(it["time"].asLong)) && time(it["time"].asLong) < LocalTime.of(18, 0) }
                .map { (minutes(time(it["time"].asLong), LocalTime.of(18, 0)) + 59999) / 60000 },
            lack = counted.count { days[it]?.size == 1 },
            out = records.count { it["clockType"].asInt == 3 },
            real = days.size,
            workDays = all.count { workday(it) && !it.isBefore(since) },
            restDays = all.count { !workday(it) },
            absent = counted.count { days[it] == null })
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /** The four counts above the calendar, once the month's answer is shown. */
    private fun assertCounts(home: HomeActivity, f: Figures) {
        val expected = listOf(f.late.size, f.early.size, f.lack, f.out).map { it.toString() }
        val ids = listOf(R.id.mTvLateCount, R.id.mTvLeaveEarlyCount, R.id.mTvLackCount, R.id.mTvGooutCount)
        // Waits for the month's answer, then asserts again, so a timeout fails with the actual
        // counts.
        AppDriver.waitFor { ids.map { text(home.findViewById(R.id.mSvScroll), it) } == expected }
        assertEquals(expected, ids.map { text(home.findViewById(R.id.mSvScroll), it) })
    }

    /** Taps a day in the calendar's month grid (six weeks from the Sunday on or before the 1st). */
    private fun tapDay(calendar: CalendarView, day: LocalDate) {
        Apps.layout(calendar)
        // Sunday's value 7 % 7 gives column 0. For a month starting on a Wednesday (3), day 10
        // gets index 9 + 3 = 12, which is row 1, column 5, so x = 5.5 widths of 1/7 and y = 1.5
        // heights of 1/6.
        val index = day.dayOfMonth - 1 + day.withDayOfMonth(1).dayOfWeek.value % 7
        val x = (index % 7 + 0.5f) * calendar.width / 7
        val y = (index / 7 + 0.5f) * calendar.height / 6
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
    }

    @Test
    fun a6_myMonthCalendarCountsAndMonthStatistics() {
        Device.at(inOffice[0], inOffice[1])
        val home = openAttendance(inOffice[0], inOffice[1])
        Apps.tap(home, "统计")
        val month = YearMonth.now()
        val now = figures(month)
        assertEquals(month.toString(), text(home.findViewById(R.id.mSvScroll), R.id.mTvMonth))
        assertCounts(home, now)

        // The month statistics screen, with the month's figures
        AppDriver.click(home, R.id.mLayoutMoreTop)
        val stats = AppDriver.expect(MonthStatisticsActivity::class.java)
        AppDriver.settle()
        assertEquals(month.toString(), text(stats.window.decorView, R.id.mTvTitle))
        assertEquals("${now.real}天", text(stats.window.decorView, R.id.mTvTotalDay))
        assertEquals("${now.workDays}天", text(stats.window.decorView, R.id.mTvWorkDay))
        // The expected number of rest days worked is 0.
        assertEquals("0天", text(stats.window.decorView, R.id.mTvRestWorkDay))
        assertEquals("${now.restDays}天", text(stats.window.decorView, R.id.mTvRestDay))
        assertEquals("${now.late.size}天,共${now.late.sum()}分钟", text(stats.window.decorView, R.id.mTvLateDay))
        assertEquals("${now.early.size}天,共${now.early.sum()}分钟", text(stats.window.decorView, R.id.mTvLeaveEarlyDay))
        assertEquals("${now.lack}次", text(stats.window.decorView, R.id.mTvLackDay))
        assertEquals("${now.out}次", text(stats.window.decorView, R.id.mTvOutDay))
        assertEquals("${now.absent}天", text(stats.window.decorView, R.id.mTvAbsenteeismDay))
        stats.finish()

        // The previous month; with this one it holds all the seed's exceptions (two late days, one early, one missing clock, one field clock)
        AppDriver.click(home, R.id.mIvLeft)
        val before = figures(month.minusMonths(1))
        assertEquals(month.minusMonths(1).toString(), text(home.findViewById(R.id.mSvScroll), R.id.mTvMonth))
        assertCounts(home, before)
        // The seed's exceptions fall across these two months only, so the sums of the two months
        // must equal them exactly.
        assertEquals(listOf(2, 1, 1, 1), listOf(now.late.size + before.late.size, now.early.size + before.early.size, now.lack + before.lack, now.out + before.out))

        // A day's details: the last workday of the previous month with both clocks
        val (day, records) = myDays().filter { YearMonth.from(it.key) == month.minusMonths(1) && it.value.size == 2 }.maxByOrNull { it.key }!!
        tapDay(home.findViewById(R.id.mVCalendar), day)
        AppDriver.settle(2)
        val go = records.first { it["goOff"].asInt == 0 }["time"].asLong
        val off = records.first { it["goOff"].asInt == 1 }["time"].asLong
        val noon = day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // The overlap of the clocks with 12:00 to 13:00. Clocks at 08:55 and 18:05 span 9 h 10
        // min, and the overlap is 60 min, leaving 8.17 h, which HALF_UP formats as "8.2".
        val rest = maxOf(0L, minOf(off, noon + 3600000) - maxOf(go, noon)) // the group's 12:00-13:00 rest
        val hours = DecimalFormat("#0.0").apply { roundingMode = RoundingMode.HALF_UP }.format((off - go - rest) / 1000f / 60f / 60f)
        assertEquals("—— 当天班次：默认班次 09:00-18:00 ——", text(home.findViewById(R.id.mSvScroll), R.id.mTvWorkTime))
        assertEquals("今日打卡2次,工时共计${hours}小时", text(home.findViewById(R.id.mSvScroll), R.id.mTvClockinDuration))
        val goTexts = AppDriver.texts(home.findViewById(R.id.mLayoutClockinGoto))
        assertTrue(goTexts.toString(), goTexts.containsAll(listOf("上班打卡  " + time(go).toString().take(5), "考勤时间  09:00", records.first { it["goOff"].asInt == 0 }["locationName"].asString,
            if (time(go) >= LocalTime.of(9, 1)) "迟到" else "正常")))
        val offTexts = AppDriver.texts(home.findViewById(R.id.mLayoutClockinGooff))
        assertTrue(offTexts.toString(), offTexts.containsAll(listOf("下班打卡  " + time(off).toString().take(5), "考勤时间  18:00",
            if (time(off) < LocalTime.of(18, 0)) "早退" else "正常")))

        // A day with a clock-in and no clock-out: the missing clock shows no fast clock-in badge
        val lackDay = myDays().filter { it.value.size == 1 && it.value[0]["goOff"].asInt == 0 }.keys.single()
        // The calendar shows the previous month here, so a day in the current month needs the
        // right arrow first.
        if (YearMonth.from(lackDay) == month) AppDriver.click(home, R.id.mIvRight)
        tapDay(home.findViewById(R.id.mVCalendar), lackDay)
        AppDriver.settle(2)
        val lackTexts = AppDriver.texts(home.findViewById(R.id.mLayoutClockinGooff))
        assertTrue(lackTexts.toString(), "未打卡" in lackTexts && "极速打卡" !in lackTexts)
    }

    @Test
    fun a7_fastClockinSettingsAndRule() {
        Device.at(inOffice[0], inOffice[1])
        val home = openAttendance(inOffice[0], inOffice[1])
        Apps.tap(home, "设置")
        val screen = AppDriver.texts(home.window.decorView)
        // The settings page must offer the 5-minute windows before both go-to-work and off-work.
        assertTrue(screen.toString(), screen.containsAll(listOf("上班前5分钟", "下班前5分钟")))
        AppDriver.click(home, R.id.mLayoutHelp)
        val rule = AppDriver.expect(FastClockinRuleActivity::class.java)
        val page = AppDriver.texts(rule.window.decorView)
        assertTrue(page.toString(), "极速打卡说明" in page)
        assertTrue(page.toString(), page.any { it.contains("上班或下班前5分钟内进入考勤范围") && it.contains("自动完成打卡") })
        Apps.tap(rule, "返回")
        // Tapping "返回" on the rule page must finish it.
        assertTrue(rule.isFinishing)
    }
}
