package com.pelbetro.iworks.home

import android.app.NotificationManager
import android.content.Context
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.pelbetro.iworks.AppDriver
import com.pelbetro.iworks.R
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.HomeActivity
import com.pelbetro.iworks.mvvm.view.activity.customer.CustomerActivity
import com.pelbetro.iworks.mvvm.view.activity.worktop.RecommendApplicationActivity
import com.pelbetro.iworks.mvvm.view.activity.worktop.RecommendApplicationDetailActivity
import com.pelbetro.iworks.mvvm.view.dialog.UpdateDialog
import com.pelbetro.iworks.mvvm.view.fragment.home.CompanyHomeFragment
import com.pelbetro.iworks.mvvm.view.fragment.home.MessageFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import com.pelbetro.iworks.mvvm.view.activity.attendance.HomeActivity as AttendanceHomeActivity

/** S2, S3, S4, W1-W3: the home shell, its start-up work, company switching and the worktop. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Replaced in each setUp; tests read its store to see what the app sent, such as user fields,
     * staff records and the version list.
     */
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        // A new server per test, started before anything logs in.
        server = AppDriver.startServer()
        // The app's singleton outlives the per-test application, so without this a later test
        // would inherit the earlier login, key maps and home activity.
        HomeDriver.reset()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun s2_personalAccountLandsInTheInbox() {
        // This account lands on the inbox fragment instead of the company home.
        val home = AppDriver.startLoggedIn("13800000003", "abc12345")
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.mFlContent) is MessageFragment)
        // Null, not just hidden: a personal account's layout has no worktop tab at all.
        assertNull("no company tabs for a personal account", home.findViewById<View>(R.id.mLayoutWorktop))
        // waitFor polls until the inbox list has laid out at least one row and returns whether
        // that happened in time.
        assertTrue(AppDriver.waitFor { home.findViewById<RecyclerView>(R.id.mLvDisplay).childCount > 0 })
    }

    @Test
    fun s2_companyHomeTabsMeDrawerAndBackTwiceExits() {
        // The default credentials belong to a company account, so the company home fragment is
        // shown.
        val home = AppDriver.startLoggedIn()
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.mFlContent) is CompanyHomeFragment)
        AppDriver.click(home, R.id.mLayoutWorktop)
        // Either the common-apps heading or the full app list being shown counts as the worktop
        // having loaded.
        assertTrue(AppDriver.waitFor { HomeDriver.shown(home, "常用应用") || home.findViewById<View>(R.id.mLvAll).isShown })
        AppDriver.click(home, R.id.mLayoutFind)
        // The find tab replaces the worktop's content: its organisation view shows and the app
        // list hides.
        assertTrue(home.findViewById<View>(R.id.mLayoutOrganizational).isShown)
        assertFalse(home.findViewById<View>(R.id.mLvAll).isShown)
        AppDriver.click(home, R.id.mLayoutMessage)

        val drawer = home.findViewById<DrawerLayout>(R.id.mLayoutDrawer)
        AppDriver.click(home, R.id.mLayoutAvatar)
        // The drawer settles over several frames; without drawing them, isDrawerOpen would still
        // read the mid-slide state.
        HomeDriver.frames(home)
        assertTrue("Me drawer open", drawer.isDrawerOpen(Gravity.LEFT))
        // The Me fragment's own back control closes the drawer.
        HomeDriver.meView(home).findViewById<View>(R.id.mLayoutBack).performClick()
        HomeDriver.frames(home)
        assertFalse("Me drawer closed", drawer.isDrawerOpen(Gravity.LEFT))

        home.onBackPressed()
        // The first back press only shows the hint toast; its view's texts must equal exactly this
        // one string.
        assertEquals(listOf("再按一次返回键,可直接退出程序"), AppDriver.texts(ShadowToast.getLatestToast().view))
        // exits installs a SecurityManager that throws on System.exit, so the second press returns
        // true instead of ending the test process.
        assertTrue("the second back exits", HomeDriver.exits { home.onBackPressed() })
        assertTrue(home.isFinishing)
    }

    @Test
    fun s3_homeStartLoadsKeyMapChecksVersionBindsPushAndAsksForNotifications() {
        val nm = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notifications switched off make the app show its prompt asking for them.
        shadowOf(nm).setImportance(NotificationManager.IMPORTANCE_NONE)
        AppDriver.startLoggedIn()
        // Non-null only if home start loaded the key maps from the server.
        val keys = AppManager.getInstance().keyMaps!!
        assertTrue(keys.keys.containsAll(listOf("statusTime", "businessType", "businessSize", "userSex")))
        assertEquals("互联网/科技", keys["businessType"]!!.first().codeName)
        // Push binding is checked on the server side: user 1's stored pushId must equal the push
        // service's device id.
        assertEquals(PushServiceFactory.getCloudPushService().deviceId, server.store.user(1).get("pushId").asString)

        // getShownDialogs also keeps dismissed dialogs, so only the ones still showing are
        // considered.
        val dialogs = ShadowDialog.getShownDialogs().filter { it.isShowing }
        val update = dialogs.firstOrNull { it is UpdateDialog }
        assertNotNull("update dialog for 1.1.0", update)
        assertTrue(AppDriver.texts(update!!.window!!.decorView).any { it.contains("1.1.0") })
        assertTrue(AppDriver.texts(update.window!!.decorView).any { it.contains("在线课堂") })
        // The prompt is found by its text, since it is not matched by class.
        val prompt = dialogs.firstOrNull { d -> AppDriver.texts(d.window!!.decorView).contains("开启通知") }
        assertNotNull("notification permission prompt", prompt)
        // The left button dismisses the prompt.
        prompt!!.findViewById<View>(R.id.mBtnLeft).performClick()
        assertFalse(prompt.isShowing)
    }

    @Test
    fun s3_noPromptWhenNotificationsAllowedAndNoDialogWhenUpToDate() {
        // Removing the entry at index 1 of the store's versions list leaves no newer version, so
        // no update dialog should appear.
        server.store.list("versions").remove(1)
        val nm = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Default importance means notifications are allowed, so no prompt either.
        shadowOf(nm).setImportance(NotificationManager.IMPORTANCE_DEFAULT)
        AppDriver.startLoggedIn()
        val showing = ShadowDialog.getShownDialogs().filter { it.isShowing }
        // The failure message lists each showing dialog's class and texts.
        assertTrue(showing.map { it.javaClass.simpleName + AppDriver.texts(it.window!!.decorView) }.toString(), showing.isEmpty())
    }

    @Test
    fun s4_switchCompanyFromTheWorktopPopupReloadsHome() {
        val home = AppDriver.startLoggedIn()
        AppDriver.click(home, R.id.mLayoutWorktop)
        // The arrow turns visible when a company switch is offered; waiting for it also waits for
        // the company list to load.
        assertTrue(AppDriver.waitFor { home.findViewById<View>(R.id.mIvArrow).visibility == View.VISIBLE })
        assertEquals("星河科技有限公司", home.findViewById<TextView>(R.id.mTvCompany).text.toString())
        AppDriver.click(home, R.id.mLayoutCompany)
        // The company list opens as a popup window, read from the application's shadow.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        // clickText taps the nearest clickable ancestor of the text and idles the main looper so
        // the tap's work runs.
        HomeDriver.clickText(popup.contentView, "远山贸易有限公司")
        // The switch must reach both the client's user data and the server's record before the
        // header is checked.
        assertTrue(AppDriver.waitFor { AppManager.getInstance().userInfoLiveData.value?.businessId == 2 })
        assertTrue(AppDriver.waitFor { server.store.user(1).get("businessId").asInt == 2 })
        assertFalse(popup.isShowing)
        assertTrue(AppDriver.waitFor { home.findViewById<TextView>(R.id.mTvCompany).text.toString() == "远山贸易有限公司" })
    }

    @Test
    fun s4_withOneCompanyTheWorktopOffersNoSwitch() {
        val home = AppDriver.startLoggedIn("13800000002", "abc12345")
        AppDriver.click(home, R.id.mLayoutWorktop)
        // Invisible, not gone, with a single company; waiting for the list as well makes sure the
        // worktop finished loading before the tap.
        assertTrue(AppDriver.waitFor { home.findViewById<View>(R.id.mIvArrow).visibility == View.INVISIBLE && home.findViewById<View>(R.id.mLvAll).isShown })
        AppDriver.click(home, R.id.mLayoutCompany)
        // No popup was shown at any point in this test.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow)
    }

    @Test
    fun w1_appGridOpensScreensByClassNameAndThroughTheCrmGate() {
        val home = AppDriver.startLoggedIn()
        AppDriver.click(home, R.id.mLayoutWorktop)
        val all = home.findViewById<RecyclerView>(R.id.mLvAll)
        // Waits until all eight grid cells are laid out.
        assertTrue(AppDriver.waitFor { all.childCount == 8 })
        HomeDriver.clickText(all, "考勤")
        AppDriver.expect(AttendanceHomeActivity::class.java)
        // the attendance screen asks for the location permission on its own (a started intent without a class)
        AppDriver.settle(2)
        // The attendance screen's permission request is still queued as a started intent; each
        // call pops one, so the loop drains the queue before the next expect.
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit
        HomeDriver.clickText(all, "客户")
        AppDriver.expect(CustomerActivity::class.java)
    }

    @Test
    fun w2_editCommonApps() {
        val home = AppDriver.startLoggedIn()
        AppDriver.click(home, R.id.mLayoutWorktop)
        val all = home.findViewById<RecyclerView>(R.id.mLvAll)
        val common = home.findViewById<RecyclerView>(R.id.mLvCommon)
        assertTrue(AppDriver.waitFor { all.childCount == 8 })
        // The adapter count includes rows not laid out, unlike childCount.
        val before = common.adapter!!.itemCount
        AppDriver.click(home, R.id.mTvEdit)
        assertEquals("完成", home.findViewById<TextView>(R.id.mTvEdit).text.toString())
        // row climbs from the text to its clickable cell; the add icon is looked up inside that
        // cell.
        HomeDriver.row(all, "网盘").findViewById<View>(R.id.mIvAdd).performClick()
        HomeDriver.row(all, "考勤").findViewById<View>(R.id.mIvAdd).performClick()
        assertEquals(before + 2, common.adapter!!.itemCount)
        AppDriver.settle(2)
        // This time the cell is found in the common list, whose cells carry a delete icon.
        HomeDriver.row(common, "考勤").findViewById<View>(R.id.mIvDelete).performClick()
        assertEquals(before + 1, common.adapter!!.itemCount)
        AppDriver.click(home, R.id.mTvEdit)
        // Tapping the edit button again finishes editing; its label switching back shows the save
        // went through.
        assertTrue(AppDriver.waitFor { home.findViewById<TextView>(R.id.mTvEdit).text.toString() == "编辑" })
        val staff = server.store.find("staff", "id", 11)
        // The server's staff record then holds exactly this one common app id.
        assertEquals(listOf(5), staff.getAsJsonArray("commonAppIds").map { it.asInt })
    }

    @Test
    fun w3_recommendedAppsListAndDetail() {
        val home = AppDriver.startLoggedIn()
        AppDriver.click(home, R.id.mLayoutWorktop)
        AppDriver.click(home, R.id.mLayoutAdd)
        // The add button on the worktop opens the recommended apps list.
        val list = AppDriver.expect(RecommendApplicationActivity::class.java)
        HomeDriver.waitShown(list, "客户资料与跟进记录")
        // Tapping a row in the list opens its detail screen.
        HomeDriver.clickText(list.window.decorView, "客户")
        val detail = AppDriver.expect(RecommendApplicationDetailActivity::class.java)
        HomeDriver.waitShown(detail, "集中管理客户资料、标签和跟进记录。")
    }
}
