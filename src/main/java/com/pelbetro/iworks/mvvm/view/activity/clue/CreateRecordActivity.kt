/*
 * Screen for writing or editing a follow-up record. The record has a text body, up to nine
 * uploaded images, one uploaded voice clip and an optional map location. Images from the camera or
 * gallery are compressed with Luban and uploaded through OssManager. Recorded audio is uploaded
 * the same way, and the returned object keys are kept for saving. On save, the keys are packed
 * into a JSON media array and sent to ClueViewModel, which creates a new record when no bean was
 * passed in and updates the bean otherwise. The observed result LiveData then closes the screen
 * with RESULT_OK.
 */
package com.pelbetro.iworks.mvvm.view.activity.clue

import com.alnonor.frame.extend.DimensionUtils
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.initGridLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.alnonor.frame.extend.getTextContent
import com.alnonor.frame.util.DirectoryUtil
import com.alnonor.frame.util.HashUtil
import com.alnonor.frame.util.PhotoUtil
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.ImageBean
import com.pelbetro.iworks.bean.clue.ClueRecordBean
import com.pelbetro.iworks.bean.clue.ClueRecordDataBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.activity.ChooseLocationActivity
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.clue.CreateRecordImageAdapter
import com.pelbetro.iworks.mvvm.view.dialog.PhotoDialog
import com.pelbetro.iworks.mvvm.view.dialog.TextViewDialog
import com.pelbetro.iworks.mvvm.view.dialog.customer.VoiceRecordDialog
import com.pelbetro.iworks.mvvm.viewmodel.ClueViewModel
import com.pelbetro.iworks.service.BackgroundService
import com.pelbetro.iworks.storage.StoragePaths
import com.pelbetro.iworks.d.ToastHelper
import com.pelbetro.iworks.share.ShareHelper
import kotlinx.android.synthetic.main.activity_clue_create_record.*
import permissions.dispatcher.PermissionRequest
import java.io.File
import java.text.SimpleDateFormat
import java.util.TimeZone

class CreateRecordActivity : BaseActivity() {

    companion object {

        /**
         * Opens the screen in create mode: no "bean" extra is passed, so mBean stays null and
         * onSaveClick submits a new record.
         */
        fun start2(activity: AppCompatActivity, id: Int?, requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, CreateRecordActivity::class.java)
                    .putExtra("id", id), requestCode)
        }

        /**
         * Opens the screen in edit mode. The bean pre-fills the form in initData and is changed in
         * place on save, then returned in the result intent.
         */
        fun startWithBean(
            activity: AppCompatActivity,
            id: Int?,
            bean: ClueRecordBean,
            requestCode: Int
        ) {
            activity.startActivityForResult(
                Intent(activity, CreateRecordActivity::class.java)
                    .putExtra("id", id)
                    .putExtra("bean", bean), requestCode)
        }

    }

    private val mViewModel: ClueViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())[ClueViewModel::class.java]
    }

    /**
     * Becomes 0 when the extra is absent. It is passed unchanged as the record's owner id to both
     * submit and update.
     */
    private val mId by lazy { intent.getIntExtra("id", 0) }

    /**
     * A safe cast, so a missing or wrong-typed extra gives null, which means create mode.
     */
    private val mBean by lazy { intent.getSerializableExtra("bean") as? ClueRecordBean }

    /**
     * The adapter shares the images list itself, so every change to images must be followed by a
     * notify call.
     */
    private val mAdapter by lazy { CreateRecordImageAdapter(mContext, images) }

    private var storageDialog: TextViewDialog? = null

    private var recordDialog: TextViewDialog? = null

    /**
     * The dialog that records audio and hands back a file path and a duration in milliseconds.
     */
    private var uploadDialog: VoiceRecordDialog? = null

    /**
     * The upload object key of the current voice clip. Null or empty means no audio is attached,
     * and such a clip is left out of the saved media.
     */
    private var audioKey: String? = null

    private var audioUrl: String? = null

    /**
     * The duration of the clip in milliseconds. It drives both the label format and the width of
     * the play bar.
     */
    private var audioTime = 0L

    /**
     * Non-null only while a clip is preparing or playing; onVoicePlayClick uses this as its
     * play/stop toggle.
     */
    private var mediaPlayer: MediaPlayer? = null

    private var address: String? = null

    /**
     * The file name for the pending camera shot. It is saved in onSaveInstanceState so the result
     * can still find the file if the activity is recreated while the camera is open.
     */
    private var photoName = ""

    /**
     * The path of the last picked or compressed image, also used in onDestroy to cancel its
     * upload.
     */
    private var imagePath = ""

    // The "add" entry is the placeholder item for the add-image button
    private val images = mutableListOf(ImageBean("add", "add"))

    /**
     * 0.0 is treated as "no location" everywhere in this class, and such a value is sent as null
     * on save.
     */
    private var latitude: Double? = 0.0

    private var longitude: Double? = 0.0

    override fun getLayoutId() = R.layout.activity_clue_create_record

    override fun initView() {
        // Receives the result of the create path and finishes with RESULT_OK but no data. A false
        // or null value leaves the screen open.
        mViewModel.clueTransferResult.observe(this, Observer {
            if (it != null) {
                if (it) {
                    ToastHelper.showToast(this, "保存成功")
                    setResult(RESULT_OK)
                    finish()
                }
            }
        })
        mViewModel.clueUpdateResult.observe(this, Observer {
            if (it != null) {
                if (it) {
                    ToastHelper.showToast(this, "保存成功")
                    // mBean was already changed in onSaveClick, so the caller gets the edited
                    // record back.
                    setResult(RESULT_OK, Intent().putExtra("bean", mBean))
                    finish()
                }
            }
        })
    }

    override fun initData() {
        DirectoryUtil.createDirectory(StoragePaths.photoDir)
        // Pre-fills the form in edit mode. Inside this apply, body, picList, audioList and the
        // location fields come from the bean.
        mBean?.apply {
            mEtContent.setText(body)
            picList?.apply {
                // Drops the default "add" placeholder so the saved pictures go first. The
                // placeholder is then re-appended at the end only if there is room.
                images.clear()
                forEach {
                    images.add(ImageBean(it.fileKey, it.fileUrl))
                }
                // Nine is the image limit. With 9 saved pictures no "add" tile is shown, and with
                // 4 there are 5 items, the last being "add".
                if (images.size < 9) {
                    images.add(ImageBean("add", "add"))
                }
            }
            // Only the first audio entry is used, since the form holds a single clip.
            if (!audioList.isNullOrEmpty()) {
                audioList!![0].also {
                    audioKey = it.fileKey
                    audioUrl = it.fileUrl
                    audioTime = it.time ?: 0
                    mLayoutVoiceRecord.visibility = View.GONE
                    mLayoutVoiceRecordFinish.visibility = View.VISIBLE
                    // Long clips show minutes: 75000 ms formats as "1:15". The GMT zone keeps the
                    // local offset from being added to the duration. Shorter clips show whole
                    // seconds, so 45000 ms shows "45″".
                    if (audioTime >= 60000) {
                        val sdf = SimpleDateFormat("m:ss")
                        sdf.timeZone = TimeZone.getTimeZone("GMT+00:00")
                        mTvVoiceSecond.text = sdf.format(audioTime)
                    } else {
                        mTvVoiceSecond.text = "${audioTime / 1000}″"
                    }
                    val layoutParams = mLayoutVoiceRecordPlay.layoutParams
                    // The bar width grows with the length of the clip in whole seconds.
                    layoutParams.width = ShareHelper.getScaledWidth(mContext, audioTime / 1000)
                    mLayoutVoiceRecordPlay.layoutParams = layoutParams
                }
            }
            this@CreateRecordActivity.address = address
            this@CreateRecordActivity.latitude = latitude?.toDouble() ?: 0.0
            this@CreateRecordActivity.longitude = longitude?.toDouble() ?: 0.0
            // Without an address or with either coordinate at 0.0, the row shows the gray
            // placeholder; otherwise it shows the address in blue.
            if (this@CreateRecordActivity.address == null || this@CreateRecordActivity.latitude == 0.0 || this@CreateRecordActivity.longitude == 0.0) {
                mIvLocation.setImageResource(R.drawable.ic_location_gray)
                mTvLocation.text = "所在位置"
                mTvLocation.setTextColor(DimensionUtils.getColor(this@CreateRecordActivity, R.color.color_text_1))
            } else {
                mIvLocation.setImageResource(R.drawable.ic_location_blue)
                mTvLocation.text = this@CreateRecordActivity.address
                mTvLocation.setTextColor(DimensionUtils.getColor(this@CreateRecordActivity, R.color.color_blue))
            }
        }
        // Three-column grid with a 16dp top gap on every cell. Nested scrolling is off so the grid
        // scrolls with the page.
        mLvDisplay.initGridLayoutManager(3, null, DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
            override fun getRect(position: Int): Rect {
                return Rect(0, DimensionUtils.dp2px(this@CreateRecordActivity, 16f), 0, 0)
            }
        })).setNestedScrollingDisabled().setAdapter(mAdapter)
    }

    /**
     * The permission check and request for the camera go through the dispatcher. If permission is
     * granted, the flow continues to the photo source dialog.
     */
    fun requestCamera() {
        CreateRecordActivityPermissionsDispatcher.cameraWithCheck(this)
    }

    fun onCameraClick() {
        PhotoDialog(mContext, object : PhotoDialog.OnTypeSelectListener {
            override fun onTypeSelected(dialog: PhotoDialog, type: PhotoDialog.Type) {
                dialog.dismiss()
                when (type) {
                    PhotoDialog.Type.CAMERA -> {
                        // The file name is an MD5 hash of the current time, so each shot gets a
                        // new file in photoDir.
                        photoName = String.format("%s.png", HashUtil.md5(System.currentTimeMillis().toString()))
                        PhotoUtil.startCamera(mActivity, StoragePaths.photoDir, photoName)
                    }
                    PhotoDialog.Type.ALBUM -> PhotoUtil.pickFromGallery(mActivity)
                    else -> {
                    }
                }
            }
        }).show()
    }

    fun onCameraDenied() {
        ToastHelper.showToast(this, "未给予权限,无法使用此功能")
    }

    /**
     * Shown once permission is permanently denied. It can only be left through its buttons, and
     * "go" opens the app's system settings.
     */
    fun showPhotoSettingsDialog() {
        storageDialog = TextViewDialog(mContext).configure(
            "提示",
            "上传图片功能需要拍照和读写存储权限,请前往设置开启",
            left = "取消",
            right = "前往",
            leftListener = View.OnClickListener { storageDialog?.dismiss() },
            rightListener = View.OnClickListener {
                storageDialog?.dismiss()
                ShareHelper.openAppDetailSettings(mActivity)
            })
        storageDialog?.setCancelable(false)
        storageDialog?.setCanceledOnTouchOutside(false)
        storageDialog?.show()
    }

    /**
     * Explains the need for permission before asking again. The choice made here is passed to the
     * request through cancel() or proceed().
     */
    fun showPhotoRationale(request: PermissionRequest) {
        storageDialog = TextViewDialog(mContext).configure(
            "提示",
            "上传图片功能需要拍照和读写存储权限,请允许开启",
            left = "取消",
            right = "允许",
            leftListener = View.OnClickListener {
                storageDialog?.dismiss()
                request.cancel()
            },
            rightListener = View.OnClickListener {
                storageDialog?.dismiss()
                request.proceed()
            })
        storageDialog?.setCancelable(false)
        storageDialog?.setCanceledOnTouchOutside(false)
        storageDialog?.show()
    }

    /**
     * After the recording dialog returns, the file is uploaded first. The key, URL and duration
     * are stored only on success, so a failed upload leaves the earlier audio state unchanged.
     */
    fun uploadVoice() {
        uploadDialog = VoiceRecordDialog(mContext) { path, duration ->
            loadingDialog.show()
            OssManager.getInstance().upload(OssManager.Type.RECORD, path,
                object : OssManager.UploadListener {
                    override fun onProgress(progress: Int) {}
                    override fun onSuccess2(objectKey: String, filePath: String, url: String) {
                        // Upload callbacks may arrive off the main thread, so view changes are
                        // posted to the UI thread.
                        runOnUiThread {
                            loadingDialog.dismiss()
                            audioKey = objectKey
                            audioUrl = url
                            audioTime = duration
                            mLayoutVoiceRecord.visibility = View.GONE
                            mLayoutVoiceRecordFinish.visibility = View.VISIBLE
                            if (audioTime >= 60000) {
                                val sdf = SimpleDateFormat("m:ss")
                                sdf.timeZone = TimeZone.getTimeZone("GMT+00:00")
                                mTvVoiceSecond.text = sdf.format(audioTime)
                            } else {
                                mTvVoiceSecond.text = "${audioTime / 1000}″"
                            }
                            val layoutParams = mLayoutVoiceRecordPlay.layoutParams
                            layoutParams.width = ShareHelper.getScaledWidth(mContext, audioTime / 1000)
                            mLayoutVoiceRecordPlay.layoutParams = layoutParams
                        }
                    }
                    override fun onFailure2(error: String) {
                        runOnUiThread {
                            loadingDialog.dismiss()
                            ToastHelper.showToast(this@CreateRecordActivity, "上传录音失败")
                        }
                    }
                })
        }
        uploadDialog?.show()
    }

    fun onVoiceRecordClick(v: View) {
        CreateRecordActivityPermissionsDispatcher.recordWithCheck(this)
    }

    fun onRecordDenied() {
        ToastHelper.showToast(this, "未给予权限,无法使用此功能")
    }

    fun showRecordSettingsDialog() {
        recordDialog = TextViewDialog(mContext).configure(
            "提示",
            "录音功能需要录音权限,请前往设置开启",
            left = "取消",
            right = "前往",
            leftListener = View.OnClickListener { recordDialog?.dismiss() },
            rightListener = View.OnClickListener {
                recordDialog?.dismiss()
                ShareHelper.openAppDetailSettings(mActivity)
            })
        recordDialog?.setCancelable(false)
        recordDialog?.setCanceledOnTouchOutside(false)
        recordDialog?.show()
    }

    fun showRecordRationale(request: PermissionRequest) {
        recordDialog = TextViewDialog(mContext).configure(
            "提示",
            "录音功能需要录音权限,请允许开启",
            left = "取消",
            right = "允许",
            leftListener = View.OnClickListener {
                recordDialog?.dismiss()
                request.cancel()
            },
            rightListener = View.OnClickListener {
                recordDialog?.dismiss()
                request.proceed()
            })
        recordDialog?.setCancelable(false)
        recordDialog?.setCanceledOnTouchOutside(false)
        recordDialog?.show()
    }

    /**
     * Tapping the clip toggles playback: it starts when nothing is playing and stops when playback
     * is in progress.
     */
    fun onVoicePlayClick(v: View) {
        if (mediaPlayer == null) {
            startVoicePlayback()
        } else {
            stopVoicePlayback()
        }
    }

    /**
     * Starts the play animation right away, then streams audioUrl asynchronously. Playback starts
     * in the prepared callback, and an error or completion stops it and resets the icon.
     */
    private fun startVoicePlayback() {
        mIvVoicePlay.apply { (drawable as AnimationDrawable).start() }
        mediaPlayer = MediaPlayer().apply {
            setOnPreparedListener {
                mediaPlayer?.start()
            }
            setOnErrorListener { _, _, _ ->
                stopVoicePlayback()
                true
            }
            setOnCompletionListener {
                stopVoicePlayback()
            }
            // reset() runs before setDataSource, so the new player is in the idle state.
            reset()
            setDataSource(audioUrl)
            prepareAsync()
        }
    }

    /**
     * Stops the animation on its first frame and releases the player. Clearing the field makes the
     * next tap start a new playback.
     */
    private fun stopVoicePlayback() {
        mIvVoicePlay.apply { (drawable as AnimationDrawable).run { stop();selectDrawable(0) } }
        mediaPlayer?.apply { release() }
        mediaPlayer = null
    }

    /**
     * Removes the clip only from this form: the keys are cleared so save omits it, and the
     * recorder layout is shown again.
     */
    fun onVoiceDeleteClick(v: View) {
        stopVoicePlayback()
        audioKey = null
        audioUrl = null
        audioTime = 0
        mLayoutVoiceRecord.visibility = View.VISIBLE
        mLayoutVoiceRecordFinish.visibility = View.GONE
    }

    fun onAddressClick(v: View) {
        ChooseLocationActivity.start(mActivity, 0)
    }

    /**
     * Only the pending camera file name is kept, because it cannot be rebuilt after the activity
     * is recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("photoName", photoName)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        photoName = savedInstanceState.getString("photoName") ?: photoName
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 0 is the location picker and always yields null, as do unknown codes, so
        // the method returns early. Camera and gallery results go on with a photo result.
        val photoResult = when (requestCode) {
            0 -> {
                if (resultCode == RESULT_OK) {
                    // 获取地图定位坐标数据
                    address = data?.getStringExtra("title")
                    // A missing extra gives 0.0, which the check below treats as no location.
                    latitude = data?.getDoubleExtra("latitude", 0.0) ?: 0.0
                    longitude = data?.getDoubleExtra("longitude", 0.0) ?: 0.0
                    if (address == null || latitude == 0.0 || longitude == 0.0) {
                        mIvLocation.setImageResource(R.drawable.ic_location_gray)
                        mTvLocation.text = "所在位置"
                        mTvLocation.setTextColor(DimensionUtils.getColor(this, R.color.color_text_1))
                    } else {
                        mIvLocation.setImageResource(R.drawable.ic_location_blue)
                        mTvLocation.text = address
                        mTvLocation.setTextColor(DimensionUtils.getColor(this, R.color.color_blue))
                    }
                }
                null
            }
            PhotoUtil.getCameraRequestCode() -> {
                PhotoUtil.handleCameraResult(requestCode, resultCode, data, StoragePaths.photoDir + photoName, false)
            }
            PhotoUtil.getPickRequestCode() -> {
                PhotoUtil.handlePickResult(mActivity, requestCode, resultCode, data)
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
                null
            }
        } ?: return
        // On success, compression and upload run asynchronously and the method returns without a
        // toast. Error and cancel show a message.
        val message = when (photoResult.result) {
            PhotoUtil.Result.SUCCESS -> {
                if (requestCode == PhotoUtil.getCameraRequestCode() || requestCode == PhotoUtil.getPickRequestCode()) {
                    imagePath = photoResult.path!!
                    // Luban skips compressing files under 200 KB and writes its output into
                    // photoDir, which is removed in onDestroy.
                    Luban.with(mContext)
                        .load(imagePath)
                        .ignoreBy(200)
                        .setTargetDir(StoragePaths.photoDir)
                        .setCompressListener(object : OnCompressListener {
                            override fun onStart() {
                                loadingDialog.show()
                            }

                            override fun onSuccess(file: File?) {
                                // From here on the compressed file is the one uploaded and tracked
                                // for cancellation.
                                imagePath = file?.path!!
                                OssManager.getInstance().upload(OssManager.Type.RECORD, imagePath,
                                    object : OssManager.UploadListener {
                                        override fun onProgress(progress: Int) {}
                                        override fun onSuccess2(objectKey: String, picPath: String, url: String) {
                                            runOnUiThread {
                                                loadingDialog.dismiss()
                                                // The new image goes before the trailing "add" tile.
                                                // For example, 8 pictures plus "add" become 10
                                                // items, so "add" is removed and 9 pictures remain.
                                                images.add(images.size - 1, ImageBean(objectKey, url))
                                                if (images.size > 9) {
                                                    images.find { it.key == "add" }?.also { images.remove(it) }
                                                }
                                                mAdapter.notifyDataSetChanged()
                                            }
                                        }
                                        override fun onFailure2(error: String) {
                                            runOnUiThread {
                                                loadingDialog.dismiss()
                                                ToastHelper.showToast(this@CreateRecordActivity, "上传图片失败")
                                            }
                                        }
                                    })
                            }

                            override fun onError(e: Throwable?) {
                                loadingDialog.dismiss()
                                ToastHelper.showToast(this@CreateRecordActivity, "图片压缩失败")
                            }
                        })
                        .launch()
                }
                // The return skips the toast below, because the upload callbacks report their own
                // outcome.
                return
            }
            PhotoUtil.Result.ERROR -> {
                "获取图片失败"
            }
            PhotoUtil.Result.CANCEL -> {
                "用户取消"
            }
            else -> return
        }
        ToastHelper.showToast(this, message)
    }

    fun onBackClick(v: View) {
        finish()
    }

    /**
     * Releases the player, dismisses the storage dialog and asks the background service to delete
     * the photo directory. It also cancels any upload still running for the current image.
     */
    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer?.apply { release() }
        mediaPlayer = null
        storageDialog?.dismiss()
        BackgroundService.start(mActivity, BackgroundService.Type.DELETE_PHOTO_FILE_DIR)
        OssManager.getInstance().cancelUpload(imagePath)
        mViewModel.clear()
    }

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The grant result must be forwarded so the dispatcher can call the matching granted,
        // denied or rationale handler.
        CreateRecordActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    /**
     * An empty body blocks the save. Otherwise the method builds the media array, choosing create
     * when mBean is null and update otherwise. Nothing happens when no user info is loaded.
     */
    fun onSaveClick(v: View) {
        val body = mEtContent.getTextContent()
        if (body.isNullOrEmpty()) {
            ToastHelper.showToast(this, "请输入跟进记录")
            return
        }
        // It stays null when there are no pictures and no audio, so no empty array is sent.
        var mediaSource: JsonArray? = null
        // The "add" placeholder is not a real image, so it is left out of both the media array and
        // the bean's picList.
        val pictures = images.filter { it.key != "add" }
        pictures.forEach {
            if (mediaSource == null) {
                mediaSource = JsonArray()
            }
            mediaSource?.apply {
                add(JsonObject().apply {
                    addProperty("type", 0)
                    addProperty("key", it.key)
                })
            }
        }
        // Audio entries are type 1 and carry their duration in milliseconds, while pictures are
        // type 0 with only their key.
        if (!audioKey.isNullOrEmpty()) {
            if (mediaSource == null) {
                mediaSource = JsonArray()
            }
            mediaSource?.apply {
                add(JsonObject().apply {
                    addProperty("type", 1)
                    addProperty("key", audioKey)
                    addProperty("time", audioTime)
                })
            }
        }
        // A coordinate of 0.0 counts as unset and is sent as null rather than "0.0".
        val latitudeString = if (latitude == null || latitude == 0.0) null else latitude.toString()
        val longitudeString = if (longitude == null || longitude == 0.0) null else longitude.toString()
        AppManager.getInstance().userInfoLiveData.value?.apply {
            if (mBean == null) {
                // Here id comes from the apply receiver, the current user info, while mId is the
                // record owner from the intent.
                mViewModel.submitClueBody(mContext, id, mId, body, mediaSource, address, latitudeString, longitudeString)
            } else {
                // The bean is updated to match what is sent, so the clueUpdateResult observer can
                // return it as the edited record.
                mBean?.body = body
                val picList = mutableListOf<ClueRecordDataBean>()
                pictures.forEach {
                    picList.add(ClueRecordDataBean(it.key, it.url))
                }
                mBean?.picList = picList
                val audioList = mutableListOf<ClueRecordDataBean>()
                if (audioKey != null) {
                    audioList.add(ClueRecordDataBean(audioKey, audioUrl, audioTime))
                }
                mBean?.audioList = audioList
                mBean?.address = address
                mBean?.latitude = latitudeString
                mBean?.longitude = longitudeString
                mViewModel.updateClueBody(mContext, id, mId, body, mediaSource, address, latitudeString, longitudeString)
            }
        }
    }

}
