/*
 * Lets the user replace their avatar by taking a photo or picking one from the gallery, cropping
 * it square, uploading it and then telling the server. A tap on change goes through the generated
 * permission dispatcher to camera(), which opens the source picker. Each result comes back to
 * onActivityResult: a capture or pick starts cropImage, and a finished crop starts the OssManager
 * upload, which ends in UserViewModel.updateAvatar. The avatarFileName field links these steps,
 * because the result handlers rebuild file paths from it, so it is saved and restored with the
 * instance state.
 */
package com.pelbetro.iworks.mvvm.view.activity.me

import com.pelbetro.iworks.d.ToastHelper
import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.bumptech.glide.Glide
import com.alnonor.frame.extend.DimensionUtils.getScreenWidth
import com.alnonor.frame.util.DirectoryUtil
import com.alnonor.frame.util.HashUtil
import com.alnonor.frame.util.PhotoUtil
import com.pelbetro.iworks.R
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.dialog.PhotoDialog
import com.pelbetro.iworks.mvvm.view.dialog.TextViewDialog
import com.pelbetro.iworks.mvvm.viewmodel.UserViewModel
import com.pelbetro.iworks.service.BackgroundService
import com.pelbetro.iworks.share.CacheKeyUrl
import com.pelbetro.iworks.share.ChineseUtil
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.storage.StoragePaths
import kotlinx.android.synthetic.main.activity_me_change_avatar.*
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions
import java.io.File

/**
 * 更改头像页面
 */
@RuntimePermissions
class ChangeAvatarActivity : BaseActivity() {
    /**
     * Path of the last picked, captured or cropped image; onDestroy also uses it to cancel an
     * upload that is still running.
     */
    private var imagePath = ""
    /**
     * File name inside StoragePaths.avatarDir that the next camera or crop result is expected to
     * be written to.
     */
    private var avatarFileName = ""
    /**
     * Built on first use with a plain NewInstanceFactory, so UserViewModel needs a no-argument
     * constructor.
     */
    private val mViewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(UserViewModel::class.java) }
    /**
     * Kept as a field so the button listeners and onDestroy can dismiss whichever permission
     * dialog is showing.
     */
    private var dialog: TextViewDialog? = null

    /**
     * Only runs once both permissions are granted, when called through the generated dispatcher
     * method cameraWithCheck.
     */
    @NeedsPermission(CAMERA, WRITE_EXTERNAL_STORAGE)
    fun camera() {
        PhotoDialog(mContext, object : PhotoDialog.OnTypeSelectListener {
            override fun onTypeSelected(dialog: PhotoDialog, type: PhotoDialog.Type) {
                dialog.dismiss()
                when (type) {
                    PhotoDialog.Type.CAMERA -> {
                        // An MD5 of the current time in milliseconds gives each capture its own
                        // name, and the field keeps that name for handleCameraResult.
                        avatarFileName = HashUtil.md5(System.currentTimeMillis().toString()) + ".png"
                        PhotoUtil.startCamera(mActivity, StoragePaths.avatarDir, avatarFileName)
                    }
                    PhotoDialog.Type.ALBUM -> PhotoUtil.pickFromGallery(mActivity)
                    else -> {
                    }
                }
            }
        }).show()
    }

    fun cropImage(activity: AppCompatActivity, path: String, outPath: String) {
        // A blank input or output path makes the call do nothing, so no crop result ever arrives.
        if (path.isBlank() || outPath.isBlank()) {
            return
        }

        //删除同名文件
        DirectoryUtil.deleteFile(outPath)
        // The old file is deleted and an empty one created so the cropper writes into a fresh file
        // at outPath.
        DirectoryUtil.createFile(outPath)

        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(DirectoryUtil.getFileUri(activity, path), "image/*")
        intent.putExtra("crop", "true")
        // The 1:1 ratio and 750x750 output make the result match the square container set up in
        // initData.
        intent.putExtra("aspectX", 1) // 裁剪框比例
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", 750) // 输出图片大小
        intent.putExtra("outputY", 750)
        intent.putExtra("scale", true)
        // With return-data false the cropper writes the image to the EXTRA_OUTPUT file and does
        // not return a bitmap in the intent.
        intent.putExtra("return-data", false)
        intent.putExtra("noFaceDetection", true)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(outPath)))
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString())
        // The result comes back to the given activity's onActivityResult with request code 1003.
        activity.startActivityForResult(intent, 1003)
    }

    @OnPermissionDenied(CAMERA, WRITE_EXTERNAL_STORAGE)
    fun showPermissionDenied() {
        // Called when the user refuses either permission, including when they press cancel in the
        // rationale dialog.
        ToastHelper.showToast(this, "未给予权限,无法使用此功能")
    }

    @OnShowRationale(CAMERA, WRITE_EXTERNAL_STORAGE)
    fun showPermissionRationale(request: PermissionRequest) {
        dialog = TextViewDialog(mContext).configure("提示", "上传头像功能需要拍照和读写存储权限,请允许开启", left = "取消", right = "允许",
                leftListener = View.OnClickListener { v ->
                    dialog?.dismiss()
                    // Cancelling the PermissionRequest leads to the denied callback, and proceed
                    // asks the system for the permissions again.
                    request.cancel()
                },
                rightListener = View.OnClickListener { v ->
                    dialog?.dismiss()
                    request.proceed()
                })
        // Back presses and outside touches are blocked so the request always ends through one of
        // the two buttons.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
    }

    @OnNeverAskAgain(CAMERA, WRITE_EXTERNAL_STORAGE)
    fun showSettingsRationale() {
        // Shown when the system will no longer ask, so the only way forward is the app's settings
        // page.
        dialog = TextViewDialog(mContext).configure("提示", "上传头像功能需要拍照和读写存储权限,请前往设置开启", left = "取消", right = "前往",
                leftListener = View.OnClickListener { v -> dialog?.dismiss() },
                rightListener = View.OnClickListener { v ->
                    dialog?.dismiss()
                    ShareHelper.openAppDetailSettings(mActivity)
                })
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
    }

    companion object Launcher {
        /**
         * The caller passes its own request code and gets this activity's result under it.
         */
        fun start(activity: AppCompatActivity, requestCode: Int) {
            val intent = Intent(activity, ChangeAvatarActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_me_change_avatar
    }

    override fun initView() {
    }

    override fun initData() {
        // Makes sure the avatar directory exists before the camera or cropper writes into it.
        DirectoryUtil.createDirectory(StoragePaths.avatarDir)

        //设置LayoutContainer高度
        val layoutParams = mLayoutContainer.layoutParams
        // Sets the container height to the screen width, which makes the avatar area square.
        layoutParams.height = getScreenWidth(mContext)
        mLayoutContainer.layoutParams = layoutParams

        refreshAvatar()
    }

    private fun refreshAvatar() {
        // With no user info cached, neither view changes.
        val userInfoBean = AppManager.getInstance().userInfoLiveData.value

        if (userInfoBean != null) {
            // Without an avatar the text view shows initials: a Chinese nickname keeps its last
            // two characters (a three-character name shows characters 2 and 3), and any other
            // nickname shows its first letter in upper case, so "alice" becomes "A".
            if (userInfoBean.avatar.isNullOrEmpty()) {
                mIvAvatar.visibility = View.GONE
                mTvAvatar.visibility = View.VISIBLE
                userInfoBean.nickName?.let { nickName ->
                    mTvAvatar.text = if (ChineseUtil.isChinese(nickName))
                        if (nickName.length > 2) nickName.substring(nickName.length - 2) else nickName
                    else
                        nickName.take(1).toUpperCase()

                }
            } else {
                mIvAvatar.visibility = View.VISIBLE
                mTvAvatar.visibility = View.GONE
                // The !! cannot fail here because the null and empty case was handled above; the
                // stored value goes through getPresignedUrl before loading.
                val avatarUrl = OssManager.getInstance().getPresignedUrl(userInfoBean.avatar!!)
                Glide.with(mContext)
                        .load(CacheKeyUrl(avatarUrl))
                        .into(mIvAvatar)
            }
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onChangeClick(v: View) {
        // Checks the permissions first, then calls camera, the rationale dialog or the denied
        // handler.
        ChangeAvatarActivityPermissionsDispatcher.cameraWithCheck(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the expected file name if the activity is recreated while the camera or cropper is
        // open; without it the result paths would point at "".
        outState.putString("avatarFileName", avatarFileName)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // If nothing was saved, the current value stays.
        avatarFileName = savedInstanceState.getString("avatarFileName") ?: avatarFileName
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Stays null for request codes other than PhotoUtil's three, so only the super call runs.
        var result: PhotoUtil.PhotoResult? = null

        when (requestCode) {
            PhotoUtil.getCameraRequestCode() -> result = PhotoUtil.handleCameraResult(requestCode, resultCode, data, StoragePaths.avatarDir + avatarFileName, false)
            PhotoUtil.getPickRequestCode() -> result = PhotoUtil.handlePickResult(mActivity, requestCode, resultCode, data)
            PhotoUtil.getCropRequestCode() -> result = PhotoUtil.handleCropResult(requestCode, resultCode, data, StoragePaths.avatarDir + avatarFileName)
            else -> super.onActivityResult(requestCode, resultCode, data)
        }

        if (result != null) {
            val toast: String

            when (result.result) {
                PhotoUtil.Result.SUCCESS -> {
                    when (requestCode) {
                        PhotoUtil.getCameraRequestCode(), PhotoUtil.getPickRequestCode() -> {
                            // On success the path is expected to be set, and the !! throws if it
                            // is not.
                            imagePath = result.path!!
                            // A new "crop_" name keeps the crop output separate from the source
                            // image, so cropImage does not delete the file it is reading.
                            avatarFileName = "crop_" + HashUtil.md5(System.currentTimeMillis().toString()) + ".png"
                            val path = StoragePaths.avatarDir + avatarFileName
                            cropImage(mActivity, imagePath, path)
                        }
                        PhotoUtil.getCropRequestCode() -> {
                            imagePath = result.path!!
                            // The loading dialog stays open until one of the upload callbacks
                            // dismisses it.
                            loadingDialog.show()

                            OssManager.getInstance().upload(OssManager.Type.AVATAR, imagePath, object : OssManager.UploadListener {
                                override fun onProgress(progress: Int) {
                                }

                                override fun onSuccess2(objectKey: String, path: String, url: String) {
                                    // The upload callbacks touch views and dialogs, so their work
                                    // is posted to the UI thread.
                                    runOnUiThread {
                                        mIvAvatar.visibility = View.VISIBLE
                                        mTvAvatar.visibility = View.GONE

                                        Glide.with(mContext)
                                                .load(CacheKeyUrl(url))
                                                .into(mIvAvatar)
                                        loadingDialog.dismiss()
                                        // The server receives the upload's object key, not the
                                        // URL; businessId is null if no user info is cached.
                                        mViewModel.updateAvatar(mContext, objectKey, AppManager.getInstance().userInfoLiveData.value?.businessId)
                                    }
                                }

                                override fun onFailure2(error: String) {
                                    runOnUiThread {
                                        loadingDialog.dismiss()
                                        ToastHelper.showToast(this@ChangeAvatarActivity, "上传图片失败")
                                    }
                                }
                            })
                        }
                    }
                    // Returns so that success shows no toast.
                    return
                }
                PhotoUtil.Result.ERROR ->
                    toast = "获取图片失败"
                PhotoUtil.Result.CANCEL ->
                    toast = "用户取消"
                else -> return
            }
            ToastHelper.showToast(this, toast)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the grant results to the generated dispatcher, which then calls camera or one of
        // the denial handlers.
        ChangeAvatarActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    override fun onDestroy() {
        super.onDestroy()
        dialog?.dismiss()
        mViewModel.clear()
        // Starts a background job to delete the avatar directory's files, then cancels any upload
        // still running for imagePath.
        BackgroundService.start(mActivity, BackgroundService.Type.DELETE_AVATAR_FILE_DIR)
        OssManager.getInstance().cancelUpload(imagePath)
    }
}
