/*
 * Shows a person's business card with avatar, name and a QR code image loaded by Glide. The user
 * can share the card to WeChat as a mini program card or save it to the gallery. Both actions have
 * ShareHelper render the card into a bitmap and continue in its callback, with the inherited
 * loadingDialog shown until a toast reports the result. Saving is gated by PermissionsDispatcher:
 * onSaveClick goes through the generated dispatcher, which runs save once storage permission is
 * held, or otherwise the rationale, denied or never-ask-again handler.
 */
package com.pelbetro.iworks.mvvm.view.activity.business_card

import com.pelbetro.iworks.d.ToastHelper
import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.bumptech.glide.Glide
import com.alnonor.frame.util.DirectoryUtil
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.business_card.BusinessCardBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.manager.WeChatShare
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.dialog.TextViewDialog
import com.pelbetro.iworks.share.ShareHelper
import kotlinx.android.synthetic.main.activity_business_card_qrcode.*
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions
import java.io.File
import java.io.FileOutputStream

/**
 * This annotation makes the PermissionsDispatcher processor generate
 * QrCodeActivityPermissionsDispatcher, which onSaveClick and onRequestPermissionsResult call.
 */
@RuntimePermissions
class QrCodeActivity : BaseActivity() {

    companion object {
        fun launch(activity: AppCompatActivity, bean: BusinessCardBean) {
            activity.startActivity(
                Intent(activity, QrCodeActivity::class.java)
                    .putExtra("bean", bean)
            )
        }
    }

    private val mBean: BusinessCardBean by lazy {
        intent.getSerializableExtra("bean") as BusinessCardBean
    }

    /**
     * Holds whichever permission dialog was built last, so that its button listeners can dismiss
     * it; the rationale and settings dialogs share this field.
     */
    private var dialog: TextViewDialog? = null

    override fun getLayoutId() = R.layout.activity_business_card_qrcode

    override fun getStatusBarColorRes(): Int {
        return R.color.color_light_gray
    }

    override fun initView() {
    }
    override fun initData() {
        mBean?.run {
            mLayoutAvatar.setAvatar(
                headUrlLink
                ,
                name
            )
            mTvName.text = name
                Glide.with(mContext).load(appletsCodeImg)
            .into(mIvQrcode)
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onShareClick(v: View) {
        loadingDialog?.show()
        // The result is handled inside runOnUiThread, so view and dialog work happens on the main
        // thread whichever thread ShareHelper calls back on.
        ShareHelper.shareBusinessCardImage(mContext, mBean) { success, bitmap, _ ->
            runOnUiThread {
                if (success) {
                    // The short company name and a possessive particle are added only when the
                    // name is non-empty; otherwise the sentence names just the person.
                    var s = "你好，我是${if (mBean.businessShortName.isNullOrEmpty()) "" else "${mBean.businessShortName}的"}${mBean.name}。这是我的名片请惠存。"
                    // On success loadingDialog stays open here and is passed to WeChatShare. The
                    // rendered bitmap is the card image, and the page path carries the current
                    // user's id from AppManager.
                    WeChatShare.getInstance().shareMiniProgram(mContext, loadingDialog, s, "", "/pages/businessCard/businessCard?id=" + AppManager.getInstance().userInfoLiveData.value?.id, "https://www.acme.example", bitmap)
                } else {
                    loadingDialog?.dismiss()
                    ToastHelper.showToast(this, "生成名片失败")
                }
            }
        }
    }

    fun onSaveClick(v: View) {
        // Runs save directly if storage permission is already granted; otherwise it requests the
        // permission, possibly showing showRationale first.
        QrCodeActivityPermissionsDispatcher.saveWithCheck(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the result lets the dispatcher call save, showPermissionDenied or
        // showSettingsDialog once the user answers the system prompt.
        QrCodeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun save() {
        loadingDialog?.show()
        ShareHelper.saveBusinessCardImage(mContext, mBean) { success, bitmap, message ->
            if (success) {
                // The PNG goes into the DCIM folder at the root of external storage, named
                // qrcode_<current millis>.png so that each save gets a new file.
                val dirPath = Environment.getExternalStorageDirectory().absolutePath + File.separator + Environment.DIRECTORY_DCIM + File.separator
                val pictureName = "qrcode_${System.currentTimeMillis()}.png"
                var fos: FileOutputStream? = null
                try {
                    val file = File(dirPath + pictureName)
                    fos = FileOutputStream(file)
                    bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, fos)
                    // Besides the PNG on disk, the bitmap is also inserted into the MediaStore
                    // images collection, with the file path as its title.
                    MediaStore.Images.Media.insertImage(mContext.contentResolver, bitmap, file.path, null)

                    // 最后通知图片更新
                    val intent: Intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    val uri: Uri = DirectoryUtil.getFileUri(mContext, file.path)
                    intent.setData(uri)
                    mContext.sendBroadcast(intent)
                    runOnUiThread {
                        loadingDialog?.dismiss()
                        ToastHelper.showToast(this, "保存成功")
                    }
                } catch (e: Exception) {
                    // Any failure while writing, inserting or broadcasting lands here and reports
                    // a save failure; the stream is still closed in finally.
                    runOnUiThread {
                        loadingDialog?.dismiss()
                        ToastHelper.showToast(this, "保存失败")
                    }
                } finally {
                    fos?.close()
                }
                if (bitmap == null) {
                    runOnUiThread {
                        loadingDialog?.dismiss()
                        ToastHelper.showToast(this, "保存失败")
                    }
                }
            } else {
                loadingDialog?.dismiss()
                ToastHelper.showToast(this, "生成名片失败")
            }
        }
    }

    @OnShowRationale(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showRationale(request: PermissionRequest) {
        dialog = TextViewDialog(mContext)
            .configure(
                "提示",
                "保存到相册功能需要读写存储权限,请允许开启",
                left = "取消",
                right = "允许",
                leftListener = View.OnClickListener {
                    dialog?.dismiss()
                    request.cancel()
                },
                rightListener = View.OnClickListener {
                    dialog?.dismiss()
                    request.proceed()
                }
            )
        // Because the dialog can't be dismissed by back or an outside tap, the pending request is
        // resolved only through a button. Cancel calls cancel, which leads to
        // showPermissionDenied, and Allow calls proceed, which shows the system prompt.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
    }

    @OnPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showPermissionDenied() {
        // Reached when the user refuses in the system prompt or taps the left button of the
        // rationale dialog.
        ToastHelper.showToast(this, "未给予权限,无法使用此功能")
    }

    @OnNeverAskAgain(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showSettingsDialog() {
        // Used once the user has chosen not to be asked again, when the system no longer shows a
        // prompt. The right button calls ShareHelper.openAppDetailSettings, and the left one only
        // closes the dialog.
        dialog = TextViewDialog(mContext)
            .configure(
            "提示",
            "保存到相册功能需要读写存储权限,请前往设置开启",
            left = "取消",
            right = "前往",
            leftListener = View.OnClickListener {
                dialog?.dismiss()
            },
            rightListener = View.OnClickListener {
                dialog?.dismiss()
                ShareHelper.openAppDetailSettings(mActivity)
            }
        )
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
    }

}
