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
        println("T1 " + screen(s))
    }

    @Test
    fun t2_teamAttendanceDayMonthAndDepartment() {
        val s = open()
        AppDriver.click(s, R.id.mLayoutAttendance)
        val c = AppDriver.expect(ClockinActivity::class.java)
        AppDriver.settle()
        println("T2 day " + screen(c))
        Apps.tap(c, "月统计")
        AppDriver.settle()
        println("T2 month " + screen(c))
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
        println("T3 " + screen(e))
    }

    @Test
    fun t4_salesPerformance() {
        val s = open()
        AppDriver.click(s, R.id.mLayoutAchievement)
        val a = AppDriver.expect(AchievementActivity::class.java)
        AppDriver.settle()
        println("T4 personal " + screen(a))
        Apps.tap(a, "季"); AppDriver.settle()
        println("T4 quarter " + screen(a))
        Apps.tap(a, "年"); AppDriver.settle()
        println("T4 year " + screen(a))
        Apps.tap(a, "Team"); AppDriver.settle()
        println("T4 team " + screen(a))
    }

    @Test
    fun t5_chooseDepartment() {
        val s = open()
        AppDriver.click(s, R.id.mLayoutAchievement)
        val a = AppDriver.expect(AchievementActivity::class.java)
        AppDriver.settle()
        Apps.tap(a, "Team"); AppDriver.settle()
        AppDriver.click(a, R.id.mLayoutDepartment)
        val d = AppDriver.expect(ChooseDepartmentActivity::class.java)
        AppDriver.settle()
        println("T5 " + screen(d))
    }

    @Test
    fun t6_customerStatistics() {
        val s = open()
        AppDriver.click(s, R.id.mLayoutCustomer)
        val c = AppDriver.expect(CustomerActivity::class.java)
        AppDriver.settle()
        println("T6 day " + screen(c))
        Apps.tap(c, "周"); AppDriver.settle()
        println("T6 week " + screen(c))
        Apps.tap(c, "月"); AppDriver.settle()
        println("T6 month " + screen(c))
    }
}
