/*
 * Robolectric tests for push notifications, scanning a PC login code from a saved picture, and
 * opening a web page, each checked against the StandInServer store or the started activities. A
 * push is imitated by broadcasting the push SDK's action to the app's own package with title,
 * summary and a JSON extraMap. Routing is checked with expectRouted: it drains the queue of
 * started intents up to the target class and then creates that activity. Scanning writes a
 * generated PNG to the cache directory and returns its URI as the album pick result; the pcLogins
 * record then moves from scanned to confirmed.
 */
package com.pelbetro.iworks.messages

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.sdk.android.push.MessageReceiver
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.pelbetro.iworks.AppDriver
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.PopPushActivity
import com.pelbetro.iworks.mvvm.view.activity.ScannerActivity
import com.pelbetro.iworks.mvvm.view.activity.X5WebActivity
import com.pelbetro.iworks.mvvm.view.activity.message.product.ProfitDetailActivity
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
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Issue 15: push (X1), scanning a PC login (X2), web pages (X3). */
@RunWith(RobolectricTestRunner::class)
class PushScanWebTest {
    /**
     * Assigned in setUp before each test and stopped in tearDown, so every test starts with a new
     * store.
     */
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        Screens.reset()
        server = Screens.startServer()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * The badge text of an inbox row, or "" when it is hidden.
     */
    private fun inboxCount(home: Activity, title: String): String =
        Screens.row(home, title).findViewById<TextView>(R.id.mTvCount).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }

    /** What the push SDK hands its receiver: the action, and extras title/summary/extraMap. */
    private fun push(action: String, extra: String) {
        val app = RuntimeEnvironment.getApplication()
        // setPackage limits the broadcast to this app's receivers; extraMap is a JSON string with
        // type and id, for example {"type":"5","id":"601"}.
        app.sendBroadcast(Intent(action).setPackage(app.packageName)
            .putExtra("title", "新消息").putExtra("summary", "你有一条新消息").putExtra("extraMap", extra))
        AppDriver.settle(2)
    }

    /** The started intents up to the one for [cls] (a push may put Home beneath it), that one created. */
    private fun <T : Activity> expectRouted(cls: Class<T>): T {
        // The shadow application records every startActivity, in order.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var intent: Intent? = null
        AppDriver.waitFor {
            // Drains intents until one for cls appears, skipping others such as a Home started
            // beneath it; an empty queue ends this try, and waitFor tries again.
            while (true) {
                val next = app.nextStartedActivity ?: break
                if (next.component?.className == cls.name) { intent = next; break }
            }
            // intent lives outside the lambda, so a match found on one try is kept for the later
            // checks.
            intent != null
        }
        // Fails with the class name if nothing for cls was started; otherwise creates it with the
        // routed intent.
        return AppDriver.launch(cls, intent ?: throw AssertionError("${cls.simpleName} was not started"))
    }

    @Test
    fun x1_push() {
        val home = AppDriver.startLoggedIn()
        assertEquals("1", inboxCount(home, "网盘"))
        // a new network-disk notice arrives on the server, and its notification on the phone
        val n = JsonObject()
        // Type 8 and business 1 match the 网盘 row; with userIds [1] and an empty readBy, the notice
        // is unread for user 1, so the badge should rise from 1 to 2.
        n.addProperty("id", server.store.nextId("notices")); n.addProperty("type", 8); n.addProperty("businessId", 1)
        n.add("userIds", JsonArray().apply { add(1) }); n.add("readBy", JsonArray())
        n.addProperty("sendTime", System.currentTimeMillis()); n.addProperty("title", "文件共享"); n.addProperty("body", "新文件")
        n.add("extra", JsonObject())
        // The notice goes straight into the store list, as if another user had sent it.
        server.store.list("notices").add(n)
        // The push carries type "8" with id "0", not the new notice's id; the badge change comes
        // from the server's unread count.
        push(MessageReceiver.ACTION_NOTIFICATION, "{\"type\":\"8\",\"id\":\"0\"}")
        AppDriver.waitFor { inboxCount(home, "网盘") == "2" }
        assertEquals("2", inboxCount(home, "网盘"))

        // tapping a profit notification opens that profit's detail
        push(MessageReceiver.ACTION_NOTIFICATION_OPENED, "{\"type\":\"5\",\"id\":\"601\"}")
        val detail = expectRouted(ProfitDetailActivity::class.java)
        assertEquals(601, detail.intent.getIntExtra("id", 0))
        AppDriver.waitFor { AppDriver.texts(detail.window.decorView).any { it.contains("王强") } }
        assertTrue(AppDriver.texts(detail.window.decorView).any { it.contains("王强") })

        // a system notification opened through PopPushActivity routes the same way
        val pop = AppDriver.launch(PopPushActivity::class.java, Intent(RuntimeEnvironment.getApplication(), PopPushActivity::class.java)
            .putExtra("title", "收益提醒").putExtra("summary", "").putExtra("extraMap", "{\"type\":\"5\",\"id\":\"601\"}"))
        // PopPushActivity finishes itself and routes onward.
        assertTrue(pop.isFinishing)
        assertEquals(601, expectRouted(ProfitDetailActivity::class.java).intent.getIntExtra("id", 0))
    }

    @Test
    fun x2_scanPcLogin() {
        val home = AppDriver.startLoggedIn()
        AppDriver.click(home, R.id.mLayoutScanner)
        val scanner = AppDriver.expect(ScannerActivity::class.java)
        // the PC shows a QR code with its login code; the user saved a picture of it
        val matrix = QRCodeWriter().encode("pc-login-8f3a", BarcodeFormat.QR_CODE, 300, 300)
        val image = BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 300) for (y in 0 until 300) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "qr.png")
        ImageIO.write(image, "png", file)

        // Permissions are granted before the album tap, so the album opens without a request
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        Screens.tapHandler(scanner, "onAlbumClick")
        val pick = shadowOf(scanner).nextStartedActivityForResult
            ?: throw AssertionError("no album opened; started ${shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()}, dialog ${AppDriver.latestDialog()}")
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // Returns the saved picture to the scanner as the album result.
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setDataAndType(Uri.fromFile(file), "image/png"))
        AppDriver.waitFor { server.store.find("pcLogins", "loginCode", "pc-login-8f3a") != null }
        // Decoding the picture makes the server record the code as scanned, and the confirm panel
        // shows.
        assertEquals("scanned", server.store.find("pcLogins", "loginCode", "pc-login-8f3a")!!["state"].asString)
        assertEquals(View.VISIBLE, scanner.findViewById<View>(R.id.mLayoutConfirm).visibility)
        Screens.tapHandler(scanner, "onConfirmClick")
        AppDriver.waitFor { scanner.isFinishing }
        // Confirming sets the state to confirmed and closes the scanner.
        assertEquals("confirmed", server.store.find("pcLogins", "loginCode", "pc-login-8f3a")!!["state"].asString)
        assertTrue(scanner.isFinishing)
    }

    /** Edges: a picture without a code sends nothing; a push of an unknown type (6) opens nothing. */
    @Test
    fun x_scanWithoutCodeAndUnknownPush() {
        val home = AppDriver.startLoggedIn()
        AppDriver.click(home, R.id.mLayoutScanner)
        val scanner = AppDriver.expect(ScannerActivity::class.java)
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "blank.png")
        // A new TYPE_INT_RGB image is all black, so it holds no code.
        ImageIO.write(BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", file)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        Screens.tapHandler(scanner, "onAlbumClick")
        // Unlike x2, a missing album result is not checked here and fails with a
        // NullPointerException on pick.intent.
        val pick = shadowOf(scanner).nextStartedActivityForResult
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setDataAndType(Uri.fromFile(file), "image/png"))
        AppDriver.settle()
        assertEquals(View.GONE, scanner.findViewById<View>(R.id.mLayoutConfirm).visibility)
        // No pcLogins record is written when nothing is decoded.
        assertEquals(0, server.store.list("pcLogins").size())
        scanner.finish()

        // Drains intents already started, so the null check below sees only what the push starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit
        push(MessageReceiver.ACTION_NOTIFICATION_OPENED, "{\"type\":\"6\",\"id\":\"1\"}")
        // Type 6 is not routed, so nothing is started.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    /**
     * Depth-first search of the view tree; returns the first WebView found, or null if there is
     * none.
     */
    private fun webView(root: View): android.webkit.WebView? {
        if (root is android.webkit.WebView) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) webView(root.getChildAt(i))?.let { return it }
        return null
    }

    @Test
    fun x3_webPages() {
        val login = AppDriver.startToLogin()
        Screens.tapHandler(login, "onPrivacyAgreementClick")
        val web = AppDriver.expect(X5WebActivity::class.java)
        AppDriver.settle()
        val wv = webView(web.window.decorView) ?: throw AssertionError("no WebView on the page")
        // The shadow keeps the last URL passed to loadUrl.
        val url = shadowOf(wv).lastLoadedUrl
        println("loaded $url")
        // The page must load the policy URL from ConfigManager.
        assertEquals(com.pelbetro.iworks.manager.ConfigManager.obtain().getPolicyUrl(), url)
        assertTrue(AppDriver.texts(web.window.decorView).contains("隐私政策"))
    }
}
