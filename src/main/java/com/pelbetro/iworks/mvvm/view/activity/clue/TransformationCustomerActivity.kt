/*
 * Lets the user turn a clue into a customer: the form is pre-filled from the ClueDetailBean passed
 * in the intent, edited through dialogs and child activities, and submitted with
 * V1ViewModel.saveLargeFormAndTransform. Child screens report back through onActivityResult, which
 * tells the region picker (request 0), the remark editor (request 1) and the PhotoUtil camera,
 * gallery and crop steps apart. The avatar goes through a permission check, camera or gallery, a
 * crop, then an OssManager upload, whose object key is what gets submitted. The transformation
 * result is observed in initView: null means success, so the activity sets RESULT_OK and finishes;
 * anything else opens an error dialog.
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
import com.pelbetro.iworks.mvvm.view.dialog.clue.ClueTransformationErrorDialog
import com.pelbetro.iworks.mvvm.viewmodel.V1ViewModel
import com.pelbetro.iworks.service.BackgroundService
import com.pelbetro.iworks.share.CacheKeyUrl
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.storage.StoragePaths
import com.pelbetro.iworks.d.ToastHelper
import kotlinx.android.synthetic.main.activity_clue_transformation_customer.*
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions
import java.util.Calendar

/**
 * 线索转换为客户
 */
@RuntimePermissions
class TransformationCustomerActivity : BaseActivity() {

    /** 临时弹框 */
    private var textDialog: TextViewDialog? = null

    /** 头像ID */
    private var handImgUrl: String? = null
    /**
     * Display URL that goes with the object key in handImgUrl; it is only used to load the avatar
     * with Glide, while handImgUrl is what onTransformationClick submits.
     */
    private var handImgUrlLink: String? = null

    /** 选择弹框 */
    private var chooseDialog: ChooseDialog? = null

    /** 生日弹框 */
    private var birthdayDialog: DatePickerDialog? = null

    /** 选中的性别 */
    private var selectedSex: KeyMapBean? = null
    /** 生日 */
    private var birthday: Calendar? = null
    /** 国家 */
    private var country: CityBean? = null
    /** 省 */
    private var province: CityBean? = null
    /** 市 */
    private var city: CityBean? = null
    /** 行政区 */
    private var district: CityBean? = null

    /** ViewModel */
    private val viewModel by lazy {
        // NewInstanceFactory builds V1ViewModel with its no-argument constructor, and the instance
        // is kept for this activity's ViewModelStore.
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(
                V1ViewModel::class.java)
    }

    /** 跳转参数 */
    private val intentId by lazy { intent.getIntExtra("id", 0) }
    /**
     * Assumes start() put a ClueDetailBean under "bean"; a missing extra makes this non-null cast
     * throw the first time initData reads it.
     */
    private val intentBean by lazy { intent.getSerializableExtra("bean") as ClueDetailBean }

    /** 供选择的性别 */
    private val sexList by lazy {
        // Codes are compared as strings with bean.gender in initData, so a gender of 1 becomes "1"
        // and selects 女.
        listOf(
                KeyMapBean("0", "男"),
                KeyMapBean("1", "女")
        )
    }

    /** 头像名称 */
    private var imageFileName: String = ""
    /** 头像路径 */
    private var imagePath: String = ""

    companion object {

        /** 启动页面 */
        fun start(activity: AppCompatActivity, id: Int?, bean: ClueDetailBean, resultCode: Int) {
            // The resultCode parameter is passed as the request code, so the caller sees RESULT_OK
            // under that code on success; a null id arrives as 0 through intentId.
            activity.startActivityForResult(
                    Intent(activity, TransformationCustomerActivity::class.java)
                            .putExtra("id", id)
                            .putExtra("bean", bean), resultCode)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_clue_transformation_customer
    }

    override fun initView() {
        viewModel.getRemoveAppointmentSuccess().observe(this, Observer {
        })
        // A null value means the server accepted the transformation; a non-null value is handed to
        // ClueTransformationErrorDialog and the screen stays open.
        viewModel.getTransformationError().observe(this, Observer {

            /** 转换错误 */
            if (it == null) {
                ToastHelper.showToast(this, "转换成功")
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                ClueTransformationErrorDialog(mContext, it).show()
            }
        })
    }

    /**
     * The avatar directory must exist before PhotoUtil writes camera or crop output into
     * StoragePaths.avatarDir.
     */
    override fun initData() {
        /** 创建文件夹 */
        DirectoryUtil.createDirectory(StoragePaths.avatarDir)

        /** 初始化基本数据 */
        intentBean.let { bean ->
            /** 头像 */
            handImgUrl = bean.handImgUrl
            handImgUrlLink = bean.handImgUrlLink
            // The existing avatar is shown only when the link is non-empty; otherwise the add
            // placeholder stays visible and handImgUrl keeps the bean's value anyway.
            handImgUrlLink?.let {
                if (it.isNotEmpty()) {
                    mIvAvatar.visibility = View.VISIBLE
                    mIvAvatarAdd.visibility = View.GONE

                    Glide.with(mContext).load(CacheKeyUrl(it)).into(mIvAvatar)
                }
            }
            /** 性别 */
            var sex: KeyMapBean? = null
            mEtName.setText(bean.name)
            mEtMobile.setText(bean.phone)
            bean.gender?.let {
                // No match (or a null gender) leaves sex null, so selectedSex stays null and the
                // submit sends a null gender.
                sex = sexList.firstOrNull { item -> item.code == "$it" }
                sex?.let(block = { mTvSex.text = it.codeName })
            }

            selectedSex = sex
            /** 生日 */
            bean.birthday?.let {
                // A birthday of 0 counts as not set, so the field keeps its empty text and
                // birthday stays null.
                if (it != 0L) {
                    // 当前时间的毫秒数
                    birthday = Calendar.getInstance()
                    birthday?.timeInMillis = it
                    // Hour, minute and second are zeroed in the default time zone, so the value
                    // submitted later is the start of that day rather than the stored time.
                    birthday?.set(Calendar.HOUR_OF_DAY, 0)
                    birthday?.set(Calendar.MINUTE, 0)
                    birthday?.set(Calendar.SECOND, 0)

                    // 日期显示“yyyy-MM-dd”格式
                    mTvBirthday.text = DateUtils.format(birthday!!.timeInMillis, "yyyy-MM-dd")
                }
            }
            /** 省 */
            bean.province?.let {
                // Each region level is kept only when its id is non-zero and its name is
                // non-empty; otherwise the field stays null and is submitted as null.
                if (it != 0) {
                    bean.provinceStr?.let { str ->
                        if (str.isNotEmpty()) {
                            province = CityBean(bean.province, bean.provinceStr)
                        }
                    }
                }
            }
            /** 市 */
            bean.city?.let {
                if (it != 0) {
                    bean.cityStr?.let { str ->
                        if (str.isNotEmpty()) {
                            city = CityBean(bean.city, bean.cityStr)
                        }
                    }
                }
            }
            /** 行政区 */
            bean.district?.let {
                if (it != 0) {
                    bean.districtStr?.let { str ->
                        if (str.isNotEmpty()) {
                            district = CityBean(bean.district, bean.districtStr)
                        }
                    }
                }
            }
            // The label needs all three levels, e.g. province "A", city "B", district "C" gives
            // "A/B/C"; a missing level leaves the address text empty even though the other levels
            // are still submitted.
            if ((province != null) && (city != null) && (district != null)) {
                mTvAddress.text = "${province?.name}/${city?.name}${if (district?.name.isNullOrEmpty()) {
                    ""
                } else {
                    "/${district?.name}"
                }}"
            }
            /** 详细地址 */
            mEtAddress.setText(bean.address)

            mTvRemark.text = bean.remarks
        }

        // The user is read once, not observed; if user info has not loaded yet, removeAppointment
        // is skipped for this visit.
        val user = AppManager.getInstance().userInfoLiveData.value
        if (user != null) {
            viewModel.removeAppointment(mContext, user.businessId, user.id)
        }
    }

    /**
     * 上传头像
     */
    @NeedsPermission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun camera() {
        /**
         * 使用弹出框，选择使用的方式
         */
        val photoDialog = PhotoDialog(mContext, object : PhotoDialog.OnTypeSelectListener {
            override fun onTypeSelected(positionDialog: PhotoDialog, type: PhotoDialog.Type) {
                // The dialog is closed before another activity is launched, so it is not left
                // showing when the user returns.
                positionDialog.dismiss()

                when (type) {
                    PhotoDialog.Type.CAMERA -> {
                        /**
                         * 重新生成头像图片名称
                         */
                        imageFileName = HashUtil.md5(System.currentTimeMillis().toString()) + ".png"
                        PhotoUtil.startCamera(
                                mActivity, StoragePaths.avatarDir, imageFileName)
                    }
                    PhotoDialog.Type.ALBUM -> {
                        PhotoUtil.pickFromGallery(mActivity)
                    }
                }
            }
        })

        photoDialog.show()
    }

    @OnShowRationale(
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * PermissionsDispatcher calls this before asking; proceed() shows the system prompt, and
     * cancel() ends the request as denied, which leads to showCameraPermissionDialog.
     */
    fun showRationaleForPhotograph(request: PermissionRequest) {
        textDialog = TextViewDialog(mContext)
                .configure("提示", "上传头像功能需要拍照和读写存储权限,请允许开启",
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

    @OnNeverAskAgain(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showNoPermission() {
        // Once the user has chosen never to ask again, only a toast is shown and the avatar flow
        // does not start.
        ToastHelper.showToast(this, "未给予权限,无法使用此功能")
    }

    @OnPermissionDenied(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showCameraPermissionDialog() {
        // Denial points the user to the app's system settings page, because the runtime prompt was
        // refused.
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

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The camera or crop activity may outlive this activity, and the expected output path is
        // rebuilt from imageFileName after recreation.
        outState.putString("imageFileName", imageFileName)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // If the key is absent, the current name is kept instead of being cleared.
        imageFileName = savedInstanceState.getString("imageFileName") ?: imageFileName
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        /**
         * 拍摄照片/获取照片
         */
        var result: PhotoUtil.PhotoResult? = null
        // 0 is the request code used by onAddressClick for ChooseCityActivity; unlike initData,
        // this path also requires a country before the label is refreshed.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                country = data?.getSerializableExtra("country") as? CityBean
                province = data?.getSerializableExtra("province") as? CityBean
                city = data?.getSerializableExtra("city") as? CityBean
                district = data?.getSerializableExtra("area") as? CityBean
                if ((country != null) && (province != null) && (city != null) && (district != null)) {
                    mTvAddress.text = "${province?.name}/${city?.name}${if (district?.name.isNullOrEmpty()) {
                        ""
                    } else {
                        "/${district?.name}"
                    }}"
                }
            }
        } else if (requestCode == 1) {
            // 1 is the request code used by onRemarkClick; on RESULT_OK the remark text is
            // replaced, even by a null extra.
            if (resultCode == Activity.RESULT_OK) {
                val remark = data?.getStringExtra("remark")
                mTvRemark.text = remark
            }
        } else {
            /** 拍摄照片 */
            if (requestCode == PhotoUtil.getCameraRequestCode()) {
                // The camera output is read from the path built from imageFileName when the
                // capture was started.
                result = PhotoUtil.handleCameraResult(
                        requestCode, resultCode, data,
                        StoragePaths.avatarDir + imageFileName, false)
            } else if (requestCode == PhotoUtil.getPickRequestCode()) {
                /** 获取照片 */
                result = PhotoUtil.handlePickResult(mActivity, requestCode, resultCode, data)
            } else if (requestCode == PhotoUtil.getCropRequestCode()) {
                /** 裁切照片 */
                result = PhotoUtil.handleCropResult(
                        requestCode, resultCode, data,
                        StoragePaths.avatarDir + imageFileName)
            } else {
                // Only request codes not handled here reach the base class, so result stays null
                // for them.
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
        // result is set only by the three PhotoUtil branches, so region and remark results skip
        // this block.
        result?.let {
            var error = ""
            when (it.result) {
                PhotoUtil.Result.SUCCESS -> {
                    /** 处理相机 / 相册回调 */
                    if (requestCode == PhotoUtil.getCameraRequestCode()
                            || requestCode == PhotoUtil.getPickRequestCode()) {
                        // Camera or gallery success starts a crop step; imageFileName is replaced
                        // with a new "crop_" name so the crop result is read from the new file,
                        // not the original capture.
                        imagePath = it.path!!
                        /**
                         * 追加约定常量，代表裁切的图片
                         */
                        imageFileName = "crop_" + HashUtil.md5(System.currentTimeMillis().toString()) + ".png"
                        PhotoUtil.cropPhoto(
                                mActivity, imagePath, StoragePaths.avatarDir + imageFileName)
                    } else if (requestCode == PhotoUtil.getCropRequestCode()) {
                        // Crop success uploads the cropped file and shows the loading dialog until
                        // one of the listener callbacks dismisses it.
                        imagePath = it.path!!
                        loadingDialog.show()
                        OssManager.getInstance().upload(OssManager.Type.AVATAR, imagePath, object : OssManager.UploadListener {
                            override fun onProgress(progress: Int) {
                            }

                            override fun onSuccess2(objectKey: String, path: String, url: String) {
                                // Work is posted with runOnUiThread because it touches views, and
                                // the callback thread is not guaranteed to be the main thread.
                                runOnUiThread {
                                    // The object key becomes handImgUrl, the value sent on submit;
                                    // the URL is only used for display.
                                    handImgUrl = objectKey
                                    handImgUrlLink = url
                                    loadingDialog.dismiss()

                                    mIvAvatar.visibility = View.VISIBLE
                                    mIvAvatarAdd.visibility = View.GONE

                                    Glide.with(mContext).load(CacheKeyUrl(url)).into(mIvAvatar)
                                }
                            }

                            override fun onFailure2(error: String) {
                                runOnUiThread {
                                    loadingDialog.dismiss()

                                    ToastHelper.showToast(this@TransformationCustomerActivity, "上传图片失败")
                                }
                            }
                        })
                    }
                }
                PhotoUtil.Result.ERROR -> error = "获取图片失败"
                PhotoUtil.Result.CANCEL -> error = "用户取消"
            }
            // SUCCESS leaves error empty, so a toast appears only for ERROR or CANCEL.
            if (error.isNotEmpty()) {
                ToastHelper.showToast(this, error)
            }
        }
    }

    /**
     * 选择地区
     */
    fun onAddressClick(view: View) {
        // Request code 0 is matched in onActivityResult to read the country, province, city and
        // "area" extras.
        ChooseCityActivity.start(mActivity, "地区", 0)
    }

    /**
     * 上传头像相关
     */
    fun onAvatarClick(view: View) {
        // The generated dispatcher calls camera() only when both permissions are granted;
        // otherwise it asks and routes to the rationale, denied or never-ask handlers.
        TransformationCustomerActivityPermissionsDispatcher.cameraWithCheck(this)
    }

    /**
     * 返回
     */
    fun onBackClick(view: View) {
        finish()
    }

    /**
     * 生日
     */
    fun onBirthdayClick(view: View) {
        // A new dialog is made on each click, and the date set last time is preselected when there
        // is one.
        birthdayDialog = DatePickerDialog(mContext, true)
        /**
         * 默认时间
         */
        birthday?.let { birthdayDialog?.getPickerOptions()?.date = it }
        birthdayDialog?.setOnDateSelectedListener { date: Calendar ->
            birthday = Calendar.getInstance()
            birthday?.timeInMillis = date.timeInMillis
            birthday?.set(Calendar.HOUR_OF_DAY, 0)
            birthday?.set(Calendar.MINUTE, 0)
            birthday?.set(Calendar.SECOND, 0)

            /**
             * 日期显示“yyyy-MM-dd”格式
             */
            mTvBirthday.text = DateUtils.format(birthday!!.timeInMillis, "yyyy-MM-dd")
        }
        birthdayDialog?.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissed here so the permission dialog does not outlive the activity window.
        textDialog?.dismiss()

        // Asks the background service to delete the avatar working files once this screen closes.
        BackgroundService.start(mActivity, BackgroundService.Type.DELETE_AVATAR_FILE_DIR)

        /** 取消上传图片 */
        OssManager.getInstance().cancelUpload(imagePath)
        // Releases the ViewModel's own resources in onDestroy.
        viewModel.clear()
    }

    /**
     * 编辑备注
     */
    fun onRemarkClick(view: View) {
        // Request code 1 is matched in onActivityResult; the current remark is passed so the
        // editor starts from it.
        EditRemarkActivity.start(mActivity, mTvRemark.getTextContent(), 1)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding is needed for the generated dispatcher to run camera() or the denial handlers
        // after the system prompt.
        TransformationCustomerActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    /**
     * 选择性别
     */
    fun onSexClick(view: View) {
        chooseDialog = ChooseDialog(mContext)
        // selectedSex is passed as the current choice so the dialog can mark the pre-filled or
        // previously picked gender.
        chooseDialog?.setData("性别", sexList, selectedSex)
        chooseDialog?.setOnItemClickListener(object : ChooseDialog.OnItemClickListener {
            override fun onItemClick(position: Int, item: KeyMapBean) {
                chooseDialog?.dismiss()

                selectedSex = item
                mTvSex.text = selectedSex?.codeName
            }
        })
        chooseDialog?.show()
    }

    /**
     * 转换客户
     */
    fun onTransformationClick(view: View) {
        var name = mEtName.getTextContent()
        // Name and mobile are the only required fields; the first empty one shows a toast and
        // stops the submit.
        if (name.isNullOrEmpty()) {
            ToastHelper.showToast(this, "请输入姓名")
            return
        }

        var mobile = mEtMobile.getTextContent()
        if (mobile.isNullOrEmpty()) {
            ToastHelper.showToast(this, "请输入手机")
            return
        }

        // Every optional value is null when not set, so an unpicked gender, birthday or region is
        // sent as null instead of an empty string.
        var gender = selectedSex?.code
        // The birthday is sent as a millisecond string, e.g. midnight of the picked day as
        // "1262275200000"-style digits.
        var birth = birthday?.let { "${it.timeInMillis}" }
        // Region ids and names are turned into strings with templates; a null name inside a
        // non-null CityBean becomes the text "null".
        var provinceCode = province?.let { "${it.id}" }
        var provinceName = province?.let { "${it.name}" }
        var cityCode = city?.let { "${it.id}" }
        var cityName = city?.let { "${it.name}" }
        var districtCode = district?.let { "${it.id}" }
        var districtName = district?.let { "${it.name}" }
        var address = mEtAddress.getTextContent()
        var remark = mTvRemark.getTextContent()

        // The arguments are positional; the nulls stand for fields this screen does not collect,
        // so their order must match saveLargeFormAndTransform exactly. The last argument is the clue id
        // taken from the intent, which defaults to 0.
        viewModel.saveLargeFormAndTransform(
                mContext, handImgUrl, name, gender, mobile, null, birth, null, null, null, null,
                null, null, null, null, null, null, null, null, null, address, null, null, remark,
                provinceCode, provinceName, cityCode, cityName, districtCode, districtName,
                intentId)
    }
}
