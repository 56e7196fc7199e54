/*
 * Collects the details of a new customer and lets the user set an avatar by taking a photo or
 * picking one from the gallery, then cropping it. A tap on the avatar goes through the
 * PermissionsDispatcher helper to camera(), and from there to the camera or gallery.
 * onActivityResult then sends the image to the crop step and finally shows it. photoFileName links
 * these steps, because each result handler rebuilds its file path from it, so it is saved across
 * activity recreation. Chooser screens return the source, industry and remark through the same
 * onActivityResult using request codes. On destroy the avatar directory is cleaned up in the
 * background.
 */
package com.pelbetro.iworks.mvvm.view.activity.crm

import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.bumptech.glide.Glide
import com.alnonor.frame.extend.getTextContent
import com.alnonor.frame.util.DirectoryUtil
import com.alnonor.frame.util.HashUtil
import com.alnonor.frame.util.PhotoUtil
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.KeyMapBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.activity.ChooseActivity
import com.pelbetro.iworks.mvvm.view.activity.ChooseCityActivity
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.dialog.ChooseDialog
import com.pelbetro.iworks.mvvm.view.dialog.DatePickerDialog
import com.pelbetro.iworks.mvvm.view.dialog.PhotoDialog
import com.pelbetro.iworks.mvvm.view.dialog.TextViewDialog
import com.pelbetro.iworks.service.BackgroundService
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.storage.StoragePaths
import com.pelbetro.iworks.d.ToastHelper
import kotlinx.android.synthetic.main.activity_crm_create_customer.*
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class CreateCustomerActivity : BaseActivity() {

    /**
     * Callers use start instead of building the Intent themselves; the screen takes no extras.
     */
    companion object {
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, CreateCustomerActivity::class.java))
        }
    }

    /**
     * Held as fields so onDestroy can dismiss any dialog that is still showing.
     */
    private var textViewDialog: TextViewDialog? = null
    private var chooseDialog: ChooseDialog? = null
    private var dateDialog: DatePickerDialog? = null

    /**
     * Current choices; each is passed back into its chooser as the preselected item.
     */
    private var source: KeyMapBean? = null
    private var sex: KeyMapBean? = null
    private var industry: KeyMapBean? = null

    /**
     * Name of the file inside StoragePaths.avatarDir for the capture in progress. It is replaced
     * by a crop_ name before cropping.
     */
    private var photoFileName = ""
    /**
     * Path of the latest successful image; onDestroy uses it to cancel an upload.
     */
    private var photoPath = ""

    //region NeedsPermission
    @NeedsPermission(CAMERA, WRITE_EXTERNAL_STORAGE)
    fun camera() {
        val photoDialog = PhotoDialog(mContext, object : PhotoDialog.OnTypeSelectListener {
            override fun onTypeSelected(dialog: PhotoDialog, type: PhotoDialog.Type) {
                dialog.dismiss()
                when (type) {
                    PhotoDialog.Type.CAMERA -> {
                        // Hashing the current millisecond time gives a new name for each capture,
                        // so an earlier photo is not overwritten.
                        photoFileName = HashUtil.md5(System.currentTimeMillis().toString()) + ".png"
                        PhotoUtil.startCamera(mActivity, StoragePaths.avatarDir, photoFileName)
                    }
                    PhotoDialog.Type.ALBUM -> {
                        PhotoUtil.pickFromGallery(mActivity)
                    }
                }
            }
        })
        photoDialog.show()
    }

    @OnPermissionDenied(CAMERA, WRITE_EXTERNAL_STORAGE)
    fun onCameraDenied() {
        ToastHelper.showToast(this, "未给予权限,无法使用此功能")
    }

    @OnNeverAskAgain(CAMERA, WRITE_EXTERNAL_STORAGE)
    fun onCameraNeverAskAgain() {
        // Shown when the user has blocked the request for good. The dialog can only send them to
        // the app settings page, because the system will not ask again.
        textViewDialog = TextViewDialog(mContext).configure(
            "提示", "上传头像功能需要拍照和读写存储权限,请前往设置开启",
            left = "取消",
            right = "前往",
            leftListener = View.OnClickListener {
                textViewDialog?.dismiss()
            },
            rightListener = View.OnClickListener {
                textViewDialog?.dismiss()
                ShareHelper.openAppDetailSettings(mActivity)
            })
        // The user must choose a button; dismissing by back or an outside tap would leave the flow
        // without an answer.
        textViewDialog?.setCancelable(false)
        textViewDialog?.setCanceledOnTouchOutside(false)
        textViewDialog?.show()
    }

    @OnShowRationale(CAMERA, WRITE_EXTERNAL_STORAGE)
    fun showRationaleForCamera(request: PermissionRequest) {
        // Explains why the permissions are needed before the system prompt. The buttons resume or
        // abandon the pending request through request.proceed or request.cancel.
        textViewDialog = TextViewDialog(mContext).configure(
            "提示", "上传头像功能需要拍照和读写存储权限,请允许开启",
            left = "取消",
            right = "允许",
            leftListener = View.OnClickListener {
                textViewDialog?.dismiss()
                request.cancel()
            },
            rightListener = View.OnClickListener {
                textViewDialog?.dismiss()
                request.proceed()
            })
        textViewDialog?.setCancelable(false)
        textViewDialog?.setCanceledOnTouchOutside(false)
        textViewDialog?.show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the grant result so the helper can call camera() or the denied or
        // never-ask-again handler.
        CreateCustomerActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults)
    }
    //endregion

    override fun getLayoutId(): Int {
        return R.layout.activity_crm_create_customer
    }

    override fun initView() {

    }

    override fun initData() {
        // The camera writes into this directory, so it must exist before camera() is used.
        DirectoryUtil.createDirectory(StoragePaths.avatarDir)
    }

    //region OnClick
    fun onAvatarClick(v: View) {
        // Calls camera() directly if CAMERA and WRITE_EXTERNAL_STORAGE are already granted.
        // Otherwise it starts the rationale or request flow.
        CreateCustomerActivityPermissionsDispatcher.cameraWithCheck(this)
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onChooseBirthdayClick(v: View) {
        dateDialog = DatePickerDialog(mContext, true)
        dateDialog?.show()
    }

    fun onChooseCityClick(v: View) {
        // Request code 3 has no branch in onActivityResult, so its result reaches super.
        ChooseCityActivity.start(mActivity, "地区", 3)
    }

    fun onChooseGroupClick(v: View) {
        ChooseGroupActivity.start(mActivity, 0)
    }

    fun onChooseIndustryClick(v: View) {
        val keyMaps = AppManager.getInstance().keyMaps
        // If keyMaps is null or has no businessType entry, the chooser opens with an empty list.
        val industries = keyMaps?.get("businessType") ?: ArrayList<KeyMapBean>()
        ChooseActivity.start(mActivity, "行业类型", industries.toMutableList(), industry, 2)
    }

    fun onChooseSexClick(v: View) {
        val keyMaps = AppManager.getInstance().keyMaps
        val sexes = keyMaps?.get("userSex") ?: ArrayList<KeyMapBean>()
        // A new dialog is built on every tap and the field is overwritten. The listener closes
        // whichever instance the field holds at click time.
        chooseDialog = ChooseDialog(mContext)
        chooseDialog?.setData("性别", sexes, sex)
        chooseDialog?.setOnItemClickListener(object : ChooseDialog.OnItemClickListener {
            override fun onItemClick(position: Int, item: KeyMapBean) {
                chooseDialog?.dismiss()
                sex = item
            }
        })
        chooseDialog?.show()
    }

    fun onChooseSourceClick(v: View) {
        val sources = mutableListOf(
            KeyMapBean("0", "搜索引擎"),
            KeyMapBean("1", "网站"),
            KeyMapBean("2", "广告"),
            KeyMapBean("3", "电话"),
            KeyMapBean("4", "客户介绍")
        )
        // Request code 1; the selected KeyMapBean returns in the selected extra.
        ChooseActivity.start(mActivity, "来源", sources.toMutableList(), source, 1)
    }

    fun onFinishClick(v: View) {
        finish()
    }

    fun onRemarkClick(v: View) {
        // Sends the current remark text so it can be edited. The result returns under request code
        // 4 in the remark extra.
        CustomerRemarkActivity.start(mActivity, mTvRemark.getTextContent(), 4)
    }
    //endregion

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The camera app may run long enough for this activity to be recreated. Without this, the
        // path checked at the camera result would point to a different file.
        outState.putString("photoFileName", photoFileName)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // If the key is missing, the current name is kept.
        photoFileName = savedInstanceState.getString("photoFileName") ?: photoFileName
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var photoResult: PhotoUtil.PhotoResult? = null
        // Branches are checked in order, so the photo request codes win if one of them equals 1, 2
        // or 4. Every other code, including the city and group requests, goes to super.
        when {
            requestCode == PhotoUtil.getCameraRequestCode() -> photoResult = PhotoUtil.handleCameraResult(
                requestCode,
                resultCode,
                data,
                StoragePaths.avatarDir + photoFileName,
                false
            )
            requestCode == PhotoUtil.getPickRequestCode() -> photoResult = PhotoUtil.handlePickResult(mActivity, requestCode, resultCode, data)
            requestCode == PhotoUtil.getCropRequestCode() -> photoResult = PhotoUtil.handleCropResult(
                requestCode,
                resultCode,
                data,
                StoragePaths.avatarDir + photoFileName
            )
            // The chooser screens: 1 source, 2 industry, 4 remark
            requestCode == 1 && resultCode == Activity.RESULT_OK -> source = data?.getSerializableExtra("selected") as? KeyMapBean
            requestCode == 2 && resultCode == Activity.RESULT_OK -> industry = data?.getSerializableExtra("selected") as? KeyMapBean
            requestCode == 4 && resultCode == Activity.RESULT_OK -> mTvRemark.text = data?.getStringExtra("remark")
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
        // Request codes that are not photo codes were already handled above or passed to super, so
        // photoResult stays null and nothing below runs.
        photoResult?.let {
            when (photoResult.result) {
                PhotoUtil.Result.SUCCESS -> when {
                    requestCode == PhotoUtil.getCameraRequestCode() || requestCode == PhotoUtil.getPickRequestCode() -> {
                        // Assumes SUCCESS always comes with a non-null path.
                        photoPath = photoResult.path!!
                        // The crop output gets a new crop_ name so it does not overwrite the
                        // source image. It must be assigned before cropPhoto, because the crop
                        // result is read back from avatarDir plus this name.
                        photoFileName = "crop_" + HashUtil.md5(System.currentTimeMillis().toString()) + ".png"
                        val saveFilePath = StoragePaths.avatarDir + photoFileName
                        PhotoUtil.cropPhoto(mActivity, photoPath, saveFilePath)
                    }
                    // Final step: the cropped image replaces the add placeholder in the avatar
                    // slot.
                    requestCode == PhotoUtil.getCropRequestCode() -> {
                        photoPath = photoResult.path!!
                        Glide.with(mContext).load(photoPath).into(mIvAvatar)
                        mIvAvatar.visibility = View.VISIBLE
                        mIvAvatarAdd.visibility = View.GONE
                    }
                }
                PhotoUtil.Result.CANCEL -> {
                    ToastHelper.showToast(this, "用户取消")
                }
                PhotoUtil.Result.ERROR -> {
                    ToastHelper.showToast(this, "获取图片失败")
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        textViewDialog?.dismiss()
        chooseDialog?.dismiss()
        dateDialog?.dismiss()
        // Deletes the avatar directory's files in the background, including captures and crops
        // from this screen.
        BackgroundService.start(mActivity, BackgroundService.Type.DELETE_AVATAR_FILE_DIR)
        OssManager.getInstance().cancelUpload(photoPath)
    }
}
