package com.pelbetro.iworks.customers

import android.content.Intent
import com.google.gson.JsonObject
import com.pelbetro.iworks.AppDriver
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.customer.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer

/** Issue 7: the customer app (C1-C8), from the app's start through the worktop tile and the CRM gate. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h2400dp") // a tall screen: the whole list and every tag on it at once
class CustomersTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() { Nav.freshApp(); server = AppDriver.startServer() }

    @After
    fun tearDown() = server.stop()

    private fun customers(): List<JsonObject> = server.store.list("customers").map { it.asJsonObject }
    private fun records(customerId: Int): List<JsonObject> =
            server.store.list("customerRecords").map { it.asJsonObject }.filter { it.get("customerId")?.asInt == customerId }

    private fun openList(): CustomerActivity {
        Nav.openApp("客户")
        val list = AppDriver.expect(CustomerActivity::class.java)
        assertTrue("the list shows the staff's customers", Nav.until { Nav.findText(list.window.decorView, "张伟") != null })
        return list
    }

    private fun openDetail(): CustomerDetailActivity {
        val list = openList()
        Nav.tapText(list, "张伟")
        val detail = AppDriver.expect(CustomerDetailActivity::class.java)
        assertTrue(Nav.until { AppDriver.texts(detail.window.decorView).contains("13900000001") })
        return detail
    }

    /** Picks an entry of the bottom choose dialog the screen opened. */
    private fun choose(text: String) {
        val dialog = AppDriver.latestDialog() ?: throw AssertionError("no choose dialog")
        AppDriver.settle(2)
        Nav.clickUp(Nav.findText(dialog.window!!.decorView, text) ?: throw AssertionError("no $text in the dialog"))
    }

    /** The app's toasts carry their text in a custom view. */
    private fun toast(): String? = org.robolectric.shadows.ShadowToast.getLatestToast()?.view?.findViewById<android.widget.TextView>(R.id.toast_tv)?.text?.toString()

    private fun lastStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun c1_customerListSearchAndTagFilter() {
        val list = openList()
        val root = list.window.decorView
        assertNotNull(Nav.findText(root, "李娜"))
        assertEquals("another staff's customer is not listed", null, Nav.findText(root, "赵敏"))
        AppDriver.type(list, R.id.mEtSearch, "李")
        assertTrue(Nav.until { Nav.findText(root, "张伟") == null && Nav.findText(root, "李娜") != null })
        list.findViewById<android.view.View>(R.id.mIvDelete).performClick()
        assertTrue(Nav.until { Nav.findText(root, "张伟") != null })
        Nav.tapText(list, "老客户")
        assertTrue("only customers with the tag", Nav.until { Nav.findText(root, "王强") != null && Nav.findText(root, "李娜") == null })
    }

    @Test
    fun c2_createCustomer() {
        val list = openList()
        Nav.tap(list, "onAddClick")
        val create = AppDriver.expect(CreateCustomerActivity::class.java)
        AppDriver.type(create, R.id.mEtName, "钱多多")
        Nav.tap(create, "onChooseSexClick")
        choose("女")
        AppDriver.type(create, R.id.mEtMobile, "13911112222")
        Nav.tap(create, "onFinishClick")
        assertTrue(Nav.until { customers().any { it.get("customerName")?.asString == "钱多多" } })
        val saved = customers().first { it.get("customerName").asString == "钱多多" }
        assertEquals("13911112222", saved.get("phone").asString)
        assertEquals(1, saved.get("sex").asInt)
        assertTrue(Nav.until { create.isFinishing })
    }

    /** The new-customer form asks for name, sex and phone, in that order, before it sends anything. */
    @Test
    fun c2_createCustomerNeedsNameSexAndPhone() {
        val list = openList()
        Nav.tap(list, "onAddClick")
        val create = AppDriver.expect(CreateCustomerActivity::class.java)
        val count = customers().size
        Nav.tap(create, "onFinishClick")
        assertEquals("请输入客户姓名", toast())
        AppDriver.type(create, R.id.mEtName, "钱多多")
        Nav.tap(create, "onFinishClick")
        assertEquals("请选择性别", toast())
        Nav.tap(create, "onChooseSexClick")
        choose("男")
        Nav.tap(create, "onFinishClick")
        assertEquals("请输入手机号", toast())
        Nav.until(500) { false }
        assertEquals(count, customers().size)
    }

    @Test
    fun c3_customerDetailCallAndSms() {
        val detail = openDetail()
        val before = records(1).size
        Nav.tap(detail, "onCallClick")
        val dial = lastStarted()!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:13900000001", dial.data.toString())
        assertTrue(Nav.until { records(1).size == before + 1 })
        assertEquals(6, records(1).last().get("type").asInt)
        Nav.tap(detail, "onSmsClick")
        assertEquals("smsto:13900000001", lastStarted()!!.data.toString())
        assertTrue(Nav.until { records(1).any { it.get("type").asInt == 7 } })
        Nav.tap(detail, "onMoreClick")
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
    }

    @Test
    fun c4_editCustomerTags() {
        val detail = openDetail()
        val labelCell = detail.findViewById<android.view.ViewGroup>(R.id.mLayoutLabel).let { it.getChildAt(it.childCount - 1) }
        labelCell.performClick()
        val choose = AppDriver.expect(ChooseLabelActivity::class.java)
        Nav.tapText(choose, "潜在客户")
        Nav.tap(choose, "onConfirmClick")
        assertTrue(Nav.until { customers().first { it.get("id").asInt == 1 }.getAsJsonArray("labels").map { it.asString } == listOf("vip", "high", "potential") })
    }

    @Test
    fun c5_viewAndEditProfile() {
        val detail = openDetail()
        Nav.tap(detail, "onInfoClick")
        val info = AppDriver.expect(CustomerInfoActivity::class.java)
        assertTrue(Nav.until { AppDriver.texts(info.window.decorView).contains("330106198503121231") })
        Nav.tap(info, "onEditClick")
        val edit = AppDriver.expect(CustomerEditInfoActivity::class.java)
        AppDriver.type(edit, R.id.mEtIndustry, "金融业")
        Nav.tap(edit, "onFinishClick")
        assertTrue(Nav.until { customers().first { it.get("id").asInt == 1 }.get("industry")?.asString == "金融业" })
    }

    @Test
    fun c6_writeFollowUp() {
        val detail = openDetail()
        Nav.tap(detail, "onRecordClick")
        val log = AppDriver.expect(CustomerRecordActivity::class.java)
        assertTrue(Nav.until { Nav.findText(log.window.decorView, "客户对固定收益类产品感兴趣，约下周面谈。") != null })
        Nav.tap(log, "onAddClick")
        val write = AppDriver.expect(CustomerCreateRecordActivity::class.java)
        AppDriver.type(write, R.id.mEtContent, "电话约好周三见面")
        Nav.tap(write, "onSaveClick")
        assertTrue(Nav.until { records(1).any { it.get("type").asInt == 5 && it.get("body").asString == "电话约好周三见面" } })
    }

    @Test
    fun c7_assetsDetailAndRefundBank() {
        val detail = openDetail()
        Nav.tap(detail, "onAssetManagementClick")
        val assets = AppDriver.expect(AssetManagementActivity::class.java)
        assertTrue("the invested product is listed", Nav.until { AppDriver.texts(assets.window.decorView).any { it.startsWith("投资金额") } })
        Nav.tapText(assets, AppDriver.texts(assets.window.decorView).first { it.startsWith("投资金额") })
        val asset = AppDriver.expect(AssetManagementDetailActivity::class.java)
        Nav.until(3000) { false }
        Nav.tap(asset, "onEditClick")
        val change = AppDriver.expect(ChangeAssetManagementActivity::class.java)
        Nav.tap(change, "onBankClick")
        val started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()
        val banks = AppDriver.expect(com.pelbetro.iworks.mvvm.view.activity.product.ChooseBankNameActivity::class.java)
        Nav.tapText(banks, "中国工商银行")
        AppDriver.runFor(300) // the picker returns its choice after a short delay
        assertTrue(banks.isFinishing)
        shadowOf(change).receiveResult(started, shadowOf(banks).resultCode, shadowOf(banks).resultIntent)
        AppDriver.settle(2)
        assertTrue(AppDriver.texts(change.window.decorView).contains("中国工商银行"))
    }

    /** The refund bank form sends nothing without a card number. */
    @Test
    fun c7_refundBankFormNeedsACard() {
        val detail = openDetail()
        Nav.tap(detail, "onAssetManagementClick")
        val assets = AppDriver.expect(AssetManagementActivity::class.java)
        Nav.until { AppDriver.texts(assets.window.decorView).any { it.startsWith("投资金额") } }
        Nav.tapText(assets, AppDriver.texts(assets.window.decorView).first { it.startsWith("投资金额") })
        val asset = AppDriver.expect(AssetManagementDetailActivity::class.java)
        Nav.until(3000) { false }
        Nav.tap(asset, "onEditClick")
        val change = AppDriver.expect(ChangeAssetManagementActivity::class.java)
        AppDriver.type(change, R.id.mEtBankCard2, "")
        Nav.tap(change, "onSubmitClick")
        assertEquals("请输入回款银行卡号", toast())
        assertEquals(null, server.store.find("appointments", "id", 3).get("refundBankCard"))
    }

    @Test
    fun c8_crmMoveToGroupFromDetailMore() {
        val detail = openDetail()
        Nav.tap(detail, "onMoreClick")
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        popup.contentView.findViewById<android.view.View>(R.id.mLayoutMoveToGroup).performClick()
        val move = AppDriver.expect(com.pelbetro.iworks.mvvm.view.activity.crm.MoveToGroupActivity::class.java)
        AppDriver.dump(move.window.decorView)
    }
}
