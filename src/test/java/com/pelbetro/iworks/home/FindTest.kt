/*
 * Covers the Find tab's org chart and colleague screens, along with creating a company and joining
 * one from an invitation, against a local server that each test starts. Each test begins at a
 * logged-in Home, using the default account or, for invitations, a personal account. It reaches
 * screens by clicking Home's layouts or by calling a screen's on...Click handlers directly.
 * Dialogs are answered through AppDriver.latestDialog, and picker screens through HomeDriver.pick.
 * Assertions check both the views and the records in server.store; setUp starts the server and
 * then calls HomeDriver.reset before any login.
 */
package com.pelbetro.iworks.home

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.pelbetro.iworks.AppDriver
import com.pelbetro.iworks.R
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.ChooseActivity
import com.pelbetro.iworks.mvvm.view.activity.ChooseCityActivity
import com.pelbetro.iworks.mvvm.view.activity.HomeActivity
import com.pelbetro.iworks.mvvm.view.activity.UserDetailActivity
import com.pelbetro.iworks.mvvm.view.activity.business.create.CreateBusinessActivity
import com.pelbetro.iworks.mvvm.view.activity.business.create.CreateBusinessSuccessActivity
import com.pelbetro.iworks.mvvm.view.activity.find.organizational.OrganizationalActivity
import com.pelbetro.iworks.mvvm.view.activity.me.JoinCompanyActivity
import com.pelbetro.iworks.mvvm.view.activity.me.JoinCompanyDetailActivity
import com.pelbetro.iworks.mvvm.view.activity.me.JoinOrCreateCompanyActivity
import com.pelbetro.iworks.mvvm.view.fragment.home.CompanyHomeFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** W4-W7: org chart, colleagues, creating and joining a company. */
@RunWith(RobolectricTestRunner::class)
class FindTest {
    /**
     * Assigned in setUp for each test; the assertions read its store to see what the app's
     * requests changed.
     */
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = AppDriver.startServer()
        // Reset runs after the server starts and before any login in the test.
        HomeDriver.reset()
    }

    /**
     * Only stops the server; these tests do not dump or unregister their screens.
     */
    @After
    fun tearDown() = server.stop()

    /**
     * Opens the Find tab, then its org chart entry, and returns the OrganizationalActivity that it
     * started.
     */
    private fun orgChart(): OrganizationalActivity {
        val home = AppDriver.startLoggedIn()
        AppDriver.click(home, R.id.mLayoutFind)
        AppDriver.click(home, R.id.mLayoutOrganizational)
        return AppDriver.expect(OrganizationalActivity::class.java)
    }

    @Test
    fun w4_orgChartDrillDownAndBackThroughTheCrumbs() {
        val org = orgChart()
        // Waiting for the first department shows that the top level has loaded, so the next check
        // can read the screen at once.
        assertTrue(AppDriver.waitFor { HomeDriver.shown(org, "销售部") })
        assertTrue(HomeDriver.shown(org, "研发部"))
        HomeDriver.clickText(org.window.decorView, "销售部")
        // Running the looper lets the department's page lay out before its people are looked for.
        AppDriver.runFor(500)
        assertTrue("the department's people", AppDriver.waitFor { HomeDriver.shown(org, "张明") })
        // crumbs: 星河科技有限公司 > 销售部; tapping the first goes back
        val crumbs = org.supportFragmentManager.fragments.last().view!!.findViewById<RecyclerView>(R.id.mLvCrumbs)
        // Scrolling to the start brings the first crumb into the laid-out rows, so it can be found
        // and tapped.
        crumbs.scrollToPosition(0)
        AppDriver.settle(2)
        HomeDriver.clickText(crumbs, "星河科技有限公司")
        AppDriver.runFor(500)
        // Going back through the first crumb shows the top level again.
        assertTrue(HomeDriver.shown(org, "研发部"))
        org.findViewById<View>(R.id.mLayoutBack).performClick()
        // The back layout finishes the screen at once, without a wait.
        assertTrue(org.isFinishing)
    }

    @Test
    fun w4_ownDepartment() {
        val home = AppDriver.startLoggedIn()
        AppDriver.click(home, R.id.mLayoutFind)
        // The department entry opens the same screen at the user's own department, showing its
        // people and its name.
        AppDriver.click(home, R.id.mLayoutDepartment)
        val org = AppDriver.expect(OrganizationalActivity::class.java)
        assertTrue(AppDriver.waitFor { HomeDriver.shown(org, "张明") })
        assertTrue(HomeDriver.shown(org, "销售部"))
    }

    @Test
    fun w5_searchColleagueDetailRemarkAndCall() {
        val org = orgChart()
        assertTrue(AppDriver.waitFor { HomeDriver.shown(org, "销售部") })
        // The search layout has to be opened first so that the search field becomes usable.
        org.findViewById<View>(R.id.mLayoutSearch).performClick()
        AppDriver.settle(2)
        val search = org.findViewById<EditText>(R.id.mEtSearch)
        search.setText("李")
        // The editor's search action sends the query; setting the text alone does not.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = org.findViewById<RecyclerView>(R.id.mLvDisplay)
        assertTrue(AppDriver.waitFor { HomeDriver.shown(org, "李华") })
        HomeDriver.clickText(results, "李华")
        val detail = AppDriver.expect(UserDetailActivity::class.java)
        // The detail loads after it opens, so the test waits for the mobile number text.
        assertTrue(AppDriver.waitFor { detail.findViewById<TextView>(R.id.mTvMobile).text.contains("13800000002") })

        // The handler is called directly with its view, as the layout's onClick would call it.
        detail.onRemarkClick(detail.findViewById(R.id.mTvRemark))
        val remark = AppDriver.latestDialog()!!
        remark.findViewById<View>(R.id.mBtnRight).performClick()
        // Confirming an empty remark leaves the dialog open.
        assertTrue("an empty remark is not sent", remark.isShowing)
        remark.findViewById<EditText>(R.id.mEtContent).setText("小李")
        remark.findViewById<View>(R.id.mBtnRight).performClick()
        assertTrue(AppDriver.waitFor { detail.findViewById<TextView>(R.id.mTvRemark).text.toString() == "小李" })
        // The saved remark is the first record in the store's "remarks" list.
        assertEquals("小李", server.store.list("remarks")[0].asJsonObject.get("remark").asString)

        // Calling asks for confirmation first; the right button then starts an ACTION_DIAL intent
        // with a tel: Uri of the colleague's number.
        detail.onCallClick(detail.findViewById(R.id.mTvMobile))
        AppDriver.latestDialog()!!.findViewById<View>(R.id.mBtnRight).performClick()
        val dial = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:13800000002", dial.data.toString())
    }

    @Test
    fun w6_createCompanyThenSwitchToIt() {
        val home = AppDriver.startLoggedIn()
        AppDriver.click(home, R.id.mLayoutFind)
        AppDriver.click(home, R.id.mLayoutAddEnterprise)
        val create = AppDriver.expect(CreateBusinessActivity::class.java)
        // The handlers only need some view as their argument, so the same view is passed to each.
        val any = create.findViewById<View>(R.id.mTvName)

        create.onNameClick(any)
        val name = AppDriver.latestDialog()!!
        name.findViewById<EditText>(R.id.mEtContent).setText("青禾@传媒")
        name.findViewById<View>(R.id.mBtnRight).performClick()
        // A name with a symbol is refused, the dialog stays open, and the name field stays empty.
        assertTrue("a name with symbols is refused", name.isShowing)
        assertEquals("", create.findViewById<TextView>(R.id.mTvName).text.toString())
        // The refused dialog is closed by hand before the other fields are chosen.
        name.dismiss()

        create.onTypeClick(any)
        HomeDriver.pick(create, ChooseActivity::class.java, "服务业")
        create.onScaleClick(any)
        HomeDriver.pick(create, ChooseActivity::class.java, "21-100人")
        create.onAddressClick(any)
        // Province, city and district are picked in turn, and the address joins them with "/".
        HomeDriver.pick(create, ChooseCityActivity::class.java, "浙江省", "杭州市", "滨江区")
        assertEquals("浙江省/杭州市/滨江区", create.findViewById<TextView>(R.id.mTvAddress).text.toString())
        assertEquals("服务业", create.findViewById<TextView>(R.id.mTvType).text.toString())
        // With every field but the name set, submit stays disabled.
        assertFalse("no name, no submit", create.findViewById<View>(R.id.mBtnSubmit).isEnabled)
        create.onNameClick(any)
        AppDriver.latestDialog()!!.findViewById<EditText>(R.id.mEtContent).setText("青禾文化传媒")
        AppDriver.latestDialog()!!.findViewById<View>(R.id.mBtnRight).performClick()
        assertTrue(create.findViewById<View>(R.id.mBtnSubmit).isEnabled)

        create.findViewById<View>(R.id.mBtnSubmit).performClick()
        // The message carries the latest toast, so a failed create shows why.
        assertTrue("created: ${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()}", AppDriver.waitFor { create.isFinishing })
        val success = AppDriver.expect(CreateBusinessSuccessActivity::class.java)
        val business = server.store.find("businesses", "businessName", "青禾文化传媒")
        assertNotNull(business)
        // The chosen type is stored as a code, compared here as a string.
        assertEquals("4", business.get("businessType").asString)
        assertEquals("滨江区", business.get("district").asString)
        // Entering from the success screen starts a new Home.
        success.onEnterClick(success.window.decorView)
        val again = AppDriver.expect(HomeActivity::class.java)
        // The signed-in user's company is now the new company.
        assertEquals(business.get("id").asInt, AppManager.getInstance().userInfoLiveData.value!!.businessId)
        // The new Home shows the company home fragment in its content frame.
        assertTrue(again.supportFragmentManager.findFragmentById(R.id.mFlContent) is CompanyHomeFragment)
    }

    @Test
    fun w7_joinCompanyFromAnInvitation() {
        val detail = openInvitation()
        // The first operation button accepts the invitation, and the joined layout appears once
        // the server has answered.
        detail.findViewById<View>(R.id.mBtnOperation1).performClick()
        assertTrue(AppDriver.waitFor { detail.findViewById<View>(R.id.mLayoutJoined).visibility == View.VISIBLE })
        // Accepting adds a staff record that links user 3 to business 1.
        assertNotNull(server.store.list("staff").firstOrNull { it.asJsonObject.get("userId").asInt == 3 && it.asJsonObject.get("businessId").asInt == 1 })
        // Accepting sets the invitation's status to 1.
        assertEquals(1, server.store.find("invitations", "id", 2).get("status").asInt)
        // After joining, the same button enters the company's Home.
        detail.findViewById<View>(R.id.mBtnOperation1).performClick()
        AppDriver.expect(HomeActivity::class.java)
        assertEquals(1, AppManager.getInstance().userInfoLiveData.value!!.businessId)
    }

    @Test
    fun w7_rejectingAnInvitationClosesItAndTheCompanyStaysOut() {
        val detail = openInvitation()
        // The second button rejects, after the user confirms in a dialog.
        detail.findViewById<View>(R.id.mBtnOperation2).performClick()
        AppDriver.latestDialog()!!.findViewById<View>(R.id.mBtnRight).performClick()
        assertTrue(AppDriver.waitFor { detail.isFinishing })
        // Rejecting sets the status to 2 and adds no staff record for the user.
        assertEquals(2, server.store.find("invitations", "id", 2).get("status").asInt)
        assertTrue(server.store.list("staff").none { it.asJsonObject.get("userId").asInt == 3 })
    }

    /** The personal user's Me drawer -> join a company -> the invitation from 星河科技有限公司. */
    private fun openInvitation(): JoinCompanyDetailActivity {
        // Logs in with a personal account.
        val home = AppDriver.startLoggedIn("13800000003", "abc12345")
        // Tapping the avatar opens the Me drawer, whose view HomeDriver.meView returns.
        AppDriver.click(home, R.id.mLayoutAvatar)
        HomeDriver.meView(home).findViewById<View>(R.id.mLayoutIngroup).performClick()
        val joinOrCreate = AppDriver.expect(JoinOrCreateCompanyActivity::class.java)
        // The join handler is called directly and opens the list of invitations.
        joinOrCreate.onJoinClick(joinOrCreate.window.decorView)
        val invitations = AppDriver.expect(JoinCompanyActivity::class.java)
        assertTrue(AppDriver.waitFor { HomeDriver.shown(invitations, "星河科技有限公司") })
        // The invitation is tapped inside the invitation list, which opens its detail screen.
        HomeDriver.clickText(invitations.findViewById(R.id.mLvDisplay), "星河科技有限公司")
        return AppDriver.expect(JoinCompanyDetailActivity::class.java)
    }
}
