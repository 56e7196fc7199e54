/*
 * Collects the payment details for one appointment, which arrives as a
 * MyAppointmentProductDetailBean extra, and saves them through V1ViewModel. The bank comes from a
 * picker with request code 0 and the branch from a picker with request code 1. Five photo slots (0
 * to 4) each set pictureIndex and go through the permissions dispatcher to camera(). A camera or
 * album result is compressed with Luban and uploaded under the key of its slot. A successful
 * upload shows the picture in the slot recorded in uploadIndex and hides that slot's placeholder.
 * Submit treats a placeholder that is still visible as a missing photo, then saves and returns
 * RESULT_OK.
 */
package com.pelbetro.iworks.mvvm.view.activity.product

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
import com.alnonor.frame.util.DirectoryUtil
import com.alnonor.frame.util.HashUtil
import com.alnonor.frame.util.PhotoUtil
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.product.BankNameBean
import com.pelbetro.iworks.bean.product.BankUnionBean
import com.pelbetro.iworks.bean.product.MyAppointmentProductDetailBean
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.dialog.PhotoDialog
import com.pelbetro.iworks.mvvm.view.dialog.TextViewDialog
import com.pelbetro.iworks.mvvm.view.fragment.product.MyAppointmentDetailType1Fragment
import com.pelbetro.iworks.mvvm.viewmodel.V1ViewModel
import com.pelbetro.iworks.service.BackgroundService
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.storage.StoragePaths
import com.pelbetro.iworks.d.ToastHelper
import permissions.dispatcher.PermissionRequest
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File

/**
 * 填写打款信息: the payment form of ProductChangePaymentInfoActivity for an appointment that has none
 * yet (MyAppointmentDetailType1Fragment, status 1): bank card, bank, branch and the five photos, each
 * uploaded as it is taken; submitting saves the payment info and answers RESULT_OK.
 */
class ProductInputPaymentInfoActivity : BaseActivity() {

    private val mViewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(V1ViewModel::class.java) }

    /**
     * Cast from the extra that start() puts under "bean".
     */
    private val mBean by lazy { intent.getSerializableExtra("bean") as MyAppointmentProductDetailBean }

    private var dialog: TextViewDialog? = null

    /**
     * Set to 0 to 4 by the five slot clicks before the permission check. It is read again only
     * when compression finishes.
     */
    private var pictureIndex = 0
    // the slot whose picture is being uploaded; pictureIndex may move on to another slot meanwhile
    private var uploadIndex = 0

    /**
     * Reached through cameraWithCheck. The camera option writes to avatarDir under a name made
     * from the MD5 of the current millis plus ".png". The album option gets its path from the pick
     * result, and other dialog types do nothing.
     */
    fun camera() {
        PhotoDialog(mContext, object : PhotoDialog.OnTypeSelectListener {
            override fun onTypeSelected(dialog: PhotoDialog, type: PhotoDialog.Type) {
                dialog.dismiss()
                when (type) {
                    PhotoDialog.Type.CAMERA -> {
                        // The name is saved in onSaveInstanceState because onActivityResult
                        // rebuilds the camera and crop file path from it, even if the activity was
                        // recreated while the camera was open.
                        photoFileName = HashUtil.md5(System.currentTimeMillis().toString()) + ".png"
                        PhotoUtil.startCamera(mActivity, StoragePaths.avatarDir, photoFileName)
                    }
                    PhotoDialog.Type.ALBUM -> PhotoUtil.pickFromGallery(mActivity)
                    else -> {
                    }
                }
            }
        }).show()
    }

    fun showPermissionRationale(request: PermissionRequest) {
        // The dialog cannot be cancelled, so the pending request is always either cancelled (left
        // button) or resumed with proceed() (right button).
        dialog = TextViewDialog(mContext).configure("提示", "上传图片功能需要拍照和读写存储权限,请允许开启", left = "取消", right = "允许", leftListener = View.OnClickListener {
            dialog?.dismiss()
            request.cancel()
        }, rightListener = View.OnClickListener {
            dialog?.dismiss()
            request.proceed()
        })
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
    }

    fun showNoPermission() {
        ToastHelper.showToast(this, "未给予权限,无法使用此功能")
    }

    fun showSettingsRationale() {
        // Shown when asking again will not help. The right button opens the app's settings page
        // through ShareHelper.
        dialog = TextViewDialog(mContext).configure("提示", "上传图片功能需要拍照和读写存储权限,请前往设置开启", left = "取消", right = "前往", leftListener = View.OnClickListener {
            dialog?.dismiss()
        }, rightListener = View.OnClickListener {
            dialog?.dismiss()
            ShareHelper.openAppDetailSettings(mActivity)
        })
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
    }

    /**
     * Set by the bank picker result. Required before the branch picker opens and before submit.
     */
    private var bankName: BankNameBean? = null

    /**
     * Set by the branch picker. Reset to null whenever a new bank is chosen, because a branch
     * belongs to the previous bank.
     */
    private var bankUnion: BankUnionBean? = null

    private var photoFileName = ""

    /**
     * First holds the camera or album file, then the compressed file. The upload observer loads
     * it, and onDestroy cancels the upload keyed by it.
     */
    private var photoPath = ""

    override fun getLayoutId(): Int {
        // Shares the layout of the change-payment-info screen, and all views are found with
        // findViewById.
        return R.layout.activity_product_change_payment_info
    }

    override fun initView() {
        // once a picture is uploaded it replaces the placeholder of the slot it was taken for
        mViewModel.getUploadSuccess().observe(this, Observer {
            it?.let {
                if (it) {
                    // Slot order: 0 is the ID card front, 1 the ID card back, 2 the bank card
                    // front, 3 the bank card back and 4 the bill. A false or null result changes
                    // nothing.
                    when (uploadIndex) {
                        0 -> {
                            Glide.with(mContext).load(photoPath).into(findViewById<ImageView>(R.id.mIvIdCardFront))
                            findViewById<LinearLayout>(R.id.mLayoutIdCardFront).visibility = View.GONE
                        }
                        1 -> {
                            Glide.with(mContext).load(photoPath).into(findViewById<ImageView>(R.id.mIvIdCardBack))
                            findViewById<LinearLayout>(R.id.mLayoutIdCardBack).visibility = View.GONE
                        }
                        2 -> {
                            Glide.with(mContext).load(photoPath).into(findViewById<ImageView>(R.id.mIvBankCardFront))
                            findViewById<LinearLayout>(R.id.mLayoutBankCardFront).visibility = View.GONE
                        }
                        3 -> {
                            Glide.with(mContext).load(photoPath).into(findViewById<ImageView>(R.id.mIvBankCardBack))
                            findViewById<LinearLayout>(R.id.mLayoutBankCardBack).visibility = View.GONE
                        }
                        4 -> {
                            Glide.with(mContext).load(photoPath).into(findViewById<ImageView>(R.id.mIvBillFront))
                            findViewById<LinearLayout>(R.id.mLayoutBillFront).visibility = View.GONE
                        }
                    }
                }
            }
        })
        mViewModel.getSaveAppointmentInfoSuccess().observe(this, Observer {
            it?.let {
                if (it) {
                    ToastHelper.showToast(this, "提交成功")
                    // The result goes to the fragment that start() launched this screen from, with
                    // the request code given there.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        })
    }

    override fun initData() {
        // Luban writes compressed files into photoDir, so the directory must exist before the
        // first upload.
        DirectoryUtil.createDirectory(StoragePaths.photoDir)

        mBean?.let {
            findViewById<TextView>(R.id.mTvName).text = it.customerName
            findViewById<TextView>(R.id.mTvMobile).text = it.phone
            findViewById<TextView>(R.id.mTvIdCard).text = it.idCard

            val amountMoney = it.amountMoney ?: 0
            findViewById<TextView>(R.id.mTvMoney).text = "${ShareHelper.formatCount(amountMoney)}元"
            val rate = mBean?.rateList
            var selectRate: String? = null
            // The last tier in list order whose money is not above the amount wins. For tiers (0,
            // "6.0") and (1000000, "7.0"), an amount of 1500000 matches both and shows 7.0%.
            rate?.forEach { rate ->
                if (amountMoney >= (rate.money ?: 0)) {
                    selectRate = rate.rate ?: "0.0"
                }
            }
            // When no tier matches, one tier shows its own rate and several show a range from the
            // first to the last. For example, tiers at 1000000 ("6.5") and 3000000 ("7.0") with an
            // amount of 500000 show "6.5%~7.0%". An empty list leaves mTvRate unchanged.
            if (selectRate.isNullOrEmpty()) {
                if (!mBean?.rateList.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.mTvRate).text = if (mBean?.rateList?.size == 1) {
                        "${mBean?.rateList?.get(0)?.rate}%"
                    } else {
                        "${mBean?.rateList?.get(0)?.rate}%~${mBean?.rateList?.get(mBean?.rateList?.size?.minus(1)
                                ?: 0)?.rate}%"
                    }
                }
            } else {
                findViewById<TextView>(R.id.mTvRate).text = "$selectRate%"
            }
        }

    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onBankClick(v: View) {
        // Request code 0. The current bankName is passed along.
        ChooseBankNameActivity.start(mActivity, bankName, 0)
    }

    fun onBankAddressClick(v: View) {
        // Request code 1. The branch list needs the chosen bank, so without one only a toast is
        // shown.
        bankName?.let {
            ChooseBankAddressActivity.start(mActivity, it, 1)
        } ?: ToastHelper.showToast(this, "请选择打款银行")
    }

    fun onIdCardFrontClick(v: View) {
        pictureIndex = 0
        ProductInputPaymentInfoActivityPermissionsDispatcher.cameraWithCheck(this)
    }

    fun onIdCardBackClick(v: View) {
        pictureIndex = 1
        ProductInputPaymentInfoActivityPermissionsDispatcher.cameraWithCheck(this)
    }

    fun onBankCardFrontClick(v: View) {
        pictureIndex = 2
        ProductInputPaymentInfoActivityPermissionsDispatcher.cameraWithCheck(this)
    }

    fun onBankCardBackClick(v: View) {
        pictureIndex = 3
        ProductInputPaymentInfoActivityPermissionsDispatcher.cameraWithCheck(this)
    }

    fun onBillFrontClick(v: View) {
        pictureIndex = 4
        ProductInputPaymentInfoActivityPermissionsDispatcher.cameraWithCheck(this)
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
        var result: PhotoUtil.PhotoResult? = null
        when (requestCode) {
            0 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A new bank clears the branch text and bankUnion, so an old branch cannot be
                    // submitted with a different bank.
                    bankName = data?.getSerializableExtra("selected") as BankNameBean
                    bankName?.let {
                        findViewById<TextView>(R.id.mTvBank).text = it.headBank
                        bankUnion = null
                        findViewById<TextView>(R.id.mTvBankAddress).text = null
                    }
                }
            }
            1 -> {
                if (resultCode == Activity.RESULT_OK) {
                    bankUnion = data?.getSerializableExtra("selected") as BankUnionBean
                    findViewById<TextView>(R.id.mTvBankAddress).text = bankUnion?.branchBank
                }
            }
            PhotoUtil.getCameraRequestCode() -> {
                result = PhotoUtil.handleCameraResult(requestCode, resultCode, data, "${StoragePaths.avatarDir}$photoFileName", false)
            }
            PhotoUtil.getPickRequestCode() -> {
                result = PhotoUtil.handlePickResult(mActivity, requestCode, resultCode, data)
            }
            PhotoUtil.getCropRequestCode() -> {
                result = PhotoUtil.handleCropResult(requestCode, resultCode, data, "${StoragePaths.avatarDir}$photoFileName")
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
        // Only SUCCESS from the camera or the album goes on to compression and upload. A crop
        // SUCCESS ends here with no further step.
        result?.let {
            when (it.result) {
                PhotoUtil.Result.SUCCESS -> {
                    if (requestCode == PhotoUtil.getCameraRequestCode() || requestCode == PhotoUtil.getPickRequestCode()) {
                        photoPath = it.path!!
                        // the picture is compressed before it is uploaded
                        Luban.with(mContext).load(photoPath).ignoreBy(200).setTargetDir(StoragePaths.photoDir).setCompressListener(object : OnCompressListener {
                            override fun onStart() {
                                // The loading dialog stays up from the start of compression until
                                // onSuccess or onError.
                                loadingDialog.show()
                            }

                            override fun onSuccess(file: File?) {
                                loadingDialog.dismiss()
                                photoPath = file!!.path
                                // The key follows pictureIndex at the moment compression ends. Any
                                // other index returns from onSuccess without uploading.
                                val key = when (pictureIndex) {
                                    0 -> "facadeIdCard"
                                    1 -> "backIdCard"
                                    2 -> "facadeBankCard"
                                    3 -> "backBankCard"
                                    4 -> "accountStatement"
                                    else -> return
                                }
                                // Copied only now, so the upload observer fills the slot that this
                                // upload was started for.
                                uploadIndex = pictureIndex
                                mViewModel.uploadCustomerFile(mContext, mBean.appointmentId, key, file)
                            }

                            override fun onError(e: Throwable?) {
                                loadingDialog.dismiss()
                                ToastHelper.showToast(this@ProductInputPaymentInfoActivity, "图片压缩失败")
                            }
                        }).launch()
                    }
                }
                PhotoUtil.Result.CANCEL -> ToastHelper.showToast(this, "用户取消")
                PhotoUtil.Result.ERROR -> ToastHelper.showToast(this, "获取图片失败")
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The dispatcher has to see the grant results before it can call camera() or one of the
        // rationale and no-permission handlers.
        ProductInputPaymentInfoActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    override fun onDestroy() {
        super.onDestroy()

        dialog?.dismiss()

        // Starts BackgroundService with DELETE_PHOTO_FILE_DIR when the screen goes away.
        BackgroundService.start(mActivity, BackgroundService.Type.DELETE_PHOTO_FILE_DIR)

        OssManager.getInstance().cancelUpload(photoPath)

        mViewModel.clear()
    }

    fun onSubmitClick(v: View) {
        // Same tier rule as initData. When no tier matches, the fallback is the bean's own rate,
        // or "0.0" when that is null, not the displayed range.
        val amountMoney = mBean?.amountMoney ?: 0
        var rate = mBean?.rate ?: "0.0"
        mBean?.rateList?.forEach {
            if (amountMoney >= (it.money ?: 0)) {
                rate = it.rate ?: "0.0"
            }
        }
        // Checks run in order: card number, bank, branch, then the five slots from 0 to 4. The
        // first one that fails shows its toast and stops submit.
        val bankCard = findViewById<EditText>(R.id.mEtBankCard).getTextContent()
        if (bankCard.isNullOrEmpty()) {
            ToastHelper.showToast(this, "请输入打款银行卡号")
            return
        }
        bankName ?: run {
            ToastHelper.showToast(this, "请选择打款银行")
            return
        }
        bankUnion ?: run {
            ToastHelper.showToast(this, "请选择打款开户行")
            return
        }
        // A visible placeholder means its slot has no uploaded picture, because only the upload
        // observer hides it.
        if (findViewById<LinearLayout>(R.id.mLayoutIdCardFront).visibility == View.VISIBLE) {
            ToastHelper.showToast(this, "请上传身份证人像面")
            return
        }
        if (findViewById<LinearLayout>(R.id.mLayoutIdCardBack).visibility == View.VISIBLE) {
            ToastHelper.showToast(this, "请上传身份证国徽面")
            return
        }
        if (findViewById<LinearLayout>(R.id.mLayoutBankCardFront).visibility == View.VISIBLE) {
            ToastHelper.showToast(this, "请上传银行卡正面")
            return
        }
        if (findViewById<LinearLayout>(R.id.mLayoutBankCardBack).visibility == View.VISIBLE) {
            ToastHelper.showToast(this, "请上传银行卡反面")
            return
        }
        if (findViewById<LinearLayout>(R.id.mLayoutBillFront).visibility == View.VISIBLE) {
            ToastHelper.showToast(this, "请上传对账单")
            return
        }
        mViewModel.saveAppointmentInfo(mContext, mBean?.appointmentId, amountMoney.toString(), rate, bankCard,
                bankName?.headBank, bankUnion?.branchBank)
    }

    companion object {

        fun start(activity: AppCompatActivity, fragment: MyAppointmentDetailType1Fragment, bean: MyAppointmentProductDetailBean, requestCode: Int) {
            val intent = Intent(activity, ProductInputPaymentInfoActivity::class.java)
                    .putExtra("bean", bean)
            // Launched from the activity on the fragment's behalf, so the fragment receives
            // onActivityResult for requestCode.
            activity.startActivityFromFragment(fragment, intent, requestCode)
        }
    }
}
