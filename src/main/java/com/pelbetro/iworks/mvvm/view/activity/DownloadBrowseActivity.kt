/*
 * Shows an attachment's title, name and formatted size, with a button whose label follows whether
 * the local file exists. A tap either opens that file or starts one OkHttp download, held in call.
 * The body streams into a temporary file, the bar is updated on the UI thread, and the temporary
 * file is then renamed into place. onDownloadResult clears call and resets the views; onDestroy
 * cancels a download still running.
 */
package com.pelbetro.iworks.mvvm.view.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.util.DirectoryUtil
import com.pelbetro.iworks.R
import com.pelbetro.iworks.d.ToastHelper
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.storage.StoragePaths
import kotlinx.android.synthetic.main.activity_product_download_browse.*
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 附件浏览: a product attachment (title, file name, extension, size in bytes, url) is downloaded
 * into the file directory and then handed to another app to open, as the network disk does with
 * its files.
 */
class DownloadBrowseActivity : BaseActivity() {

    companion object launcher {
        fun start(activity: AppCompatActivity, title: String, name: String?, extension: String?, size: Long, url: String?) {
            activity.startActivity(Intent(activity, DownloadBrowseActivity::class.java)
                    .putExtra("title", title)
                    .putExtra("name", name)
                    .putExtra("extension", extension)
                    .putExtra("size", size)
                    .putExtra("url", url))
        }
    }

    /**
     * A missing extra becomes an empty string, so later checks only test for emptiness.
     */
    private val mName by lazy { intent.getStringExtra("name") ?: "" }
    private val mUrl by lazy { intent.getStringExtra("url") ?: "" }

    private var call: Call? = null

    /**
     * 下载后的本地文件; the attachment name already carries its extension.
     */
    private val mFile by lazy {
        val extension = intent.getStringExtra("extension") ?: ""
        // Name "plan.pdf" with extension "pdf" stays "plan.pdf". Name "plan" with "pdf" becomes
        // "plan.pdf". An empty extension keeps the name as given. The name is appended to
        // StoragePaths.fileDir with no separator added.
        File(StoragePaths.fileDir + if (extension.isEmpty() || mName.endsWith(".$extension")) mName else "$mName.$extension")
    }

    override fun getLayoutId(): Int = R.layout.activity_product_download_browse

    override fun initView() {
        mTvTitle.text = intent.getStringExtra("title")
        mTvName.text = mName
        mTvSize.text = ShareHelper.formatFileSize(intent.getLongExtra("size", 0L))
        mPbProgress.max = 100
        mPbProgress.visibility = View.GONE
    }

    override fun initData() {
        // Checked when the screen opens, so a file downloaded earlier opens without being
        // downloaded again.
        mBtnDownload.text = if (mFile.exists()) "打开文件" else "下载文件"
    }

    fun onDownloadClick(v: View) {
        if (mFile.exists()) {
            openFile()
            return
        }
        // A non-null call means a download is running, so repeated taps are ignored. An empty url
        // does nothing.
        if (call != null || mUrl.isEmpty()) return
        DirectoryUtil.createDirectory(StoragePaths.fileDir)
        mPbProgress.visibility = View.VISIBLE
        mPbProgress.progress = 0
        mBtnDownload.text = "下载中"
        // The callbacks run on OkHttp's threads, so every view change goes through runOnUiThread.
        call = OkHttpClient().newCall(Request.Builder().url(mUrl).build())
        call?.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread { onDownloadResult(false) }
            }

            override fun onResponse(call: Call, response: Response) {
                var success = false
                try {
                    response.use {
                        val body = it.body()
                        if (it.isSuccessful && body != null) {
                            // Written to a temporary file first, so an interrupted download never
                            // leaves a partial file that looks finished.
                            val temp = File(mFile.path + ".download")
                            val total = body.contentLength()
                            body.byteStream().use { input ->
                                FileOutputStream(temp).use { output ->
                                    val buffer = ByteArray(8192)
                                    var sent = 0L
                                    while (true) {
                                        val read = input.read(buffer)
                                        if (read == -1) break
                                        output.write(buffer, 0, read)
                                        sent += read
                                        // contentLength is -1 when the server sends no length, and
                                        // the bar then stays at 0. For example, 50,000 of 200,000
                                        // bytes gives 25.
                                        if (total > 0) {
                                            val progress = (sent * 100 / total).toInt()
                                            runOnUiThread { mPbProgress?.progress = progress }
                                        }
                                    }
                                }
                            }
                            // The result is the rename's own result, so a failed rename reports
                            // failure even though every byte was written.
                            success = temp.renameTo(mFile)
                        }
                    }
                } catch (e: IOException) {
                    success = false
                }
                runOnUiThread { onDownloadResult(success) }
            }
        })
    }

    private fun onDownloadResult(success: Boolean) {
        // Clearing call lets the next tap start a new download. The isFinishing check keeps a
        // result that arrives after finish, such as the cancel from onDestroy, away from the
        // views.
        call = null
        if (isFinishing) return
        mPbProgress.visibility = View.GONE
        if (success) {
            mBtnDownload.text = "打开文件"
            ToastHelper.showToast(this, "下载完成")
        } else {
            mBtnDownload.text = "下载文件"
            ToastHelper.showToast(this, "下载失败")
        }
    }

    private fun openFile() {
        val intent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(DirectoryUtil.getFileUri(this, mFile.path), "*/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastHelper.showToast(this, "没有可以打开此文件的应用")
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A cancelled call reaches onDownloadResult as a failure through onFailure or the caught
        // IOException, and stops there at the isFinishing check.
        call?.cancel()
    }
}
