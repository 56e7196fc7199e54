/*
 * Tests the operation center opened from Home, Worktop and the 运营中心 tile against a seeded
 * StandInServer: article order and sorting, visit counts, share settings, WeChat sharing of
 * articles, videos and posters, and saving a poster. setUp starts the server and then rebuilds the
 * AppManager singleton, so no login or WeChat API carries over from an earlier test. Tests that
 * share call installWeChat before logging in so the SDK's checks pass. They call recordWeChat
 * after openCenter; it wraps the rebuilt manager's mWxApi, and the requests it records are what
 * the assertions inspect.
 */
package com.pelbetro.iworks.operation

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.pelbetro.iworks.AppDriver
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.operation_center.ArticleDetailActivity
import com.pelbetro.iworks.mvvm.view.activity.operation_center.OperationCenterActivity
import com.pelbetro.iworks.mvvm.view.activity.operation_center.PosterDetailActivity
import com.pelbetro.iworks.mvvm.view.activity.operation_center.ShareSettingActivity
import com.pelbetro.iworks.mvvm.view.activity.operation_center.ShortVideoDetailActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.io.File

/** O1-O4: the operation center (Home -> Worktop -> 运营中心): articles, sharing, short videos, posters. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h2400dp")
class OperationCenterTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = AppDriver.startServer()
        // Must follow the server start and come before any login. recordWeChat later wraps this
        // new instance's mWxApi.
        OpDriver.freshAppManager()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The default phone is the account whose staff card has staffId 11 in the assertions below.
     */
    private fun openCenter(phone: String = "13800000001"): OperationCenterActivity {
        val home = AppDriver.startLoggedIn(phone)
        OpDriver.openApp(home, "运营中心")
        return AppDriver.expect(OperationCenterActivity::class.java)
    }

    /** The rows' titles of a list under [root] (RecyclerView [id]), once they have arrived. */
    private fun titles(root: View, id: Int, count: Int = 1): List<String> {
        // Holds the last snapshot taken by the poll. Rows without an mTvTitle are skipped, and a
        // missing list counts as zero rows.
        var out = listOf<String>()
        AppDriver.waitFor {
            val list = root.findViewById<RecyclerView>(id)
            out = (0 until (list?.childCount ?: 0)).mapNotNull { list!!.getChildAt(it).findViewById<android.widget.TextView>(R.id.mTvTitle)?.text?.toString() }
            out.size >= count
        }
        return out
    }

    /**
     * OpDriver.page waits until the pager's adapter has more than [index] pages, then switches
     * without animation. These tests use index 0 for articles, 1 for short videos and 2 for
     * posters.
     */
    private fun page(center: OperationCenterActivity, index: Int) = OpDriver.page(center, index)

    /** Taps the first article of the articles page: its detail, once loaded. */
    private fun openFirstArticle(center: OperationCenterActivity): ArticleDetailActivity {
        page(center, 0).findViewById<RecyclerView>(R.id.mLvDisplay).let { list ->
            AppDriver.waitFor { list.childCount > 0 }
            list.getChildAt(0).performClick()
        }
        val detail = AppDriver.expect(ArticleDetailActivity::class.java)
        // Waiting for the newest article's title assumes the default newest-first order, which o1
        // asserts.
        AppDriver.waitFor { OpDriver.shows(detail, "2027年理财市场展望") }
        return detail
    }

    @Test
    fun o1_articlesListSortAndDetail() {
        val center = openCenter()
        val articles = page(center, 0)
        // newest first; company 1 sees its own and the platform's articles, not company 2's
        assertEquals(listOf("2027年理财市场展望", "如何打造高绩效销售团队", "数字化转型：中小企业的破局之道"), titles(articles, R.id.mLvDisplay, 3))
        // sort by visits (popup) -> most visited first
        AppDriver.click(center, R.id.mLayoutScreen)
        // The sort control shows a PopupWindow rather than an activity, so it is taken from the
        // shadow application's latest popup.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        popup.contentView.findViewById<View>(R.id.mLayoutHot).performClick()
        AppDriver.waitFor { titles(articles, R.id.mLvDisplay, 3).first() == "如何打造高绩效销售团队" }
        assertEquals(listOf("如何打造高绩效销售团队", "数字化转型：中小企业的破局之道", "2027年理财市场展望"), titles(articles, R.id.mLvDisplay, 3))
        // open the first article: title and content, and the server counts the visit
        val before = server.store.find("articles", "id", 2).get("timeVisited").asInt
        articles.findViewById<RecyclerView>(R.id.mLvDisplay).getChildAt(0).performClick()
        val detail = AppDriver.expect(ArticleDetailActivity::class.java)
        AppDriver.waitFor { OpDriver.shows(detail, "如何打造高绩效销售团队") }
        assertEquals("如何打造高绩效销售团队", detail.findViewById<android.widget.TextView>(R.id.mTvTitle).text.toString())
        assertEquals((before + 1).toString(), detail.findViewById<android.widget.TextView>(R.id.mTvHot).text.toString())
        assertEquals(before + 1, server.store.find("articles", "id", 2).get("timeVisited").asInt)
    }

    /** Native graphics: a recycled bitmap refuses to compress, as on a device. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun o2_shareArticleToWeChatAndShareSettings() {
        // Installed before login, so the SDK finds WeChat with its signature when the app
        // registers or checks for it.
        OpDriver.installWeChat()
        val center = openCenter()
        val sent = OpDriver.recordWeChat()
        val detail = openFirstArticle(center)

        // share settings: change the phone shown to customers, save -> the server's card holds it
        OpDriver.clickText(detail.window.decorView, "设置")
        val settings = AppDriver.expect(ShareSettingActivity::class.java)
        // Polls until the card has loaded, which shows the login phone. Tapping that text
        // afterwards opens the edit dialog.
        AppDriver.waitFor { settings.findViewById<android.widget.TextView>(R.id.mTvMobile).text.toString() == "13800000001" }
        assertEquals("zhangming_wx", settings.findViewById<android.widget.TextView>(R.id.mTvWxNumber).text.toString())
        OpDriver.clickText(settings.window.decorView, "13800000001")
        val dialog = AppDriver.latestDialog()!!
        dialog.findViewById<android.widget.EditText>(R.id.mEtContent).setText("13911112222")
        // mBtnRight confirms the dialog. Only the save sends the new phone to the server, and the
        // settings screen finishes after saving.
        dialog.findViewById<View>(R.id.mBtnRight).performClick()
        OpDriver.clickText(settings.window.decorView, "保存")
        AppDriver.waitFor { settings.isFinishing }
        assertEquals("保存成功", OpDriver.toast())
        val card = server.store.find("staffCards", "staffId", 11)
        assertEquals("13911112222", card.get("phone").asString)
        assertEquals(1, card.get("phoneStatus").asInt)

        // share to WeChat moments: the SDK is handed a web page request with the article's link and a thumb
        OpDriver.clickText(detail.window.decorView, "分享")
        val share = AppDriver.latestDialog()!!
        share.findViewById<View>(R.id.mLayoutWxTimeline).performClick()
        AppDriver.waitFor { sent.isNotEmpty() }
        // single() requires exactly one sendReq so far. The URL carries the article's id 3 and the
        // sharer's staff id 11.
        val req = sent.single().first as SendMessageToWX.Req
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene)
        assertEquals("2027年理财市场展望", req.message.title)
        val url = (req.message.mediaObject as WXWebpageObject).webpageUrl
        assertTrue(url, url.contains("/pages/article?id=3&author=11&title=2027年理财市场展望"))
        assertTrue(req.message.thumbData.isNotEmpty())

        // the same article again, to a friend (the cover's bitmap comes from Glide's cache this time)
        OpDriver.clickText(detail.window.decorView, "分享")
        AppDriver.latestDialog()!!.findViewById<View>(R.id.mLayoutWx).performClick()
        // A second request must be recorded. Only its scene is checked, so it is the friend share,
        // not a repeat of the timeline share.
        AppDriver.waitFor { sent.size == 2 }
        assertEquals(SendMessageToWX.Req.WXSceneSession, (sent[1].first as SendMessageToWX.Req).scene)
    }

    @Test
    fun o3_shortVideosWatchAndShare() {
        OpDriver.installWeChat()
        val center = openCenter()
        val sent = OpDriver.recordWeChat()
        val videos = page(center, 1)
        assertEquals(listOf("客户拜访技巧三分钟", "产品介绍：稳盈一号", "iWorks 使用入门"), titles(videos, R.id.mLvDisplay, 3))
        videos.findViewById<RecyclerView>(R.id.mLvDisplay).getChildAt(0).performClick()
        val watch = AppDriver.expect(ShortVideoDetailActivity::class.java)
        AppDriver.settle()
        val list = watch.findViewById<RecyclerView>(R.id.mLvDisplay)
        // The holder at position 0 must already be bound after settle, otherwise the !! throws.
        val shown = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("客户拜访技巧三分钟", shown.findViewById<android.widget.TextView>(R.id.mTvTitle).text.toString())
        // share to a friend: a web page request with the video's link
        shown.findViewById<View>(R.id.mLayoutShare).performClick()
        AppDriver.latestDialog()!!.findViewById<View>(R.id.mLayoutWx).performClick()
        AppDriver.waitFor { sent.isNotEmpty() }
        val req = sent.single().first as SendMessageToWX.Req
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene)
        assertTrue((req.message.mediaObject as WXWebpageObject).webpageUrl.contains("/pages/video?id=2&author=11"))
    }

    @Test
    fun o4_postersByMonthShareAndSave() {
        OpDriver.installWeChat()
        // Storage permissions are granted up front so the save can write to DCIM without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val center = openCenter()
        val sent = OpDriver.recordWeChat()
        val posters = page(center, 2)
        val months = posters.findViewById<RecyclerView>(R.id.mLvDisplay)
        AppDriver.waitFor { months.childCount >= 3 }
        // newest month first, each month's posters in a row
        val first = months.getChildAt(0)
        // Non-digit characters in the month label are dropped, so only the number is compared.
        assertEquals("12", first.findViewById<android.widget.TextView>(R.id.mTvMonth).text.toString().filter { it.isDigit() })
        val row = first.findViewById<RecyclerView>(R.id.mLvDisplay)
        // The newest month's nested row holds two posters. Tapping the second one opens the detail
        // at "2 / 2".
        AppDriver.waitFor { row.childCount == 2 }
        row.getChildAt(1).performClick()
        val detail = AppDriver.expect(PosterDetailActivity::class.java)
        AppDriver.settle()
        assertEquals("2 / 2", detail.findViewById<android.widget.TextView>(R.id.mTvPosition).text.toString())

        // save: the composed poster is written to DCIM
        val dcim = File(android.os.Environment.getExternalStorageDirectory(), android.os.Environment.DIRECTORY_DCIM).apply { mkdirs() }
        OpDriver.clickText(detail.window.decorView, "保存")
        AppDriver.waitFor { OpDriver.toast() == "保存成功" }
        assertEquals("保存成功", OpDriver.toast())
        val saved = dcim.listFiles()!!.single { it.name.endsWith(".png") }
        assertTrue(saved.length() > 0)

        // share to a friend: an image request whose path is the rendered poster file
        OpDriver.clickText(detail.window.decorView, "微信好友")
        AppDriver.waitFor { sent.isNotEmpty() }
        // For posters the request carries a WXImageObject whose imagePath must be an existing png,
        // not a web page link.
        val path = ((sent.single().first as SendMessageToWX.Req).message.mediaObject as WXImageObject).imagePath
        assertTrue(path, File(path).isFile && path.endsWith(".png"))
    }

    /** A sharer without a saved phone enters one in the share settings and turns on showing it. */
    @Test
    fun o2_aPhoneEnteredInTheSettingsCanBeShown() {
        // The card is changed in the store before login, so the settings screen loads with no
        // phone and showing it turned off.
        server.store.find("staffCards", "staffId", 11).apply { addProperty("phone", ""); addProperty("phoneStatus", 0) }
        val center = openCenter()
        val detail = openFirstArticle(center)
        OpDriver.clickText(detail.window.decorView, "设置")
        val settings = AppDriver.expect(ShareSettingActivity::class.java)
        AppDriver.waitFor { OpDriver.shows(settings, "zhangming_wx") }
        // With no phone to tap, the test taps the label row instead.
        OpDriver.clickText(settings.window.decorView, "手机号")
        val dialog = AppDriver.latestDialog()!!
        dialog.findViewById<android.widget.EditText>(R.id.mEtContent).setText("13911112222")
        dialog.findViewById<View>(R.id.mBtnRight).performClick()
        // Turning on the switch is what makes the saved phoneStatus 1.
        settings.findViewById<View>(R.id.mSwitchMobile).performClick()
        OpDriver.clickText(settings.window.decorView, "保存")
        AppDriver.waitFor { settings.isFinishing }
        val card = server.store.find("staffCards", "staffId", 11)
        assertEquals("13911112222", card.get("phone").asString)
        assertEquals(1, card.get("phoneStatus").asInt)
    }

    /** A sharer who never saved share settings is asked for them instead of sharing (the loaded setting decides). */
    @Test
    fun o2_sharingAsksForSharerInfoFirst() {
        // With contactSet false on the loaded card, 分享 opens a prompt instead of the share dialog,
        // and no request reaches the SDK.
        server.store.find("staffCards", "staffId", 11).addProperty("contactSet", false)
        val center = openCenter()
        val sent = OpDriver.recordWeChat()
        val detail = openFirstArticle(center)
        AppDriver.settle()
        OpDriver.clickText(detail.window.decorView, "分享")
        val ask = AppDriver.latestDialog()!!
        assertTrue(AppDriver.texts(ask.window!!.decorView).contains("您尚未设置分享人信息"))
        OpDriver.clickText(ask.window!!.decorView, "去设置")
        AppDriver.expect(ShareSettingActivity::class.java)
        assertTrue(sent.isEmpty())
    }
}
