/*
 * Lets the user edit an account number and attach a QR code image, then hands both back to the
 * screen that opened it. start() passes the current number, key and url as extras, and initData
 * copies them into the field and the mutable key/url state. Tapping the image area goes through
 * the generated permissions dispatcher to a gallery pick. onActivityResult checks that the picked
 * image decodes as a QR code, uploads it, and stores the returned key/url. The finish button stays
 * disabled until both a number and a url exist, and onFinishClick returns number, key and url as
 * the activity result.
 */
package com.pelbetro.iworks.mvvm.view.activity.business_card

import com.alnonor.frame.extend.getTextContent
import com.alnonor.frame.extend.isEmpty
import com.pelbetro.iworks.d.ToastHelper
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.bumptech.glide.Glide
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.util.PhotoUtil
import com.pelbetro.iworks.R
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.dialog.TextViewDialog
import com.pelbetro.iworks.share.CacheKeyUrl
import com.pelbetro.iworks.share.ShareHelper
import kotlinx.android.synthetic.main.activity_business_card_wx_setting.*
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

/*
 * 微信号设置界面
 */
@RuntimePermissions
class WxSettingActivity: BaseActivity() {

    /**
     * The lazily read launch extras never change after the first read; the editable copies are key
     * and url below.
     */
    private val mNumber: String? by lazy {
        intent.getStringExtra("number")
    }

    private val mKey: String? by lazy {
        intent.getStringExtra("key")
    }

    private val mUrl: String? by lazy {
        intent.getStringExtra("url")
    }

    /**
     * These start as copies of the extras in initData and are replaced only by a successful
     * upload; onFinishClick returns them, and url decides whether finishing is allowed.
     */
    private var key: String? = null
    private var url: String? = null
    private var dialog: TextViewDialog? = null

    /*
     * 更新确认按钮状态
     */
    private fun updateFinishButton(){
        // For example, a typed number with no uploaded image leaves url null, so the button is
        // disabled and drawn in the no-enable color.
        if(mEtNumber.isEmpty() || url.isNullOrEmpty()) {
            mTvFinish.isEnabled = false
            mTvFinish.setTextColor(DimensionUtils.getColor(this, R.color.color_no_enable_blue))
        }else{
            mTvFinish.isEnabled = true
            mTvFinish.setTextColor(DimensionUtils.getColor(this, R.color.color_blue))
        }
    }

    @NeedsPermission(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * Runs only through uploadWithCheck once both storage permissions are granted; the picked
     * image comes back in onActivityResult under PhotoUtil's pick request code.
     */
    fun upload(){
        PhotoUtil.pickFromGallery(mActivity)
    }

    @OnShowRationale(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * Shown when the user denied the permissions before; "取消" calls request.cancel() and "允许" calls
     * request.proceed(), each after closing the dialog.
     */
    fun showRationaleForUpload(request : PermissionRequest){
        // The dialog is kept in the field so the click lambdas can dismiss it, and making it
        // non-cancelable forces a choice, so the pending request is always either cancelled or
        // proceeded.
        dialog = TextViewDialog(mContext).configure(
            "提示",
            "上传功能需要读写存储权限,请允许开启",
            0,
            "取消",
            "允许",
            0,
            0,
            0,
            0,
            0,
            0,
            View.OnClickListener {
                dialog?.dismiss()
                request.cancel() },
            View.OnClickListener {
                dialog?.dismiss()
                request.proceed()
            }
        )
        dialog?.let {
            it.setCancelable(false)
            it.setCanceledOnTouchOutside(false)
            it.show()
        }
    }

    @OnPermissionDenied(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun onUploadPermissionDenied(){
        // Reached when the user refuses the permission prompt; nothing is picked and the state is
        // unchanged.
        ToastHelper.showToast(this, "未给予权限,无法使用此功能")
    }

    @OnNeverAskAgain(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun onUploadPermissionNeverAskAgain(){
        // Used after the permissions are permanently denied, when asking again is no longer
        // possible, so the second button opens the app's system settings instead of re-requesting.
        dialog = TextViewDialog(mContext).configure(
            "提示",
            "上传功能需要读写存储权限,请前往设置开启",
            0,
            "取消",
            "前往",
            0,
            0,
            0,
            0,
            0,
            0,
            View.OnClickListener {
                dialog?.dismiss()
            },
            View.OnClickListener {
                dialog?.dismiss()
                ShareHelper.openAppDetailSettings(mActivity)
            }
        )
        dialog?.let {
            it.setCancelable(false)
            it.setCanceledOnTouchOutside(false)
            it.show()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding is required: the generated dispatcher reads grantResults here and then calls
        // upload or the denied and never-ask handlers.
        WxSettingActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults)
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_business_card_wx_setting
    }

    override fun initView() {
        mEtNumber.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Re-checks the finish button on every edit, so clearing the number disables it
            // immediately.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                updateFinishButton()
            }
        })
        // Both the empty placeholder and the shown image start a pick, so an existing QR code can
        // be replaced.
        mLayoutAdd.setOnClickListener { WxSettingActivityPermissionsDispatcher.uploadWithCheck(this) }
        mLayoutAdded.setOnClickListener { WxSettingActivityPermissionsDispatcher.uploadWithCheck(this) }
    }

    override fun initData() {
        // setText fires the watcher before url is assigned, so that check sees url as null; the
        // call at the end of initData sets the real initial state.
        mEtNumber.setText(mNumber)
        key = mKey
        url = mUrl
        if(!mUrl.isNullOrEmpty()){
            // 展示二维码图片
            mLayoutAdd.visibility = View.GONE
            mLayoutAdded.visibility = View.VISIBLE
            val oss = OssManager.getInstance()
            // The stored url is turned into a presigned link only for display; url itself keeps
            // the unmodified value.
            oss.getPresignedUrl(mUrl).also {
                Glide.with(mContext)
                    .load(CacheKeyUrl(it))
                    .into(mIvImage)
            }
        }else{
            // 展示上传图片
            mLayoutAdd.visibility = View.VISIBLE
            mLayoutAdded.visibility = View.GONE
        }
        updateFinishButton()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the gallery pick is handled by PhotoUtil; other request codes go to super and yield
        // null, so no toast or upload follows.
        val photoResult = if(requestCode == PhotoUtil.getPickRequestCode()) {
            PhotoUtil.handlePickResult(mActivity, requestCode, resultCode, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
            null
        }
        photoResult?.let {
            val result = it.result
            // Only ERROR and CANCEL produce a toast message here; SUCCESS returns null because its
            // feedback comes later from the asynchronous decode and upload.
            val message = when(result) {
                PhotoUtil.Result.SUCCESS -> {
                    // 成功获取图片
                    if(requestCode == PhotoUtil.getPickRequestCode()) {
                        // The non-null assertion throws if PhotoUtil reports SUCCESS without a
                        // path.
                        val path = it.path!!
                        // A non-null decode result means the image holds a readable QR code and
                        // only then is it uploaded; the let block ends on a non-null value, so the
                        // fallback toast shows only when decoding found nothing.
                        com.mylhyl.zxing.scanner.decode.QRDecode.decodeQR(path) { result, parsedResult, bitmap ->
                            result?.let {
                                // 展示加载框
                                loadingDialog.show()
                                // 上传至oss服务器
                                OssManager.getInstance().apply {
                                    upload(OssManager.Type.QRCODE, path, object: OssManager.UploadListener {
                                        override fun onProgress(percent: Int) {
                                        }
                                        // Each callback switches to the UI thread with
                                        // runOnUiThread before it touches views or the loading
                                        // dialog.
                                        override fun onSuccess2(key: String, path: String, url: String) {
                                            runOnUiThread {
                                                // The qualified this is needed because the callback
                                                // parameters key and url shadow the activity fields.
                                                this@WxSettingActivity.key = key
                                                this@WxSettingActivity.url = url
                                                // 展示二维码图片
                                                Glide.with(mContext)
                                                    .load(CacheKeyUrl(url))
                                                    .into(mIvImage)
                                                mLayoutAdd.visibility = View.GONE
                                                mLayoutAdded.visibility = View.VISIBLE
                                                loadingDialog.dismiss()
                                                // url is now set, so this enables finishing if a
                                                // number is also present.
                                                updateFinishButton()
                                            }
                                        }
                                        override fun onFailure2(error: String) {
                                            runOnUiThread {
                                                // On failure the previous key, url and image are
                                                // kept unchanged.
                                                loadingDialog.dismiss()
                                                ToastHelper.showToast(this@WxSettingActivity, "上传图片失败")
                                            }
                                        }
                                    })
                                }
                            }?:ToastHelper.showToast(this, "请上传有效的微信二维码")
                        }
                    }
                    null
                }
                PhotoUtil.Result.ERROR -> {
                    "获取图片失败"
                }
                PhotoUtil.Result.CANCEL -> {
                    "用户取消"
                }
                else -> {
                    null
                }
            }
            message?.let {
                ToastHelper.showToast(this, it)
            }
        }
    }

    fun onBackClick(v: View){
        // No setResult is called, so the caller receives RESULT_CANCELED and keeps its old values.
        finish()
    }

    fun onFinishClick(v: View){
        // If no upload happened, key and url are still the values passed in at launch.
        setResult(Activity.RESULT_OK, Intent()
            .putExtra("number", mEtNumber.getTextContent())
            .putExtra("key", key)
            .putExtra("url", url))
        finish()
    }

    companion object {

        /**
         * The extra names must match those read by the lazy properties and written by
         * onFinishClick; the result arrives in the caller's onActivityResult under code.
         */
        fun start(activity: AppCompatActivity, number: String?, key: String?, url: String?, code: Int){
            activity.startActivityForResult(Intent(activity, WxSettingActivity::class.java)
                .putExtra("number", number)
                .putExtra("key", key)
                .putExtra("url", url), code)
        }

    }
}
