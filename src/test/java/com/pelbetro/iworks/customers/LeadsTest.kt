package com.pelbetro.iworks.customers

import android.content.Intent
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
import standin.StandInServer

/** Issue 8: the lead app (K1-K7), from the app's start through the worktop tile. */
@RunWith(RobolectricTestRunner::class)
class LeadsTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() { Nav.freshApp(); server = AppDriver.startServer() }

    @After
    fun tearDown() = server.stop()

    private fun clue(id: Int): JsonObject = server.store.find("clues", "id", id)
    private fun records(clueId: Int): List<JsonObject> =
            server.store.list("clueRecords").map { it.asJsonObject }.filter { it.get("clueId")?.asInt == clueId }

    private fun openList(): ClueActivity {
        Nav.openApp("线索")
        val list = AppDriver.expect(ClueActivity::class.java)
        assertTrue("the list shows the staff's leads", Nav.until { Nav.findText(list.window.decorView, "陈晨") != null })
        return list
    }

    private fun openDetail(name: String = "陈晨"): DetailActivity {
        val list = openList()
        Nav.tapText(list, name)
        val detail = AppDriver.expect(DetailActivity::class.java)
        assertTrue(Nav.until { AppDriver.texts(detail.window.decorView).contains(name) })
        return detail
    }

    private fun lastStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun k1_leadListAndCallFromList() {
        val list = openList()
        val root = list.window.decorView
        assertEquals("another staff's lead is not listed", null, Nav.findText(root, "何平"))
        val row = Nav.findText(root, "陈晨")!!
        var cell = row.parent as android.view.View
        while (cell.findViewById<android.view.View>(R.id.mIvCall) == null) cell = cell.parent as android.view.View
        val before = records(1).size
        cell.findViewById<android.view.View>(R.id.mIvCall).performClick()
        AppDriver.settle(2)
        assertEquals("tel:13700000001", lastStarted()!!.data.toString())
        assertTrue(Nav.until { records(1).size == before + 1 && records(1).last().get("type").asInt == 6 })
    }

    @Test
    fun k2_searchLeads() {
        val list = openList()
        Nav.tap(list, "onSearchClick")
        val search = AppDriver.expect(SearchActivity::class.java)
        AppDriver.type(search, R.id.mEtSearch, "刘")
        search.findViewById<android.widget.EditText>(R.id.mEtSearch).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        assertTrue(Nav.until { Nav.findText(search.window.decorView, "刘洋") != null })
        assertEquals(null, Nav.findText(search.window.decorView, "陈晨"))
    }

    @Test
    fun k3_leadDetailRecordsAndSms() {
        val detail = openDetail()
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
        popup.contentView.findViewById<android.view.View>(R.id.mLayoutUse).performClick()
        AppDriver.settle(2)
        val dialog = AppDriver.latestDialog()!!
        dialog.findViewById<android.view.View>(R.id.mLayoutBlack).performClick()
        dialog.findViewById<android.view.View>(R.id.mBtnRight).performClick()
        assertTrue(Nav.until { clue(1).get("deleted")?.asBoolean == true })
        assertEquals(1, clue(1).get("isBlack").asInt)
        assertTrue(Nav.until { detail.isFinishing })
    }

    @Test
    fun k5_editLead() {
        val detail = openDetail()
        Nav.tap(detail, "onInfoClick")
        val edit = AppDriver.expect(EditActivity::class.java)
        assertEquals("陈晨", edit.findViewById<android.widget.TextView>(R.id.mEtName).text.toString())
        AppDriver.type(edit, R.id.mEtName, "陈晨晨")
        Nav.tap(edit, "onSaveClick")
        assertTrue(Nav.until { clue(1).get("name").asString == "陈晨晨" })
        assertEquals("13700000001", clue(1).get("phone").asString)
    }

    @Test
    fun k6_writeLeadFollowUp() {
        val detail = openDetail()
        Nav.tap(detail, "onAddClick")
        val write = AppDriver.expect(CreateRecordActivity::class.java)
        AppDriver.type(write, R.id.mEtContent, "约了下周二来公司")
        Nav.tap(write, "onSaveClick")
        assertTrue(Nav.until { records(1).any { it.get("type").asInt == 5 && it.get("body").asString == "约了下周二来公司" } })
    }

    @Test
    fun k7_convertLead() {
        val detail = openDetail("刘洋")
        assertTrue(Nav.until { detail.findViewById<android.view.View>(R.id.mBtnTransformation).visibility == android.view.View.VISIBLE })
        Nav.tap(detail, "onTransformationClick")
        val form = AppDriver.expect(TransformationCustomerActivity::class.java)
        AppDriver.settle()
        Nav.tap(form, "onTransformationClick")
        assertTrue(Nav.until { server.store.list("customers").map { it.asJsonObject }.any { it.get("customerName").asString == "刘洋" && it.get("clueId")?.asInt == 2 } })
    }

    @Test
    fun k7_convertingADuplicateShowsTheErrorDialog() {
        val detail = openDetail("张伟")
        Nav.tap(detail, "onTransformationClick")
        val form = AppDriver.expect(TransformationCustomerActivity::class.java)
        AppDriver.settle()
        val count = server.store.list("customers").size()
        Nav.tap(form, "onTransformationClick")
        assertTrue(Nav.until { AppDriver.latestDialog()?.findViewById<android.view.View>(R.id.mBtnConfirm) != null })
        assertEquals(count, server.store.list("customers").size())
    }
}
