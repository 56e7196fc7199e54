/*
 * Collects a feedback message, a contact number and up to three uploaded images, and submits them
 * through UserViewModel. A picture is taken or picked only after the CAMERA permission check. The
 * result comes back in onActivityResult, is compressed with Luban and is uploaded with OssManager.
 * The returned object key is then inserted into imageKeys, which the horizontal list adapter
 * shares and which ends with an "add" entry. On submit that entry is dropped and the remaining
 * keys are sent; a true submitResult closes the screen, and onDestroy clears the temporary photo
 * files and any pending upload.
 */
package com.pelbetro.iworks.mvvm.view.activity.me

import android.Manifest
import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.getTextContent
import com.alnonor.frame.extend.DimensionUtils.dp2px
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.alnonor.frame.util.DirectoryUtil
import com.alnonor.frame.util.HashUtil
import com.alnonor.frame.util.PhotoUtil
import com.pelbetro.iworks.R
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.me.FeedbackAdApter
import com.pelbetro.iworks.mvvm.view.dialog.PhotoDialog
import com.pelbetro.iworks.mvvm.view.dialog.TextViewDialog
import com.pelbetro.iworks.mvvm.viewmodel.UserViewModel
import com.pelbetro.iworks.service.BackgroundService
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.storage.StoragePaths
import com.pelbetro.iworks.d.ToastHelper
import kotlinx.android.synthetic.main.activity_me_feedback.*
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File

/**
 * Makes PermissionsDispatcher generate FeedbackActivityPermissionsDispatcher, so camera() should
 * be reached through requestCamera for the CAMERA check to run.
 */
@RuntimePermissions
class FeedbackActivity : BaseActivity() {

    /**
     * ViewModelProvider.NewInstanceFactory builds UserViewModel with its no-argument constructor,
     * once, on first use in initView.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(UserViewModel::class.java)
    }

    /**
     * Uploaded object keys in upload order, followed by the "add" entry; the adapter holds this
     * same list, so changes show after notifyDataSetChanged.
     */
    private var imageKeys = mutableListOf("add")
    private val adapter by lazy {
        FeedbackAdApter(mContext, imageKeys)
    }

    companion object

    /**
     * Shared by both permission dialogs; their click listeners read this field, so it is assigned
     * before the dialog is shown.
     */
    private var dialog: TextViewDialog? = null
    /**
     * File name of the pending camera capture; it is saved in the instance state because the
     * activity may be recreated while the camera app is open.
     */
    private var imagePath: String = ""
    /**
     * Path of the image being processed, first the picked or captured file and then the compressed
     * one; onDestroy cancels the upload for this path.
     */
    private var currentImagePath = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_me_feedback
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("imagePath", imagePath)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // A missing saved value keeps the current name instead of setting null.
        imagePath = savedInstanceState.getString("imagePath") ?: imagePath
    }

    override fun initView() {
        mEtContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // This shadows the count parameter; the counter shows the total text length, for
                // example "42/300".
                val count = s?.length ?: 0
                mTvCount.text = "$count/300"
            }

        })

        viewModel.submitResult.observe(this, Observer {
            // Only an explicit true closes the screen; false or null leave the form open for
            // another try.
            if (it == true){
                finish()
            }
        })
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        // The camera output and Luban's compressed files are both written into this directory, so
        // it is created first.
        DirectoryUtil.createDirectory(StoragePaths.photoDir)
        mTvCount.text = "0/300"

        mLvDisplay.initLinearLayoutManager(
            LinearLayoutManager.HORIZONTAL,
            DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
                override fun getRect(position: Int): Rect {
                    // Every item except the first gets an 8dp left gap, so the thumbnails are
                    // separated without leading space.
                    return Rect(if (position == 0) 0 else dp2px(this@FeedbackActivity, 8f), 0, 0, 0)
                }
            })
        ).setNestedScrollingDisabled().adapter = adapter
    }


    @NeedsPermission(Manifest.permission.CAMERA)
    fun camera() {
        PhotoDialog(mContext, object : PhotoDialog.OnTypeSelectListener {
            override fun onTypeSelected(photoDialog: PhotoDialog, type: PhotoDialog.Type) {
                photoDialog.dismiss()
                when (type) {
                    PhotoDialog.Type.CAMERA -> {
                        // The name is the MD5 of the current millisecond time plus ".png", so each
                        // capture gets a new name; onActivityResult rebuilds the full path from
                        // it.
                        imagePath = HashUtil.md5(System.currentTimeMillis().toString()) + ".png"
                        PhotoUtil.startCamera(
                            mActivity,
                            StoragePaths.photoDir, imagePath
                        )
                    }
                    PhotoDialog.Type.ALBUM -> PhotoUtil.pickFromGallery(mActivity)
                }
            }
        }).show()
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    fun showStoragePermissionRationale(request: PermissionRequest) {
        dialog = TextViewDialog(mContext).configure(
            "提示",
            "上传图片功能需要拍照和读写存储权限,请允许开启",
            left = "取消",
            right = "允许",
            leftListener = View.OnClickListener {
                dialog?.dismiss()
                request.cancel()
            },
            rightListener = View.OnClickListener {
                dialog?.dismiss()
                request.proceed()
            })
        // The dialog cannot be dismissed by back or an outside touch, so the request always ends
        // in proceed or cancel.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    fun showPermissionDenied() {
        ToastHelper.showToast(this, "未给予权限,无法使用此功能")
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    fun showNeverAskAgain() {
        // When the permission cannot be requested again, the only route offered is the app's
        // system settings page.
        dialog = TextViewDialog(mContext).configure(
            "提示",
            "上传图片功能需要拍照和读写存储权限,请前往设置开启",
            left = "取消",
            right = "前往",
            leftListener = View.OnClickListener { dialog?.dismiss() },
            rightListener = View.OnClickListener {
                dialog?.dismiss()
                ShareHelper.openAppDetailSettings(mActivity)
            })
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
    }

    fun requestCamera() {
        // The generated method calls camera() directly if CAMERA is granted; otherwise it shows
        // the rationale or requests the permission.
        FeedbackActivityPermissionsDispatcher.cameraWithCheck(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the camera and pick request codes produce a result; other codes go to super and
        // yield null, so nothing more happens.
        val photoResult = when (requestCode) {
            // The camera result is read from the path built from photoDir and the stored
            // imagePath. imagePath is kept in the saved instance state across recreation.
            PhotoUtil.getCameraRequestCode() -> PhotoUtil.handleCameraResult(
                requestCode,
                resultCode,
                data,
                StoragePaths.photoDir + imagePath,
                false
            )

            PhotoUtil.getPickRequestCode() -> PhotoUtil.handlePickResult(
                mActivity,
                requestCode,
                resultCode,
                data
            )

            else -> {
                super.onActivityResult(requestCode, resultCode, data)
                null
            }
        }
        photoResult?.let { result ->
            var errMsg = when (result.result) {
                PhotoUtil.Result.SUCCESS -> {
                    if (requestCode == PhotoUtil.getCameraRequestCode() || requestCode == PhotoUtil.getPickRequestCode()) {
                        // A SUCCESS result is assumed to carry a path.
                        currentImagePath = result.path!!
                        // Images under 200KB are not compressed; the output goes into photoDir, so
                        // onDestroy's cleanup covers it as well.
                        Luban.with(mContext)
                            .load(currentImagePath)
                            .ignoreBy(200) // not compress when < 200KB
                            .setTargetDir(StoragePaths.photoDir)
                            .setCompressListener(object : OnCompressListener {
                                override fun onStart() {
                                    // The loading dialog stays up through compression and upload;
                                    // the upload callbacks and onError dismiss it.
                                    loadingDialog.show()
                                }

                                override fun onSuccess(file: File?) {
                                    currentImagePath = file?.path!!
                                    OssManager.getInstance().upload(
                                        OssManager.Type.FEEDBACK,
                                        currentImagePath,
                                        object: OssManager.UploadListener{
                                            override fun onProgress(progress: Int) {
                                            }

                                            override fun onFailure2(error: String) {
                                                // The upload callbacks switch to the UI thread
                                                // because they touch the dialog, the list and the
                                                // adapter.
                                                runOnUiThread {
                                                    loadingDialog.dismiss()
                                                    ToastHelper.showToast(this@FeedbackActivity, "上传图片失败")
                                                }
                                            }

                                            override fun onSuccess2(objectKey: String, path: String, url: String) {
                                                runOnUiThread {
                                                    loadingDialog.dismiss()
                                                    // The key goes just before the last entry, for
                                                    // example ["k1","add"] becomes ["k1","k2","add"];
                                                    // after a third upload the size is 4, so "add" is
                                                    // removed and three keys remain.
                                                    imageKeys.add(imageKeys.size - 1, objectKey)
                                                    if (imageKeys.size > 3) {
                                                        imageKeys.firstOrNull { it == "add" } ?.let {
                                                            imageKeys.remove(it)
                                                        }
                                                    }
                                                    adapter.notifyDataSetChanged()
                                                }
                                            }

                                        }
                                    )
                                }

                                override fun onError(e: Throwable?) {
                                    loadingDialog.dismiss()
                                    ToastHelper.showToast(this@FeedbackActivity, "图片压缩失败")
                                }
                            }).launch()
                    }
                    // Success returns here so that no toast is shown; problems are reported by the
                    // compression or upload callbacks.
                    return
                }

                // Cancel and error are turned into a message shown by the toast below.
                PhotoUtil.Result.CANCEL -> "用户取消"
                PhotoUtil.Result.ERROR -> "获取图片失败"
                else -> {
                    // Any other result ends quietly, with no toast.
                    return
                }
            }
            ToastHelper.showToast(this, errMsg)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The generated dispatcher then calls camera(), showPermissionDenied or showNeverAskAgain,
        // based on grantResults.
        FeedbackActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    fun onBackClick(view: View) {
        finish()
    }

    fun onSubmitClick(v: View) {
        val userInfo = AppManager.getInstance().userInfoLiveData.value
        // Without logged-in user info nothing is submitted, and the click has no visible effect.
        userInfo ?: return

        // The "add" entry is removed and the upload order of the keys is kept.
        val mediaFiles = imageKeys.filter { it != "add" }.toMutableList()

        viewModel.submitVerification(
            mContext,
            userInfo.userId,
            userInfo.businessId,
            userInfo.nickName,
            Build.BRAND + " "+ Build.MODEL+" Android"+Build.VERSION.RELEASE,
            mEtMobile.getTextContent(),
            mEtContent.getTextContent(),
            mediaFiles
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // The permission dialog is dismissed so that its window does not outlive the activity.
        dialog?.dismiss()
        viewModel.clear()
        // A background service deletes the photo directory's files, covering both the captures and
        // the compressed copies.
        BackgroundService.start(mActivity, BackgroundService.Type.DELETE_PHOTO_FILE_DIR)

        // Stops an upload still running for the last processed image, since its result callbacks
        // would touch this destroyed screen.
        OssManager.getInstance().cancelUpload(currentImagePath)
    }
}
