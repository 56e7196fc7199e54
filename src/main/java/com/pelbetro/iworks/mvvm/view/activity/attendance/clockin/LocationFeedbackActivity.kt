/*
 * Lets a user send clock-in location feedback. It shows the address passed in by the launching
 * intent and lets the user attach at most one photo, then submits the feedback with longitude,
 * latitude, text and photo key through AttendanceViewModel. A photo passes through a fixed chain:
 * the generated permissions dispatcher, PhotoDialog, onActivityResult, Luban compression and then
 * an OssManager upload. Only a successful upload fills objectKey, and onSubmitClick reads that
 * field. fileName links the camera launch to its result and is saved across recreation. onDestroy
 * dismisses the dialog, starts the photo-directory job of BackgroundService and cancels any upload
 * still running for photoPath.
 */
package com.pelbetro.iworks.mvvm.view.activity.attendance.clockin

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

import permissions.dispatcher.PermissionRequest

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

import com.bumptech.glide.Glide
import com.alnonor.frame.extend.getTextContent
import com.alnonor.frame.util.DirectoryUtil
import com.alnonor.frame.util.HashUtil
import com.alnonor.frame.util.PhotoUtil
import com.pelbetro.iworks.R
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.dialog.PhotoDialog
import com.pelbetro.iworks.mvvm.view.dialog.TextViewDialog
import com.pelbetro.iworks.mvvm.viewmodel.AttendanceViewModel
import com.pelbetro.iworks.service.BackgroundService
import com.pelbetro.iworks.share.CacheKeyUrl
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.storage.StoragePaths
import com.pelbetro.iworks.d.ToastHelper

import kotlinx.android.synthetic.main.activity_attendance_clockin_location_feedback.*

import java.io.File

class LocationFeedbackActivity : BaseActivity() {

    companion object {

        /**
         * The extra keys must match the ones read by mLng, mLat and mAddress. Null arguments are
         * stored as they are and read back as null.
         */
        fun start(
            activity: AppCompatActivity, lng: String?, lat: String?, address: String?
        ) {
            activity.startActivity(
                Intent(activity, LocationFeedbackActivity::class.java).putExtra(
                    "lng", lng
                ).putExtra("lat", lat).putExtra("address", address)
            )
        }
    }

    /**
     * With this activity as the store owner, the same model instance is returned for the activity
     * across configuration changes.
     */
    private val mViewModel: AttendanceViewModel by lazy {
        ViewModelProvider(
            this, ViewModelProvider.NewInstanceFactory()
        ).get(AttendanceViewModel::class.java)
    }

    /**
     * Lazy, so the intent is read on first use rather than during construction, when the activity
     * has no intent yet.
     */
    private val mLng: String? by lazy { intent.getStringExtra("lng") }
    private val mLat: String? by lazy { intent.getStringExtra("lat") }
    private val mAddress: String? by lazy { intent.getStringExtra("address") }

    /**
     * Set to the picked file and then replaced by the compressed file. onDestroy uses this path to
     * cancel the upload.
     */
    private var photoPath: String = ""
    /**
     * Set only by a successful upload and cleared by onDeleteClick. While it is null, a submit
     * carries no photo.
     */
    private var objectKey: String? = null
    /**
     * Holds whichever rationale or settings dialog was shown last, so click listeners and
     * onDestroy can dismiss it.
     */
    private var dialog: TextViewDialog? = null

    override fun getLayoutId(): Int = R.layout.activity_attendance_clockin_location_feedback

    override fun initView() {
        // Only a true value closes the screen. False or null keeps it open so the user can submit
        // again.
        mViewModel.getSuccess().observe(this, Observer {
            it?.let {
                if (it) {
                    ToastHelper.showToast(this, "提交成功")
                    finish()
                }
            }
        })
    }

    /**
     * Name of the camera output file. It is chosen before the camera starts and is needed in
     * onActivityResult to find the file. It is saved in onSaveInstanceState because the activity
     * can be recreated while the camera app is in front.
     */
    private var fileName: String = ""

    override fun initData() {
        // The directory must exist before the camera writes into it and before Luban uses it as
        // its target.
        DirectoryUtil.createDirectory(StoragePaths.photoDir)
        mTvLocation.text = mAddress
    }

    fun onBackClick(v: View) = finish()

    fun onAddClick(v: View) {
        // The generated dispatcher calls camera() once the permissions are held. Otherwise it
        // routes to showRationale, showPermissionDenied or showSettingsDialog.
        LocationFeedbackActivityPermissionsDispatcher.cameraWithCheck(this@LocationFeedbackActivity)
    }

    /**
     * Returns the screen to its no-photo state. Clearing objectKey means the next submit sends no
     * image. The uploaded object itself is not touched here.
     */
    fun onDeleteClick(v: View) {
        mIvImage.visibility = View.GONE
        mIvAdd.visibility = View.VISIBLE
        mIvDelete.visibility = View.GONE
        mIvImage.setImageBitmap(null)
        objectKey = null
    }

    fun onSubmitClick(v: View) {
        // If no user info is loaded yet, the click does nothing and gives the user no message.
        AppManager.getInstance().userInfoLiveData.value?.let {
            mViewModel.submitClockin(
                mContext, it.id, mAddress, mLng, mLat,
                mEtContent.getTextContent(), objectKey
            )
        }
    }

    fun camera() {
        PhotoDialog(mContext, object : PhotoDialog.OnTypeSelectListener {

            override fun onTypeSelected(dialog: PhotoDialog, type: PhotoDialog.Type) {
                dialog.dismiss()
                when (type) {
                    PhotoDialog.Type.CAMERA -> {
                        // The name is the MD5 of the current millisecond time plus ".png", so each
                        // press gets a new file. It is kept in fileName so that the result handler
                        // can rebuild the same path.
                        fileName = "${HashUtil.md5(System.currentTimeMillis().toString())}.png"
                        PhotoUtil.startCamera(mActivity, StoragePaths.photoDir, fileName)
                    }
                    PhotoDialog.Type.ALBUM -> PhotoUtil.pickFromGallery(mActivity)
                }
            }
        }).show()
    }

    /**
     * Cancelling goes through request.cancel() and allowing goes through request.proceed(), so the dialog
     * cannot be closed without choosing one of them.
     */
    fun showRationale(request: PermissionRequest) {
        // The listeners read the dialog field when clicked, which is after this assignment has
        // finished, so they dismiss this same dialog.
        dialog = TextViewDialog(mContext).configure(
            "提示", "上传图片功能需要拍照和读写存储权限,请允许开启", left = "取消",
            right = "允许", leftListener = View.OnClickListener {
                dialog?.dismiss()
                // Declined by the user
                request.cancel()
            }, rightListener = View.OnClickListener {
                dialog?.dismiss()
                // Accepted by the user
                request.proceed()
            }
        )
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
    }

    fun showPermissionDenied() = ToastHelper.showToast(this@LocationFeedbackActivity, "未给予权限,无法使用此功能")

    /**
     * The right button opens the app's details page through ShareHelper. The left button only
     * closes the dialog, so the photo feature stays unavailable.
     */
    fun showSettingsDialog() {
        dialog = TextViewDialog(mContext).configure(
            "提示", "上传图片功能需要拍照和读写存储权限,请前往设置开启", left = "取消",
            right = "前往", leftListener = View.OnClickListener {
                dialog?.dismiss()
            }, rightListener = View.OnClickListener {
                dialog?.dismiss()
                ShareHelper.openAppDetailSettings(mActivity)
            }
        )
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("fileName", fileName)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // If the key is missing, the current value is kept.
        fileName = savedInstanceState.getString("fileName") ?: fileName
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request codes other than the camera and pick codes go to super and return early, so the
        // handling below only sees those two.
        val result = when (requestCode) {
            PhotoUtil.getCameraRequestCode() -> PhotoUtil.handleCameraResult(
                requestCode, resultCode, data,
                StoragePaths.photoDir + fileName, false
            )
            PhotoUtil.getPickRequestCode() -> PhotoUtil.handlePickResult(
                mActivity, requestCode, resultCode, data
            )
            else -> return super.onActivityResult(requestCode, resultCode, data)
        }
        result?.let {
            when (it.result) {
                PhotoUtil.Result.SUCCESS -> {
                    if (requestCode == PhotoUtil.getCameraRequestCode() ||
                        requestCode == PhotoUtil.getPickRequestCode()
                    ) {
                        photoPath = it.path!!
                        // Compresses into the photo directory. onSuccess then replaces photoPath
                        // with the compressed file, so that file is the one uploaded and the one
                        // onDestroy cancels.
                        Luban.with(mContext).load(photoPath)
                            .ignoreBy(200).setTargetDir(StoragePaths.photoDir)
                            .setCompressListener(object : OnCompressListener {

                                override fun onStart() = {
                                    loadingDialog.show()
                                }()

                                override fun onSuccess(file: File?) {
                                    photoPath = file!!.path
                                    OssManager.getInstance().upload(
                                        OssManager.Type.FEEDBACK, photoPath,
                                        object : OssManager.UploadListener {

                                            override fun onProgress(progress: Int) {}

                                            override fun onFailure2(error: String) {
                                                // Switches to the main thread before touching the
                                                // loading dialog and showing a toast.
                                                runOnUiThread {
                                                    loadingDialog.dismiss()
                                                    ToastHelper.showToast(this@LocationFeedbackActivity, "上传图片失败")
                                                }
                                            }

                                            override fun onSuccess2(
                                                objectKey: String, path: String, url: String
                                            ) {
                                                runOnUiThread {
                                                    // This is the only place objectKey is filled, and it
                                                    // is the key that onSubmitClick sends.
                                                    this@LocationFeedbackActivity.objectKey = objectKey
                                                    loadingDialog.dismiss()
                                                    mIvAdd.visibility = View.GONE
                                                    mIvImage.visibility = View.VISIBLE
                                                    mIvDelete.visibility = View.VISIBLE
                                                    // The preview loads from a presigned URL for the
                                                    // uploaded key, wrapped in CacheKeyUrl, rather than
                                                    // from the local file.
                                                    Glide.with(mContext)
                                                        .load(CacheKeyUrl(
                                                            OssManager.getInstance().getPresignedUrl(
                                                                objectKey)
                                                        )).into(mIvImage)
                                                }
                                            }
                                        }
                                    )
                                }

                                override fun onError(e: Throwable?) {
                                    // A compression failure leaves the earlier photo state and
                                    // objectKey as they were.
                                    loadingDialog.dismiss()
                                    ToastHelper.showToast(this@LocationFeedbackActivity, "图片压缩失败")
                                }
                            }).launch()
                    }
                }
                PhotoUtil.Result.ERROR -> ToastHelper.showToast(this@LocationFeedbackActivity, "获取图片失败")
                PhotoUtil.Result.CANCEL -> ToastHelper.showToast(this@LocationFeedbackActivity, "用户取消")
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the result is what makes the dispatcher call camera() or the denial callbacks
        // after the system prompt.
        LocationFeedbackActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    override fun onDestroy() {
        super.onDestroy()
        dialog?.dismiss()
        // Starts the background job of type DELETE_PHOTO_FILE_DIR when the screen is torn down.
        BackgroundService.start(mActivity, BackgroundService.Type.DELETE_PHOTO_FILE_DIR)
        // Cancels the upload keyed by the last value of photoPath, which is the compressed file
        // once compression has succeeded.
        OssManager.getInstance().cancelUpload(photoPath)
        mViewModel.clear()
    }
}
