/*
 * Edits a CRM customer's details: an avatar taken by camera or gallery and then cropped, plus
 * choosers for source, industry, sex, birthday, region, group and remark. A permissions dispatcher
 * gates avatar capture: it calls camera() once permissions are granted, and otherwise shows the
 * rationale, toast or settings handlers. Child screens report back through onActivityResult. It
 * runs photo results through a camera-or-gallery step and then a crop step, and stores chooser
 * results in the item fields. avatarFileName is state shared across that chain: it names the
 * camera output, is then replaced by the crop target name, and is saved across recreation so that
 * a late result still finds its file.
 */
package com.pelbetro.iworks.mvvm.view.activity.crm

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import permissions.dispatcher.PermissionRequest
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
import com.pelbetro.iworks.d.ToastHelper.showToast
import kotlinx.android.synthetic.main.activity_crm_customer_info_edit.*

class CustomerInfoEditActivity : BaseActivity() {

    // Dialog fields are kept so that onDestroy can dismiss any that are still showing.
    private var textDialog: TextViewDialog? = null
    private var chooseDialog: ChooseDialog? = null
    private var birthdayDialog: DatePickerDialog? = null

    // Current picks, each null until the user chooses; source and industry are passed back into
    // their chooser and sex into its dialog so the previous choice can be shown.
    private var sourceItem: KeyMapBean? = null
    private var sexItem: KeyMapBean? = null
    private var industryItem: KeyMapBean? = null

    // Name of the image file inside StoragePaths.avatarDir that the next camera or crop result is
    // read from; it changes from the camera name to a crop_ name before cropping starts.
    private var avatarFileName = ""
    // Path of the latest photo result: first the camera or gallery image, then the cropped image
    // once cropping succeeds.
    private var avatarPath = ""

    // Runs once the camera and storage permissions are granted
    fun camera() {
        PhotoDialog(mContext, object : PhotoDialog.OnTypeSelectListener {
            override fun onTypeSelected(dialog: PhotoDialog, type: PhotoDialog.Type) {
                dialog.dismiss()
                when (type) {
                    PhotoDialog.Type.CAMERA -> {
                        // A fresh name per shot, the MD5 of the current millisecond time plus
                        // .png; it must be set before the camera starts because the camera result
                        // is looked up by this name.
                        avatarFileName = HashUtil.md5(System.currentTimeMillis().toString()) + ".png"
                        PhotoUtil.startCamera(mActivity, StoragePaths.avatarDir, avatarFileName)
                    }
                    // Gallery picks need no file name; the picked image's path comes back in the
                    // pick result.
                    PhotoDialog.Type.ALBUM -> PhotoUtil.pickFromGallery(mActivity)
                    else -> {
                    }
                }
            }
        }).show()
    }

    // Explains why the permissions are needed before asking for them
    fun showCameraRationale(request: PermissionRequest) {
        textDialog = TextViewDialog(mContext)
            .configure("提示", "上传头像功能需要拍照和读写存储权限,请允许开启", left = "取消", right = "允许",
                leftListener = View.OnClickListener {
                    textDialog?.dismiss()
                    request.cancel()
                },
                rightListener = View.OnClickListener {
                    textDialog?.dismiss()
                    request.proceed()
                }
            )
        // The dialog cannot be cancelled, so the user must tap a button and the request is either
        // proceeded or cancelled, never left pending.
        textDialog?.setCancelable(false)
        textDialog?.setCanceledOnTouchOutside(false)
        textDialog?.show()
    }

    fun showNoPermissionToast() {
        showToast(this, "未给予权限,无法使用此功能")
    }

    // Permissions were denied permanently, so only the app settings can grant them
    fun showGoToSettingsDialog() {
        textDialog = TextViewDialog(mContext)
            .configure("提示", "上传头像功能需要拍照和读写存储权限,请前往设置开启",
                left = "取消", right = "前往",
                leftListener = View.OnClickListener {
                    textDialog?.dismiss()
                },
                rightListener = View.OnClickListener {
                    textDialog?.dismiss()
                    ShareHelper.openAppDetailSettings(mActivity)
                })
        textDialog?.setCancelable(false)
        textDialog?.setCanceledOnTouchOutside(false)
        textDialog?.show()
    }

    override fun getLayoutId() = R.layout.activity_crm_customer_info_edit

    override fun initView() {
    }

    override fun initData() {
        // The directory must exist before the camera or crop step writes into it.
        DirectoryUtil.createDirectory(StoragePaths.avatarDir)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The camera app may run while this activity is destroyed; without saving the name, the
        // camera result would be looked up under a lost file name.
        outState.putString("avatarFileName", avatarFileName)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Keeps the current value when the bundle has no entry.
        avatarFileName = savedInstanceState.getString("avatarFileName") ?: avatarFileName
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Branch order matters: the three PhotoUtil codes are tested before the chooser codes 1, 2
        // and 4, so a chooser code that equals a PhotoUtil code is handled as a photo result.
        val result = when {
            requestCode == PhotoUtil.getCameraRequestCode() ->
                PhotoUtil.handleCameraResult(requestCode, resultCode, intent,
                    StoragePaths.avatarDir + avatarFileName, false)
            requestCode == PhotoUtil.getPickRequestCode() ->
                PhotoUtil.handlePickResult(mActivity, requestCode, resultCode, intent)
            requestCode == PhotoUtil.getCropRequestCode() ->
                PhotoUtil.handleCropResult(requestCode, resultCode, intent,
                    StoragePaths.avatarDir + avatarFileName)
            // The chooser screens: 1 source, 2 industry, 4 remark; each leaves result null
            requestCode == 1 && resultCode == Activity.RESULT_OK -> {
                sourceItem = intent?.getSerializableExtra("selected") as? KeyMapBean
                null
            }
            requestCode == 2 && resultCode == Activity.RESULT_OK -> {
                industryItem = intent?.getSerializableExtra("selected") as? KeyMapBean
                null
            }
            requestCode == 4 && resultCode == Activity.RESULT_OK -> {
                mTvRemark.text = intent?.getStringExtra("remark")
                null
            }

            else -> {
                // Request codes not handled here, such as the city chooser's 3, go to the base
                // class and leave result null.
                super.onActivityResult(requestCode, resultCode, intent)
                null
            }
        }

        // Only the photo branches produce a non-null result, so this block runs only when the
        // camera, gallery or crop step returns.
        result?.let {
            when (it.result) {
                PhotoUtil.Result.SUCCESS -> {
                    when {
                        // Example of the chain: a camera shot saved as <md5>.png succeeds,
                        // avatarPath takes its path, avatarFileName becomes crop_<md5>.png, and
                        // the later crop result is handled against avatarDir plus that crop name.
                        requestCode == PhotoUtil.getCameraRequestCode() ||
                            requestCode == PhotoUtil.getPickRequestCode() -> {
                            // The !! throws if a successful result carries no path.
                            avatarPath = it.path!!
                            avatarFileName = "crop_${HashUtil.md5(System.currentTimeMillis().toString())}.png"
                            val avatarFilePath = StoragePaths.avatarDir + avatarFileName
                            PhotoUtil.cropPhoto(mActivity, avatarPath, avatarFilePath)
                        }
                        requestCode == PhotoUtil.getCropRequestCode() -> {
                            avatarPath = it.path!!
                            // Only a successful crop reaches the screen; the avatar image then
                            // replaces the add placeholder.
                            Glide.with(mContext).load(avatarPath).into(mIvAvatar)
                            mIvAvatar.visibility = View.VISIBLE
                            mIvAvatarAdd.visibility = View.GONE
                        }
                        else -> {
                        }
                    }
                }
                PhotoUtil.Result.ERROR -> {
                    showToast(this, "获取图片失败")
                }
                PhotoUtil.Result.CANCEL -> {
                    showToast(this, "用户取消")
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the grant results to the dispatcher, which then calls camera() or one of the
        // denial handlers above.
        CustomerInfoEditActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps the dialogs from outliving the activity's window.
        textDialog?.dismiss()
        chooseDialog?.dismiss()
        birthdayDialog?.dismiss()
        // Asks the background service to delete the avatar directory, so files captured on this
        // screen do not outlast it.
        BackgroundService.start(mActivity, BackgroundService.Type.DELETE_AVATAR_FILE_DIR)
        // Cancels any upload keyed by the last photo path.
        OssManager.getInstance().cancelUpload(avatarPath)
    }

    fun onAvatarClick(v: View) {
        // Goes through the permission check; camera() is never called directly from a click.
        CustomerInfoEditActivityPermissionsDispatcher.cameraWithCheck(this)
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onChooseBirthdayClick(v: View) {
        birthdayDialog = DatePickerDialog(mContext, true)
        birthdayDialog?.show()
    }

    fun onChooseCityClick(v: View) {
        // Request code 3 falls to the else branch of onActivityResult.
        ChooseCityActivity.start(mActivity, "地区", 3)
    }

    fun onChooseGroupClick(v: View) {
        // Request code 0 likewise goes to the else branch of onActivityResult.
        ChooseGroupActivity.start(mActivity, 0)
    }

    fun onChooseIndustryClick(v: View) {
        // Falls back to an empty list when the key maps are not loaded or have no businessType
        // entry.
        val industryList = AppManager.getInstance().keyMaps?.get("businessType") ?: arrayListOf()
        ChooseActivity.start(mActivity, "行业类型", industryList.toMutableList(), industryItem, 2)
    }

    fun onChooseSexClick(v: View) {
        // Sex is picked in a dialog rather than a screen, so the choice lands in sexItem from the
        // click listener, not through onActivityResult.
        val sexList = AppManager.getInstance().keyMaps?.get("userSex") ?: arrayListOf()
        chooseDialog = ChooseDialog(mContext)
        chooseDialog?.setData("性别", sexList, sexItem)
        chooseDialog?.setOnItemClickListener(object : ChooseDialog.OnItemClickListener {
            override fun onItemClick(position: Int, item: KeyMapBean) {
                chooseDialog?.dismiss()
                sexItem = item
            }
        })
        chooseDialog?.show()
    }

    fun onChooseSourceClick(v: View) {
        // A fixed list of five sources keyed "0" to "4"; the chooser returns the selected entry
        // under "selected" with request code 1.
        val sourceList = listOf(
            KeyMapBean("0", "搜索引擎"),
            KeyMapBean("1", "网站"),
            KeyMapBean("2", "广告"),
            KeyMapBean("3", "电话"),
            KeyMapBean("4", "客户介绍")
        )
        ChooseActivity.start(mActivity, "来源", sourceList.toMutableList(), sourceItem, 1)
    }

    fun onFinishClick(v: View) {
        finish()
    }

    fun onRemarkClick(v: View) {
        // Sends the current remark so the editor opens pre-filled; the edited text returns under
        // request code 4.
        CustomerRemarkActivity.start(mActivity, mTvRemark.getTextContent(), 4)
    }

    companion object {
        /**
         * A plain startActivity call: this screen returns no result to its caller.
         */
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, CustomerInfoEditActivity::class.java))
        }
    }
}
