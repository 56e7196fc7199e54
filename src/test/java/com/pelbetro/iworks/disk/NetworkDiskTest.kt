/*
 * Exercises the network disk from a logged-in Home: browsing folders and crumbs, creating,
 * renaming, deleting and moving items, uploading through the system file picker, and opening
 * photos, videos and documents. Each test first seeds server.store with folder and file records
 * through folder and file. file also stores the bytes under an object path named by the content's
 * MD5. The test then opens the disk and acts through each row's "more" sheet, the "添加" sheet and
 * the edit dialogs, checking both the screen and the stored records. The tests after the rule
 * marker check the refusals: an empty or taken folder name, a full disk, a move into the same
 * folder, and an MD5 match that stores no second copy. Seeding needs the server, so setUp must run
 * first; tearDown unregisters the screens and then stops the server.
 */
package com.pelbetro.iworks.disk

import com.google.gson.JsonObject
import com.pelbetro.iworks.AppDriver
import com.pelbetro.iworks.disk.DiskDriver.find
import com.pelbetro.iworks.disk.DiskDriver.openApp
import com.pelbetro.iworks.disk.DiskDriver.tapText
import com.pelbetro.iworks.mvvm.view.activity.network_disk.NetworkDiskActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pelbetro.iworks.R
import com.pelbetro.iworks.disk.DiskDriver.tap
import com.pelbetro.iworks.disk.DiskDriver.toast
import com.pelbetro.iworks.mvvm.view.activity.PhotoActivity
import com.pelbetro.iworks.mvvm.view.activity.VideoActivity
import com.pelbetro.iworks.mvvm.view.activity.network_disk.DownloadActivity
import com.pelbetro.iworks.mvvm.view.activity.network_disk.MoveActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import java.security.MessageDigest

/** D1-D7: the network disk, from the app's start (Home -> worktop -> 网盘). User 13800000001 is staff 11 of company 1. */
@RunWith(RobolectricTestRunner::class)
class NetworkDiskTest {
    /**
     * Replaced in each setUp; the seeding helpers and the assertions both go through its store.
     */
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        // The server must exist before the seeding helpers write to its store and before the app
        // logs in.
        server = AppDriver.startServer()
        // Clears the login and the upload manager left by an earlier test, so no earlier upload
        // continues into this one.
        DiskDriver.reset()
    }

    @After
    fun tearDown() {
        // Prints every opened screen and the latest dialog, then unregisters the screens from the
        // EventBus so they do not answer the next test's upload events.
        DiskDriver.dumpScreens()
        server.stop()
    }

    /**
     * Adds a folder record owned by staff 11 of business 1, using the next free id of
     * "diskFolders"; a parentId of 0 puts it at the root, and the returned id lets callers nest
     * children under it.
     */
    private fun folder(name: String, parentId: Int = 0): Int {
        // The id is taken from the store's sequence, so it does not clash with ids that the app's
        // own creates receive.
        val id = server.store.nextId("diskFolders")
        server.store.list("diskFolders").add(JsonObject().apply {
            addProperty("id", id); addProperty("businessId", 1); addProperty("staffId", 11)
            addProperty("parentId", parentId); addProperty("name", name); addProperty("updateTime", System.currentTimeMillis())
        })
        return id
    }

    /**
     * Stores the bytes under "disk/1/<md5>.<ext>", so seeded files with the same content and
     * extension share one object, and returns the new record's id.
     */
    private fun file(name: String, ext: String, bytes: ByteArray, folderId: Int = 0): Int {
        val md5 = md5(bytes)
        val path = "disk/1/$md5.$ext"
        server.store.objects[path] = bytes
        val id = server.store.nextId("diskFiles")
        server.store.list("diskFiles").add(JsonObject().apply {
            addProperty("id", id); addProperty("businessId", 1); addProperty("staffId", 11); addProperty("folderId", folderId)
            addProperty("name", name); addProperty("fileExtendName", ext); addProperty("fileMD5", md5)
            // The size is whole KiB rounded down but never below 1: 3000 bytes gives 2 and 100
            // bytes gives 1.
            addProperty("fileSize", maxOf(1, bytes.size / 1024)); addProperty("ossPath", path); addProperty("updateTime", System.currentTimeMillis())
        })
        return id
    }

    /**
     * Lowercase hex, two digits for each of the 16 digest bytes, so the result is 32 characters,
     * matching the fileMD5 field.
     */
    private fun md5(bytes: ByteArray) = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { String.format("%02x", it) }

    /**
     * Returns the NetworkDiskActivity that the "网盘" tile started, recorded for dumping at
     * tearDown.
     */
    private fun openDisk(): NetworkDiskActivity = openApp("网盘", NetworkDiskActivity::class.java)

    @Test
    fun d1_browseFoldersCapacityAndCrumbs() {
        // A root folder holding one subfolder, next to a root file, so entering the folder must
        // swap both lists.
        val contracts = folder("合同")
        folder("2026", contracts)
        file("报价单", "pdf", ByteArray(3000) { 7 })
        val disk = openDisk()
        val screen = disk.window.decorView
        // The message is the screen's texts, so a failure shows what was listed instead.
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.waitFor { find(screen, "合同") != null && find(screen, "报价单") != null })
        // The capacity line arrives separately from the listing, so it gets its own wait.
        assertTrue(AppDriver.waitFor { AppDriver.texts(screen).any { it.startsWith("企业共享容量：") } })
        println(AppDriver.texts(screen))
        // Inside the folder the root file disappears and the crumb row appears with its root
        // crumb.
        tapText(screen, "合同")
        assertTrue(AppDriver.waitFor { find(screen, "2026") != null })
        assertNull(find(screen, "报价单"))
        assertNotNull(find(screen, "根目录"))
        // Tapping the root crumb goes back to the root listing, where the subfolder is not shown.
        tapText(screen, "根目录")
        assertTrue(AppDriver.waitFor { find(screen, "报价单") != null })
        assertNull(find(screen, "2026"))
    }

    /**
     * Names of the records in a store list whose key field equals the id; for example,
     * names("diskFolders", parent, "parentId") gives the subfolders of parent.
     */
    private fun names(list: String, folderId: Int, key: String) =
        server.store.list(list).map { it.asJsonObject }.filter { it.get(key).asInt == folderId }.map { it.get("name").asString }

    /** Taps the "more" icon on the row showing that name and picks an option of the sheet. */
    private fun operate(screen: View, name: String, option: Int) {
        // Waiting first lets the listing load before the row is searched.
        AppDriver.waitFor { find(screen, name) != null }
        var row: View = find(screen, name) ?: throw AssertionError("$name not shown: ${AppDriver.texts(screen)}")
        // Climbs from the name to the row, the view whose parent is the RecyclerView, so the more
        // icon is looked up only in that row; the name must sit inside a RecyclerView row.
        while (row.parent !is android.support.v7.widget.RecyclerView) row = row.parent as View
        row.findViewById<View>(R.id.mIvMore).performClick()
        val sheet = AppDriver.latestDialog()!!
        // The sheet repeats the row's name, which shows that it belongs to the tapped row.
        assertNotNull(find(sheet.window!!.decorView, name))
        sheet.findViewById<View>(option).performClick()
        // Settling lets the chosen option open its dialog or start its screen before the caller
        // goes on.
        AppDriver.settle(2)
    }

    /** Answers the edit dialog that is showing with a text. */
    private fun answer(text: String) {
        // Uses whatever dialog opened last, so the caller must have just opened an edit dialog; an
        // empty text is passed through as is.
        val dialog = AppDriver.latestDialog()!!
        dialog.findViewById<EditText>(R.id.mEtContent).setText(text)
        dialog.findViewById<View>(R.id.mBtnRight).performClick()
        AppDriver.settle(2)
    }

    /**
     * Opens the "添加" sheet and taps the option with the given id, such as the new-folder or file
     * layout.
     */
    private fun add(disk: Activity, option: Int) {
        tapText(disk.window.decorView, "添加")
        AppDriver.latestDialog()!!.findViewById<View>(option).performClick()
        AppDriver.settle(2)
    }

    /** Picks a file through the system file picker the app opens: the picker answers with the file written here. */
    private fun pickFile(disk: NetworkDiskActivity, name: String, bytes: ByteArray): File {
        // The permissions are granted first, so the app goes straight to the picker instead of
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        add(disk, R.id.mLayoutFile)
        // The app must have started a picker for a result; without that, the method fails here.
        val picker = shadowOf(disk).nextStartedActivityForResult ?: throw AssertionError("no file picker opened")
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        // The picked file is written to the app's cache directory so the app can read it through
        // its file Uri.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeBytes(bytes) }
        // Feeding back RESULT_OK with the file's Uri acts as the user's choice, and the upload
        // starts from this result.
        shadowOf(disk).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        return file
    }

    @Test
    fun d2_createFolder() {
        val parent = folder("合同")
        val disk = openDisk()
        val screen = disk.window.decorView
        // The folder is entered first, so the new folder must be created under it rather than at
        // the root.
        tapText(screen, "合同")
        // an empty folder: its crumbs stay
        assertTrue(AppDriver.waitFor { find(screen, "暂无文件") != null && find(screen, "根目录") != null })
        add(disk, R.id.mLayoutNewFolder)
        answer("2027")
        assertTrue(AppDriver.waitFor { find(screen, "2027") != null })
        // The server stores the new folder under the opened folder's id, and it is that folder's
        // only child.
        assertEquals(listOf("2027"), names("diskFolders", parent, "parentId"))
        assertEquals("新建文件夹成功", toast())
    }

    @Test
    fun d3_uploadFileThroughObjectStorage() {
        val disk = openDisk()
        val screen = disk.window.decorView
        AppDriver.waitFor { find(screen, "暂无文件") != null }
        // Each line is 25 UTF-8 bytes (8 three-byte characters plus a newline), so 400 lines make
        // 10000 bytes.
        val bytes = "第一季度销售方案\n".repeat(400).toByteArray()
        pickFile(disk, "销售方案.txt", bytes)
        // The upload runs asynchronously, so the test waits until the store holds the record.
        assertTrue(AppDriver.waitFor { server.store.list("diskFiles").size() == 1 })
        val f = server.store.list("diskFiles")[0].asJsonObject
        // The record keeps the name without its extension and the extension in its own field.
        assertEquals("销售方案", f.get("name").asString)
        assertEquals("txt", f.get("fileExtendName").asString)
        assertEquals(md5(bytes), f.get("fileMD5").asString)
        // With 10000 bytes this is 10000 / 1024 = 9, the same rounding down that file uses.
        assertEquals((bytes.size / 1024).toLong(), f.get("fileSize").asLong)
        // The bytes stored at the record's ossPath must equal the picked file exactly.
        assertTrue(bytes.contentEquals(server.store.objects[f.get("ossPath").asString]))
        // The new row shows its name and an info line containing the "  |  " separator.
        assertTrue(AppDriver.waitFor { find(screen, "销售方案") != null && AppDriver.texts(screen).any { it.contains("  |  ") } })
    }

    @Test
    fun d4_renameFolderAndFile() {
        folder("合同")
        file("报价单", "pdf", ByteArray(2048) { 1 })
        val disk = openDisk()
        val screen = disk.window.decorView
        // The folder is renamed first, then the file, each through its row's sheet.
        operate(screen, "合同", R.id.mBtnReName)
        answer("合同2026")
        operate(screen, "报价单", R.id.mBtnReName)
        // The rename dialog opens filled with the file's name, without its extension.
        assertEquals("报价单", AppDriver.latestDialog()!!.findViewById<EditText>(R.id.mEtContent).text.toString())
        answer("报价单-终版")
        assertTrue(AppDriver.waitFor { find(screen, "合同2026") != null && find(screen, "报价单-终版") != null })
        // Only the renamed folder remains at the root, so the rename changed the record rather
        // than adding one.
        assertEquals(listOf("合同2026"), names("diskFolders", 0, "parentId"))
        val f = server.store.list("diskFiles")[0].asJsonObject
        assertEquals("报价单-终版", f.get("name").asString)
        // A rename changes only the name; the extension is kept.
        assertEquals("pdf", f.get("fileExtendName").asString)
    }

    @Test
    fun d5_deleteFolderWithItsFilesAndAFile() {
        // A folder holding one file, and two root files with different bytes, so each of the three
        // files has its own object.
        val old = folder("旧资料")
        file("旧合同", "doc", ByteArray(100) { 2 }, old)
        file("草稿", "txt", ByteArray(100) { 3 })
        file("保留", "txt", ByteArray(100) { 4 })
        val disk = openDisk()
        val screen = disk.window.decorView
        operate(screen, "旧资料", R.id.mBtnDelete)
        // The right button of the confirm dialog carries out the delete.
        AppDriver.latestDialog()!!.findViewById<View>(R.id.mBtnRight).performClick()
        assertTrue(AppDriver.waitFor { find(screen, "旧资料") == null })
        operate(screen, "草稿", R.id.mBtnDelete)
        AppDriver.latestDialog()!!.findViewById<View>(R.id.mBtnRight).performClick()
        assertTrue(AppDriver.waitFor { find(screen, "草稿") == null })
        // Deleting the folder removed its own file as well.
        assertEquals(0, server.store.list("diskFolders").size())
        assertEquals(listOf("保留"), server.store.list("diskFiles").map { it.asJsonObject.get("name").asString })
        // Of the three objects under "disk/", only the kept file's remains.
        assertEquals(1, server.store.objects.keys.count { it.startsWith("disk/") })
        assertNotNull(find(screen, "保留"))
        // the last file deleted, a file uploaded into the now empty folder is listed alone
        operate(screen, "保留", R.id.mBtnDelete)
        AppDriver.latestDialog()!!.findViewById<View>(R.id.mBtnRight).performClick()
        // With the last file gone, the empty state is shown.
        assertTrue(AppDriver.waitFor { find(screen, "暂无文件") != null })
        @Suppress("UNCHECKED_CAST")
        val files = disk.findViewById<android.support.v7.widget.RecyclerView>(R.id.mLvFile).adapter as com.alnonor.frame.mvvm.view.adapter.BaseAdapter<com.pelbetro.iworks.bean.network_disk.FileBean>
        val shown = mutableListOf<List<String?>>()
        // Records the adapter's item names at every full change notification, so any list the
        // adapter showed after this point can be checked later.
        files.registerAdapterDataObserver(object : android.support.v7.widget.RecyclerView.AdapterDataObserver() {
            override fun onChanged() { shown.add(files.getItems()!!.map { it.name }) }
        })
        pickFile(disk, "新方案.txt", "新方案\n".repeat(300).toByteArray())
        // The wait needs both the stored record and an adapter item with a nonzero id, meaning
        // that the server's record reached the list.
        assertTrue(AppDriver.waitFor { server.store.list("diskFiles").size() == 1 && files.getItems()!!.any { it.name == "新方案" && it.id != 0 } })
        // No notified list held the new file together with the deleted one, so the deleted file
        // was never shown again.
        assertEquals(listOf<List<String?>>(), shown.filter { "新方案" in it && "保留" in it })
    }

    @Test
    fun d6_moveFileIntoFolder() {
        val target = folder("合同")
        file("报价单", "pdf", ByteArray(100) { 5 })
        val disk = openDisk()
        val screen = disk.window.decorView
        // Choosing move opens MoveActivity, where the target folder is chosen.
        operate(screen, "报价单", R.id.mBtnMove)
        val move = DiskDriver.expect(MoveActivity::class.java)
        tapText(move.window.decorView, "合同")
        // Entering the folder inside MoveActivity shows its crumbs, confirming that the folder is
        // now open there.
        assertTrue(AppDriver.waitFor { find(move.window.decorView, "根目录") != null })
        tapText(move.window.decorView, "移动")
        // After a successful move the move screen finishes itself.
        assertTrue(AppDriver.waitFor { move.isFinishing })
        assertEquals(listOf("报价单"), names("diskFiles", target, "folderId"))
        // The disk screen refreshes, and the moved file leaves the root listing.
        assertTrue(AppDriver.waitFor { find(screen, "报价单") == null })
        assertEquals("移动成功", toast())
    }

    @Test
    fun d7_openPhotoVideoAndDownloadDocument() {
        file("合影", "png", ByteArray(200) { 6 })
        file("培训录像", "mp4", ByteArray(300) { 8 })
        val doc = "季度报告".repeat(500).toByteArray()
        file("季度报告", "pdf", doc)
        val disk = openDisk()
        val screen = disk.window.decorView
        // A png opens PhotoActivity with a url ending in the object's path under "/oss/", built
        // from the seeded bytes' MD5.
        tapText(screen, "合影")
        val photo = DiskDriver.expect(PhotoActivity::class.java)
        assertTrue(photo.intent.getStringExtra("url")!!.endsWith("/oss/disk/1/${md5(ByteArray(200) { 6 })}.png"))
        tapText(screen, "培训录像")
        DiskDriver.expect(VideoActivity::class.java)
        // A pdf opens DownloadActivity, which shows the name with its extension.
        tapText(screen, "季度报告")
        val download = DiskDriver.expect(DownloadActivity::class.java)
        assertEquals("季度报告.pdf", download.findViewById<TextView>(R.id.mTvName).text.toString())
        tap(download.findViewById(R.id.mBtnDownload))
        // When the download finishes, the same button reads "打开文件".
        assertTrue(AppDriver.waitFor { download.findViewById<TextView>(R.id.mBtnDownload).text == "打开文件" })
        assertEquals("下载完成", toast())
        val local = File(com.pelbetro.iworks.storage.StoragePaths.fileDir + "季度报告.pdf")
        // The downloaded file is written to StoragePaths.fileDir under its full name, and its
        // bytes must equal the seeded ones.
        assertTrue(doc.contentEquals(local.readBytes()))
    }

    // ---- rules the jobs rest on ----

    @Test
    fun d2_folderNameMustBeGivenAndFree() {
        folder("合同")
        val disk = openDisk()
        AppDriver.waitFor { find(disk.window.decorView, "合同") != null }
        add(disk, R.id.mLayoutNewFolder)
        val edit = AppDriver.latestDialog()!!
        // An empty name is refused with a toast, and the dialog stays open for another try.
        answer("")
        assertEquals("请输入文件夹名称", toast())
        assertTrue(edit.isShowing)
        answer("合同")
        // The taken-name refusal comes after a request, so it needs a wait, unlike the empty-name
        // check.
        assertTrue(AppDriver.waitFor { toast() == "文件夹名称已存在" })
        assertTrue(edit.isShowing)
        // Neither refused answer added a record.
        assertEquals(1, server.store.list("diskFolders").size())
    }

    @Test
    fun d3_sameContentIsUploadedFastByItsMd5() {
        val bytes = "同一份合同".repeat(300).toByteArray()
        // The seeded copy uses the "bin" extension, so its object path differs from the one a txt
        // upload of the same bytes would get.
        file("合同原件", "bin", bytes)
        val disk = openDisk()
        AppDriver.waitFor { find(disk.window.decorView, "合同原件") != null }
        pickFile(disk, "合同副本.txt", bytes)
        assertTrue(AppDriver.waitFor { server.store.list("diskFiles").size() == 2 })
        // The upload appends after the seeded record, so the copy is the second entry.
        val copy = server.store.list("diskFiles")[1].asJsonObject
        assertEquals("合同副本", copy.get("name").asString)
        // the server names the stored bytes of the first file: nothing was sent to object storage
        assertEquals("disk/1/${md5(bytes)}.bin", copy.get("ossPath").asString)
        // Only the seeded file's object exists under "disk/", so the upload sent no bytes.
        assertEquals(setOf("disk/1/${md5(bytes)}.bin"), server.store.objects.keys.filter { it.startsWith("disk/") }.toSet())
        assertTrue(AppDriver.waitFor { find(disk.window.decorView, "合同副本") != null })
    }

    @Test
    fun d3_fullDiskRefusesUpload() {
        // The business capacity is set small enough that the 3 KiB seeded file plus the 2 KiB pick
        // exceed it.
        server.store.find("businesses", "id", 1).addProperty("diskCapacity", 4)
        file("旧文件", "txt", ByteArray(3 * 1024) { 1 })
        val disk = openDisk()
        AppDriver.waitFor { find(disk.window.decorView, "旧文件") != null }
        pickFile(disk, "大文件.txt", ByteArray(2 * 1024) { 2 })
        assertTrue(AppDriver.waitFor { toast() == "空间不足,上传失败" })
        // The refused upload leaves only the seeded record, and nothing is added to the listing.
        assertEquals(1, server.store.list("diskFiles").size())
        assertNull(find(disk.window.decorView, "大文件"))
    }

    @Test
    fun d6_movingIntoTheSameFolderIsRefused() {
        val contracts = folder("合同")
        file("报价单", "pdf", ByteArray(100) { 5 }, contracts)
        val disk = openDisk()
        val screen = disk.window.decorView
        // The folder is opened first, so the file is moved from inside the folder it already sits
        // in.
        tapText(screen, "合同")
        operate(screen, "报价单", R.id.mBtnMove)
        val move = DiskDriver.expect(MoveActivity::class.java)
        tapText(move.window.decorView, "合同")
        AppDriver.waitFor { find(move.window.decorView, "根目录") != null }
        tapText(move.window.decorView, "移动")
        // The refusal is checked at once after the tap, and the move screen stays open.
        assertEquals("不能移动到相同的文件夹", toast())
        assertTrue(!move.isFinishing)
        // The file still belongs to the same folder.
        assertEquals(listOf("报价单"), names("diskFiles", contracts, "folderId"))
    }
}
