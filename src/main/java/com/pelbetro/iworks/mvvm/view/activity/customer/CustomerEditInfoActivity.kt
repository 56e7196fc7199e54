/*
 * Lets a user edit one customer record, passed in through the launching intent, and sends the
 * edited fields to the server through the view model. initData copies the record into the form and
 * resolves each coded field against a fixed candidate list into a KeyMapBean held in a field; the
 * choose dialogs later replace those selections. The avatar goes through a permission check, the
 * camera or gallery, a crop step and an upload whose object key replaces avatar. City and remark
 * come back through onActivityResult under request codes 5 and 4. onFinishClick checks name, sex
 * and phone, gathers every field and calls saveLargeForm, and the observer set in initView
 * finishes with RESULT_OK once the save reports success.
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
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
import com.pelbetro.iworks.bean.customer.CustomerInfoBean
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.activity.ChooseCityActivity
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.customer.CustomerDetailCarAdapter
import com.pelbetro.iworks.mvvm.view.adapter.customer.CustomerDetailWorkAdapter
import com.pelbetro.iworks.mvvm.view.dialog.ChooseDialog
import com.pelbetro.iworks.mvvm.view.dialog.DatePickerDialog
import com.pelbetro.iworks.mvvm.view.dialog.EditTextDialog
import com.pelbetro.iworks.mvvm.view.dialog.PhotoDialog
import com.pelbetro.iworks.mvvm.view.dialog.TextViewDialog
import com.pelbetro.iworks.mvvm.viewmodel.V1ViewModel
import com.pelbetro.iworks.service.BackgroundService
import com.pelbetro.iworks.share.CacheKeyUrl
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.storage.StoragePaths
import com.pelbetro.iworks.ui.showToast
import com.pelbetro.iworks.widget.RecyclerView
import com.joooonho.SelectableRoundedImageView
import org.json.JSONArray
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions
import java.util.Calendar

/**
 * PermissionsDispatcher annotation: the annotated callbacks below are reached only through the
 * generated CustomerEditInfoActivityPermissionsDispatcher, which onAvatarClick and
 * onRequestPermissionsResult call.
 */
@RuntimePermissions
class CustomerEditInfoActivity : BaseActivity() {

    companion object ActivityLauncher {

        /**
         * The bean is stored under the "bean" key that mBean reads back. The caller receives
         * RESULT_OK under requestCode only after a successful save; going back just finishes
         * without setting a result.
         */
        fun start(activity: AppCompatActivity, bean: CustomerInfoBean, requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, CustomerEditInfoActivity::class.java)
                    .putExtra("bean", bean),
                requestCode
            )
        }
    }

    /**
     * A NewInstanceFactory model scoped to this activity; onDestroy calls clear() on it.
     */
    private val mViewModel: V1ViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(V1ViewModel::class.java)
    }

    /**
     * Precondition: the activity must be started with a CustomerInfoBean under "bean", as start()
     * does. The unsafe cast throws on first access if the extra is missing or of another type.
     */
    private val mBean: CustomerInfoBean by lazy {
        intent.getSerializableExtra("bean") as CustomerInfoBean
    }

    /**
     * File name inside StoragePaths.avatarDir for the camera capture and then for the crop output.
     * It goes into the saved instance state so the path built in onActivityResult still matches if
     * the activity is recreated while the camera or cropper is open.
     */
    private var avatarFileName = ""

    /**
     * First holds the source image handed to the cropper, then the cropped file that is uploaded;
     * onDestroy uses it to cancel that upload.
     */
    private var croppedAvatarPath = ""

    private var textDialog: TextViewDialog? = null

    private var chooseDialog: ChooseDialog? = null

    private var birthdayDialog: DatePickerDialog? = null

    private var editTextDialog: EditTextDialog? = null

    /**
     * Object key of the avatar, not a URL. It starts from the bean, is replaced by the upload's
     * objectKey and is sent as-is in saveLargeForm.
     */
    private var avatar: String? = null // 头像

    /**
     * Always held with hour, minute and second set to zero, both when read from the bean and when
     * picked in the dialog.
     */
    private var birthday: Calendar? = null // 出生日期

    /**
     * Candidate lists are matched by code against the bean's value turned into a string. For
     * example, a sex of 1 gives "1" and selects the second entry, while null gives "null", matches
     * nothing and leaves sex null.
     */
    private val mSexs: List<KeyMapBean> by lazy { // 性别候选项
        listOf(KeyMapBean("0", ""), KeyMapBean("1", ""))
    }

    private var sex: KeyMapBean? = null // 性别

    private val mMarriages: List<KeyMapBean> by lazy { // 婚姻状况候选项
        listOf(KeyMapBean("1", ""), KeyMapBean("2", ""), KeyMapBean("3", ""))
    }

    private var marriage: KeyMapBean? = null // 婚姻状况

    private val mEducations: List<KeyMapBean> by lazy { // 教育程度候选项
        listOf(KeyMapBean("1", "研究生及以上"), KeyMapBean("2", ""), KeyMapBean("3", ""))
    }

    private var education: KeyMapBean? = null // 教育程度

    private val mPoliticCountenances: List<KeyMapBean> by lazy { // 政治面貌候选项
        listOf(
            KeyMapBean("1", ""),
            KeyMapBean("2", ""),
            KeyMapBean("3", ""),
            KeyMapBean("4", "")
        )
    }

    private var politicCountenance: KeyMapBean? = null // 政治面貌

    private val mHealths: List<KeyMapBean> by lazy { // 健康状况候选项
        listOf(KeyMapBean("1", ""), KeyMapBean("2", ""), KeyMapBean("3", ""))
    }

    private var fatherHealth: KeyMapBean? = null

    private var motherHealth: KeyMapBean? = null

    /**
     * Shared by haveChildren and haveCar. For haveCar, code "1" is the only value that shows the
     * car section.
     */
    private val mHaves: List<KeyMapBean> by lazy { // 选择项
        listOf(KeyMapBean("1", ""), KeyMapBean("2", ""))
    }

    private var haveChildren: KeyMapBean? = null // 是否有孩子

    private var haveCar: KeyMapBean? = null // 是否购买汽车

    /**
     * Filled only from the city chooser's result; province, city and area may also start from the
     * bean.
     */
    private var country: CityBean? = null

    private var province: CityBean? = null

    private var city: CityBean? = null

    private var area: CityBean? = null

    /**
     * The same list instance backs mCarAdapter, so every change to it must be followed by
     * notifyDataSetChanged. At submit it is serialized as a JSON array string.
     */
    private val mCars = mutableListOf<String>()

    private val mWorkAdapter: CustomerDetailWorkAdapter by lazy { // 工作经历适配器
        CustomerDetailWorkAdapter(mContext, listOf("", ""), true)
    }

    private val mCarAdapter: CustomerDetailCarAdapter by lazy { // 车辆适配器
        // The true flag is passed in the same way as for the work adapter.
        CustomerDetailCarAdapter(mContext, mCars, true)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_customer_edit_info
    }

    override fun initView() {
        // Only an emitted true closes the screen; false or null leaves the form open for another
        // attempt.
        mViewModel.getSaveLargeFormSuccess().observe(this, Observer { success ->
            if (success == true) {
                showToast("")
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    override fun initData() {
        // The camera and crop steps write into this directory, so it has to exist before either
        // starts.
        DirectoryUtil.createDirectory(StoragePaths.avatarDir)

        // Nested scrolling is turned off on the car list, and the list is bound to mCars through
        // mCarAdapter.
        findViewById<RecyclerView>(R.id.mLvCar).run {
            initLinearLayoutManager().setNestedScrollingDisabled().adapter = mCarAdapter
        }

        avatar = mBean.avatar
        avatar?.let {
            findViewById<SelectableRoundedImageView>(R.id.mIvAvatar).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.mIvAvatarAdd).visibility = View.GONE
            // The stored object key is turned into a presigned URL before loading. Without an
            // avatar, the add placeholder stays visible.
            Glide.with(mContext).load(CacheKeyUrl(OssManager.getInstance().getPresignedUrl(it)))
                .into(findViewById<SelectableRoundedImageView>(R.id.mIvAvatar))
        }

        findViewById<EditText>(R.id.mEtName).run {
            setText(mBean.customerName)
        }

        sex = mSexs.firstOrNull { "${mBean.sex}" == it.code }
        sex?.let {
            findViewById<TextView>(R.id.mTvSex).run {
                text = it.codeName
            }
        }

        findViewById<EditText>(R.id.mEtMobile).run {
            setText(mBean.phone)
        }

        findViewById<EditText>(R.id.mEtIdCard).run {
            setText(mBean.idcard)
        }

        // A birthday of 0 is treated the same as no birthday: the label stays empty and birthday
        // stays null.
        mBean.birthday?.let {
            if (it != 0L) {
                birthday = Calendar.getInstance().apply {
                    timeInMillis = it
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                }
                findViewById<TextView>(R.id.mTvBirthday).run {
                    text = DateUtils.format(birthday!!.timeInMillis, "yyyy-MM-dd")
                }
            }
        }

        findViewById<EditText>(R.id.mEtBankCard).run {
            setText(mBean.bankCardNum)
        }

        findViewById<EditText>(R.id.mEtIndustry).run {
            setText(mBean.industry)
        }

        marriage = mMarriages.firstOrNull { "${mBean.isMarry}" == it.code }
        marriage?.let {
            findViewById<TextView>(R.id.mTvMarriage).run {
                text = it.codeName
            }
        }

        education = mEducations.firstOrNull { "${mBean.education}" == it.code }
        education?.let {
            findViewById<TextView>(R.id.mTvEducation).run {
                text = it.codeName
            }
        }

        politicCountenance = mPoliticCountenances.firstOrNull { "${mBean.politicalOutlook}" == it.code }
        politicCountenance?.let {
            findViewById<TextView>(R.id.mTvPoliticCountenance).run {
                text = it.codeName
            }
        }

        findViewById<EditText>(R.id.mEtHobby).run {
            setText(mBean.interest)
        }

        findViewById<EditText>(R.id.mEtSpouseName).run {
            setText(mBean.spouseName)
        }

        // An age of 0 leaves the field blank; the father and mother ages below follow the same
        // rule.
        mBean.spouseAge?.let {
            if (it != 0) {
                findViewById<EditText>(R.id.mEtSpouseAge).run {
                    setText("${mBean.spouseAge}")
                }
            }
        }

        haveChildren = mHaves.firstOrNull { "${mBean.isParent}" == it.code }
        haveChildren?.let {
            findViewById<TextView>(R.id.mTvHaveChildred).run {
                text = it.codeName
            }
        }

        mBean.fatherAge?.let {
            if (it != 0) {
                findViewById<EditText>(R.id.mEtFatherAge).run {
                    setText("${mBean.fatherAge}")
                }
            }
        }

        fatherHealth = mHealths.firstOrNull { "${mBean.fatherPhysicalState}" == it.code }
        fatherHealth?.let {
            findViewById<TextView>(R.id.mTvFatherHealth).run {
                text = it.codeName
            }
        }

        mBean.motherAge?.let {
            if (it != 0) {
                findViewById<EditText>(R.id.mEtMotherAge).run {
                    setText("${mBean.motherAge}")
                }
            }
        }

        motherHealth = mHealths.firstOrNull { "${mBean.motherPhysicalState}" == it.code }
        motherHealth?.let {
            findViewById<TextView>(R.id.mTvMotherHealth).run {
                text = it.codeName
            }
        }

        findViewById<EditText>(R.id.mEtAddress).run {
            setText(mBean.address)
        }

        haveCar = mHaves.firstOrNull { "${mBean.haveCar}" == it.code }
        haveCar?.let {
            findViewById<TextView>(R.id.mTvHaveCar).run {
                text = it.codeName
            }
            // Code "1" shows the car section. Any other matched code hides it and empties the
            // list.
            if (it.code == "1") {
                findViewById<LinearLayout>(R.id.mLayoutCar).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.mLayoutCar).visibility = View.GONE
                mCars.clear()
                mCarAdapter.notifyDataSetChanged()
            }
        }

        // The list is rebuilt from the bean's JSON array string; for example, ["A1","B2"] yields
        // two entries. A string that does not parse is swallowed, leaving the list empty.
        mCars.clear()
        mBean.cars?.let {
            try {
                JSONArray(it).run {
                    for (index in 0 until length()) {
                        mCars.add(optString(index))
                    }
                }
            } catch (e: Exception) {
            }
        }
        mCarAdapter.notifyDataSetChanged()

        findViewById<TextView>(R.id.mTvRemark).run {
            text = mBean.mark
        }

        // A region is kept only when both its id is non-zero and its name is non-empty; otherwise
        // the field stays null and submit sends null for it.
        mBean.province?.let {
            if (it != 0 && !mBean.provinceName.isNullOrEmpty()) {
                province = CityBean(mBean.province, mBean.provinceName)
            }
        }

        mBean.city?.let {
            if (it != 0 && !mBean.cityName.isNullOrEmpty()) {
                city = CityBean(mBean.city, mBean.cityName)
            }
        }

        mBean.area?.let {
            if (it != 0 && !mBean.areaName.isNullOrEmpty()) {
                area = CityBean(mBean.area, mBean.areaName)
            }
        }

        // The label is set only when all three parts resolved, as in "Province/City/Area". Because
        // area needs a non-empty name to be set here, the third segment is always present on this
        // path.
        if (province != null && city != null && area != null) {
            findViewById<TextView>(R.id.mTvCity).run {
                text = "${province?.name}/${city?.name}${if (area?.name.isNullOrEmpty()) "" else "/${area?.name}"}"
            }
        }
    }

    @OnPermissionDenied(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Shown when the user denies the request. Both buttons dismiss the dialog; the right one also
     * opens this app's system settings page. The dialog cannot be cancelled by back or an outside
     * touch, so a button must be pressed.
     */
    fun showSettingsRationale() {
        textDialog = TextViewDialog(mContext)
            .configure(
                title = "",
                content = "上传头像功能需要拍照和读写存储权限,请前往设置开启",
                left = "",
                right = "",
                leftListener = View.OnClickListener {
                    textDialog?.dismiss()
                },
                rightListener = View.OnClickListener {
                    textDialog?.dismiss()
                    ShareHelper.openAppDetailSettings(mActivity)
                }
            )
        textDialog?.setCancelable(false)
        textDialog?.setCanceledOnTouchOutside(false)
        textDialog?.show()
    }

    @NeedsPermission(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Runs only once camera and both storage permissions are all granted, reached through
     * cameraWithCheck.
     */
    fun camera() {
        showPhotoDialog()
    }

    @OnNeverAskAgain(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Used after "never ask again", when no system prompt can appear any more; only a toast is
     * shown.
     */
    fun showSettingsRationale2() {
        showToast("")
    }

    @OnShowRationale(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Shown before the system prompt when a rationale is due. The left button cancels the pending
     * request and the right one proceeds to the system prompt, so one of them must be pressed for
     * the flow to continue.
     */
    fun showPermissionRationale(request: PermissionRequest) {
        textDialog = TextViewDialog(mContext)
            .configure(
                title = "",
                content = "上传头像功能需要拍照和读写存储权限,请允许开启",
                left = "",
                right = "",
                leftListener = View.OnClickListener {
                    textDialog?.dismiss()
                    request.cancel()
                },
                rightListener = View.OnClickListener {
                    textDialog?.dismiss()
                    request.proceed()
                }
            )
        textDialog?.setCancelable(false)
        textDialog?.setCanceledOnTouchOutside(false)
        textDialog?.show()
    }

    private fun showPhotoDialog() {
        PhotoDialog(mContext, PhotoDialog.OnTypeSelectListener { dialog, type ->
            dialog.dismiss()
            when (type) {
                PhotoDialog.Type.CAMERA -> {
                    // Named from the MD5 of the current time so each capture gets a fresh file.
                    // The name is kept in avatarFileName so handleCameraResult checks the same
                    // path.
                    avatarFileName = "${HashUtil.md5("${System.currentTimeMillis()}")}.png"
                    PhotoUtil.startCamera(
                        mActivity,
                        StoragePaths.avatarDir,
                        avatarFileName
                    )
                }
                PhotoDialog.Type.ALBUM -> {
                    // No file name is set for the gallery path; the crop step assigns one after a
                    // successful pick.
                    PhotoUtil.pickFromGallery(mActivity)
                }
            }
        }).show()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("avatarFileName", avatarFileName)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Falls back to the current value when the key is absent from the bundle.
        avatarFileName = savedInstanceState.getString("avatarFileName") ?: avatarFileName
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The when branches are checked in order, so PhotoUtil's request codes must differ from
        // 0–5 to reach their branches. Codes 0–5 return early, and only the three photo codes fall
        // through to the shared result handling below.
        val result = when (requestCode) {
            // these request codes need no handling here
            0, 1, 2, 3 -> {
                return
            }
            // Result of onChooseCityClick. Each region field is overwritten, with null when its
            // extra is absent; the label changes only when all four are present.
            5 -> {
                if (resultCode == Activity.RESULT_OK) {
                    country = data?.getSerializableExtra("country") as? CityBean
                    province = data?.getSerializableExtra("province") as? CityBean
                    city = data?.getSerializableExtra("city") as? CityBean
                    area = data?.getSerializableExtra("area") as? CityBean
                    if (country != null && province != null && city != null && area != null) {
                        findViewById<TextView>(R.id.mTvCity).run {
                            text = "${province?.name}/${city?.name}${if (area?.name.isNullOrEmpty()) "" else "/${area?.name}"}"
                        }
                    }
                }
                return
            }
            4 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A missing extra yields null and clears the remark label. onFinishClick reads
                    // the label's text back as the remark.
                    val remark = data?.getStringExtra("remark")
                    findViewById<TextView>(R.id.mTvRemark).run {
                        text = remark
                    }
                }
                return
            }
            PhotoUtil.getCameraRequestCode() -> {
                // Checks the capture at the same avatarDir + avatarFileName path that
                // showPhotoDialog gave the camera.
                PhotoUtil.handleCameraResult(
                    requestCode,
                    resultCode,
                    data,
                    "${StoragePaths.avatarDir}$avatarFileName",
                    false
                )
            }
            PhotoUtil.getPickRequestCode() -> {
                PhotoUtil.handlePickResult(mActivity, requestCode, resultCode, data)
            }
            PhotoUtil.getCropRequestCode() -> {
                // avatarFileName here is the crop_ name set when the crop was started.
                PhotoUtil.handleCropResult(
                    requestCode,
                    resultCode,
                    data,
                    "${StoragePaths.avatarDir}$avatarFileName"
                )
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
                return
            }
        }

        with(result) {
            // Chained flow: a successful camera or pick result starts a crop, and a successful
            // crop starts the upload. Each step's output path comes from this.path.
            when (this.result) {
                PhotoUtil.Result.SUCCESS -> {
                    when (requestCode) {
                        PhotoUtil.getCameraRequestCode(), PhotoUtil.getPickRequestCode() -> {
                            // Assumes a SUCCESS result always carries a path.
                            croppedAvatarPath = this.path!!

                            // A new crop_ name is generated so the crop writes to a different file
                            // than the camera file it reads from.
                            avatarFileName = "crop_${HashUtil.md5("${System.currentTimeMillis()}")}.png"
                            val path = "${StoragePaths.avatarDir}$avatarFileName"
                            PhotoUtil.cropPhoto(mActivity, croppedAvatarPath, path)
                        }
                        PhotoUtil.getCropRequestCode() -> {
                            croppedAvatarPath = this.path!!

                            // The loading dialog stays up until one of the upload callbacks
                            // dismisses it.
                            loadingDialog.show()
                            OssManager.getInstance()
                                .upload(OssManager.Type.AVATAR, croppedAvatarPath, object : OssManager.UploadListener {
                                    override fun onProgress(progress: Int) {
                                    }

                                    override fun onSuccess2(objectKey: String, path: String, url: String) {
                                        // The callbacks touch views and dialogs, so they are
                                        // posted to the UI thread.
                                        runOnUiThread {
                                            // Only the object key is kept for saving; the returned
                                            // URL is used just for display.
                                            avatar = objectKey
                                            loadingDialog.dismiss()
                                            findViewById<SelectableRoundedImageView>(R.id.mIvAvatar).visibility = View.VISIBLE
                                            findViewById<ImageView>(R.id.mIvAvatarAdd).visibility = View.GONE

                                            Glide.with(mContext).load(CacheKeyUrl(url))
                                                .into(findViewById<SelectableRoundedImageView>(R.id.mIvAvatar))
                                        }
                                    }

                                    override fun onFailure2(error: String) {
                                        runOnUiThread {
                                            loadingDialog.dismiss()
                                            this@CustomerEditInfoActivity.showToast("")
                                        }
                                    }
                                })
                        }
                    }
                    // Success ends here; only ERROR and CANCEL go on to a toast.
                    return
                }
                PhotoUtil.Result.ERROR -> {
                    this@CustomerEditInfoActivity.showToast("")
                }
                PhotoUtil.Result.CANCEL -> {
                    this@CustomerEditInfoActivity.showToast("")
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the outcome to the generated dispatcher, which then calls camera,
        // showSettingsRationale or showSettingsRationale2 as fits.
        CustomerEditInfoActivityPermissionsDispatcher.onRequestPermissionsResult(
            this,
            requestCode,
            grantResults
        )
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onAvatarClick(v: View) {
        // Calls camera directly when all three permissions are already granted; otherwise it goes
        // through the rationale or the system prompt.
        CustomerEditInfoActivityPermissionsDispatcher.cameraWithCheck(this)
    }

    fun onChooseSexClick(v: View) {
        // Each click creates a new dialog and replaces the field, so onDestroy can dismiss only
        // the latest one. The current selection is passed in so the dialog can mark it; the other
        // choose handlers follow this same pattern.
        chooseDialog = ChooseDialog(mContext)
        chooseDialog?.setData("", mSexs, sex)
        chooseDialog?.setOnItemClickListener(ChooseDialog.OnItemClickListener { _, item ->
            chooseDialog?.dismiss()
            sex = item
            findViewById<TextView>(R.id.mTvSex).run {
                text = sex?.codeName
            }
        })
        chooseDialog?.show()
    }

    fun onChooseBirthdayClick(v: View) {
        // An existing birthday preselects the picker; otherwise the picker opens with its own
        // default date.
        birthdayDialog = DatePickerDialog(mContext, true)
        if (birthday != null) {
            birthdayDialog?.getPickerOptions()?.date = birthday
        }
        birthdayDialog?.setOnDateSelectedListener { date ->
            birthday = Calendar.getInstance().apply {
                timeInMillis = date.timeInMillis
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
            }
            findViewById<TextView>(R.id.mTvBirthday).run {
                text = DateUtils.format(birthday!!.timeInMillis, "yyyy-MM-dd")
            }
        }
        birthdayDialog?.show()
    }

    fun onIdCardClick(v: View) {
    }

    fun onChooseMarriageClick(v: View) {
        chooseDialog = ChooseDialog(mContext)
        chooseDialog?.setData("", mMarriages, marriage)
        chooseDialog?.setOnItemClickListener(ChooseDialog.OnItemClickListener { _, item ->
            chooseDialog?.dismiss()
            marriage = item
            findViewById<TextView>(R.id.mTvMarriage).run {
                text = marriage?.codeName
            }
        })
        chooseDialog?.show()
    }

    fun onChooseEducationClick(v: View) {
        chooseDialog = ChooseDialog(mContext)
        chooseDialog?.setData("", mEducations, education)
        chooseDialog?.setOnItemClickListener(ChooseDialog.OnItemClickListener { _, item ->
            chooseDialog?.dismiss()
            education = item
            findViewById<TextView>(R.id.mTvEducation).run {
                text = education?.codeName
            }
        })
        chooseDialog?.show()
    }

    fun onChoosePoliticCountenanceClick(v: View) {
        chooseDialog = ChooseDialog(mContext)
        chooseDialog?.setData("", mPoliticCountenances, politicCountenance)
        chooseDialog?.setOnItemClickListener(ChooseDialog.OnItemClickListener { _, item ->
            chooseDialog?.dismiss()
            politicCountenance = item
            findViewById<TextView>(R.id.mTvPoliticCountenance).run {
                text = politicCountenance?.codeName
            }
        })
        chooseDialog?.show()
    }

    fun onChooseIndustryClick(v: View) {
    }

    fun onChooseHaveChildredClick(v: View) {
        chooseDialog = ChooseDialog(mContext)
        chooseDialog?.setData("", mHaves, haveChildren)
        chooseDialog?.setOnItemClickListener(ChooseDialog.OnItemClickListener { _, item ->
            chooseDialog?.dismiss()
            haveChildren = item
            findViewById<TextView>(R.id.mTvHaveChildred).run {
                text = haveChildren?.codeName
            }
        })
        chooseDialog?.show()
    }

    fun onChooseFatherHealthClick(v: View) {
        chooseDialog = ChooseDialog(mContext)
        chooseDialog?.setData("", mHealths, fatherHealth)
        chooseDialog?.setOnItemClickListener(ChooseDialog.OnItemClickListener { _, item ->
            chooseDialog?.dismiss()
            fatherHealth = item
            findViewById<TextView>(R.id.mTvFatherHealth).run {
                text = fatherHealth?.codeName
            }
        })
        chooseDialog?.show()
    }

    fun onChooseMotherHealthClick(v: View) {
        chooseDialog = ChooseDialog(mContext)
        chooseDialog?.setData("", mHealths, motherHealth)
        chooseDialog?.setOnItemClickListener(ChooseDialog.OnItemClickListener { _, item ->
            chooseDialog?.dismiss()
            motherHealth = item
            findViewById<TextView>(R.id.mTvMotherHealth).run {
                text = motherHealth?.codeName
            }
        })
        chooseDialog?.show()
    }

    fun onChooseCityClick(v: View) {
        // Request code 5 matches the city branch in onActivityResult.
        ChooseCityActivity.start(mActivity, "", 5)
    }

    fun onChooseHaveCarClick(v: View) {
        chooseDialog = ChooseDialog(mContext)
        chooseDialog?.setData("", mHaves, haveCar)
        chooseDialog?.setOnItemClickListener(ChooseDialog.OnItemClickListener { _, item ->
            chooseDialog?.dismiss()
            haveCar = item
            findViewById<TextView>(R.id.mTvHaveCar).run {
                text = haveCar?.codeName
            }

            // Choosing anything other than "1" hides the car section and discards every car
            // entered so far.
            if (haveCar?.code == "1") {
                findViewById<LinearLayout>(R.id.mLayoutCar).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.mLayoutCar).visibility = View.GONE
                mCars.clear()
                mCarAdapter.notifyDataSetChanged()
            }
        })
        chooseDialog?.show()
    }

    fun onBankCardClick(v: View) {
    }

    fun onAddWorkClick(v: View) {
        // Request code 3 is returned without handling in onActivityResult.
        CustomerDetailAddWorkActivity.start(mActivity, 3)
    }

    fun onAddCarClick(v: View) { // 新增车辆
        editTextDialog = EditTextDialog(mContext)
        editTextDialog?.setData(
            title = "",
            hint = "",
            rightTextColor = R.color.color_blue,
            leftListener = View.OnClickListener {
                editTextDialog?.dismiss()
            },
            rightListener = View.OnClickListener {
                val car = editTextDialog?.getContent()
                // Empty input shows a toast and leaves the dialog open for another entry.
                if (car.isNullOrEmpty()) {
                    showToast("")
                    return@OnClickListener
                }

                editTextDialog?.dismiss()
                mCars.add(car)
                mCarAdapter.notifyDataSetChanged()
            }
        )
        editTextDialog?.show()
    }

    fun onRemarkClick(v: View) {
        // The current remark is handed over, and the edited text comes back under request code 4
        // in the "remark" extra.
        CustomerDetailRemarkActivity.start(
            mActivity,
            findViewById<TextView>(R.id.mTvRemark).getTextContent(),
            4
        )
    }

    fun onFinishClick(v: View) {
        // Only name, sex and phone are required. Every other value may be empty or null and is
        // sent that way.
        val name = findViewById<EditText>(R.id.mEtName).getTextContent()
        if (name.isNullOrEmpty()) {
            showToast("")
            return
        }
        // This local shadows the field and holds only the code, for example "1".
        val sex = sex?.code
        if (sex.isNullOrEmpty()) {
            showToast("")
            return
        }
        val phone = findViewById<EditText>(R.id.mEtMobile).getTextContent()
        if (phone.isNullOrEmpty()) {
            showToast("")
            return
        }
        val idCard = findViewById<EditText>(R.id.mEtIdCard).getTextContent()
        // Sent as the decimal string of the epoch milliseconds, or null when no birthday is set.
        val birthday = birthday?.timeInMillis?.run { "$this" }
        val bankCardNum = findViewById<EditText>(R.id.mEtBankCard).getTextContent()
        val industry = findViewById<EditText>(R.id.mEtIndustry).getTextContent()
        val isMarry = marriage?.code
        val education = education?.code
        val politicalOutlook = politicCountenance?.code
        val interest = findViewById<EditText>(R.id.mEtHobby).getTextContent()
        val spouseName = findViewById<EditText>(R.id.mEtSpouseName).getTextContent()
        val spouseAge = findViewById<EditText>(R.id.mEtSpouseAge).getTextContent()
        val isParent = haveChildren?.code
        val fatherAge = findViewById<EditText>(R.id.mEtFatherAge).getTextContent()
        val fatherPhysicalState = fatherHealth?.code
        val motherAge = findViewById<EditText>(R.id.mEtMotherAge).getTextContent()
        val motherPhysicalState = motherHealth?.code
        val address = findViewById<EditText>(R.id.mEtAddress).getTextContent()
        val haveCar = haveCar?.code
        // An empty list serializes to "[]", not null.
        val cars = JSONArray().run {
            mCars.forEach { put(it) }
            toString()
        }
        val mark = findViewById<TextView>(R.id.mTvRemark).getTextContent()

        // Each region id and name is null when that level was never resolved.
        val provinceId = province?.run { "$id" }
        val provinceName = province?.run { "${this.name}" }
        val cityId = city?.run { "$id" }
        val cityName = city?.run { "${this.name}" }
        val areaId = area?.run { "$id" }
        val areaName = area?.run { "${this.name}" }

        // The outcome is reported through getSaveLargeFormSuccess, which initView observes.
        mViewModel.saveLargeForm(
            mContext,
            mBean.id,
            avatar,
            name,
            sex,
            phone,
            idCard,
            birthday,
            bankCardNum,
            industry,
            isMarry,
            education,
            politicalOutlook,
            interest,
            spouseName,
            spouseAge,
            isParent,
            fatherAge,
            fatherPhysicalState,
            motherAge,
            motherPhysicalState,
            address,
            haveCar,
            cars,
            mark,
            provinceId,
            provinceName,
            cityId,
            cityName,
            areaId,
            areaName
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses any dialog that is still showing while the activity is torn down.
        textDialog?.dismiss()
        chooseDialog?.dismiss()
        birthdayDialog?.dismiss()
        editTextDialog?.dismiss()
        // Starts a background service of type DELETE_AVATAR_FILE_DIR.
        BackgroundService.start(mActivity, BackgroundService.Type.DELETE_AVATAR_FILE_DIR)
        // Cancels by the cropped file's path; it is still empty if no crop has happened.
        OssManager.getInstance().cancelUpload(croppedAvatarPath)
        mViewModel.clear()
    }

}
