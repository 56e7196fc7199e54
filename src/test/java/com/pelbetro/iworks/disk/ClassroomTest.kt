/*
 * Drives the online classroom from a logged-in Home in Robolectric against a local server that
 * each test starts, checking the new and hot course lists, the banner, the type pages with their
 * sub-type chips, and chapter plays. Each test opens the classroom through DiskDriver.openApp and
 * waits with AppDriver.waitFor and runFor until server data reaches the views. It then compares
 * the shown texts with records in server.store, treating a text as a course name only when the
 * store's "courses" list holds it. setUp must run first, because it starts the server and resets
 * app singletons that outlive a test. tearDown prints and unregisters the opened screens before
 * stopping the server.
 */
package com.pelbetro.iworks.disk

import android.support.v4.view.ViewPager
import android.widget.TextView
import com.pelbetro.iworks.AppDriver
import com.pelbetro.iworks.R
import com.pelbetro.iworks.disk.DiskDriver.find
import com.pelbetro.iworks.disk.DiskDriver.openApp
import com.pelbetro.iworks.disk.DiskDriver.tapText
import com.pelbetro.iworks.mvvm.view.activity.online_classroom.ClassesActivity
import com.pelbetro.iworks.mvvm.view.activity.online_classroom.ClassesDetailActivity
import com.pelbetro.iworks.mvvm.view.activity.online_classroom.OnlineClassRoomActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

/** E1-E3: the online classroom, from the app's start (Home -> worktop -> 在线课堂), as staff 11 (company 1, department 2). */
@RunWith(RobolectricTestRunner::class)
class ClassroomTest {
    /**
     * Assigned anew in setUp for every test; viewCount and the list filters read its store, which
     * the app's requests change.
     */
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        // The server starts before reset and before any login, so the first request after login
        // finds it; reset then clears the login, key maps, home activity and FolderFileManager
        // instance that an earlier test left behind.
        server = AppDriver.startServer()
        DiskDriver.reset()
    }

    @After
    fun tearDown() {
        // Dumping comes before stop; dumpScreens also unregisters the screens and homes from the
        // default EventBus and empties both lists, so the next test's events reach only its own
        // activities.
        DiskDriver.dumpScreens()
        server.stop()
    }

    /**
     * Taps the Home tile whose text is exactly "在线课堂" and returns the OnlineClassRoomActivity it
     * started, which DiskDriver.expect also adds to the screens dumped at tearDown.
     */
    private fun openClassroom() = openApp("在线课堂", OnlineClassRoomActivity::class.java)

    /**
     * Reads the course record by id from the server's store, so the count includes every play the
     * app has reported so far.
     */
    private fun viewCount(id: Int) = server.store.find("courses", "id", id).get("viewCount").asInt

    @Test
    fun e1_homeShowsBannersNewAndHotCourses() {
        val room = openClassroom()
        val screen = room.window.decorView
        // A course name appearing shows that the list data has arrived; runFor(500) then lets the
        // looper run frames so both lists lay out their rows before their texts are read.
        assertTrue(AppDriver.waitFor { find(screen, "Excel 数据透视表入门") != null })
        AppDriver.runFor(500)
        // Each list's texts are filtered to those that the store knows as course names, which
        // drops headings and other labels so the remaining order can be compared directly.
        val newList = room.findViewById<android.view.View>(R.id.mLvNew)
        val hotList = room.findViewById<android.view.View>(R.id.mLvHot)
        // newest first: courses 1 (4 h ago), 3, 4, 2; most viewed first: 2 (860), 5, 1, 4
        assertEquals(listOf("高效沟通的五个方法", "稳盈一号产品详解", "客户投诉处理实务", "Excel 数据透视表入门"),
            AppDriver.texts(newList).filter { t -> server.store.find("courses", "name", t) != null })
        assertEquals(listOf("Excel 数据透视表入门", "新人销售训练营", "高效沟通的五个方法", "客户投诉处理实务"),
            AppDriver.texts(hotList).filter { t -> server.store.find("courses", "name", t) != null })
        val pager = room.findViewById<ViewPager>(R.id.mVpDisplay)
        assertEquals(android.view.View.VISIBLE, room.findViewById<android.view.View>(R.id.mLayoutBanner).visibility)
        // More than one page means the banner pager has pages to cycle through.
        assertTrue(pager.adapter!!.count > 1)
        // the banner showing is banner 1 (course 1): a tap opens that course
        val shown = (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.left - pager.scrollX == 0 }
        // The shown page is the child whose left edge equals the pager's scroll offset; for
        // example, with scrollX 0 it is the child laid out at left 0.
        shown.performClick()
        val detail = DiskDriver.expect(ClassesDetailActivity::class.java)
        // The detail screen fills in its name after it loads, so the test waits instead of reading
        // the name at once.
        assertTrue(AppDriver.waitFor { detail.findViewById<TextView>(R.id.mTvName).text == "高效沟通的五个方法" })
    }

    @Test
    fun e2_coursesByType() {
        val room = openClassroom()
        AppDriver.waitFor { find(room.window.decorView, "Excel 数据透视表入门") != null }
        // This view is used only as the failure message of the final assertNull.
        val all = room.findViewById<android.view.View>(R.id.mLvNew)
        tapText(room.window.decorView, "全部")
        val classes = DiskDriver.expect(ClassesActivity::class.java)
        val screen = classes.window.decorView
        // The type tabs load first; the wait for a course then shows that the first page's list
        // has been filled.
        assertTrue(AppDriver.waitFor { find(screen, "销售培训") != null })
        AppDriver.runFor(500)
        assertTrue(AppDriver.waitFor { find(screen, "新人销售训练营") != null })
        // Tapping the type switches the page, and a sub-type name appearing shows that the new
        // page has loaded.
        tapText(screen, "销售培训")
        AppDriver.runFor(500)
        assertTrue(AppDriver.waitFor { find(screen, "产品知识") != null })
        val page = AppDriver.texts(screen)
        // The message is the full list of shown texts, so a failure shows what the page held.
        assertTrue(page.toString(), page.containsAll(listOf("稳盈一号产品详解", "客户投诉处理实务", "新人销售训练营")))
        // find skips views that are not VISIBLE, so this checks that the course of another type is
        // absent from the visible tree.
        assertNull(all.toString(), find(screen, "外贸单证操作"))
    }

    @Test
    fun e3_watchCourseChaptersRecordsPlays() {
        val room = openClassroom()
        // The count is taken before the course is opened, so both plays recorded later are
        // measured from this baseline.
        val before = viewCount(5)
        tapText(room.window.decorView, "新人销售训练营")
        val detail = DiskDriver.expect(ClassesDetailActivity::class.java)
        val screen = detail.window.decorView
        AppDriver.waitFor { find(screen, "销售心态") != null }
        AppDriver.runFor(500)
        assertTrue(AppDriver.waitFor { find(screen, "面谈流程") != null })
        assertEquals("新人销售训练营", detail.findViewById<TextView>(R.id.mTvName).text.toString())
        assertEquals("销售培训", detail.findViewById<TextView>(R.id.mTvType).text.toString())
        assertNotNull(find(screen, "07:00"))
        // Opening the course records one play and tapping another chapter records one more; for
        // example, a baseline of 40 must reach 41 and then 42.
        assertTrue(AppDriver.waitFor { viewCount(5) == before + 1 })
        tapText(screen, "电话邀约话术")
        assertTrue(AppDriver.waitFor { viewCount(5) == before + 2 })
        // the chapter's video is prepared: the player leaves "视频准备中"
        val loading = detail.findViewById<android.view.View>(R.id.mVPlayer).findViewById<android.view.View>(R.id.mLayoutLoading)
        // Preparation finishes asynchronously, so the test waits for the player's own loading
        // layout, looked up inside the player view, to become GONE.
        assertTrue(AppDriver.waitFor { loading.visibility == android.view.View.GONE })
    }

    /** The course names a list shows. */
    private fun courses(list: android.view.View) = AppDriver.texts(list).filter { server.store.find("courses", "name", it) != null }

    /**
     * Collects the root and every descendant carrying the id in depth-first order; unlike
     * findViewById it returns every match, because several pages can hold a view with the same id.
     */
    private fun withId(root: android.view.View, id: Int): List<android.view.View> =
        (if (root.id == id) listOf(root) else emptyList()) +
            ((root as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { withId(g.getChildAt(it), id) } } ?: emptyList())

    @Test
    fun e2_subTypeChipNarrowsTheCoursesAndATapAgainClearsIt() {
        val room = openClassroom()
        AppDriver.waitFor { find(room.window.decorView, "新人销售训练营") != null }
        tapText(room.window.decorView, "全部")
        val classes = DiskDriver.expect(ClassesActivity::class.java)
        val screen = classes.window.decorView
        AppDriver.waitFor { find(screen, "销售培训") != null }
        tapText(screen, "销售培训")
        // the 销售培训 page: its chips are the sub-types 产品知识 and 客户服务
        assertTrue(AppDriver.waitFor { withId(screen, R.id.mLvTypeDisplay).any { find(it, "产品知识") != null } })
        // Picks the chip row of the page that shows the sub-type, not another page's row with the
        // same id.
        val chips = withId(screen, R.id.mLvTypeDisplay).first { find(it, "产品知识") != null }
        // The list is looked up under the chip row's grandparent, so it belongs to the same page
        // as the chips.
        val list = (chips.parent.parent as android.view.View).findViewById<android.view.View>(R.id.mLvDisplay)
        // Before any chip is chosen, the page lists all three courses of the type.
        assertTrue(AppDriver.waitFor { courses(list).size == 3 })
        DiskDriver.tap(find(chips, "产品知识")!!)
        assertTrue(AppDriver.waitFor { courses(list) == listOf("稳盈一号产品详解") })
        // Tapping the chosen chip a second time removes the filter, so the list goes back to three
        // courses.
        DiskDriver.tap(find(chips, "产品知识")!!)
        assertTrue(AppDriver.waitFor { courses(list).size == 3 })
        // The order is not asserted, only which courses are shown.
        assertEquals(setOf("新人销售训练营", "稳盈一号产品详解", "客户投诉处理实务"), courses(list).toSet())
    }
}
