/*
 * Robolectric tests that drive the product and appointment screens against a local server,
 * asserting both what each screen shows and what the server's store recorded. Every test starts
 * from openProducts and moves between activities by clicking views, then waits on AppDriver polls
 * before reading results. When a picker or edit screen finishes, answer copies its result code and
 * intent into the screen that started it. The helpers build on each other: row polls rows, and
 * photo and photoThenTapAnotherSlot rely on pickAlbumPhoto. setUp must run before any helper,
 * because the server and the app manager are created fresh for each test.
 */
package com.pelbetro.iworks.operation

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.pelbetro.iworks.AppDriver
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.ChooseActivity
import com.pelbetro.iworks.mvvm.view.activity.DownloadBrowseActivity
import com.pelbetro.iworks.mvvm.view.activity.product.ChooseBankAddressActivity
import com.pelbetro.iworks.mvvm.view.activity.product.ChooseBankNameActivity
import com.pelbetro.iworks.mvvm.view.activity.product.ChooseCityActivity
import com.pelbetro.iworks.mvvm.view.activity.product.MyAppointmentActivity
import com.pelbetro.iworks.mvvm.view.activity.product.MyAppointmentDetailActivity
import com.pelbetro.iworks.mvvm.view.activity.product.ProductActivity
import com.pelbetro.iworks.mvvm.view.activity.product.ProductAppointmentActivity
import com.pelbetro.iworks.mvvm.view.activity.product.ProductChangeAppointmentActivity
import com.pelbetro.iworks.mvvm.view.activity.product.ProductChangePaymentInfoActivity
import com.pelbetro.iworks.mvvm.view.activity.product.ProductDetailActivity
import com.pelbetro.iworks.mvvm.view.activity.product.ProductInputPaymentInfoActivity
import com.pelbetro.iworks.mvvm.view.dialog.LoadingDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.io.File

/** P1-P6: products and appointments (Home -> Worktop -> 产品, through the CRM gate). */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h2400dp")
class ProductTest {
    /**
     * Replaced for every test by setUp. Its store is seeded in p2 and read after submits to check
     * what the app sent.
     */
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        // A new server per test keeps store changes, such as added appointments or edited amounts,
        // from leaking into later tests that assert exact lists.
        server = AppDriver.startServer()
        OpDriver.freshAppManager()
    }

    /**
     * Stops the server that setUp started for this test.
     */
    @After
    fun tearDown() = server.stop()

    /**
     * Each test's entry point: from a logged-in home it taps the 产品 tile and expects the product
     * list activity to open.
     */
    private fun openProducts(): ProductActivity {
        val home = AppDriver.startLoggedIn()
        OpDriver.openApp(home, "产品")
        return AppDriver.expect(ProductActivity::class.java)
    }

    /** The visible rows of the list [id] under [root] once at least [count] have arrived. */
    private fun rows(root: View, id: Int, count: Int = 1): List<View> {
        var out = listOf<View>()
        AppDriver.waitFor {
            val list = root.findViewById<RecyclerView>(id)
            // Only attached children are read through childCount and getChildAt, so rows scrolled
            // out of view are never counted. A missing or hidden list gives an empty result, which
            // meets count 0 at once. In p1, count 5 keeps polling until five rows are laid out.
            out = if (list == null || list.visibility != View.VISIBLE) listOf() else (0 until list.childCount).map { list.getChildAt(it) }
            out.size >= count
        }
        return out
    }

    /** The first row of the list [id] showing all of [texts]. */
    private fun row(root: View, id: Int, vararg texts: String): View {
        var found: View? = null
        // count 0 makes each inner rows call return on its first poll, so only this outer wait
        // repeats until some row holds every wanted text. containsAll ignores order and extra
        // texts, so ("张伟", "星河稳盈1号") matches a row that shows both.
        AppDriver.waitFor { found = rows(root, id, 0).firstOrNull { AppDriver.texts(it).containsAll(texts.toList()) }; found != null }
        // If the wait ends with no match, the assertion names the texts that were looked for.
        return found ?: throw AssertionError("no row ${texts.toList()}")
    }

    /** Hands the answer of the finished screen [started] back to [caller] (as Android does). */
    private fun answer(caller: Activity, started: Activity) {
        AppDriver.runFor(300) // some pickers answer after a short delay
        // The result code and result intent are read only after the started screen is finishing.
        AppDriver.waitFor { started.isFinishing }
        val s = shadowOf(started)
        // Passing started.intent lets Robolectric find the request code among the caller's
        // started-for-result activities, so started must have been launched from caller.
        shadowOf(caller).receiveResult(started.intent, s.resultCode, s.resultIntent)
        AppDriver.settle(2)
    }

    private fun toast() = OpDriver.toast()

    /**
     * Tab 0 of 我的预约 holds in-progress appointments (status 0-3, per p4) and tab 1 the finished
     * ones. The clicked row is the first one showing all the given texts.
     */
    private fun openMyAppointment(products: ProductActivity, tab: Int, vararg row: String): MyAppointmentDetailActivity {
        OpDriver.clickText(products.window.decorView, "我的预约")
        val mine = AppDriver.expect(MyAppointmentActivity::class.java)
        row(OpDriver.page(mine, tab), R.id.mLvDisplay, *row).performClick()
        return AppDriver.expect(MyAppointmentDetailActivity::class.java)
    }

    @Test
    fun p1_productsByType() {
        val products = openProducts()
        // the CRM gate was passed (the tile's request), and the first type's products are listed
        val names = rows(OpDriver.page(products, products.findViewById<android.support.v4.view.ViewPager>(R.id.mVpDisplay).currentItem), R.id.mLvDisplay, 5).map { it.findViewById<TextView>(R.id.mTvName).text.toString() }
        // the first tab holds every product: on sale first, then newest first
        assertEquals(listOf("星河稳盈3号", "星河稳盈1号", "星河稳盈2号", "远见成长股权基金", "星河量化私募A"), names)
        // Checks that the type tab exists before tapping it by its label.
        assertTrue(OpDriver.shows(products, "股权投资"))
        OpDriver.clickText(products.window.decorView, "股权投资")
        // Waits until the page in view lists the equity product, because the tab switch loads that
        // page's rows asynchronously.
        AppDriver.waitFor { rows(OpDriver.page(products, products.findViewById<android.support.v4.view.ViewPager>(R.id.mVpDisplay).currentItem), R.id.mLvDisplay).any { AppDriver.texts(it).contains("远见成长股权基金") } }
        assertEquals(listOf("远见成长股权基金"), rows(OpDriver.page(products, products.findViewById<android.support.v4.view.ViewPager>(R.id.mVpDisplay).currentItem), R.id.mLvDisplay).map { it.findViewById<TextView>(R.id.mTvName).text.toString() })
    }

    @Test
    fun p2_productDetailAndAttachment() {
        val attachment = "说明书.pdf"
        // Stores bytes under the key, then adds a files entry to product 1 that points at it. The
        // detail's attachment list then has one row to open.
        server.store.objects["product/1/manual.pdf"] = "%PDF-1.4 manual".toByteArray()
        val file = com.google.gson.JsonObject().apply {
            addProperty("attachName", attachment); addProperty("attachKey", "product/1/manual.pdf"); addProperty("size", "0.01")
        }
        server.store.find("products", "id", 1).add("files", com.google.gson.JsonArray().apply { add(file) })
        val products = openProducts()
        row(OpDriver.page(products, products.findViewById<android.support.v4.view.ViewPager>(R.id.mVpDisplay).currentItem), R.id.mLvDisplay, "星河稳盈1号").performClick()
        val detail = AppDriver.expect(ProductDetailActivity::class.java)
        // The FAQ text appears last, so it marks the detail as fully loaded.
        AppDriver.waitFor { OpDriver.shows(detail, "可以提前赎回吗？") }
        val texts = AppDriver.texts(detail.window.decorView)
        // On failure, the message carries all visible texts and the latest toast.
        assertTrue(texts.toString() + " toast " + toast(), texts.contains("星河稳盈1号") && texts.contains("封闭期内不可赎回。"))
        // the attachment opens its download screen, which fetches the file
        row(detail.window.decorView, R.id.mLvEnclosure, attachment).performClick()
        val browse = AppDriver.expect(DownloadBrowseActivity::class.java)
        assertEquals(attachment, browse.findViewById<TextView>(R.id.mTvName).text.toString())
        AppDriver.click(browse, R.id.mBtnDownload)
        // The download button's label changes to 打开文件 once the fetch has finished.
        AppDriver.waitFor { browse.findViewById<TextView>(R.id.mBtnDownload).text == "打开文件" }
        assertEquals("打开文件", browse.findViewById<TextView>(R.id.mBtnDownload).text.toString())
    }

    @Test
    fun p3_makeAnAppointment() {
        val products = openProducts()
        row(OpDriver.page(products, products.findViewById<android.support.v4.view.ViewPager>(R.id.mVpDisplay).currentItem), R.id.mLvDisplay, "星河稳盈1号").performClick()
        val detail = AppDriver.expect(ProductDetailActivity::class.java)
        AppDriver.waitFor { OpDriver.shows(detail, "星河稳盈1号") }
        // The appointment button starts disabled and is enabled only after the detail loads, so
        // clicking earlier would do nothing.
        AppDriver.waitFor { detail.findViewById<View>(R.id.mBtnAppointment).isEnabled }
        AppDriver.click(detail, R.id.mBtnAppointment)
        val book = AppDriver.expect(ProductAppointmentActivity::class.java)
        AppDriver.settle()
        OpDriver.clickText(book.window.decorView, "客户")
        val choose = AppDriver.expect(ChooseActivity::class.java)
        row(choose.window.decorView, R.id.mLvDisplay, "王强").performClick()
        // Delivers the chosen customer back to the booking form.
        answer(book, choose)
        assertEquals("toast ${toast()} result ${shadowOf(choose).resultCode}", "王强", book.findViewById<TextView>(R.id.mTvCustomerName).text.toString())
        AppDriver.type(book, R.id.mEtMoney, "600000")
        // 600000 shows a single rate, 7.0%, while 99999 in p3_appointmentRules shows the range
        // 6.5%~7.5%.
        assertEquals("7.0%", book.findViewById<TextView>(R.id.mTvRate).text.toString())
        // The store count is taken before submitting, and the new appointment is read at index
        // before, which expects it to be appended last.
        val before = server.store.list("appointments").size()
        OpDriver.clickText(book.window.decorView, "提交预约")
        AppDriver.waitFor { book.isFinishing }
        assertEquals("预约成功", toast())
        val made = server.store.list("appointments").get(before).asJsonObject
        // Product 1, customer 3 (王强 as picked above), the typed amount, and status 0 for a new
        // appointment.
        assertEquals(listOf(1, 3, 600000, 0), listOf(made.get("productId").asInt, made.get("customerId").asInt, made.get("bespeakMoney").asInt, made.get("status").asInt))
        assertEquals("7.0", made.get("rate").asString)
    }

    /** The appointment form's rules: an amount under the minimum and a missing customer are refused before any request. */
    @Test
    fun p3_appointmentRules() {
        val products = openProducts()
        // Uses page 0 directly instead of the ViewPager's current item.
        row(OpDriver.page(products, 0), R.id.mLvDisplay, "星河稳盈1号").performClick()
        val detail = AppDriver.expect(ProductDetailActivity::class.java)
        AppDriver.waitFor { detail.findViewById<View>(R.id.mBtnAppointment).isEnabled }
        AppDriver.click(detail, R.id.mBtnAppointment)
        val book = AppDriver.expect(ProductAppointmentActivity::class.java)
        AppDriver.settle()
        // Three submits follow, each refused with a toast. An empty amount fails first, 99999 is
        // below the minimum, and 100000 passes the amount check but has no customer. The store
        // count and the open screen stay as they were.
        val before = server.store.list("appointments").size()
        OpDriver.clickText(book.window.decorView, "提交预约")
        assertEquals("请填写预约金额", toast())
        AppDriver.type(book, R.id.mEtMoney, "99999")
        assertEquals("6.5%~7.5%", book.findViewById<TextView>(R.id.mTvRate).text.toString())
        OpDriver.clickText(book.window.decorView, "提交预约")
        assertEquals("预约金额必须大于起投金额", toast())
        AppDriver.type(book, R.id.mEtMoney, "100000")
        OpDriver.clickText(book.window.decorView, "提交预约")
        assertEquals("请选择客户", toast())
        assertEquals(before, server.store.list("appointments").size())
        assertFalse(book.isFinishing)
    }

    @Test
    fun p4_myAppointmentsAndDetail() {
        val products = openProducts()
        OpDriver.clickText(products.window.decorView, "我的预约")
        val mine = AppDriver.expect(MyAppointmentActivity::class.java)
        // in progress: status 0-3, newest first
        val live = rows(OpDriver.page(mine, 0), R.id.mLvDisplay, 3).map { it.findViewById<TextView>(R.id.mTvName).text.toString() + "/" + it.findViewById<TextView>(R.id.mTvContent).text }
        assertEquals(listOf("李娜/星河稳盈2号", "李娜/星河稳盈1号", "张伟/星河稳盈1号"), live)
        val done = rows(OpDriver.page(mine, 1), R.id.mLvDisplay, 3).map { it.findViewById<TextView>(R.id.mTvName).text.toString() }
        assertEquals(listOf("张伟", "林晓", "王强"), done)
        row(OpDriver.page(mine, 0), R.id.mLvDisplay, "星河稳盈2号").performClick()
        val detail = AppDriver.expect(MyAppointmentDetailActivity::class.java)
        // Accepts the appointment number either as a whole text view or as part of a longer text.
        AppDriver.waitFor { OpDriver.shows(detail, "202612110002") || AppDriver.texts(detail.window.decorView).any { it.contains("202612110002") } }
        val texts = AppDriver.texts(detail.window.decorView)
        assertTrue(texts.toString(), texts.contains("李娜") && texts.contains("修改预约信息"))
    }

    @Test
    fun p5_changeAmountThenEnterPaymentInfo_p6_pickers() {
        // Camera and storage permissions are granted on the application before any screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val products = openProducts()
        // status 0 (product not on sale yet): change the amount
        var detail = openMyAppointment(products, 0, "星河稳盈2号")
        AppDriver.waitFor { OpDriver.shows(detail, "修改预约信息") }
        AppDriver.click(detail, R.id.mBtnOperation)
        val change = AppDriver.expect(ProductChangeAppointmentActivity::class.java)
        AppDriver.settle()
        AppDriver.type(change, R.id.mEtMoney, "400000")
        OpDriver.clickText(change.window.decorView, "提交")
        AppDriver.waitFor { change.isFinishing }
        // The server already holds the new amount before the change screen's result reaches the
        // detail.
        assertEquals(400000, server.store.find("appointments", "id", 2).get("bespeakMoney").asInt)
        answer(detail, change)

        // status 1 (awaiting payment): enter the payment info with the pickers and five photos
        detail = openMyAppointment(products, 0, "张伟", "星河稳盈1号")
        AppDriver.waitFor { OpDriver.shows(detail, "填写打款凭证") }
        AppDriver.click(detail, R.id.mBtnOperation)
        val pay = AppDriver.expect(ProductInputPaymentInfoActivity::class.java)
        AppDriver.type(pay, R.id.mEtBankCard, "6222021202001112223")
        pickBankAndBranch(pay)
        // The branch name comes back through two nested pickers in pickBankAndBranch.
        assertEquals("中国工商银行杭州西湖支行", pay.findViewById<TextView>(R.id.mTvBankAddress).text.toString())
        val slots = listOf(R.id.mIvIdCardFront, R.id.mIvIdCardBack, R.id.mIvBankCardFront, R.id.mIvBankCardBack, R.id.mIvBillFront)
        // The first slot covers the interrupted-upload path and leaves slots[1] empty. The loop
        // then fills slots[1] through slots[4] one by one.
        photoThenTapAnotherSlot(pay, slots[0], slots[1])
        for (slot in slots.drop(1)) photo(pay, slot)
        // Each upload adds one key to the appointment's files, and each value names an object in
        // the store that must hold bytes.
        val files = server.store.find("appointments", "id", 1).getAsJsonObject("files")
        assertEquals(setOf("facadeIdCard", "backIdCard", "facadeBankCard", "backBankCard", "accountStatement"), files.keySet())
        files.entrySet().forEach { assertTrue(server.store.objects.getValue(it.value.asString).isNotEmpty()) }
        OpDriver.clickText(pay.window.decorView, "提交")
        AppDriver.waitFor { pay.isFinishing }
        val a = server.store.find("appointments", "id", 1)
        // After submitting, status reads as "2", compared as a string.
        assertEquals(listOf("6222021202001112223", "中国工商银行", "中国工商银行杭州西湖支行", "2"),
                listOf(a.get("bankCard").asString, a.get("bankNameLarge").asString, a.get("outputBankName").asString, a.get("status").asString))
    }

    @Test
    fun p5_changePaymentInfoOfARejectedPayment() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val products = openProducts()
        // appointment 5: payment rejected (status 3), its bank card and photos already in the server
        val detail = openMyAppointment(products, 0, "李娜", "星河稳盈1号")
        AppDriver.waitFor { OpDriver.shows(detail, "审核失败") }
        assertTrue(OpDriver.shows(detail, "打款凭证不清晰，请重新上传"))
        AppDriver.click(detail, R.id.mBtnOperation)
        val pay = AppDriver.expect(ProductChangePaymentInfoActivity::class.java)
        // The form is filled from the server's existing record, so the test waits for the old card
        // number before editing.
        AppDriver.waitFor { pay.findViewById<TextView>(R.id.mEtBankCard).text.toString() == "6217001234567890123" }
        assertEquals("中国建设银行上海浦东分行", pay.findViewById<TextView>(R.id.mTvBankAddress).text.toString())
        // a new bank card and a new statement photo
        AppDriver.type(pay, R.id.mEtBankCard, "6222021202001112223")
        // Taps 江苏省 first, so the stale 浙江省 row is tapped second (see pickBankAndBranch).
        pickBankAndBranch(pay, firstTappedProvince = "江苏省")
        // The old statement key is captured before the new photo, so the check below can see that
        // the upload replaced it.
        val oldStatement = server.store.find("appointments", "id", 5).getAsJsonObject("files").get("accountStatement").asString
        photo(pay, R.id.mIvBillFront)
        OpDriver.clickText(pay.window.decorView, "提交")
        AppDriver.waitFor { pay.isFinishing }
        val a = server.store.find("appointments", "id", 5)
        assertEquals(listOf("6222021202001112223", "中国工商银行杭州西湖支行", "2"), listOf(a.get("bankCard").asString, a.get("outputBankName").asString, a.get("status").asString))
        assertFalse(oldStatement == a.getAsJsonObject("files").get("accountStatement").asString)
        // back on the detail: the edit is answered and the detail shows the new state (under review)
        answer(detail, pay)
        AppDriver.waitFor { !OpDriver.shows(detail, "审核失败") }
        assertFalse(OpDriver.shows(detail, "审核失败"))
    }

    /** [firstTappedProvince]: a province tapped just before 浙江省, while the list still shows provinces. */
    private fun pickBankAndBranch(pay: Activity, firstTappedProvince: String? = null) {
        OpDriver.clickText(pay.window.decorView, "开户银行")
        val bank = AppDriver.expect(ChooseBankNameActivity::class.java)
        row(bank.window.decorView, R.id.mLvDisplay, "中国工商银行").performClick()
        // The bank answers straight to the payment screen. The city answers to the branch screen,
        // which then answers to the payment screen.
        answer(pay, bank)
        assertEquals("中国工商银行", pay.findViewById<TextView>(R.id.mTvBank).text.toString())
        OpDriver.clickText(pay.window.decorView, "开户支行")
        val branch = AppDriver.expect(ChooseBankAddressActivity::class.java)
        OpDriver.clickText(branch.window.decorView, "所在城市")
        val city = AppDriver.expect(ChooseCityActivity::class.java)
        // The 浙江省 row view is looked up before the optional tap on another province, so it is
        // clicked even if that first tap changes the list.
        val zhejiang = row(city.window.decorView, R.id.mLvDisplay, "浙江省")
        firstTappedProvince?.let { row(city.window.decorView, R.id.mLvDisplay, it).performClick() }
        zhejiang.performClick()
        row(city.window.decorView, R.id.mLvDisplay, "杭州市").performClick()
        answer(branch, city)
        // Any city text containing 杭州 counts as 杭州市, for example when it carries a prefix.
        assertEquals("杭州市", branch.findViewById<TextView>(R.id.mTvCity).text.toString().let { if (it.contains("杭州")) "杭州市" else it })
        // The search text is set directly on the EditText, and runFor(600) advances time before
        // the matching branch row is looked for.
        branch.findViewById<EditText>(R.id.mEtName).setText("西湖")
        AppDriver.runFor(600)
        row(branch.window.decorView, R.id.mLvDisplay, "中国工商银行杭州西湖支行").performClick()
        answer(pay, branch)
    }

    /**
     * [slot]'s photo is uploading when the user closes the loading dialog (back) and taps [other], then cancels its
     * photo dialog: the finished upload fills [slot], and [other] still waits for its picture.
     */
    private fun photoThenTapAnotherSlot(pay: Activity, slot: Int, other: Int) {
        // Uploads are detected by the store's object count growing past this baseline.
        val uploads = server.store.objects.size
        pickAlbumPhoto(pay, slot)
        // the app's main-thread tasks one at a time, until the upload's loading dialog shows (after compressing's)
        val shown = ShadowDialog.getShownDialogs().size
        val main = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 10000
        // Running the main looper one task at a time stops exactly when the second distinct
        // LoadingDialog appears, before the upload can finish. distinct counts an instance shown
        // twice only once. The test sleeps while idle so that background work can post, and after
        // 10 s the assertion fails.
        while (ShadowDialog.getShownDialogs().drop(shown).filterIsInstance<LoadingDialog>().distinct().size < 2) {
            assertTrue("upload started", System.currentTimeMillis() < end)
            if (main.isIdle) Thread.sleep(10) else main.runOneTask()
        }
        // Back closes the loading dialog while the upload continues. The tap on other then opens
        // its photo dialog, and that dialog is the one dismissed next.
        AppDriver.latestDialog()!!.onBackPressed()
        (pay.findViewById<View>(other).parent as View).performClick()
        AppDriver.latestDialog()!!.dismiss()
        // The interrupted upload must still land in the store.
        AppDriver.waitFor { server.store.objects.size > uploads }
        AppDriver.settle(2)
        // each slot's placeholder (beside its image) is gone once its picture is uploaded
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(slot, other).map { (pay.findViewById<View>(it).parent as ViewGroup).getChildAt(1).visibility })
    }

    /** Taps a photo slot, picks an album photo (a PNG file) and waits for its upload. */
    private fun photo(pay: Activity, slot: Int) {
        // Same baseline-count method as above, but with no interruption.
        val uploads = server.store.objects.size
        pickAlbumPhoto(pay, slot)
        AppDriver.waitFor { server.store.objects.size > uploads }
        // Checks the wait's outcome; the message names the slot and the last toast.
        assertTrue("$slot toast ${toast()}", server.store.objects.size > uploads)
        AppDriver.settle(2)
    }

    private fun pickAlbumPhoto(pay: Activity, slot: Int) {
        (pay.findViewById<View>(slot).parent as View).performClick()
        AppDriver.settle(2)
        // The tap must open the photo source dialog; if it does not, the last toast is reported.
        val dialog = AppDriver.latestDialog() ?: throw AssertionError("no photo dialog; toast ${toast()}")
        dialog.findViewById<View>(R.id.mTvAlbum).performClick()
        // Tapping the album option started an activity for result. Its intent is reused as the
        // request when delivering the picked photo.
        val pick = shadowOf(pay).nextStartedActivityForResult.intent
        val png = File(RuntimeEnvironment.getApplication().cacheDir, "photo-$slot.png")
        // A small 40x30 PNG is written to the cache dir under a per-slot name, so each slot gets
        // its own file.
        png.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(pay).receiveResult(pick, Activity.RESULT_OK, android.content.Intent().setData(Uri.parse("content://media" + png.absolutePath)))
    }
}
