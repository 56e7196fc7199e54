/*
 * Downloads the FileBean from the intent through a presigned object-storage URL with OkHttp. The
 * stream is written to a .download file beside the target and renamed into place at the end. The
 * same button downloads or, once mFile exists, opens the file with ACTION_VIEW. The single
 * in-flight Call is kept in call: it blocks repeat clicks, is cleared in onDownloadResult on the
 * UI thread, and is cancelled in onDestroy. Progress and the final result are posted to the UI
 * thread from OkHttp's callback thread.
 */
package com.pelbetro.iworks.mvvm.view.activity.network_disk

import android.content.ActivityNotFoundException
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.util.DirectoryUtil
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.network_disk.FileBean
import com.pelbetro.iworks.d.ToastHelper
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.storage.StoragePaths
import kotlinx.android.synthetic.main.activity_network_disk_download.*
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 网盘文件下载: a file that no viewer in the app shows (documents, archives, ...) is fetched
 * from object storage into the file directory and then handed to another app to open.
 */
class DownloadActivity : BaseActivity() {

    companion object {
        fun start(activity: AppCompatActivity, bean: FileBean) {
            activity.startActivity(Intent(activity, DownloadActivity::class.java).putExtra("bean", bean))
        }
    }

    /**
     * The cast throws if the extra is missing or is not a FileBean. start always supplies one.
     */
    private val mBean by lazy { intent.getSerializableExtra("bean") as FileBean }

    private var call: Call? = null

    /**
     * 下载后的本地文件
     */
    private val mFile by lazy {
        // The extension is added only when present: "report" with "pdf" gives fileDir +
        // "report.pdf", and with none just fileDir + "report". fileDir is joined without a
        // separator, so it must end with one.
        File(StoragePaths.fileDir + mBean.name + if (mBean.fileExtendName.isNullOrEmpty()) "" else ".${mBean.fileExtendName}")
    }

    override fun getLayoutId(): Int = R.layout.activity_network_disk_download

    override fun initView() {
        mTvName.text = if (mBean.fileExtendName.isNullOrEmpty()) mBean.name else "${mBean.name}.${mBean.fileExtendName}"
        // fileSize is kept in KB, as in the file lists.
        mTvSize.text = ShareHelper.formatFileSize((mBean.fileSize ?: 0L) * 1024)
        mPbProgress.max = 100
        mPbProgress.visibility = View.GONE
    }

    override fun initData() {
        // The label is chosen once, from whether the file is already on disk.
        mBtnDownload.text = if (mFile.exists()) "打开文件" else "下载文件"
    }

    fun onDownloadClick(v: View) {
        if (mFile.exists()) {
            openFile()
            return
        }
        // Clicks are ignored while a download is running.
        if (call != null) return
        // The directory must exist before FileOutputStream opens the temp file inside it.
        DirectoryUtil.createDirectory(StoragePaths.fileDir)
        mPbProgress.visibility = View.VISIBLE
        mPbProgress.progress = 0
        mBtnDownload.text = "下载中"
        val request = Request.Builder().url(OssManager.getInstance().getPresignedUrl(mBean.ossPath)).build()
        call = OkHttpClient().newCall(request)
        call?.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Network errors end here, and so does a cancellation from onDestroy. The result
                // is posted because OkHttp calls back off the main thread.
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
                            // contentLength is -1 when the server sends no length. Progress
                            // updates are then skipped and the bar stays at 0.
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
                                        if (total > 0) {
                                            // For example, 3,000,000 of 12,000,000 bytes gives
                                            // 300,000,000 / 12,000,000 = 25. The multiplication is
                                            // done on Long values, so large files do not overflow
                                            // Int.
                                            val progress = (sent * 100 / total).toInt()
                                            // Posts one UI update for each buffer read, at most
                                            // 8192 bytes apart.
                                            runOnUiThread { mPbProgress?.progress = progress }
                                        }
                                    }
                                }
                            }
                            // The file appears under its final name only if this rename returns
                            // true, and success follows that result.
                            success = temp.renameTo(mFile)
                        }
                    }
                } catch (e: IOException) {
                    // A stream that breaks mid-read, including through cancellation, is reported
                    // as a failure.
                    success = false
                }
                runOnUiThread { onDownloadResult(success) }
            }
        })
    }

    private fun onDownloadResult(success: Boolean) {
        call = null
        // call is cleared before this check. Once the activity is finishing, its views are left
        // alone.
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
            // Shown when no installed app accepts the intent.
            ToastHelper.showToast(this, "没有可以打开此文件的应用")
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A running call then ends in onFailure, or in an IOException inside onResponse. Both
        // paths post onDownloadResult.
        call?.cancel()
    }
}
