/*
 * Exercises the file viewers and the pickers by driving the app the way a user would, against a
 * StandInServer seeded with records before login. Each test writes JSON records and object bytes
 * into server.store, logs in, and taps through the screens with the Screens and AppDriver helpers.
 * It then checks the extras of the opened activity and what that activity renders. setUp clears
 * the app's login singleton before the server starts, so each test begins logged out.
 */
package com.pelbetro.iworks.messages

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonObject
import com.pelbetro.iworks.AppDriver
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.ChooseActivity
import com.pelbetro.iworks.mvvm.view.activity.ChooseCityActivity
import com.pelbetro.iworks.mvvm.view.activity.PhotoActivity
import com.pelbetro.iworks.mvvm.view.activity.VideoActivity
import com.pelbetro.iworks.mvvm.view.activity.business.create.CreateBusinessActivity
import com.pelbetro.iworks.mvvm.view.activity.me.JoinOrCreateCompanyActivity
import com.pelbetro.iworks.mvvm.view.activity.message.network_disk.NetworkDiskActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

/** Issue 15: viewers (X4) and pickers (X5), opened from the screens that open them. */
@RunWith(RobolectricTestRunner::class)
class ViewersPickersTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        Screens.reset()
        // Screens.startServer sets the iworks.local.host property first, so the server runs on
        // this package's own loopback address.
        server = Screens.startServer()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /** A file the user had put on the network disk earlier (its bytes in the object store). */
    private fun diskFile(name: String, ext: String, bytes: ByteArray) {
        // The same path is stored as the record's ossPath, and x4_viewers expects it inside the
        // URL each viewer receives.
        val path = "disk/1/$name.$ext"
        server.store.objects[path] = bytes
        val f = JsonObject()
        // nextId hands out a fresh id in the diskFiles collection. fileSize is always 1, whatever
        // the real byte count is.
        f.addProperty("id", server.store.nextId("diskFiles")); f.addProperty("businessId", 1); f.addProperty("staffId", 11)
        f.addProperty("folderId", 0); f.addProperty("name", "$name.$ext"); f.addProperty("fileExtendName", ext)
        f.addProperty("fileMD5", name); f.addProperty("fileSize", 1); f.addProperty("ossPath", path)
        f.addProperty("updateTime", System.currentTimeMillis())
        server.store.list("diskFiles").add(f)
    }

    /**
     * View.NO_ID makes Screens.tap find no child view, so the whole row is clicked. row() waits
     * until a row in mLvFile shows [name], then tap settles two rounds before expect looks for the
     * started activity.
     */
    private fun <T : Activity> tapFile(disk: Activity, name: String, cls: Class<T>): T {
        Screens.tap(Screens.row(disk, name, R.id.mLvFile), View.NO_ID)
        return AppDriver.expect(cls)
    }

    @Test
    fun x4_viewers() {
        // Real PNG bytes (a 40x30 RGB image) let the photo viewer decode something and set a
        // drawable. The mp4's 64 bytes are never played; the test reads only its URL and title.
        val png = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        diskFile("合同照片", "png", png)
        diskFile("培训视频", "mp4", ByteArray(64))
        val home = AppDriver.startLoggedIn()
        // The messages-area NetworkDiskActivity comes first, and its first row opens the
        // network_disk package's NetworkDiskActivity. The two classes share a simple name, so the
        // second is fully qualified.
        Screens.tap(Screens.row(home, "网盘"))
        val notices = AppDriver.expect(NetworkDiskActivity::class.java)
        Screens.tap(Screens.rows(notices, 1).first())
        val disk = AppDriver.expect(com.pelbetro.iworks.mvvm.view.activity.network_disk.NetworkDiskActivity::class.java)
        AppDriver.settle()

        val photo = tapFile(disk, "合同照片", PhotoActivity::class.java)
        assertTrue(photo.intent.getStringExtra("url")!!.contains("disk/1/合同照片.png"))
        // The image arrives after the activity starts, so the test polls until the drawable is set
        // before asserting.
        AppDriver.waitFor { photo.findViewById<ImageView>(R.id.mIvImage).drawable != null }
        assertNotNull(photo.findViewById<ImageView>(R.id.mIvImage).drawable)

        val video = tapFile(disk, "培训视频", VideoActivity::class.java)
        val view = video.findViewById<View>(R.id.mVPlayer)
        // The player's private dataSource field is read by reflection to check the URL it was
        // given.
        val source = view.javaClass.getDeclaredField("dataSource").apply { isAccessible = true }.get(view) as com.aliyun.player.source.UrlSource
        assertTrue(source.uri.contains("disk/1/培训视频.mp4"))
        assertTrue(AppDriver.texts(video.window.decorView).contains("培训视频.mp4"))
    }

    @Test
    fun x5_pickers() {
        val home = AppDriver.startLoggedIn("13800000003", "abc12345")
        AppDriver.click(home, R.id.mLayoutCreateCompany)
        val choose = AppDriver.expect(JoinOrCreateCompanyActivity::class.java)
        Screens.tapHandler(choose, "onCreateClick")
        val create = AppDriver.expect(CreateBusinessActivity::class.java)

        Screens.tapHandler(create, "onScaleClick")
        val picker = AppDriver.expect(ChooseActivity::class.java)
        // rows waits for at least two rows and takes the second one. Its first text is kept so the
        // create screen's scale label can be compared with it after the result comes back.
        val row = Screens.rows(picker, 2)[1]
        val label = AppDriver.texts(row).first()
        row.performClick()
        AppDriver.settle(2)
        // back finishes the picker and passes its result code and intent to the create screen,
        // because nothing delivers it on its own here.
        Screens.back(create, picker)
        assertEquals(label, create.findViewById<TextView>(R.id.mTvScale).text.toString())

        Screens.tapHandler(create, "onAddressClick")
        val city = AppDriver.expect(ChooseCityActivity::class.java)
        val chosen = mutableListOf<String>()
        // Up to three rows are tapped, one per level, and the loop stops once the city picker is
        // finishing. chosen[0] holds the top level, which the address must start with.
        repeat(3) {
            if (!city.isFinishing) {
                val r = Screens.rows(city, 1).first()
                chosen.add(AppDriver.texts(r).first())
                r.performClick()
                AppDriver.runFor(300)
            }
        }
        assertTrue(city.isFinishing)
        Screens.back(create, city)
        println(chosen)
        assertTrue(create.findViewById<TextView>(R.id.mTvAddress).text.toString().startsWith(chosen[0]))
    }

    /**
     * Collects every visible view with [id] in the tree, since several views can share the same
     * list id.
     */
    private fun find(root: View, id: Int): List<View> {
        val out = mutableListOf<View>()
        if (root.id == id && root.visibility == View.VISIBLE) out.add(root)
        if (root is android.view.ViewGroup) for (i in 0 until root.childCount) out.addAll(find(root.getChildAt(i), id))
        return out
    }

    @Test
    fun x4_photoBrowse() {
        // a follow-up with a photo written on lead 1 earlier (its image in the object store)
        server.store.objects["clue/1/visit.png"] = ByteArray(16)
        val r = JsonObject()
        r.addProperty("id", server.store.nextId("clueRecords")); r.addProperty("clueId", 1); r.addProperty("staffId", 11)
        r.addProperty("type", 5); r.addProperty("title", "写跟进"); r.addProperty("body", "上门拜访"); r.addProperty("bodyType", 0)
        r.add("annexList", com.google.gson.JsonArray().apply { add(JsonObject().apply { addProperty("type", 0); addProperty("key", "clue/1/visit.png"); addProperty("time", 0) }) })
        r.addProperty("createTime", System.currentTimeMillis())
        server.store.list("clueRecords").add(r)

        val home = AppDriver.startLoggedIn()
        Screens.tap(Screens.row(home, "线索提醒"))
        val clues = AppDriver.expect(com.pelbetro.iworks.mvvm.view.activity.message.clue.ClueActivity::class.java)
        Screens.tap(Screens.rows(clues, 1).first())
        val clue = AppDriver.expect(com.pelbetro.iworks.mvvm.view.activity.clue.DetailActivity::class.java)
        // The decor view is laid out on each poll so the lists get children. The test waits until
        // one mLvEditDisplay holds a picture.
        AppDriver.waitFor { Screens.layout(clue.window.decorView); find(clue.window.decorView, R.id.mLvEditDisplay).any { (it as android.view.ViewGroup).childCount > 0 } }
        val pics = find(clue.window.decorView, R.id.mLvEditDisplay).first { (it as android.view.ViewGroup).childCount > 0 } as android.view.ViewGroup
        pics.getChildAt(0).performClick()
        val browse = AppDriver.expect(com.pelbetro.iworks.mvvm.view.activity.PhotoBrowseActivity::class.java)
        @Suppress("UNCHECKED_CAST")
        val list = browse.intent.getSerializableExtra("list") as List<com.pelbetro.iworks.bean.ImageBean>
        // The tapped record has one annex, so the browser gets a list of one at position 0, and
        // its adapter shows one item.
        assertEquals(1, list.size)
        assertEquals(0, browse.intent.getIntExtra("position", -1))
        assertEquals(1, Screens.list(browse).adapter!!.itemCount)
    }
}
