/*
 * Both picture sources end in onActivityResult, which turns a camera or album result into a local
 * path for decode. A non-empty QR text becomes loginCode and is sent with the signed-in user's
 * businessId. The scan layout is then swapped for the confirm layout, and confirming sends the
 * same code and businessId again. The screen closes by itself when logoutResult emits true.
 * Rationale and settings prompts share the one dialog field, and onDestroy dismisses it.
 */
package com.pelbetro.iworks.mvvm.view.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.util.DirectoryUtil
import com.alnonor.frame.util.HashUtil
import com.alnonor.frame.util.PhotoUtil
import com.mylhyl.zxing.scanner.decode.QRDecode
import com.pelbetro.iworks.R
import com.pelbetro.iworks.d.ToastHelper
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.dialog.TextViewDialog
import com.pelbetro.iworks.mvvm.viewmodel.UserViewModel
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.storage.StoragePaths
import kotlinx.android.synthetic.main.activity_scanner.*
import permissions.dispatcher.PermissionRequest

/**
 * 扫一扫: reads the login code of the PC client's QR code from a camera picture or an album picture
 * (decoded by QRDecode), tells the server it was scanned (UserViewModel.changePassword ->
 * scanCallback) and, once the user confirms, logs the PC in (UserViewModel.logout ->
 * scanConfirmLogin); logoutResult true closes the screen.
 */
class ScannerActivity : BaseActivity() {

    companion object {
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, ScannerActivity::class.java))
        }
    }

    /**
     * NewInstanceFactory with this activity as owner gives the screen its own UserViewModel, which
     * onDestroy clears.
     */
    private val mViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(UserViewModel::class.java)
    }

    private var dialog: TextViewDialog? = null

    /**
     * Kept in instance state because onActivityResult rebuilds the camera picture's path from it,
     * and the activity may be recreated before that result arrives.
     */
    private var photoFileName = ""

    /**
     * The login code read from the last picture, null until a code was found.
     */
    private var loginCode: String? = null

    override fun getLayoutId(): Int = R.layout.activity_scanner

    override fun initView() {
        mViewModel.logoutResult.observe(this, Observer {
            // Comparing with true also rules out null, so a null or false value leaves the screen
            // open.
            if (it == true) {
                ToastHelper.showToast(this, "登录成功")
                finish()
            }
        })
    }

    override fun initData() {
        // Only the scan layout shows at first; onCodeScanned swaps it for the confirm layout.
        mLayoutConfirm.visibility = View.GONE
    }

    fun onCameraClick(v: View) {
        ScannerActivityPermissionsDispatcher.cameraWithCheck(this)
    }

    fun onAlbumClick(v: View) {
        ScannerActivityPermissionsDispatcher.albumWithCheck(this)
    }

    fun onCameraGranted() {
        DirectoryUtil.createDirectory(StoragePaths.photoDir)
        // The name is the md5 of the current milliseconds, so each shot gets a fresh file in
        // photoDir.
        photoFileName = HashUtil.md5(System.currentTimeMillis().toString()) + ".png"
        PhotoUtil.startCamera(mActivity, StoragePaths.photoDir, photoFileName)
    }

    fun openAlbum() {
        PhotoUtil.pickFromGallery(mActivity)
    }

    fun showCameraRationale(request: PermissionRequest) {
        showRationale("扫一扫需要相机权限,请允许开启", request)
    }

    fun showAlbumRationale(request: PermissionRequest) {
        showRationale("从相册识别二维码需要读取存储权限,请允许开启", request)
    }

    private fun showRationale(content: String, request: PermissionRequest) {
        // Shared by both rationales. The dialog cannot be cancelled, so only 取消 (cancel the
        // request) or 允许 (proceed) settles it.
        dialog = TextViewDialog(mContext).configure("提示", content, left = "取消", right = "允许", leftListener = View.OnClickListener {
            dialog?.dismiss()
            request.cancel()
        }, rightListener = View.OnClickListener {
            dialog?.dismiss()
            request.proceed()
        })
        dialog?.setCancelable(false)
        dialog?.show()
    }

    fun onCameraDenied() {
        ToastHelper.showToast(this, "未给予权限,无法使用此功能")
    }

    fun onAlbumDenied() {
        ToastHelper.showToast(this, "未给予权限,无法使用此功能")
    }

    fun onCameraPermissionException() {
        showSettingsDialog("扫一扫需要相机权限,请前往设置开启")
    }

    fun showAlbumSettingsDialog() {
        showSettingsDialog("从相册识别二维码需要读取存储权限,请前往设置开启")
    }

    /**
     * 前往 opens the app's settings page through ShareHelper; 取消 only closes the dialog.
     */
    private fun showSettingsDialog(content: String) {
        dialog = TextViewDialog(mContext).configure("提示", content, left = "取消", right = "前往", leftListener = View.OnClickListener {
            dialog?.dismiss()
        }, rightListener = View.OnClickListener {
            dialog?.dismiss()
            ShareHelper.openAppDetailSettings(mActivity)
        })
        dialog?.setCancelable(false)
        dialog?.show()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("photoFileName", photoFileName)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        photoFileName = savedInstanceState.getString("photoFileName") ?: photoFileName
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The camera result is read from photoDir plus photoFileName and the album result from the
        // picked item. Any other request code goes to super, yields null and returns.
        val result = when (requestCode) {
            PhotoUtil.getCameraRequestCode() -> PhotoUtil.handleCameraResult(requestCode, resultCode, data, "${StoragePaths.photoDir}$photoFileName", false)
            PhotoUtil.getPickRequestCode() -> PhotoUtil.handlePickResult(mActivity, requestCode, resultCode, data)
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
                null
            }
        } ?: return
        when (result.result) {
            // Only SUCCESS leads to decoding. Cancel and error end with a toast and leave the scan
            // layout showing.
            PhotoUtil.Result.SUCCESS -> decode(result.path!!)
            PhotoUtil.Result.CANCEL -> ToastHelper.showToast(this, "用户取消")
            PhotoUtil.Result.ERROR -> ToastHelper.showToast(this, "获取图片失败")
        }
    }

    private fun decode(path: String) {
        // The loading dialog covers the decode and is dismissed in the callback whatever the
        // result.
        loadingDialog.show()
        QRDecode.decodeQR(path) { rawResult, _, _ ->
            loadingDialog.dismiss()
            val code = rawResult?.text
            // A null result and empty text both count as no code found.
            if (code.isNullOrEmpty()) {
                ToastHelper.showToast(this, "未识别到二维码")
            } else {
                onCodeScanned(code)
            }
        }
    }

    /**
     * Reports the scan to the server and asks the user to confirm the PC login.
     */
    private fun onCodeScanned(code: String) {
        loginCode = code
        // If no user info is loaded, the scan is not reported, yet the confirm layout still
        // appears.
        AppManager.getInstance().userInfoLiveData.value?.let {
            mViewModel.changePassword(mContext, it.businessId, code)
        }
        mLayoutScan.visibility = View.GONE
        mLayoutConfirm.visibility = View.VISIBLE
    }

    fun onConfirmClick(v: View) {
        // Until a picture has given a code, confirming does nothing.
        val code = loginCode ?: return
        AppManager.getInstance().userInfoLiveData.value?.let {
            mViewModel.logout(mContext, it.businessId, code)
        }
    }

    fun onCancelClick(v: View) {
        finish()
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so the dispatcher can go on with the granted, denied or settings path for the
        // pending request.
        ScannerActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes any open dialog so it is not left attached to a destroyed window.
        dialog?.dismiss()
        mViewModel.clear()
    }
}
