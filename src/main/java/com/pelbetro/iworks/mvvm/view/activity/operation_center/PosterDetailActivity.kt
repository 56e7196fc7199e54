/*
 * Shows a horizontally paging carousel of posters passed in through the launch intent, with a
 * position indicator, and lets the user share the snapped poster to WeChat chat or timeline, or
 * save it to the gallery. launch packs the month, QR code, poster list and start index into
 * extras, which the lazy fields read back. Share and save both find the centred page through the
 * PagerSnapHelper, then ask ShareHelper to build the poster image with the QR code, guarded by the
 * isProcessing flag. Saving goes through the PermissionsDispatcher flow for storage permissions
 * before writing a PNG into DCIM and the media store.
 */
package com.pelbetro.iworks.mvvm.view.activity.operation_center

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.util.DirectoryUtil
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.operation_center.PosterDataItemBean
import com.pelbetro.iworks.manager.WeChatShare
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.operation_center.PosterDetailAdapter
import com.pelbetro.iworks.mvvm.view.dialog.TextViewDialog
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.d.ToastHelper
import kotlinx.android.synthetic.main.activity_operation_center_poster_detail.*
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions
import java.io.File
import java.io.FileOutputStream
import java.io.Serializable

@RuntimePermissions
class PosterDetailActivity : BaseActivity() {
    /**
     * Set before a poster build starts and cleared in each callback branch, so taps that arrive
     * while one is running return early.
     */
    private var isProcessing = false
    private val mMonth by lazy { intent.getStringExtra("month") }
    private val mQrCode by lazy { intent.getStringExtra("qrCode") }
    /**
     * Unchecked cast of the list that launch stored as Serializable; the adapter shares this same
     * list, so adapter positions index straight into mList.
     */
    private val mList by lazy { intent.getSerializableExtra("list") as MutableList<PosterDataItemBean> }
    private val mPosition by lazy { intent.getIntExtra("position", 0) }
    private val mAdapter by lazy { PosterDetailAdapter(mContext, mList, mQrCode) }
    private var textViewDialog: TextViewDialog? = null
    /**
     * Once attached in initData, findSnapView returns the page centred on screen; share, save and
     * the scroll listener all use it to find the current poster.
     */
    private val snapHelper = PagerSnapHelper()

    companion object Launcher {
        fun launch(activity: AppCompatActivity, month: String, qrCode: String, list: List<PosterDataItemBean>, position: Int) {
            activity.startActivity(
                Intent(activity, PosterDetailActivity::class.java)
                    .putExtra("month", month)
                    .putExtra("qrCode", qrCode)
                    .putExtra("list", list as Serializable)
                    .putExtra("position", position)
            )
            // Passing 0 for both animations turns off the transition; the close, back and
            // back-button paths do the same on exit.
            activity.overridePendingTransition(0, 0)
        }
    }

    private fun share(isTimeline: Boolean) {
        if (isProcessing) return
        isProcessing = true

        val layoutManager = mLvDisplay.layoutManager
        // The snap view's adapter position picks the item, e.g. with the third poster centred this
        // gives 2 and reads mList[2].
        val selectedPosition = layoutManager!!.getPosition(snapHelper.findSnapView(layoutManager)!!)
        val item = mList[selectedPosition]
        // A null pathUrl is passed on as an empty string rather than stopping the share.
        val imageUrl = item.pathUrl ?: ""

        loadingDialog.show()

        // The callback reports success, the composed bitmap and its file path; UI work is wrapped
        // in runOnUiThread because the callback is not assumed to run on the main thread.
        ShareHelper.savePosterImage(mContext, imageUrl, mQrCode) { success, bitmap, path ->
            if (success) {
                isProcessing = false
                runOnUiThread {
                    WeChatShare.getInstance().shareImage(mContext, loadingDialog, path, bitmap, isTimeline)
                }
            } else {
                isProcessing = false
                runOnUiThread {
                    ToastHelper.showToast(this@PosterDetailActivity, "生成海报失败")
                }
            }
        }
    }

    override fun initView() {
        mLvDisplay.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The indicator is refreshed only when scrolling settles, so it reflects the
                // snapped page, e.g. index 4 of 10 items shows "5 / 10".
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = mLvDisplay.layoutManager
                    val selectedPosition = layoutManager!!.getPosition(snapHelper.findSnapView(layoutManager)!!)
                    mTvPosition.text = "${selectedPosition + 1} / ${mAdapter.itemCount}"
                }
            }
        })
    }

    override fun initData() {
        mTvTitle.text = mMonth.plus("月")
        // Horizontal linear layout, so together with the snap helper the posters page sideways one
        // at a time.
        mLvDisplay.initLinearLayoutManager(RecyclerView.HORIZONTAL).adapter = mAdapter
        snapHelper.attachToRecyclerView(mLvDisplay)
        // Set directly here because the scroll listener only updates the indicator after a user
        // scroll settles.
        mTvPosition.text = "${mPosition + 1} / ${mAdapter.itemCount}"
        mLvDisplay.layoutManager!!.scrollToPosition(mPosition)
    }

    override fun getLayoutId() = R.layout.activity_operation_center_poster_detail

    override fun getStatusBarColorRes() = R.color.transparent

    /**
     * Reached through saveWithCheck only once both storage permissions are held.
     */
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun save() {
        if (isProcessing) return
        isProcessing = true

        val layoutManager = mLvDisplay.layoutManager
        val selectedPosition = layoutManager!!.getPosition(snapHelper.findSnapView(layoutManager)!!)

        val item = mList[selectedPosition]
        val imageUrl = item.pathUrl ?: ""

        loadingDialog.show()

        ShareHelper.savePosterImage(mContext, imageUrl, mQrCode) { success, bitmap, path ->
            runOnUiThread {
                if (success) {
                    // DCIM folder under the external storage root, ending with a separator so the
                    // file name can be appended directly.
                    val absolutePath =
                        Environment.getExternalStorageDirectory().absolutePath +
                        File.separator + Environment.DIRECTORY_DCIM +
                        File.separator
                    // The base name DirectoryUtil derives from the poster path, plus a millisecond
                    // timestamp so repeated saves of one poster get distinct files, e.g.
                    // poster_<millis>.png.
                    val pictureName =
                        DirectoryUtil.getFileNameWithoutExtension(path ?: "")
                            .plus("_" + System.currentTimeMillis()).plus(".png")

                    var fileOutputStream: FileOutputStream? = null
                    try {
                        val file = File(absolutePath + pictureName)
                        fileOutputStream = FileOutputStream(file)

                        // PNG is lossless, so the quality value of 100 has no effect on the
                        // output.
                        bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)

                        // Adds a copy of the bitmap to the MediaStore images collection; the
                        // broadcast below also asks the media scanner to index the file written to
                        // DCIM.
                        MediaStore.Images.Media.insertImage(
                            mContext.contentResolver, bitmap, file.path, null
                        )

                        mContext.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).apply {
                            data = DirectoryUtil.getFileUri(mContext, file.path)
                        })

                        loadingDialog.dismiss()
                        ToastHelper.showToast(this, "保存成功")
                    } catch (e: Exception) {
                        loadingDialog.dismiss()
                        ToastHelper.showToast(this, "保存失败")
                    } finally {
                        fileOutputStream?.close()
                    }
                    isProcessing = false
                } else {
                    loadingDialog.dismiss()
                    ToastHelper.showToast(this, "生成海报失败")
                    isProcessing = false
                }
            }
        }
    }

    @OnPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun onPermissionDenied() {
        // Called when the user refuses the system permission request or cancels the rationale
        // dialog.
        ToastHelper.showToast(this, "未给予权限,无法使用此功能")
    }

    @OnNeverAskAgain(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showSettingsDialog() {
        // With "never ask again" set the app can no longer prompt, so the right button sends the
        // user to the app's system settings page.
        textViewDialog = TextViewDialog(mContext).configure(
            "提示",
            "保存到相册功能需要读写存储权限,请前往设置开启",
            left = "取消",
            right = "前往",
            leftListener = View.OnClickListener { textViewDialog?.dismiss() },
            rightListener = View.OnClickListener {
                textViewDialog?.dismiss()
                ShareHelper.openAppDetailSettings(mActivity)
            }
        )
        // Not cancelable, so the dialog closes only through one of its two buttons.
        textViewDialog?.setCancelable(false)
        textViewDialog?.setCanceledOnTouchOutside(false)
        textViewDialog?.show()
    }

    @OnShowRationale(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showRationale(request: PermissionRequest) {
        textViewDialog = TextViewDialog(mContext).configure(
            "提示",
            "保存到相册功能需要读写存储权限,请允许开启",
            left = "取消",
            right = "允许",
            leftListener = View.OnClickListener {
                textViewDialog?.dismiss()
                request.cancel()
            },
            rightListener = View.OnClickListener {
                textViewDialog?.dismiss()
                request.proceed()
            }
        )
        textViewDialog?.setCancelable(false)
        textViewDialog?.setCanceledOnTouchOutside(false)
        textViewDialog?.show()
    }

    fun onCloseClick(v: View) {
        finish()
        overridePendingTransition(0, 0)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(0, 0)
    }

    fun onBackClick(v: View) {
        finish()
        overridePendingTransition(0, 0)
    }

    /**
     * false targets a WeChat chat; the timeline handler below passes true.
     */
    fun onWxClick(v: View) = share(false)

    fun onWxTimelineClick(v: View) = share(true)

    /**
     * The dispatcher calls save directly when permissions are granted, otherwise shows the
     * rationale or the system request first.
     */
    fun onSaveClick(v: View) = PosterDetailActivityPermissionsDispatcher.saveWithCheck(this)

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the result lets the dispatcher route it to save, onPermissionDenied or
        // showSettingsDialog.
        PosterDetailActivityPermissionsDispatcher.onRequestPermissionsResult(
            this, requestCode, grantResults
        )
    }
}
