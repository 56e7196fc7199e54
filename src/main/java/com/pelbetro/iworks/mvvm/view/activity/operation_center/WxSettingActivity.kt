/*
 * An Android screen that collects a number and a QR code image and returns them to the activity
 * that started it. The caller's number, key and url arrive as extras, fill the form and seed the
 * mutable key/url fields. Tapping either image layout checks storage permissions through the
 * generated dispatcher and then opens the gallery. In onActivityResult the picked image is decoded
 * as a QR code, and only a decodable image is uploaded; the upload success replaces key/url and
 * shows the image. The finish button enables only when the number and url are both set, and
 * onFinishClick returns number, key and url under the same extra names used for input.
 */
package com.pelbetro.iworks.mvvm.view.activity.operation_center

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.extend.getTextContent
import com.alnonor.frame.extend.isEmpty
import com.alnonor.frame.util.PhotoUtil
import com.google.zxing.Result
import com.google.zxing.client.result.ParsedResult
import com.pelbetro.iworks.R
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.dialog.TextViewDialog
import com.pelbetro.iworks.share.CacheKeyUrl
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.d.ToastHelper
import com.joooonho.SelectableRoundedImageView
import com.mylhyl.zxing.scanner.OnScannerCompletionListener
import com.mylhyl.zxing.scanner.decode.QRDecode
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

/**
 * The annotation generates WxSettingActivityPermissionsDispatcher, which both click handlers and
 * onRequestPermissionsResult call.
 */
@RuntimePermissions
class WxSettingActivity : BaseActivity() {

    companion object Starter {

        /**
         * The extra names "number", "key" and "url" must match the lazy readers below and the
         * result extras set in onFinishClick, so the caller reads its answer back under the same
         * names it sent.
         */
        fun start(activity: AppCompatActivity, number: String?, key: String?, url: String?, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, WxSettingActivity::class.java)
                    .putExtra("number", number)
                    .putExtra("key", key)
                    .putExtra("url", url)
                    , requestCode)
        }
    }

    /**
     * Each lazy reader reads its extra on first access and yields null if the caller passed none.
     */
    private val mNumber by lazy { intent.getStringExtra("number") }
    private val mKey by lazy { intent.getStringExtra("key") }
    private val mUrl by lazy { intent.getStringExtra("url") }

    /**
     * These are working copies of the incoming key and url. A successful upload replaces them, and
     * they, not the lazy values, drive the finish button and the returned result.
     */
    private var key: String? = null
    private var url: String? = null
    /**
     * The rationale and settings dialogs share this field so their button listeners can dismiss
     * whichever was shown last.
     */
    private var dialog: TextViewDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_operation_center_wx_setting
    }

    override fun initView() {

        findViewById<EditText>(R.id.mEtNumber).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // The button state is recomputed on every edit, so clearing the field disables
            // finishing at once.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                updateFinishButton()
            }

            override fun afterTextChanged(p0: Editable?) {

            }
        })

        // Both layouts lead to the same permission-checked picker, so picking again while an image
        // is shown replaces it.
        findViewById<RelativeLayout>(R.id.mLayoutAdd).setOnClickListener {
            WxSettingActivityPermissionsDispatcher.uploadWithCheck(this@WxSettingActivity)
        }

        findViewById<RelativeLayout>(R.id.mLayoutAdded).setOnClickListener {
            WxSettingActivityPermissionsDispatcher.uploadWithCheck(this@WxSettingActivity)
        }
    }

    override fun initData() {

        // setText fires the TextWatcher before url is assigned below, so that call always sees url
        // as null and disables the button. The call at the end of initData re-evaluates it.
        findViewById<EditText>(R.id.mEtNumber).setText(mNumber)

        key = mKey

        url = mUrl

        // An existing url is turned into a presigned URL before loading, while a freshly uploaded
        // url is loaded directly in onSuccess2.
        if (mUrl.isNullOrEmpty()) {
            findViewById<RelativeLayout>(R.id.mLayoutAdd).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.mLayoutAdded).visibility = View.GONE
        } else {

            findViewById<RelativeLayout>(R.id.mLayoutAdd).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.mLayoutAdded).visibility = View.VISIBLE

            Glide.with(mContext)
                    .load(CacheKeyUrl(OssManager.getInstance().getPresignedUrl(mUrl)))
                    .into(findViewById<SelectableRoundedImageView>(R.id.mIvImage))
        }

        updateFinishButton()
    }

    /**
     * For example, number "123" with url null leaves the button disabled and in the disabled
     * color. Only a non-empty number and a non-empty url enable it.
     */
    private fun updateFinishButton() {

        if (!findViewById<EditText>(R.id.mEtNumber).isEmpty() && !url.isNullOrEmpty()) {
            findViewById<TextView>(R.id.mTvFinish).isEnabled = true
            findViewById<TextView>(R.id.mTvFinish).setTextColor(DimensionUtils.getColor(this, R.color.color_blue))
        } else {
            findViewById<TextView>(R.id.mTvFinish).isEnabled = false
            findViewById<TextView>(R.id.mTvFinish).setTextColor(DimensionUtils.getColor(this, R.color.color_no_enable_blue))
        }
    }

    /**
     * The dispatcher's uploadWithCheck runs this only after both storage permissions are granted.
     */
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun upload() {
        PhotoUtil.pickFromGallery(mActivity)
    }

    @OnPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showPermissionDeniedToast() {
        ToastHelper.showToast(this, "未给予权限,无法使用此功能")
    }

    /**
     * Because the dialog cannot be cancelled by back or an outside touch, the request is resolved
     * only through one of its two buttons, calling either cancel or proceed.
     */
    @OnShowRationale(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showRationaleDialog(request: PermissionRequest) {
        dialog = TextViewDialog(mContext)
                .configure(
                        "提示",
                        "上传功能需要读写存储权限,请允许开启",
                        left = "取消",
                        right = "允许",
                        leftListener = object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                dialog?.dismiss()
                                request.cancel()
                            }
                        },
                        rightListener = object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                dialog?.dismiss()
                                request.proceed()
                            }
                        }
                )

        dialog?.setCancelable(false)

        dialog?.setCanceledOnTouchOutside(false)

        dialog?.show()
    }

    /**
     * Once the user has chosen never to be asked again, the system settings page is the only route
     * offered. Nothing is retried after returning from it.
     */
    @OnNeverAskAgain(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showSettingsDialog() {
        dialog = TextViewDialog(mContext)
                .configure(
                        "提示",
                        "上传功能需要读写存储权限,请前往设置开启",
                        left = "取消",
                        right = "前往",
                        leftListener = object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                dialog?.dismiss()
                            }
                        },
                        rightListener = object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                dialog?.dismiss()
                                ShareHelper.openAppDetailSettings(mActivity)
                            }
                        }
                )

        dialog?.setCancelable(false)

        dialog?.setCanceledOnTouchOutside(false)

        dialog?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Only the gallery pick's request code is handled here. Any other code goes to super and
        // yields null, so the run block below is skipped.
        val photoResult = if (requestCode == PhotoUtil.getPickRequestCode()) {
            PhotoUtil.handlePickResult(mActivity, requestCode, resultCode, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
            null
        }

        photoResult?.run {

            when (result) {

                PhotoUtil.Result.SUCCESS -> {
                    if (requestCode == PhotoUtil.getPickRequestCode()) {

                        // The picked file is uploaded only if it decodes as a QR code. Otherwise
                        // the user gets a toast and key/url keep their previous values.
                        QRDecode.decodeQR(photoResult.path!!, object : OnScannerCompletionListener {
                            override fun onScannerCompletion(result: Result?, parsed: ParsedResult?, bitmap: Bitmap?) {
                                if (result != null) {

                                    // The loading dialog is dismissed in both the success and
                                    // failure callbacks.
                                    loadingDialog.show()
                                    OssManager.getInstance().upload(OssManager.Type.QRCODE, this@run.path!!, object : OssManager.UploadListener {
                                        override fun onProgress(progress: Int) {

                                        }

                                        override fun onSuccess2(objectKey: String, path: String, url: String) {

                                            // The callback body runs through runOnUiThread, so the
                                            // view and field updates happen on the main thread
                                            // whichever thread OssManager reports on.
                                            runOnUiThread {

                                                // The activity qualifier is required because the
                                                // callback's url parameter shadows the field.
                                                this@WxSettingActivity.key = objectKey
                                                this@WxSettingActivity.url = url

                                                Glide.with(mContext)
                                                        .load(CacheKeyUrl(url))
                                                        .into(findViewById<SelectableRoundedImageView>(R.id.mIvImage))

                                                findViewById<RelativeLayout>(R.id.mLayoutAdd).visibility = View.GONE
                                                findViewById<RelativeLayout>(R.id.mLayoutAdded).visibility = View.VISIBLE
                                                loadingDialog.dismiss()
                                                updateFinishButton()
                                            }
                                        }

                                        // On failure, key, url and the displayed image stay as
                                        // they were before the pick.
                                        override fun onFailure2(error: String) {
                                            runOnUiThread {
                                                loadingDialog.dismiss()
                                                ToastHelper.showToast(this@WxSettingActivity, "上传图片失败")
                                            }
                                        }
                                    })
                                } else {
                                    ToastHelper.showToast(this@WxSettingActivity, "请上传有效的微信二维码")
                                }
                            }
                        })
                    }
                }

                // This branch is taken when PhotoUtil reports an error while getting the image.
                PhotoUtil.Result.ERROR -> {
                    ToastHelper.showToast(this@WxSettingActivity, "获取图片失败")
                }

                // This branch is taken when the user backs out of the gallery without choosing an
                // image.
                PhotoUtil.Result.CANCEL -> {
                    ToastHelper.showToast(this@WxSettingActivity, "用户取消")
                }
            }
        }
    }

    /**
     * The activity finishes without setResult, so the caller receives the platform's default
     * cancelled result and no extras.
     */
    fun onBackClick(v: View) {
        finish()
    }

    /**
     * The button is enabled only when url is non-empty, so url is set here. key can still be null
     * if the caller supplied a url without a key.
     */
    fun onFinishClick(v: View) {

        setResult(Activity.RESULT_OK,
                Intent()
                        .putExtra("number", findViewById<EditText>(R.id.mEtNumber).getTextContent())
                        .putExtra("key", key)
                        .putExtra("url", url)
        )

        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The dispatcher maps the grant results to upload, the denial toast or the settings
        // dialog.
        WxSettingActivityPermissionsDispatcher.onRequestPermissionsResult(this@WxSettingActivity, requestCode, grantResults)
    }
}
