/*
 * Collects a customer form and sends every field in one saveLargeFormAndTransform call; only name,
 * sex and mobile are checked before sending. Fixed choices go through choose: the KeyMapBean code
 * goes to the server and the codeName to the label. City and remark come back from other screens
 * under request codes 5 and 4. The avatar is taken by camera or album, cropped, uploaded to the
 * AVATAR folder through OssManager, and only its object key is sent.
 */
package com.pelbetro.iworks.mvvm.view.activity.customer

import android.Manifest
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.bumptech.glide.Glide
import com.alnonor.frame.extend.getTextContent
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.alnonor.frame.util.DateUtils
import com.alnonor.frame.util.DirectoryUtil
import com.alnonor.frame.util.HashUtil
import com.alnonor.frame.util.PhotoUtil
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.CityBean
import com.pelbetro.iworks.bean.KeyMapBean
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.activity.ChooseCityActivity
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.customer.CustomerDetailCarAdapter
import com.pelbetro.iworks.mvvm.view.dialog.ChooseDialog
import com.pelbetro.iworks.mvvm.view.dialog.DatePickerDialog
import com.pelbetro.iworks.mvvm.view.dialog.EditTextDialog
import com.pelbetro.iworks.mvvm.view.dialog.PhotoDialog
import com.pelbetro.iworks.mvvm.view.dialog.TextViewDialog
import com.pelbetro.iworks.mvvm.view.dialog.clue.ClueTransformationErrorDialog
import com.pelbetro.iworks.mvvm.viewmodel.V1ViewModel
import com.pelbetro.iworks.service.BackgroundService
import com.pelbetro.iworks.share.CacheKeyUrl
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.storage.StoragePaths
import com.pelbetro.iworks.ui.showToast
import kotlinx.android.synthetic.main.activity_customer_create.*
import org.json.JSONArray
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions
import java.util.Calendar

/**
 * 新建客户: the form of CustomerEditInfoActivity, empty, saved through /customer/addcustomer.
 * CustomerActivity reloads its list when this screen returns RESULT_OK.
 */
@RuntimePermissions
class CreateCustomerActivity : BaseActivity() {

    companion object {
        fun start(activity: AppCompatActivity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, CreateCustomerActivity::class.java), requestCode)
        }
    }

    private val mViewModel: V1ViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(V1ViewModel::class.java)
    }

    /**
     * Holds the camera picture's name first, then the crop output's name. Both files are in
     * avatarDir, and the name survives recreation through instance state.
     */
    private var avatarFileName = ""

    /**
     * The local path of the uploaded crop. onDestroy passes it to cancelUpload, which finds calls
     * by this path, so an empty value (no upload yet) cancels nothing.
     */
    private var croppedAvatarPath = ""

    private var textDialog: TextViewDialog? = null

    private var chooseDialog: ChooseDialog? = null

    private var birthdayDialog: DatePickerDialog? = null

    private var editTextDialog: EditTextDialog? = null

    /**
     * An object key from OssManager, not a URL. It stays null, and is sent as null, when no avatar
     * was uploaded.
     */
    private var avatar: String? = null // 头像

    /**
     * Midnight of the chosen day, sent as its milliseconds in string form.
     */
    private var birthday: Calendar? = null // 出生日期

    /**
     * The codes are what onFinishClick sends and the codeName is what the label shows. Sex uses
     * "0" and "1"; the other lists start at "1".
     */
    private val mSexs = listOf(KeyMapBean("0", "男"), KeyMapBean("1", "女"))
    private var sex: KeyMapBean? = null
    private val mMarriages = listOf(KeyMapBean("1", "未婚"), KeyMapBean("2", "已婚"), KeyMapBean("3", "离异"))
    private var marriage: KeyMapBean? = null
    private val mEducations = listOf(KeyMapBean("1", "研究生及以上"), KeyMapBean("2", "大学本科"), KeyMapBean("3", "专科及以下"))
    private var education: KeyMapBean? = null
    private val mPoliticCountenances = listOf(KeyMapBean("1", "党员"), KeyMapBean("2", "团员"), KeyMapBean("3", "群众"), KeyMapBean("4", "其他"))
    private var politicCountenance: KeyMapBean? = null
    private val mHealths = listOf(KeyMapBean("1", "良好"), KeyMapBean("2", "一般"), KeyMapBean("3", "疾病"))
    private var fatherHealth: KeyMapBean? = null
    private var motherHealth: KeyMapBean? = null
    /**
     * One list serves both children and car; for the car, code "1" (有) is what shows the car list.
     */
    private val mHaves = listOf(KeyMapBean("1", "有"), KeyMapBean("2", "没有"))
    private var haveChildren: KeyMapBean? = null
    private var haveCar: KeyMapBean? = null

    private var province: CityBean? = null
    private var city: CityBean? = null
    private var area: CityBean? = null

    /**
     * Car entries typed in onAddCarClick. The adapter shares this list, so every change is
     * followed by notifyDataSetChanged.
     */
    private val mCars = mutableListOf<String>()

    private val mCarAdapter: CustomerDetailCarAdapter by lazy { CustomerDetailCarAdapter(mContext, mCars, true) }

    override fun getLayoutId(): Int = R.layout.activity_customer_create

    override fun initView() {
        // saveLargeFormAndTransform (called without a clue id) answers with the duplicate it found,
        // or with null when the customer was added.
        mViewModel.getTransformationError().observe(this, Observer {
            if (it == null) {
                showToast("添加成功")
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                ClueTransformationErrorDialog(mContext, it).show()
            }
        })
    }

    override fun initData() {
        // avatarDir must exist before the camera or the crop writes into it.
        DirectoryUtil.createDirectory(StoragePaths.avatarDir)
        // Nested scrolling is off so the car list scrolls with the page. The list stays hidden
        // until 有 is chosen for the car.
        mLvCar.initLinearLayoutManager().setNestedScrollingDisabled().adapter = mCarAdapter
        mLayoutCar.visibility = View.GONE
    }

    /**
     * Reached through cameraWithCheck from onAvatarClick once all three permissions are granted.
     * The camera choice names a new file in avatarDir; the album choice leaves naming to the crop
     * step.
     */
    @NeedsPermission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun camera() {
        PhotoDialog(mContext, PhotoDialog.OnTypeSelectListener { dialog, type ->
            dialog.dismiss()
            when (type) {
                PhotoDialog.Type.CAMERA -> {
                    avatarFileName = "${HashUtil.md5("${System.currentTimeMillis()}")}.png"
                    PhotoUtil.startCamera(mActivity, StoragePaths.avatarDir, avatarFileName)
                }
                PhotoDialog.Type.ALBUM -> PhotoUtil.pickFromGallery(mActivity)
            }
        }).show()
    }

    /**
     * Back and outside touches cannot close it, so only 取消 (cancel the request) or 允许 (proceed)
     * closes it.
     */
    @OnShowRationale(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showPermissionRationale(request: PermissionRequest) {
        textDialog = TextViewDialog(mContext).configure(title = "提示", content = "上传头像功能需要拍照和读写存储权限,请允许开启",
                left = "取消", right = "允许",
                leftListener = View.OnClickListener {
                    textDialog?.dismiss()
                    request.cancel()
                },
                rightListener = View.OnClickListener {
                    textDialog?.dismiss()
                    request.proceed()
                })
        textDialog?.setCancelable(false)
        textDialog?.setCanceledOnTouchOutside(false)
        textDialog?.show()
    }

    /**
     * Runs when the permissions were refused with never-ask-again, so only the settings page can
     * grant them now.
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showPermissionDeniedDialog() {
        textDialog = TextViewDialog(mContext).configure(title = "提示", content = "上传头像功能需要拍照和读写存储权限,请前往设置开启",
                left = "取消", right = "前往",
                leftListener = View.OnClickListener { textDialog?.dismiss() },
                rightListener = View.OnClickListener {
                    textDialog?.dismiss()
                    ShareHelper.openAppDetailSettings(mActivity)
                })
        textDialog?.setCancelable(false)
        textDialog?.setCanceledOnTouchOutside(false)
        textDialog?.show()
    }

    @OnPermissionDenied(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showPermissionDenied() {
        showToast("没有拍照和读写存储权限")
    }

    /**
     * Saved because the camera and crop result paths are rebuilt from avatarFileName, and the
     * activity may be recreated before a result arrives.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("avatarFileName", avatarFileName)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        avatarFileName = savedInstanceState.getString("avatarFileName") ?: avatarFileName
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val result = when (requestCode) {
            // Code 5 is the city screen from onChooseCityClick. The label is set only when all
            // three come back, and an empty area name drops its part: "P/C/A" becomes "P/C".
            5 -> {
                if (resultCode == Activity.RESULT_OK) {
                    province = data?.getSerializableExtra("province") as CityBean?
                    city = data?.getSerializableExtra("city") as CityBean?
                    area = data?.getSerializableExtra("area") as CityBean?
                    if (province != null && city != null && area != null) {
                        mTvCity.text = "${province?.name}/${city?.name}${if (area?.name.isNullOrEmpty()) "" else "/${area?.name}"}"
                    }
                }
                // The city and remark branches return early because there is no picture for the
                // code below.
                return
            }
            // Code 4 is the remark screen, opened from onRemarkClick with the current remark text.
            4 -> {
                if (resultCode == Activity.RESULT_OK) mTvRemark.text = data?.getStringExtra("remark")
                return
            }
            // The camera result is looked up at the file named in camera(), and the crop result at
            // the crop_ file named below.
            PhotoUtil.getCameraRequestCode() ->
                PhotoUtil.handleCameraResult(requestCode, resultCode, data, "${StoragePaths.avatarDir}$avatarFileName", false)
            PhotoUtil.getPickRequestCode() -> PhotoUtil.handlePickResult(mActivity, requestCode, resultCode, data)
            PhotoUtil.getCropRequestCode() ->
                PhotoUtil.handleCropResult(requestCode, resultCode, data, "${StoragePaths.avatarDir}$avatarFileName")
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
                return
            }
        }
        when (result.result) {
            PhotoUtil.Result.SUCCESS -> {
                // A picture passes here twice. A camera or album picture takes the else branch and
                // is sent to cropping; the crop's own result then takes this branch and is
                // uploaded.
                if (requestCode == PhotoUtil.getCropRequestCode()) {
                    croppedAvatarPath = result.path!!
                    loadingDialog.show()
                    // The listener runs on OkHttp's thread, so both outcomes switch to the UI
                    // thread. Progress is ignored, and the loading dialog covers the whole upload.
                    OssManager.getInstance().upload(OssManager.Type.AVATAR, croppedAvatarPath, object : OssManager.UploadListener {
                        override fun onProgress(progress: Int) {
                        }

                        override fun onSuccess2(objectKey: String, path: String, url: String) {
                            runOnUiThread {
                                // The key, not the url, is what gets sent. The url only loads the
                                // preview, wrapped in CacheKeyUrl for Glide.
                                avatar = objectKey
                                loadingDialog.dismiss()
                                mIvAvatar.visibility = View.VISIBLE
                                mIvAvatarAdd.visibility = View.GONE
                                Glide.with(mContext).load(CacheKeyUrl(url)).into(mIvAvatar)
                            }
                        }

                        override fun onFailure2(error: String) {
                            runOnUiThread {
                                loadingDialog.dismiss()
                                showToast("头像上传失败")
                            }
                        }
                    })
                } else {
                    // The new crop_ name keeps the crop output apart from the source picture.
                    // avatarFileName now points at it, so the crop result path matches.
                    avatarFileName = "crop_${HashUtil.md5("${System.currentTimeMillis()}")}.png"
                    PhotoUtil.cropPhoto(mActivity, result.path!!, "${StoragePaths.avatarDir}$avatarFileName")
                }
            }
            PhotoUtil.Result.ERROR -> showToast("获取图片失败")
            // A cancelled pick or crop leaves the current avatar as it is.
            PhotoUtil.Result.CANCEL -> {
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        CreateCustomerActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    /**
     * Shared by every fixed-choice field. The dialog marks the current value, and a tap dismisses
     * it before onChosen stores the item and sets the label.
     */
    private fun choose(title: String, list: List<KeyMapBean>, selected: KeyMapBean?, onChosen: (KeyMapBean) -> Unit) {
        chooseDialog = ChooseDialog(mContext)
        chooseDialog?.setData(title, list, selected)
        chooseDialog?.setOnItemClickListener(ChooseDialog.OnItemClickListener { _, item ->
            chooseDialog?.dismiss()
            onChosen(item)
        })
        chooseDialog?.show()
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onAvatarClick(v: View) {
        CreateCustomerActivityPermissionsDispatcher.cameraWithCheck(this)
    }

    fun onChooseSexClick(v: View) {
        choose("性别", mSexs, sex) { sex = it; mTvSex.text = it.codeName }
    }

    fun onChooseBirthdayClick(v: View) {
        birthdayDialog = DatePickerDialog(mContext, true)
        // On reopening, the picker starts at the date chosen before.
        if (birthday != null) birthdayDialog?.getPickerOptions()?.date = birthday
        birthdayDialog?.setOnDateSelectedListener { date ->
            birthday = Calendar.getInstance().apply {
                timeInMillis = date.timeInMillis
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
            }
            mTvBirthday.text = DateUtils.format(birthday!!.timeInMillis, "yyyy-MM-dd")
        }
        birthdayDialog?.show()
    }

    fun onChooseMarriageClick(v: View) {
        choose("婚姻状况", mMarriages, marriage) { marriage = it; mTvMarriage.text = it.codeName }
    }

    fun onChooseEducationClick(v: View) {
        choose("学历", mEducations, education) { education = it; mTvEducation.text = it.codeName }
    }

    fun onChoosePoliticCountenanceClick(v: View) {
        choose("政治面貌", mPoliticCountenances, politicCountenance) { politicCountenance = it; mTvPoliticCountenance.text = it.codeName }
    }

    fun onChooseHaveChildredClick(v: View) {
        choose("子女", mHaves, haveChildren) { haveChildren = it; mTvHaveChildred.text = it.codeName }
    }

    fun onChooseFatherHealthClick(v: View) {
        choose("父亲健康状况", mHealths, fatherHealth) { fatherHealth = it; mTvFatherHealth.text = it.codeName }
    }

    fun onChooseMotherHealthClick(v: View) {
        choose("母亲健康状况", mHealths, motherHealth) { motherHealth = it; mTvMotherHealth.text = it.codeName }
    }

    fun onChooseCityClick(v: View) {
        ChooseCityActivity.start(mActivity, "", 5)
    }

    fun onChooseHaveCarClick(v: View) {
        choose("车辆", mHaves, haveCar) {
            haveCar = it
            mTvHaveCar.text = it.codeName
            // Choosing 没有 hides the car list and empties it, so cars entered earlier are not sent.
            mLayoutCar.visibility = if (it.code == "1") View.VISIBLE else View.GONE
            if (it.code != "1") {
                mCars.clear()
                mCarAdapter.notifyDataSetChanged()
            }
        }
    }

    fun onAddCarClick(v: View) {
        editTextDialog = EditTextDialog(mContext)
        editTextDialog?.setData(title = "添加车辆", hint = "请输入车辆信息", rightTextColor = R.color.color_blue,
                leftListener = View.OnClickListener { editTextDialog?.dismiss() },
                rightListener = View.OnClickListener {
                    val car = editTextDialog?.getContent()
                    // Empty input keeps the dialog open with a toast; a non-empty entry is
                    // appended as one car.
                    if (car.isNullOrEmpty()) {
                        showToast("请输入车辆信息")
                        return@OnClickListener
                    }
                    editTextDialog?.dismiss()
                    mCars.add(car)
                    mCarAdapter.notifyDataSetChanged()
                })
        editTextDialog?.show()
    }

    fun onRemarkClick(v: View) {
        CustomerDetailRemarkActivity.start(mActivity, mTvRemark.getTextContent(), 4)
    }

    fun onFinishClick(v: View) {
        // Fields are checked in the order name, sex, mobile. The first missing one shows its toast
        // and nothing is sent.
        val name = mEtName.getTextContent()
        if (name.isEmpty()) {
            showToast("请输入客户姓名")
            return
        }
        val sex = sex?.code
        if (sex.isNullOrEmpty()) {
            showToast("请选择性别")
            return
        }
        val phone = mEtMobile.getTextContent()
        if (phone.isEmpty()) {
            showToast("请输入手机号")
            return
        }
        // The cars go as one JSON array string: cars "A" and "B" give ["A","B"], and no cars give
        // [].
        val cars = JSONArray().run {
            mCars.forEach { put(it) }
            toString()
        }
        // Unchosen options and an unset birthday go as null, and text fields go as read. Province,
        // city and area ids are sent as strings beside their names.
        mViewModel.saveLargeFormAndTransform(mContext, avatar, name, sex, phone, mEtIdCard.getTextContent(),
                birthday?.timeInMillis?.run { "$this" }, mEtBankCard.getTextContent(), mEtIndustry.getTextContent(),
                marriage?.code, education?.code, politicCountenance?.code, mEtHobby.getTextContent(),
                mEtSpouseName.getTextContent(), mEtSpouseAge.getTextContent(), haveChildren?.code, mEtFatherAge.getTextContent(),
                fatherHealth?.code, mEtMotherAge.getTextContent(), motherHealth?.code, mEtAddress.getTextContent(),
                haveCar?.code, cars, mTvRemark.getTextContent(),
                province?.run { "$id" }, province?.name, city?.run { "$id" }, city?.name, area?.run { "$id" }, area?.name)
    }

    override fun onDestroy() {
        super.onDestroy()
        textDialog?.dismiss()
        chooseDialog?.dismiss()
        birthdayDialog?.dismiss()
        editTextDialog?.dismiss()
        // Starts BackgroundService with DELETE_AVATAR_FILE_DIR; avatarDir is where this screen
        // wrote its camera and crop files.
        BackgroundService.start(mActivity, BackgroundService.Type.DELETE_AVATAR_FILE_DIR)
        // An upload still running is cancelled by its local path, and a cancelled call reports
        // nothing back to the listener.
        OssManager.getInstance().cancelUpload(croppedAvatarPath)
        mViewModel.clear()
    }
}
