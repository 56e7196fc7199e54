/*
 * Edits an existing clue record. The launcher passes an id and a ClueDetailBean, and initData
 * copies the bean's avatar key, name, phone, gender, birthday, region and remark into the form.
 * The user then changes them through dialogs and two child activities. Region and remark come back
 * through onActivityResult with request codes 0 and 1, and every other code goes to PhotoUtil for
 * the camera, gallery and crop steps; a successful crop is uploaded through OssManager, which
 * replaces handImgKey. onSaveClick checks name and mobile, then hands all collected values to
 * ClueViewModel.submitClueForm, and the screen closes with RESULT_OK once clueSaveResult emits
 * true.
 */
package com.pelbetro.iworks.mvvm.view.activity.clue

import android.Manifest
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alnonor.frame.extend.getTextContent
import com.alnonor.frame.util.DateUtils
import com.alnonor.frame.util.DirectoryUtil
import com.alnonor.frame.util.HashUtil
import com.alnonor.frame.util.PhotoUtil
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.CityBean
import com.pelbetro.iworks.bean.KeyMapBean
import com.pelbetro.iworks.bean.clue.ClueDetailBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.activity.ChooseCityActivity
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.dialog.ChooseDialog
import com.pelbetro.iworks.mvvm.view.dialog.DatePickerDialog
import com.pelbetro.iworks.mvvm.view.dialog.PhotoDialog
import com.pelbetro.iworks.mvvm.view.dialog.TextViewDialog
import com.pelbetro.iworks.mvvm.viewmodel.ClueViewModel
import com.pelbetro.iworks.service.BackgroundService
import com.pelbetro.iworks.share.CacheKeyUrl
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.storage.StoragePaths
import com.pelbetro.iworks.d.ToastHelper.showToast
import com.joooonho.SelectableRoundedImageView
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions
import java.util.Calendar

/**
 * The annotation processor generates EditActivityPermissionsDispatcher from this class; it calls
 * camera() only when both camera and storage permissions are granted, and otherwise routes to the
 * rationale, denied or never-ask-again handlers below.
 */
@RuntimePermissions
class EditActivity : BaseActivity() {

    companion object Launcher {
        /**
         * The caller gets RESULT_OK back under requestCode only after a successful save. A null id
         * goes in as a null extra, and idDelegate then reads it back as 0.
         */
        fun start(
            activity: AppCompatActivity,
            id: Int?,
            bean: ClueDetailBean,
            requestCode: Int
        ) {
            activity.startActivityForResult(
                Intent(activity, EditActivity::class.java)
                    .putExtra("id", id)
                    .putExtra("bean", bean),
                requestCode
            )
        }
    }

    /**
     * NewInstanceFactory builds ClueViewModel through its no-argument constructor; the lazy
     * delegate delays this until the first access, after the activity exists.
     */
    private val viewModelDelegate = lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(ClueViewModel::class.java)
    }

    private val idDelegate = lazy {
        intent.getIntExtra("id", 0)
    }

    /**
     * The non-null cast fails if the bean extra is absent, so this screen must be opened through
     * start.
     */
    private val beanDelegate = lazy {
        intent.getSerializableExtra("bean") as ClueDetailBean
    }

    /**
     * The codes "0" and "1" are matched against gender.toString() in initData and are sent as the
     * sex code on save.
     */
    private val sexOptionsDelegate = lazy {
        listOf(KeyMapBean("0", "男"), KeyMapBean("1", "女"))
    }

    private val mViewModel: ClueViewModel by viewModelDelegate

    private val mId: Int by idDelegate

    private val mBean: ClueDetailBean by beanDelegate

    private val mSexs: List<KeyMapBean> by sexOptionsDelegate

    private var confirmDialog: TextViewDialog? = null
    /**
     * Object key sent with the form on save; it starts from the bean and changes only after an
     * upload succeeds, while avatarUrl is used only for display.
     */
    private var handImgKey: String? = null
    private var avatarUrl: String? = null
    private var sexDialog: ChooseDialog? = null
    private var birthdayDialog: DatePickerDialog? = null
    private var selectedSex: KeyMapBean? = null
    private var birthday: Calendar? = null // 生日
    private var country: CityBean? = null // 国家
    private var province: CityBean? = null // 省
    private var city: CityBean? = null // 市
    private var district: CityBean? = null // 区
    /**
     * File name under avatarDir for the camera output or crop target; saved in onSaveInstanceState
     * so the result path still matches if the activity is recreated while the camera app is open.
     */
    private var imageFileName = ""
    /**
     * Path of the last picked or cropped image; onDestroy uses it to cancel any upload still
     * running for that file.
     */
    private var imagePath = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_clue_edit
    }

    override fun initView() {
        // Only a true value closes the screen; false or null leaves the form open for another
        // attempt.
        mViewModel.clueSaveResult.observe(this, Observer {
            if (it == true) {
                showToast(this, "修改成功")
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    override fun initData() {
        // The avatar directory must exist before the camera or crop step writes a file into it.
        DirectoryUtil.createDirectory(StoragePaths.avatarDir)
        mBean.apply {
            handImgKey = this.handImgUrl
            avatarUrl = this.handImgUrlLink
            // With no avatar link the layout's add placeholder stays visible; the non-null
            // assertion below relies on this check.
            if (avatarUrl.isNullOrEmpty().not()) {
                findViewById<SelectableRoundedImageView>(R.id.mIvAvatar).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.mIvAvatarAdd).visibility = View.GONE
                Glide.with(mContext).load(CacheKeyUrl(avatarUrl!!)).into(findViewById<SelectableRoundedImageView>(R.id.mIvAvatar))
            }
            findViewById<EditText>(R.id.mEtName).setText(name)
            findViewById<EditText>(R.id.mEtMobile).setText(phone)
            // Gender is compared by its string form, so gender 1 gives "1" and selects the second
            // option; a null or unknown gender leaves the sex label untouched and selectedSex
            // null.
            val sex = mSexs.firstOrNull { it.code == gender.toString() }
            sex?.run {
                findViewById<TextView>(R.id.mTvSex).text = this.codeName
            }
            selectedSex = sex
            // This local shadows the birthday field; the field itself is assigned through
            // this@EditActivity inside apply.
            val birthday = this.birthday
            // A birthday of 0 is treated the same as no birthday.
            if (birthday != null && birthday != 0L) {
                Calendar.getInstance()
                    .apply {
                        // The field holds this same Calendar, so the time set next and the
                        // truncation of hour, minute and second also apply to the stored value.
                        this@EditActivity.birthday = this
                        timeInMillis = birthday
                        set(Calendar.HOUR_OF_DAY, 0)
                        set(Calendar.MINUTE, 0)
                        set(Calendar.SECOND, 0)
                    }
                    .run {
                        findViewById<TextView>(R.id.mTvBirthday).text = DateUtils.format(timeInMillis, "yyyy-MM-dd")
                    }
            }
            // A region level is kept only with a non-zero id and a non-empty name; otherwise that
            // field stays null and is sent as null on save.
            if (0 != this.province && this.province != null && !this.provinceStr.isNullOrEmpty()) {
                this@EditActivity.province = CityBean(this.province, this.provinceStr)
            }
            if (0 != this.city && this.city != null && !this.cityStr.isNullOrEmpty()) {
                this@EditActivity.city = CityBean(this.city, this.cityStr)
            }
            if (0 != this.district && this.district != null && !this.districtStr.isNullOrEmpty()) {
                this@EditActivity.district = CityBean(this.district, this.districtStr)
            }
            // The region label is filled only when all three levels are present, in the form
            // province/city/district.
            if (this@EditActivity.province != null && this@EditActivity.city != null && this@EditActivity.district != null) {
                findViewById<TextView>(R.id.mTvAddress).text = "${this@EditActivity.province?.name}/${this@EditActivity.city?.name}${if (this@EditActivity.district?.name.isNullOrEmpty()) "" else "/${this@EditActivity.district?.name}"}"
            }
            findViewById<EditText>(R.id.mEtAddress).setText(address)
            findViewById<TextView>(R.id.mTvRemark).setText(remarks)
        }
    }

    fun onAvatarClick(v: View) {
        // The generated dispatcher runs camera() directly if both permissions are already granted,
        // otherwise it requests them or shows the rationale first.
        EditActivityPermissionsDispatcher.cameraWithCheck(this)
    }

    @OnShowRationale(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showRationaleDialog(request: PermissionRequest) {
        // Allow calls proceed(), which requests the permissions again; cancel() leads the
        // dispatcher to the OnPermissionDenied handler.
        confirmDialog = TextViewDialog(mContext).configure(
            "提示",
            "上传头像功能需要拍照和读写存储权限,请允许开启",
            left = "取消",
            right = "允许",
            leftListener = View.OnClickListener {
                confirmDialog?.dismiss()
                request.cancel()
            },
            rightListener = View.OnClickListener {
                confirmDialog?.dismiss()
                request.proceed()
            }
        )
        // The dialog cannot be dismissed by back or outside touch, so the request always ends in
        // either proceed or cancel.
        confirmDialog?.setCancelable(false)
        confirmDialog?.setCanceledOnTouchOutside(false)
        confirmDialog?.show()
    }

    @NeedsPermission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun camera() {
        PhotoDialog(mContext, object : PhotoDialog.OnTypeSelectListener {
            override fun onTypeSelected(dialog: PhotoDialog, type: PhotoDialog.Type) {
                dialog.dismiss()
                when (type) {
                    PhotoDialog.Type.CAMERA -> {
                        // A fresh name from the md5 of the current time; it is kept in the field
                        // so onActivityResult can rebuild the same file path.
                        imageFileName = HashUtil.md5(System.currentTimeMillis().toString()) + ".png"
                        PhotoUtil.startCamera(mActivity, StoragePaths.avatarDir, imageFileName)
                    }
                    // Gallery picks leave imageFileName alone; the picked file's path comes back
                    // through handlePickResult instead.
                    PhotoDialog.Type.ALBUM -> PhotoUtil.pickFromGallery(mActivity)
                    else -> {
                    }
                }
            }
        }).show()
    }

    @OnPermissionDenied(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showNoPermissionToast() {
        showToast(this, "未给予权限,无法使用此功能")
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showPermissionSettingsDialog() {
        confirmDialog = TextViewDialog(mContext).configure(
            "提示",
            "上传头像功能需要拍照和读写存储权限,请前往设置开启",
            left = "取消",
            right = "前往",
            leftListener = View.OnClickListener { confirmDialog?.dismiss() },
            rightListener = View.OnClickListener {
                confirmDialog?.dismiss()
                ShareHelper.openAppDetailSettings(mActivity)
            }
        )
        confirmDialog?.setCancelable(false)
        confirmDialog?.setCanceledOnTouchOutside(false)
        confirmDialog?.show()
    }

    fun onSexClick(v: View) {
        // A new dialog is built on each click, with the current selectedSex preselected.
        sexDialog = ChooseDialog(mContext)
        sexDialog?.setData("性别", mSexs, selectedSex)
        sexDialog?.setOnItemClickListener(object : ChooseDialog.OnItemClickListener {
            override fun onItemClick(
                position: Int,
                item: KeyMapBean
            ) {
                sexDialog?.dismiss()
                selectedSex = item
                findViewById<TextView>(R.id.mTvSex).text = selectedSex?.codeName
            }
        })
        sexDialog?.show()
    }

    fun onBirthdayClick(v: View) {
        birthdayDialog = DatePickerDialog(mContext, true)
        if (birthday != null) {
            // Opens the picker on the stored birthday when there is one.
            birthdayDialog?.getPickerOptions()?.date = birthday
        }
        // Applies the same truncation to midnight as initData before storing and showing the date.
        birthdayDialog?.setOnDateSelectedListener { date ->
            Calendar.getInstance()
                .apply {
                    this@EditActivity.birthday = this
                    timeInMillis = date.timeInMillis
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                }
                .run {
                    findViewById<TextView>(R.id.mTvBirthday).text = DateUtils.format(timeInMillis, "yyyy-MM-dd")
                }
        }
        birthdayDialog?.show()
    }

    fun onAddressClick(v: View) {
        // Request code 0 is what onActivityResult checks to read the region extras.
        ChooseCityActivity.start(mActivity, "地区", 0)
    }

    fun onRemarkClick(v: View) {
        // The current remark is passed in, and the edited text returns under request code 1.
        EditRemarkActivity.start(mActivity, findViewById<TextView>(R.id.mTvRemark).getTextContent(), 1)
    }

    /**
     * Only name and mobile are required; every other value may be null. For example, no chosen
     * birthday sends null, while a chosen one sends its epoch milliseconds as a string.
     */
    fun onSaveClick(v: View) {
        val name = findViewById<EditText>(R.id.mEtName).getTextContent()
        if (name.isNullOrEmpty()) {
            showToast(this, "请输入姓名")
            return
        }
        val mobile = findViewById<EditText>(R.id.mEtMobile).getTextContent()
        if (mobile.isNullOrEmpty()) {
            showToast(this, "请输入手机")
            return
        }
        val sex = selectedSex?.code
        val birthday = birthday?.timeInMillis?.toString()
        val province = province?.id?.toString()
        val city = city?.id?.toString()
        val district = district?.id?.toString()
        val address = findViewById<EditText>(R.id.mEtAddress).getTextContent()
        val remark = findViewById<TextView>(R.id.mTvRemark).getTextContent()
        // Without user info nothing is submitted and no message is shown.
        val userInfo = AppManager.getInstance().userInfoLiveData.value
        if (userInfo != null) {
            mViewModel.submitClueForm(
                mContext,
                userInfo.id,
                mId,
                handImgKey,
                name,
                mobile,
                sex,
                birthday,
                province,
                city,
                district,
                address,
                remark
            )
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("imageFileName", imageFileName)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Keeps the current name if the saved state has none.
        imageFileName = savedInstanceState.getString("imageFileName") ?: imageFileName
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        var photoResult: PhotoUtil.PhotoResult? = null
        // Codes 0 and 1 are checked before PhotoUtil's codes, so a PhotoUtil request code equal to
        // 0 or 1 would be handled as region or remark.
        when (requestCode) {
            0 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // All four levels are overwritten on an OK result, even when some are missing,
                    // but the label changes only when all four are present.
                    country = data?.getSerializableExtra("country") as? CityBean
                    province = data?.getSerializableExtra("province") as? CityBean
                    city = data?.getSerializableExtra("city") as? CityBean
                    district = data?.getSerializableExtra("area") as? CityBean
                    if (country != null && province != null && city != null && district != null) {
                        // Builds province/city and adds /district only when the district name is
                        // non-empty.
                        findViewById<TextView>(R.id.mTvAddress).text = StringBuffer()
                            .append(province?.name).append("/").append(city?.name)
                            .apply {
                                if (!district?.name.isNullOrEmpty()) {
                                    append("/").append(district?.name)
                                }
                            }
                            .toString()
                    }
                }
            }
            1 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val remark = data?.getStringExtra("remark")
                    findViewById<TextView>(R.id.mTvRemark).text = remark
                }
            }
            else -> {
                // The camera result is read from avatarDir plus the imageFileName chosen in
                // camera() or restored after recreation.
                if (requestCode == PhotoUtil.getCameraRequestCode()) {
                    photoResult = PhotoUtil.handleCameraResult(
                        requestCode,
                        resultCode,
                        data,
                        StoragePaths.avatarDir + imageFileName,
                        false
                    )
                } else if (requestCode == PhotoUtil.getPickRequestCode()) {
                    photoResult = PhotoUtil.handlePickResult(mActivity, requestCode, resultCode, data)
                } else if (requestCode == PhotoUtil.getCropRequestCode()) {
                    photoResult = PhotoUtil.handleCropResult(
                        requestCode,
                        resultCode,
                        data,
                        StoragePaths.avatarDir + imageFileName
                    )
                } else {
                    // Only codes that no branch handles reach the superclass.
                    super.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
        var message: String? = null
        // photoResult is set only in the PhotoUtil branches, so region and remark results skip
        // this block.
        if (photoResult != null) {
            when (photoResult.result) {
                PhotoUtil.Result.ERROR -> message = "获取图片失败"
                PhotoUtil.Result.CANCEL -> {
                    message = "用户取消"
                }
                PhotoUtil.Result.SUCCESS -> {
                    // A camera or gallery image is not uploaded directly: it is cropped into a new
                    // crop_ file, and that result comes back under the crop request code.
                    if (requestCode == PhotoUtil.getCameraRequestCode() || requestCode == PhotoUtil.getPickRequestCode()) {
                        imagePath = photoResult.path!!
                        imageFileName = "crop_${HashUtil.md5(System.currentTimeMillis().toString())}.png"
                        PhotoUtil.cropPhoto(mActivity, imagePath, StoragePaths.avatarDir + imageFileName)
                    } else if (requestCode == PhotoUtil.getCropRequestCode()) {
                        // Only a finished crop starts the upload, with the loading dialog shown
                        // until a callback dismisses it.
                        imagePath = photoResult.path!!
                        loadingDialog.show()
                        OssManager.getInstance().upload(OssManager.Type.AVATAR, imagePath, object : OssManager.UploadListener {
                            override fun onSuccess2(
                                objectKey: String,
                                path: String,
                                url: String
                            ) {
                                // UI changes are posted with runOnUiThread so they run on the main
                                // thread, whatever thread the upload listener calls back on.
                                runOnUiThread {
                                    // The key changes only on success, so after a failed upload a
                                    // save still sends the previous avatar key.
                                    handImgKey = objectKey
                                    avatarUrl = url
                                    loadingDialog.dismiss()
                                    findViewById<SelectableRoundedImageView>(R.id.mIvAvatar).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.mIvAvatarAdd).visibility = View.GONE
                                    Glide.with(mContext).load(CacheKeyUrl(url)).into(findViewById<SelectableRoundedImageView>(R.id.mIvAvatar))
                                }
                            }

                            override fun onFailure2(error: String) {
                                runOnUiThread {
                                    loadingDialog.dismiss()
                                    showToast(this@EditActivity, "上传图片失败")
                                }
                            }

                            // Progress is ignored; the loading dialog is the only feedback.
                            override fun onProgress(progress: Int) {}
                        })
                    }
                }
            }
        }
        // Only error and cancel set a message; success shows no toast here.
        if (message != null) {
            showToast(this, message)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passing the result to the dispatcher is what finally runs camera() or one of the denial
        // handlers.
        EditActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    /**
     * Dismisses any open permission dialog, starts BackgroundService with the
     * DELETE_AVATAR_FILE_DIR type and cancels the upload keyed by imagePath, which is still empty
     * if no photo was chosen.
     */
    override fun onDestroy() {
        super.onDestroy()
        confirmDialog?.dismiss()
        BackgroundService.start(mActivity, BackgroundService.Type.DELETE_AVATAR_FILE_DIR)
        OssManager.getInstance().cancelUpload(imagePath)
        mViewModel.clear()
    }
}
