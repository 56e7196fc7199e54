/*
 * An Android screen for editing a business card that arrives as a serialized bean in the launching
 * intent. initData copies the bean into the form views and into fields for avatar and WeChat
 * values, which have no editable view. The avatar changes through a chain of results: camera or
 * gallery, then crop, then an OSS upload that stores the object key and link. The profile text and
 * WeChat details come back from child screens under request codes 0 and 1. onFinishClick validates
 * and submits through the view model, whose publishResult finishes with RESULT_OK, while back
 * navigation compares the current values with the bean and asks before discarding changes.
 */
package com.pelbetro.iworks.mvvm.view.activity.business_card

import com.alnonor.frame.extend.isEmpty
import com.pelbetro.iworks.d.ToastHelper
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
import com.alnonor.frame.extend.DimensionUtils.getColor
import com.alnonor.frame.util.HashUtil
import com.alnonor.frame.util.PhotoUtil
import com.alnonor.frame.util.DirectoryUtil
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.business_card.BusinessCardBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.dialog.PhotoDialog
import com.pelbetro.iworks.mvvm.view.dialog.TextViewDialog
import com.pelbetro.iworks.mvvm.viewmodel.OperationCenterViewModel
import com.pelbetro.iworks.service.BackgroundService
import com.pelbetro.iworks.share.CacheKeyUrl
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.storage.StoragePaths
import kotlinx.android.synthetic.main.activity_business_card_edit.*
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

/**
 * 编辑名片页面
 */
@RuntimePermissions
class EditActivity : BaseActivity() {

    /**
     * Created lazily with NewInstanceFactory, so the first access, in initView when it observes
     * publishResult, builds it.
     */
    private val mViewModel: OperationCenterViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(OperationCenterViewModel::class.java)
    }

    /**
     * Read from the "bean" extra with a non-null cast, so opening the screen without that extra
     * throws on first access; start is the launcher that always supplies it.
     */
    private val mBean: BusinessCardBean by lazy {
        intent.getSerializableExtra("bean") as BusinessCardBean
    }

    /**
     * Both dialogs are kept in fields so onDestroy can dismiss whichever is still showing.
     */
    private var permissionDialog: TextViewDialog? = null
    private var exitDialog: TextViewDialog? = null

    //-----------------待处理数据-----------------
    //头像地址
    private var headUrl: String? = null
    /**
     * headUrl is the value sent on publish, while headUrlLink is the loadable URL; an avatar
     * upload replaces both together, and confirmExit compares both with the bean.
     */
    private var headUrlLink: String? = null

    //微信
    private var wechatNumber: String? = null
    /**
     * Replaced as a set from the WeChat screen result; the key goes into wechatBusinessCardUrl and
     * the URL into wechatBusinessCardUrlLink.
     */
    private var wechatBusinessCardUrl: String? = null
    private var wechatBusinessCardUrlLink: String? = null

    //裁剪图片名称
    private var cropFileName = ""

    //上传图片路径
    private var photoPath = ""


    override fun getLayoutId(): Int = R.layout.activity_business_card_edit

    override fun initView() {
        // Only a true value toasts, sets RESULT_OK and closes; false or null leaves the form open
        // for another try.
        mViewModel.publishResult.observe(this, Observer {
            if (it == true) {
                ToastHelper.showToast(this, "修改成功")
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    override fun initData() {
        // Empties the avatar directory before any capture or crop writes new files into it.
        DirectoryUtil.deleteDirectory(StoragePaths.avatarDir)
        // mBean has a non-null type, so this block always runs once the bean is read.
        mBean?.let {
            headUrl = it.headUrl
            headUrlLink = it.headUrlLink
            wechatNumber = it.wechatNumber
            wechatBusinessCardUrl = it.wechatBusinessCardUrl
            wechatBusinessCardUrlLink = it.wechatBusinessCardUrlLink
            // Visibility depends on the link, not the key: without a link the add placeholder
            // shows instead of the image.
            if (it.headUrlLink.isNullOrEmpty()) {
                mIvAvatar.visibility = View.GONE
                mIvAvatarAdd.visibility = View.VISIBLE
            } else {
                mIvAvatar.visibility = View.VISIBLE
                mIvAvatarAdd.visibility = View.GONE
                Glide.with(mContext).load(it.headUrlLink).into(mIvAvatar)
            }

            mTvProfile.text = it.introduce
            mEtName.setText(it.name)
            mEtPost.setText(it.position)
            mEtMobile.setText(it.phone)
            mEtEmail.setText(it.email)
            mTvWxNumber.text = it.wechatNumber
            mEtAddress.setText(it.address)
        }
    }

    fun onProfileClick(v: View) {// 个人信息
        // Request code 0 routes the returned "profile" extra into mTvProfile in onActivityResult.
        ProfileActivity.launch(mActivity, mBean.introduce, 0)
    }


    //1获取权限,2保存图片,3开始裁剪,4上传图片到oss,5获取图片url,6删除图片
    @NeedsPermission(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Must be reached through EditActivityPermissionsDispatcher.cameraWithCheck so the three
     * permissions are checked first. The camera branch fixes cropFileName before launching,
     * because the camera result is later read from avatarDir plus that same name; the gallery
     * branch needs no name yet.
     */
    fun camera() {
        PhotoDialog(mContext, object : PhotoDialog.OnTypeSelectListener {
            override fun onTypeSelected(dialog: PhotoDialog, type: PhotoDialog.Type) {
                dialog.dismiss()
                when (type) {
                    PhotoDialog.Type.CAMERA -> {
                        cropFileName = HashUtil.md5(System.currentTimeMillis().toString()) + ".png"
                        PhotoUtil.startCamera(mActivity, StoragePaths.avatarDir, cropFileName)
                    }
                    PhotoDialog.Type.ALBUM -> PhotoUtil.pickFromGallery(mActivity)
                }
            }
        }).show()
    }

    @OnShowRationale(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Cancel or proceed on the PermissionRequest decides whether the system prompt is shown; the
     * dialog cannot be dismissed any other way, so one of the two buttons is always chosen.
     */
    fun showRationale(request: PermissionRequest) {
        permissionDialog = TextViewDialog(mContext).configure(
            "提示",
            "上传头像功能需要拍照和读写存储权限,请允许开启",
            left = "取消",
            right = "允许",
            leftListener = View.OnClickListener {
                permissionDialog?.dismiss()
                request.cancel()
            },
            rightListener = View.OnClickListener {
                permissionDialog?.dismiss()
                request.proceed()
            }
        )
        permissionDialog?.setCancelable(false)
        permissionDialog?.setCanceledOnTouchOutside(false)
        permissionDialog?.show()
    }

    @OnPermissionDenied(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Reached when the user refuses the system prompt; nothing else happens, so tapping the avatar
     * again repeats the check.
     */
    fun showPermissionDenied() {
        ToastHelper.showToast(this, "未给予权限,无法使用此功能")
    }

    @OnNeverAskAgain(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Once the system will no longer prompt, the only route left is the app's settings page.
     */
    fun showGoToSettingsDialog() {
        permissionDialog = TextViewDialog(mContext).configure(
            "提示",
            "上传头像功能需要拍照和读写存储权限,请前往设置开启",
            left = "取消",
            right = "前往",
            leftListener = View.OnClickListener {
                permissionDialog?.dismiss()
            },
            rightListener = View.OnClickListener {
                permissionDialog?.dismiss()
                ShareHelper.openAppDetailSettings(mActivity)
            }
        )
        permissionDialog?.setCancelable(false)
        permissionDialog?.setCanceledOnTouchOutside(false)
        permissionDialog?.show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The generated dispatcher turns the grant results into a call to camera,
        // showPermissionDenied or showGoToSettingsDialog.
        EditActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    fun onWxClick(v: View) {// 微信
        // Passes the current pending values, not the bean's, so edits already made are shown; the
        // answer arrives under request code 1.
        WxSettingActivity.start(mActivity, wechatNumber, wechatBusinessCardUrl, wechatBusinessCardUrlLink, 1)

    }

    fun onAvatarClick(v: View) {// 头像
        EditActivityPermissionsDispatcher.cameraWithCheck(this)
    }

    fun onFinishClick(v: View) {
        // Checks run in order and stop at the first failure: name, then mobile, then email format
        // only when an email was typed, so an empty email is accepted.
        if (mEtName.isEmpty()) {
            ToastHelper.showToast(this, "请输入姓名")
            return
        } else if (mEtMobile.isEmpty()) {
            ToastHelper.showToast(this, "请输入手机号")
            return
        } else if (!mEtEmail.isEmpty() && !ShareHelper.isValidEmail(mEtEmail.getTextContent())) {
            ToastHelper.showToast(this, "请输入正确的邮箱")
            return
        }

        //可以额外加个判断数据是否改变再请求
        val user = AppManager.getInstance().userInfoLiveData.value ?: return
        // Sends the pending headUrl and WeChat key fields rather than their links; the audio URL
        // is passed through unchanged from the bean. The outcome arrives asynchronously through
        // publishResult.
        mViewModel.publishArticle(
            mContext,
            user.id,
            headUrl,
            mTvProfile.getTextContent(),
            mBean.introduceAudioUrl,
            mEtName.getTextContent(),
            mEtPost.getTextContent(),
            mEtMobile.getTextContent(),
            mEtEmail.getTextContent(),
            wechatNumber,
            wechatBusinessCardUrl,
            mEtAddress.getTextContent()
        )
    }

    fun onBackClick(v: View) {
        confirmExit()
    }

    override fun onBackPressed() {
        confirmExit()
    }

    /**
     * Text fields are compared with orEmpty because the views hold empty text where the bean has
     * null; for example a null bean email with an empty email field counts as unchanged. Avatar
     * and WeChat fields are compared directly, since both sides come from the bean or a result.
     */
    private fun confirmExit() {
        val bean = mBean
        if (bean.headUrl == headUrl &&
            bean.headUrlLink == headUrlLink &&
            (bean.introduce.orEmpty()) == mTvProfile.getTextContent() &&
            (bean.name.orEmpty()) == mEtName.getTextContent() &&
            (bean.position.orEmpty()) == mEtPost.getTextContent() &&
            (bean.phone.orEmpty()) == mEtMobile.getTextContent() &&
            (bean.email.orEmpty()) == mEtEmail.getTextContent() &&
            bean.wechatNumber == wechatNumber &&
            bean.wechatBusinessCardUrl == wechatBusinessCardUrl &&
            bean.wechatBusinessCardUrlLink == wechatBusinessCardUrlLink &&
            (bean.address.orEmpty()) == mEtAddress.getTextContent()
        ) {// 没改变
            // Nothing changed, so the screen closes without a result code.
            finish()
        } else {
            exitDialog = TextViewDialog(mContext).configure(
                "是否放弃编辑?",
                contentVisibility = 8,
                left = "继续编辑",
                right = "放弃",
                rightTextColor = getColor(mContext, R.color.white),
                leftTextColor = getColor(mContext, R.color.color_text_3),
                rightBackgroundRes = R.drawable.btn_blue_selector,
                leftBackgroundRes = R.drawable.btn_gray_selector,
                leftListener = View.OnClickListener {
                    exitDialog?.dismiss()
                },
                rightListener = View.OnClickListener {
                    exitDialog?.dismiss()
                    finish()
                }
            )
            exitDialog?.show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        permissionDialog?.dismiss()
        exitDialog?.dismiss()
        // Asks the background service to remove the avatar directory and cancels any upload still
        // running for the last photoPath.
        BackgroundService.start(mActivity, BackgroundService.Type.DELETE_AVATAR_FILE_DIR)
        OssManager.getInstance().cancelUpload(photoPath)
        mViewModel.clear()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The camera and crop results read cropFileName, so it is kept in case the activity is
        // recreated while another app is in front.
        outState.putString("cropFileName", cropFileName)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        cropFileName = savedInstanceState.getString("cropFileName") ?: cropFileName
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the photo request codes yield a PhotoResult; codes 0 and 1 update the form directly
        // and give null, which skips the handling below.
        val result: PhotoUtil.PhotoResult? = when (requestCode) {
            0 -> {//我的个人信息
                if (resultCode == Activity.RESULT_OK) {
                    val profile = data?.getStringExtra("profile")
                    mTvProfile.text = profile
                }
                null
            }
            1 -> {//微信
                if (resultCode == Activity.RESULT_OK) {
                    val number = data?.getStringExtra("number")
                    val key = data?.getStringExtra("key")
                    val url = data?.getStringExtra("url")
                    wechatNumber = number
                    wechatBusinessCardUrl = key
                    wechatBusinessCardUrlLink = url
                    mTvWxNumber.text = number
                }
                null
            }
            // Looks for the captured file at avatarDir plus the name chosen in camera.
            PhotoUtil.getCameraRequestCode() -> PhotoUtil.handleCameraResult(
                requestCode,
                resultCode,
                data,
                "${StoragePaths.avatarDir}${cropFileName}",
                false
            )
            PhotoUtil.getPickRequestCode() -> PhotoUtil.handlePickResult(mActivity, requestCode, resultCode, data)
            // The crop output is expected at the crop_ name chosen when cropping started.
            PhotoUtil.getCropRequestCode() -> PhotoUtil.handleCropResult(
                requestCode,
                resultCode,
                data,
                "${StoragePaths.avatarDir}${cropFileName}"
            )
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
                null
            }
        }

        result?.let { r ->
            val msg = when (r.result) {
                PhotoUtil.Result.ERROR -> "获取图片失败"
                PhotoUtil.Result.CANCEL -> "用户取消"
                PhotoUtil.Result.SUCCESS -> {
                    // A camera or gallery image is only a source: its path is kept, a new crop_
                    // name is made, and cropping writes into the avatar directory, whose result
                    // returns under the crop request code.
                    if (requestCode == PhotoUtil.getCameraRequestCode() || requestCode == PhotoUtil.getPickRequestCode()) {//拿到图片源,开始裁剪
                        photoPath = r.path!!
                        cropFileName =
                            "crop_${HashUtil.md5(System.currentTimeMillis().toString())}.png"
                        PhotoUtil.cropPhoto(mActivity, photoPath, "${StoragePaths.avatarDir}${cropFileName}")
                    } else if (requestCode == PhotoUtil.getCropRequestCode()) {//拿到裁剪路径,开始上传oss
                        // The cropped file is uploaded; the callbacks are wrapped in
                        // runOnUiThread, and the views and fields change only on success.
                        photoPath = r.path!!
                        loadingDialog.show()
                        OssManager.getInstance().upload(
                            OssManager.Type.AVATAR,
                            photoPath,
                            object : OssManager.UploadListener {
                                override fun onFailure2(errorMsg: String) {
                                    runOnUiThread {
                                        loadingDialog.dismiss()
                                        ToastHelper.showToast(this@EditActivity, "上传图片失败")
                                    }
                                }

                                override fun onSuccess2(objectKey: String, path: String, url: String) {
                                    runOnUiThread {
                                        // Key and link are replaced together so publish and the
                                        // change check both see the new avatar.
                                        headUrl = objectKey
                                        headUrlLink = url
                                        loadingDialog.dismiss()
                                        mIvAvatar.visibility = View.VISIBLE
                                        mIvAvatarAdd.visibility = View.GONE
                                        Glide.with(mContext).load(CacheKeyUrl(url)).into(mIvAvatar)
                                    }
                                }

                                override fun onProgress(currentSize: Int) {

                                }

                            })
                    }
                    // Success needs no toast, and other result values leave silently; only ERROR
                    // and CANCEL reach the message below.
                    return
                }
                else -> return
            }
            ToastHelper.showToast(this, msg)
        }
    }


    companion object {
        /**
         * The caller's request code is where RESULT_OK arrives after a successful publish.
         */
        fun start(
            activity: AppCompatActivity,
            bean: BusinessCardBean,
            requestCode: Int
        ) {
            activity.startActivityForResult(
                Intent(activity, EditActivity::class.java).putExtra("bean", bean),
                requestCode
            )
        }
    }

}
