package com.pelbetro.iworks.attendance

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelbetro.iworks.AppDriver
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.statistics.StatisticsActivity
import com.pelbetro.iworks.mvvm.view.activity.statistics.achievement.AchievementActivity
import com.pelbetro.iworks.mvvm.view.activity.statistics.achievement.ChooseDepartmentActivity
import com.pelbetro.iworks.mvvm.view.activity.statistics.clockin.ClockinActivity
import com.pelbetro.iworks.mvvm.view.activity.statistics.clockin.DepartmentDetailActivity
import com.pelbetro.iworks.mvvm.view.activity.statistics.customer.CustomerActivity
import com.contrarywind.view.WheelView
import com.pelbetro.iworks.mvvm.view.fragment.statistics.clockin.DayFragment
import com.pelbetro.iworks.mvvm.view.fragment.statistics.clockin.StatisticsFragment
import com.pelbetro.iworks.mvvm.view.fragment.statistics.clockin.MonthFragment as ClockinMonthFragment
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.google.gson.JsonObject
import com.pelbetro.iworks.mvvm.view.fragment.statistics.achievement.PersonalFragment
import com.pelbetro.iworks.mvvm.view.fragment.statistics.achievement.TeamFragment
import com.pelbetro.iworks.mvvm.view.fragment.statistics.achievement.team.MonthFragment as TeamMonthFragment
import com.pelbetro.iworks.mvvm.view.fragment.statistics.customer.DayFragment as CustomerDayFragment
import com.pelbetro.iworks.mvvm.view.fragment.statistics.customer.WeekFragment as CustomerWeekFragment
import com.pelbetro.iworks.mvvm.view.fragment.statistics.customer.MonthFragment as CustomerMonthFragment
import org.robolectric.Shadows.shadowOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import com.pelbetro.iworks.mvvm.view.activity.statistics.clockin.StatisticsActivity as ExceptionsActivity

/** Issue 10: the statistics app, from the app's start through Home -> Worktop -> 统计. */
@RunWith(RobolectricTestRunner::class)
class StatisticsTest {
    private lateinit var server: StandInServer

    @Before fun setUp() { server = AppDriver.startServer() }
    @After fun tearDown() = server.stop()

    /**
     * Both overview figures must have text before the screen is read, which happens once their
     * server answers are shown.
     */
    private fun open(): StatisticsActivity {
        val s = Apps.open("统计", StatisticsActivity::class.java)
        AppDriver.waitFor { s.findViewById<TextView>(R.id.mTvAttendanceCount).text.isNotEmpty() && s.findViewById<TextView>(R.id.mTvCustomerTotal).text.isNotEmpty() }
        return s
    }

    /**
     * Lays out first so list rows exist before their texts are collected.
     */
    private fun screen(a: Activity): List<String> {
        Apps.layout(a.window.decorView)
        return AppDriver.texts(a.window.decorView)
    }

    @Test
    fun t1_overviewTiles() {
        val s = open()
        val tiles = screen(s)
        // the seed's sales this month (staff 11 and 12 of the sales department), its customers, today's attendance
        assertTrue(tiles.toString(), tiles.containsAll(listOf("今日业绩", "本月业绩", "今日新增客户", "今日考勤")))
        // customers of the staff that user 11 manages (the seed's company 1 has one more, of another department)
        assertEquals("4", s.findViewById<TextView>(R.id.mTvCustomerTotal).text.toString())
        // The month total is compared with the server's own sum, formatted as the screen formats
        // money.
        assertEquals(sales(Calendar.MONTH), s.findViewById<TextView>(R.id.mTvAchievementMonthMoney).text.toString())
    }

    /** User 11's deals in the server since the start of this month, quarter (0) or year, as the screens write money. */
    private fun sales(period: Int): String {
        // Today at midnight moved to the 1st: on 17 May at 14:30 this gives 1 May at 00:00.
        val c = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0); set(Calendar.DAY_OF_MONTH, 1) }
        // YEAR moves to January; any period other than MONTH, 0 being the quarter, rounds the
        // month index down to a multiple of three: May, index 4, gives 4 / 3 * 3 = 3, April.
        if (period == Calendar.YEAR) c.set(Calendar.MONTH, 0) else if (period != Calendar.MONTH) c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3)
        // Adds the amount of each staff-11 deal whose time is at or after that start; amounts are
        // read as Long.
        val sum = server.store.list("performances").map { it.asJsonObject }
            .filter { it["staffId"].asInt == 11 && it["time"].asLong >= c.timeInMillis }.sumOf { it["amount"].asLong }
        // Thousands grouped by commas with no decimals: 1234567 becomes 1,234,567.
        return DecimalFormat("#,###").format(sum)
    }

    /** The start of the n-th workday (Monday to Friday, as the seed's attendance group) before today. */
    private fun workdaysAgo(n: Int): Calendar {
        // Starts at today's midnight; today itself is never counted.
        val c = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        var found = 0
        while (found < n) {
            // Steps back one day at a time and counts only Monday to Friday: from a Monday, n = 1
            // gives the Friday before and n = 2 the Thursday.
            c.add(Calendar.DATE, -1)
            if (c.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) found++
        }
        return c
    }

    /**
     * Both formats use the default time zone, the same one Calendar.getInstance uses, so the
     * strings match the screen's dates.
     */
    private fun day(c: Calendar) = SimpleDateFormat("yyyy-MM-dd").format(c.time)
    private fun month(c: Calendar) = SimpleDateFormat("yyyy-MM").format(c.time)

    /** Opens the screen's date picker (its mLayoutDate), turns its wheels to the date as a finger would, confirms. */
    private fun pickDate(root: View, date: Calendar) {
        // The picker opens from the page's date row; two settle rounds let the dialog show.
        root.findViewById<View>(R.id.mLayoutDate).performClick()
        AppDriver.settle(2)
        val dialog = AppDriver.latestDialog() ?: throw AssertionError("no date picker")
        Apps.layout(dialog.window!!.decorView)
        // The first three children of timepicker are read as the year, month and day wheels; a
        // hidden wheel is skipped below.
        val wheels = dialog.findViewById<ViewGroup>(R.id.timepicker)
        // Calendar months count from 0 while the wheel shows 1 to 12, hence the +1.
        val wanted = intArrayOf(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH))
        for (i in 0..2) {
            val wheel = wheels.getChildAt(i) as WheelView
            if (wheel.visibility != View.VISIBLE) continue
            // Laid out before each wheel so its height is current when the drag length is worked
            // out.
            Apps.layout(dialog.window!!.decorView)
            // How many items the wheel must move: a wheel on 2024 with 2023 wanted gives -1.
            val steps = wanted[i] - (wheel.adapter.getItem(wheel.currentItem) as Int)
            if (steps == 0) continue
            // a drag of one item height per step; dragging down goes back
            val itemHeight = wheel.height / 5f
            val y = wheel.height / 2f
            val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, y, 0)
            // The finger lifts steps item heights above where it went down: positive steps drag up
            // to go forward, negative ones drag down; with height 500 and steps -1 the up lands at
            // y 250 + 100 = 350.
            val up = MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10f, y - steps * itemHeight, 0)
            wheel.dispatchTouchEvent(down)
            wheel.dispatchTouchEvent(up)
            // Fails here if the drag missed, not later on a wrong date.
            assertEquals(wanted[i], wheel.adapter.getItem(wheel.currentItem))
        }
        dialog.findViewById<View>(R.id.mBtnConfirm).performClick()
        AppDriver.runFor(300) // the picker hands the date on 250 ms after closing
    }

    /**
     * The first fragment of that class in the activity's own fragment manager; throws if there is
     * none or its view is not created.
     */
    private fun fragmentView(a: FragmentActivity, cls: Class<out Fragment>) = a.supportFragmentManager.fragments.first { cls.isInstance(it) }.view!!

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /** The texts of the list row that shows [name]. */
    private fun rowTexts(list: RecyclerView, name: String): List<String> =
            AppDriver.texts(Apps.row(list, name) ?: throw AssertionError("no row $name: " + AppDriver.texts(list)))

    private fun openClockin(): ClockinActivity {
        val s = open()
        AppDriver.click(s, R.id.mLayoutAttendance)
        val c = AppDriver.expect(ClockinActivity::class.java)
        // The sales department's row appears only once the day page's data has loaded.
        AppDriver.waitFor { Apps.row(fragmentView(c, DayFragment::class.java).findViewById(R.id.mLvDisplay), "销售部") != null }
        return c
    }

    @Test
    fun t2_teamAttendanceDayMonthAndDepartment() {
        val c = openClockin()
        val dayPage = fragmentView(c, DayFragment::class.java)
        // The day page opens on today's date.
        assertEquals(day(Calendar.getInstance()), text(dayPage, R.id.mTvDate))
        // the 7th workday back: 张明 (销售部) came at 09:41 (late 41 min, serious), 李华 (研发部) on time
        val d = workdaysAgo(7)
        pickDate(dayPage, d)
        val dayList = dayPage.findViewById<RecyclerView>(R.id.mLvDisplay)
        // Counters and list update after the picked day's answer arrives, so the wait is on the
        // late count.
        AppDriver.waitFor { text(dayPage, R.id.mTvLate) == "1" }
        assertEquals(day(d), text(dayPage, R.id.mTvDate))
        // Order: present, total, late, field, leave, missing; on that day both of the two people
        // attended, one late and also counted under missing.
        assertEquals(listOf("2", "2", "1", "0", "0", "1"), listOf(R.id.mTvCurrent, R.id.mTvTotal, R.id.mTvLate, R.id.mTvOut, R.id.mTvLeave, R.id.mTvLack).map { text(dayPage, it) })
        // A department row shows attended over total: 1/1 for each department that day.
        assertTrue(rowTexts(dayList, "销售部").contains("1/1"))
        assertTrue(rowTexts(dayList, "研发部").contains("1/1"))

        // drill-down: the department row opens its detail for the picked day
        Apps.row(dayList, "销售部")!!.findViewById<View>(R.id.mLayoutContainer).performClick()
        // The department row's container opens the detail for the picked day.
        val detail = AppDriver.expect(DepartmentDetailActivity::class.java)
        AppDriver.waitFor { text(detail.window.decorView, R.id.mTvLate) == "1" }
        val dv = detail.window.decorView
        assertEquals("销售部", text(dv, R.id.mTvTitle))
        assertEquals(day(d), text(dv, R.id.mTvDate))
        assertTrue(screen(detail).containsAll(listOf("全部", "销售部")))
        // Same counters for the sales department alone: one member, present, late and missing.
        assertEquals(listOf("1", "1", "1", "0", "0", "1"), listOf(R.id.mTvCurrent, R.id.mTvTotal, R.id.mTvLate, R.id.mTvOut, R.id.mTvLeave, R.id.mTvLack).map { text(dv, it) })
        val people = dv.findViewById<RecyclerView>(R.id.mLvDisplay)
        assertTrue(rowTexts(people, "张明").toString(), rowTexts(people, "张明").contains("已出勤"))
        // The other department's member is left out of this detail.
        assertEquals(null, Apps.row(people, "李华"))
        AppDriver.click(detail, R.id.mLayoutBack)
        assertTrue(detail.isFinishing)

        // the month page, for the month of the 5th workday back (李华's day of leave)
        Apps.tap(c, "月统计")
        // Gives the tab switch time to create and show the month fragment.
        AppDriver.runFor(400)
        val monthPage = fragmentView(c, ClockinMonthFragment::class.java)
        val leaveDay = workdaysAgo(5)
        // Only year and month need to match here; a hidden day wheel is skipped by pickDate.
        pickDate(monthPage, leaveDay)
        val monthList = monthPage.findViewById<RecyclerView>(R.id.mLvDisplay)
        AppDriver.waitFor { text(monthPage, R.id.mTvLeave) == "1" && Apps.row(monthList, "研发部") != null }
        assertEquals(month(leaveDay), text(monthPage, R.id.mTvDate))
        // 0/1: the research department's one member did not have full attendance in that month
        // because of the leave day.
        assertTrue(rowTexts(monthList, "研发部").toString(), rowTexts(monthList, "研发部").contains("0/1"))
        Apps.row(monthList, "研发部")!!.findViewById<View>(R.id.mLayoutContainer).performClick()
        val monthDetail = AppDriver.expect(DepartmentDetailActivity::class.java)
        val mv = monthDetail.window.decorView
        AppDriver.waitFor { text(mv, R.id.mTvLeave) == "1" }
        assertEquals(month(leaveDay), text(mv, R.id.mTvDate))
        // The month detail hides its mLayoutStatistics block, yet its counters are still read, as
        // mTvLeave above.
        assertEquals(View.GONE, mv.findViewById<View>(R.id.mLayoutStatistics).visibility)
        assertTrue(rowTexts(mv.findViewById(R.id.mLvDisplay), "李华").contains("未全勤"))
        // the first crumb goes back to the whole company's list
        assertTrue(screen(monthDetail).containsAll(listOf("全部", "研发部")))
        // Tapping the first crumb finishes the detail instead of starting another screen.
        Apps.find(mv, "全部")!!.performClick()
        assertTrue(monthDetail.isFinishing)
    }

    /** The four pages of the exception screen (late, field, leave, missing), in tab order. */
    private fun pages(e: ExceptionsActivity): List<View> {
        // Settle lets the pager create its fragments before they are listed.
        AppDriver.settle()
        // Each tag ends in the page position after its last colon, so sorting by it gives the tab
        // order.
        return e.supportFragmentManager.fragments.filterIsInstance<StatisticsFragment>()
                .sortedBy { it.tag!!.substringAfterLast(':').toInt() }.map { it.view!! }
    }

    private fun listTexts(page: View): List<String> {
        val list = page.findViewById<RecyclerView>(R.id.mLvDisplay)
        // Layout first, so the list's rows exist.
        Apps.layout(list)
        return AppDriver.texts(list)
    }

    @Test
    fun t3_exceptionLists() {
        val c = openClockin()
        val dayPage = fragmentView(c, DayFragment::class.java)
        val d = workdaysAgo(7)
        pickDate(dayPage, d)
        AppDriver.waitFor { text(dayPage, R.id.mTvLate) == "1" }
        // The late tile opens the exception screen for the picked day.
        dayPage.findViewById<View>(R.id.mLayoutLate).performClick()
        val e = AppDriver.expect(ExceptionsActivity::class.java)
        // pages(e) is called again each round, so the wait covers both the fragments being created
        // and the first list being filled.
        AppDriver.waitFor { pages(e).size == 4 && listTexts(pages(e)[0]).isNotEmpty() }
        assertTrue(screen(e).containsAll(listOf("每日明细", "迟到", "外勤", "请假", "缺卡")))
        val day = pages(e).map { listTexts(it) }
        // each row: the avatar (the name, no photo), name, department, what happened
        assertEquals(listOf("张明", "张明", "销售部", "迟到41分钟"), day[0])
        // No field or leave rows that day; the fourth page lists the late worker again, labelled
        // as serious lateness.
        assertEquals(emptyList<String>(), day[1])
        assertEquals(emptyList<String>(), day[2])
        assertEquals(listOf("张明", "张明", "销售部", "严重迟到"), day[3])

        // by month: the month of that day, one row a person with the count and minutes, the days inside
        Apps.tap(c, "月统计")
        AppDriver.runFor(400)
        val monthPage = fragmentView(c, ClockinMonthFragment::class.java)
        pickDate(monthPage, d)
        // Waits for both the new month and a nonzero late count so that values of the earlier page
        // state are not read.
        AppDriver.waitFor { text(monthPage, R.id.mTvDate) == month(d) && text(monthPage, R.id.mTvLate) != "0" }
        monthPage.findViewById<View>(R.id.mLayoutLate).performClick()
        val m = AppDriver.expect(ExceptionsActivity::class.java)
        AppDriver.waitFor { pages(m).size == 4 && listTexts(pages(m)[0]).isNotEmpty() }
        assertTrue(screen(m).contains("月度明细"))
        val lateList = pages(m)[0].findViewById<RecyclerView>(R.id.mLvDisplay)
        // The row of the sales-department worker who was late on the picked day.
        val row = Apps.row(lateList, "张明")!!
        val summary = AppDriver.texts(row)
        row.findViewById<View>(R.id.mLayoutContainer).performClick() // unfolds the person's days
        AppDriver.runFor(500)
        Apps.layout(lateList)
        // Unfolding adds the person's day lines after the summary's texts, so dropping as many
        // leading texts as the summary had leaves only the days.
        val days = AppDriver.texts(row).drop(summary.size)
        // DAY_OF_WEEK runs from 1, Sunday, to 7, Saturday, so index 0 is unused; a day line puts
        // the weekday in parentheses with two spaces on each side.
        val weekday = arrayOf("", "星期天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")[d.get(Calendar.DAY_OF_WEEK)]
        assertTrue(days.toString(), days.contains("${day(d)}  ($weekday)  迟到41分钟"))
        // the row's count and minutes add up its days
        val minutes = days.sumBy { Regex("迟到(\\d+)分钟").find(it)!!.groupValues[1].toInt() }
        // The summary's count and sum must match the day lines: two days of 41 and 5 minutes give
        // 2次,共46分钟.
        assertEquals(listOf("张明", "张明", "${days.size}次,共${minutes}分钟"), summary)
    }

    @Test
    fun t4_salesPerformance() {
        val s = open()
        AppDriver.click(s, R.id.mLayoutAchievement)
        val a = AppDriver.expect(AchievementActivity::class.java)
        // Settle lets all six fragments load before the whole screen is read once.
        AppDriver.settle()
        val all = screen(a)
        // personal month, quarter, year, then team month, quarter, year: each fragment shows its server figures
        for (head in listOf("本月", "本季度", "本年")) assertEquals(all.toString(), 2, all.count { it == head })
        assertEquals(3, all.count { it == "个人业绩" })
        assertEquals(3, all.count { it == "团队业绩" })
        assertTrue(all.toString(), all.containsAll(listOf(sales(Calendar.MONTH), sales(0), sales(Calendar.YEAR), "张明", "李华")))
    }

    @Test
    fun t5_chooseDepartment() {
        val s = open()
        AppDriver.click(s, R.id.mLayoutAchievement)
        val a = AppDriver.expect(AchievementActivity::class.java)
        AppDriver.settle()
        // Switching to the team tab brings up the team fragment's month page.
        AppDriver.click(a, R.id.mTvTeam)
        val team = a.supportFragmentManager.fragments.filterIsInstance<TeamFragment>().first()
        val teamMonth = team.childFragmentManager.fragments.filterIsInstance<TeamMonthFragment>().first().view!!
        // Waits at most 3 seconds for a nonzero team month total.
        AppDriver.waitFor(3000) { text(teamMonth, R.id.mTvMoney) != "0" }
        assertEquals("销售部", text(a.window.decorView, R.id.mTvDepartment))
        // Parsed and formatted in the screen's money format; only the 100000 deal added below is
        // expected on top, so 23,450 would become 123,450.
        val before = DecimalFormat("#,###.##").parse(text(teamMonth, R.id.mTvMoney)).toDouble()
        val expected = DecimalFormat("#,###.##").format(before + 100000)

        AppDriver.click(a, R.id.mLayoutDepartment)
        val d = AppDriver.expect(ChooseDepartmentActivity::class.java)
        AppDriver.waitFor { d.supportFragmentManager.fragments.isNotEmpty() && Apps.find(d.window.decorView, "销售部") != null }
        // the departments the user manages (销售部, led by staff 11); the current one is ticked: a tap clears it
        Apps.tap(d, "销售部")
        Apps.tap(d, "Confirm")
        assertTrue("nothing chosen: the screen stays", !d.isFinishing)
        Apps.tap(d, "销售部")
        // meanwhile the server records a deal of each department this month
        server.store.list("performances").add(deal(13, 11, 100000.0))
        server.store.list("performances").add(deal(14, 12, 50000.0))
        Apps.tap(d, "Confirm")
        assertTrue(d.isFinishing)
        // The chooser's result code and intent as the finished activity set them.
        val result = shadowOf(d)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals(2, result.resultIntent.getIntExtra("", 0)) // 销售部's id, under the app's (stripped) key
        // Hands that result to the achievement screen as the activity result of the chooser's
        // intent.
        shadowOf(a).receiveResult(d.intent, result.resultCode, result.resultIntent)
        // back on the achievement screen: the team pages load again for the chosen department (its deal only)
        AppDriver.waitFor { text(teamMonth, R.id.mTvMoney) == expected }
        assertEquals(expected, text(teamMonth, R.id.mTvMoney))
        assertEquals("销售部", text(a.window.decorView, R.id.mTvDepartment))
        // the personal page is not reloaded
        val personal = AppDriver.texts(a.supportFragmentManager.fragments.filterIsInstance<PersonalFragment>().first().view!!)
        // The new team figure must not show up on the personal page.
        assertTrue(personal.toString(), !personal.contains(expected))
    }

    /**
     * A deal timestamped one minute before now, with the fields the sales sum reads: staffId,
     * amount and time.
     */
    private fun deal(id: Int, staffId: Int, amount: Double) = JsonObject().apply {
        addProperty("id", id)
        addProperty("businessId", 1)
        addProperty("staffId", staffId)
        addProperty("customerId", 5)
        addProperty("productId", 1)
        addProperty("amount", amount)
        addProperty("time", System.currentTimeMillis() - 60000)
    }

    @Test
    fun t6_customerStatistics() {
        val s = open()
        AppDriver.click(s, R.id.mLayoutCustomer)
        val c = AppDriver.expect(CustomerActivity::class.java)
        AppDriver.settle()
        // made in code (no server call), as written: day, week and month pages, each with its figures, three
        // charts of seven points and a ranking of five
        for ((tab, cls) in listOf("日" to CustomerDayFragment::class.java, "周" to CustomerWeekFragment::class.java, "月" to CustomerMonthFragment::class.java)) {
            Apps.tap(c, tab)
            // Gives the tab switch time to show the page.
            AppDriver.runFor(400)
            val page = fragmentView(c, cls)
            // All three pages show the same six figures: new, followed and closed counts, each
            // with its difference.
            assertEquals(listOf("10", "2", "192", "31", "614", "152"),
                    listOf(R.id.mTvNew, R.id.mTvNewDifference, R.id.mTvFollow, R.id.mTvFollowDifference, R.id.mTvDeal, R.id.mTvDealDifference).map { text(page, it) })
            val newChart = page.findViewById<LineChart>(R.id.mVChartNew).data
            assertEquals(1, newChart.dataSetCount)
            assertEquals(7, newChart.getDataSetByIndex(0).entryCount)
            // The new-customer line stays between 0 and just under 10.
            assertTrue(newChart.yMin >= 0f && newChart.yMax < 10f)
            val follow = page.findViewById<LineChart>(R.id.mVChartFollow).data
            assertEquals(2, follow.dataSetCount)
            assertEquals(listOf(7, 7), follow.dataSets.map { it.entryCount })
            val deal = page.findViewById<BarChart>(R.id.mVChartDeal).data
            assertEquals(7, deal.getDataSetByIndex(0).entryCount)
            // Each deal bar is stacked from two values.
            assertTrue((0 until 7).all { deal.getDataSetByIndex(0).getEntryForIndex(it).yVals.size == 2 })
            // a tap on the new-customer chart's last point: its marker shows that point's value
            val chart = page.findViewById<LineChart>(R.id.mVChartNew)
            Apps.layout(chart)
            // A down and up at the chart's right edge, at mid-height, select the last of the seven
            // points.
            chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, chart.width - 1f, chart.height / 2f, 0))
            chart.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, chart.width - 1f, chart.height / 2f, 0))
            // The chart is drawn once onto a scratch bitmap, since its marker is filled in when
            // the chart draws with a point selected.
            chart.draw(Canvas(Bitmap.createBitmap(chart.width, chart.height, Bitmap.Config.ARGB_8888)))
            val last = newChart.getDataSetByIndex(0).getEntryForIndex(6)
            val marker = chart.marker.findViewById<TextView>(R.id.mTvContent).text.toString()
            // The marker's last line must be that point's value as an integer; the page's class
            // name labels a failure.
            assertEquals(cls.simpleName, last.y.toInt().toString(), marker.lines().last())
            val ranking = page.findViewById<RecyclerView>(R.id.mLvDisplay)
            Apps.layout(ranking)
            // The ranking shows only its five positions as text.
            assertEquals(cls.simpleName, listOf("1", "2", "3", "4", "5"), AppDriver.texts(ranking))
        }
    }
}
