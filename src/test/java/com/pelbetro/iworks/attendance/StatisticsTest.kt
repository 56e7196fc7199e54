package com.pelbetro.iworks.attendance

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.pelbetro.iworks.AppDriver
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.statistics.StatisticsActivity
import com.pelbetro.iworks.mvvm.view.activity.statistics.achievement.AchievementActivity
import com.pelbetro.iworks.mvvm.view.activity.statistics.achievement.ChooseDepartmentActivity
import com.pelbetro.iworks.mvvm.view.activity.statistics.clockin.ClockinActivity
import com.pelbetro.iworks.mvvm.view.activity.statistics.clockin.DepartmentDetailActivity
import com.pelbetro.iworks.mvvm.view.activity.statistics.customer.CustomerActivity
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

    private fun open(): StatisticsActivity {
        val s = Apps.open("统计", StatisticsActivity::class.java)
        AppDriver.waitFor { s.findViewById<TextView>(R.id.mTvAttendanceCount).text.isNotEmpty() && s.findViewById<TextView>(R.id.mTvCustomerTotal).text.isNotEmpty() }
        return s
    }

    private fun screen(a: Activity) = AppDriver.texts(a.window.decorView)

    @Test
    fun t1_overviewTiles() {
        val s = open()
        val tiles = screen(s)
        println("T1 " + tiles)
        // the seed's sales this month (staff 11 and 12 of the sales department), its customers, today's attendance
        assertTrue(tiles.toString(), tiles.containsAll(listOf("今日业绩", "本月业绩", "今日新增客户", "今日考勤")))
        // customers of the staff that user 11 manages (the seed's company 1 has one more, of another department)
        assertEquals("4", s.findViewById<TextView>(R.id.mTvCustomerTotal).text.toString())
        assertEquals("800,000", s.findViewById<TextView>(R.id.mTvAchievementMonthMoney).text.toString())
    }

    @Test
    fun t2_teamAttendanceDayMonthAndDepartment() {
        val s = open()
        AppDriver.click(s, R.id.mLayoutAttendance)
        val c = AppDriver.expect(ClockinActivity::class.java)
        AppDriver.settle()
        val day = screen(c)
        println("T2 day " + day)
        assertTrue(day.toString(), day.containsAll(listOf("销售部", "研发部", java.text.SimpleDateFormat("yyyy-MM-dd").format(java.util.Date()))))
        Apps.tap(c, "月统计")
        AppDriver.settle()
        assertTrue(screen(c).contains(java.text.SimpleDateFormat("yyyy-MM").format(java.util.Date())))
        assertTrue(screen(c).containsAll(listOf("8.3", "8.6"))) // the departments' month figures
    }

    @Test
    fun t3_exceptionLists() {
        val s = open()
        AppDriver.click(s, R.id.mLayoutAttendance)
        val c = AppDriver.expect(ClockinActivity::class.java)
        AppDriver.settle()
        AppDriver.click(c, R.id.mLayoutLate)
        val e = AppDriver.expect(ExceptionsActivity::class.java)
        AppDriver.settle()
        val tabs = screen(e)
        println("T3 " + tabs)
        assertTrue(tabs.toString(), tabs.containsAll(listOf("迟到", "外勤", "请假", "缺卡")))
    }

    @Test
    fun t4_salesPerformance() {
        val s = open()
        AppDriver.click(s, R.id.mLayoutAchievement)
        val a = AppDriver.expect(AchievementActivity::class.java)
        AppDriver.settle()
        val all = screen(a)
        // personal month, quarter, year, then team month, quarter, year: each fragment shows its server figures
        for (head in listOf("本月", "本季度", "本年")) assertEquals(all.toString(), 2, all.count { it == head })
        assertEquals(3, all.count { it == "个人业绩" })
        assertEquals(3, all.count { it == "团队业绩" })
        assertTrue(all.toString(), all.containsAll(listOf("800,000", "1,150,000", "3,100,000", "张明", "李华")))
    }

    @Test
    fun t5_chooseDepartment() {
        val s = open()
        AppDriver.click(s, R.id.mLayoutAchievement)
        val a = AppDriver.expect(AchievementActivity::class.java)
        AppDriver.settle()
        AppDriver.click(a, R.id.mLayoutDepartment)
        val d = AppDriver.expect(ChooseDepartmentActivity::class.java)
        AppDriver.settle()
        assertTrue(screen(d).contains("销售部"))
    }

    @Test
    fun t6_customerStatistics() {
        val s = open()
        AppDriver.click(s, R.id.mLayoutCustomer)
        val c = AppDriver.expect(CustomerActivity::class.java)
        AppDriver.settle()
        // made in code (no server call), as written: day, week and month pages each with charts and a ranking
        val pages = screen(c)
        assertEquals(pages.toString(), 3, pages.count { it == "排行" })
        assertEquals(3, pages.count { it == "转化漏斗" })
    }
}
