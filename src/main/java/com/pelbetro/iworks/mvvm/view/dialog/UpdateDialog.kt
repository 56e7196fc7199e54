package com.pelbetro.iworks.mvvm.view.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.view.View
import com.alnonor.frame.extend.DimensionUtils.getScreenWidth
import com.alnonor.frame.util.DirectoryUtil
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.user.VersionInfoBean
import com.pelbetro.iworks.d.ToastHelper
import kotlinx.android.synthetic.main.dialog_update.*
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * Description:版本更新 dialog. "立即更新" downloads the apk from the bean's address, hands its path to
 * onDownloaded, then installs it; on Android O without the install permission the permission screen is
 * opened with request code 999, and the host activity installs from the path in onActivityResult.
 * A forced update (forceUpdate == 1) cannot be put off.
 */
class UpdateDialog(
    context: Context,
    private val bean: VersionInfoBean,
    private val onDownloaded: (String) -> Unit
) : Dialog(context, R.style.dialog) {

    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_update)

        window.setGravity(Gravity.CENTER)
        val p = window!!.attributes
        p.width = getScreenWidth(context) * 4 / 5
        window.attributes = p

        val force = bean.forceUpdate == 1
        setCancelable(!force)
        setCanceledOnTouchOutside(false)

        mTvVersion.text = "发现新版本 V" + bean.version
        mTvContent.text = bean.updateInfo
        mProgressBar.visibility = View.GONE
        mBtnLeft.visibility = if (force) View.GONE else View.VISIBLE

        mBtnLeft.setOnClickListener { dismiss() }
        mBtnRight.setOnClickListener {
            val address = bean.address
            if (address.isNullOrEmpty()) {
                ToastHelper.showToast(context, "下载地址无效")
                return@setOnClickListener
            }
            mBtnRight.isEnabled = false
            mBtnLeft.visibility = View.GONE
            mProgressBar.visibility = View.VISIBLE
            download(address)
        }
    }

    private fun download(address: String) {
        val dir = File(context.externalCacheDir ?: context.cacheDir, "apk")
        dir.mkdirs()
        val file = File(dir, "iworks_V" + bean.version + ".apk")
        Thread {
            try {
                val response = OkHttpClient().newCall(Request.Builder().url(address).build()).execute()
                val body = response.body()
                if (!response.isSuccessful || body == null) throw IllegalStateException("HTTP " + response.code())
                val total = body.contentLength()
                body.byteStream().use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        var read: Int
                        var sum = 0L
                        while (input.read(buffer).also { read = it } != -1) {
                            output.write(buffer, 0, read)
                            sum += read
                            if (total > 0) {
                                val progress = (sum * 100 / total).toInt()
                                mainHandler.post { mProgressBar.progress = progress }
                            }
                        }
                    }
                }
                mainHandler.post { onFinished(file.path) }
            } catch (e: Exception) {
                mainHandler.post {
                    ToastHelper.showToast(context, "下载失败")
                    mProgressBar.visibility = View.GONE
                    mBtnRight.isEnabled = true
                    if (bean.forceUpdate != 1) mBtnLeft.visibility = View.VISIBLE
                }
            }
        }.start()
    }

    private fun onFinished(path: String) {
        onDownloaded(path)
        if (bean.forceUpdate != 1) dismiss()
        val activity = ownerActivity ?: (context as? Activity)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.packageManager.canRequestPackageInstalls()) {
            // The host activity installs from the path once the permission screen returns (request code 999).
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.packageName))
            activity?.startActivityForResult(intent, 999)
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(DirectoryUtil.getFileUri(context, path), "application/vnd.android.package-archive")
        context.startActivity(intent)
    }
}
