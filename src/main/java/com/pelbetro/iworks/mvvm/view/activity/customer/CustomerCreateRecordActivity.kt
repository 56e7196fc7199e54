/*
 * Screen for writing a customer follow-up record: text, up to nine uploaded photos, one uploaded
 * voice clip and an optional location, which are then submitted through V1ViewModel. When the
 * intent carries a CustomerRecordBean, the screen prefills from it, edits it in place and submits
 * through the appointment call. Otherwise it submits a new customer record. Photos go from camera
 * or gallery to Luban compression, then to OssManager upload, and only then into the images list.
 * Recordings go straight from VoiceRecordDialog to upload. Camera and microphone access go through
 * the generated PermissionsDispatcher class, so record() and camera() must only be reached through
 * its WithCheck methods.
 */
package com.pelbetro.iworks.mvvm.view.activity.customer

import com.alnonor.frame.extend.DimensionUtils
import android.Manifest
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import permissions.dispatcher.PermissionRequest
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.getTextContent
import com.alnonor.frame.extend.initGridLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.alnonor.frame.util.DirectoryUtil
import com.alnonor.frame.util.HashUtil
import com.alnonor.frame.util.PhotoUtil
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.ImageBean
import com.pelbetro.iworks.bean.customer.CustomerRecordBean
import com.pelbetro.iworks.bean.customer.CustomerRecordDataBean
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.activity.ChooseLocationActivity
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.customer.CustomerCreateRecordImageAdapter
import com.pelbetro.iworks.mvvm.view.dialog.PhotoDialog
import com.pelbetro.iworks.mvvm.view.dialog.TextViewDialog
import com.pelbetro.iworks.mvvm.view.dialog.customer.VoiceRecordDialog
import com.pelbetro.iworks.mvvm.viewmodel.V1ViewModel
import com.pelbetro.iworks.service.BackgroundService
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.storage.StoragePaths
import com.pelbetro.iworks.d.ToastHelper
import com.pelbetro.iworks.widget.RecyclerView

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.RuntimePermissions

import java.io.File
import java.text.SimpleDateFormat
import java.util.TimeZone

/**
 * Makes PermissionsDispatcher generate CustomerCreateRecordActivityPermissionsDispatcher, whose
 * cameraWithCheck and recordWithCheck wrap the annotated methods below.
 */
@RuntimePermissions
class CustomerCreateRecordActivity : BaseActivity() {

    /**
     * Built with NewInstanceFactory, so V1ViewModel is created through its no-argument
     * constructor, and the same instance is kept for this activity by the ViewModelProvider.
     */
    private val viewModel: V1ViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(V1ViewModel::class.java)
    }

    /**
     * Falls back to 0 when no "id" extra was put. It is passed as the first id to both submit
     * calls.
     */
    private val recordId by lazy {
        intent.getIntExtra("id", 0)
    }

    /**
     * Non-null only when started through the three-argument start overload. That switches the
     * screen into edit mode for prefill and submit.
     */
    private val recordBean by lazy {
        intent.getSerializableExtra("bean") as? CustomerRecordBean?
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_customer_create_record
    }

    override fun initView() {
        // Only a true value closes the screen. Null or false leaves it open so the user can retry.
        viewModel.getSubmitCustomerBodySuccess().observe(this, Observer {
            it?.let {
                if (it) {
                    ToastHelper.showToast(this, "保存成功")
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        })

        viewModel.getSubmitAppointmentBodySuccess().observe(this, Observer {
            it?.let {
                if (it) {
                    ToastHelper.showToast(this, "保存成功")
                    // Hands back the same bean that onSaveClick mutated, so the caller receives
                    // the edited values.
                    setResult(Activity.RESULT_OK, Intent().putExtra("bean", recordBean))
                    finish()
                }
            }
        })
    }

    override fun initData() {
        // Makes sure the photo directory exists before the camera writes into it or Luban uses it
        // as its target.
        DirectoryUtil.createDirectory(StoragePaths.photoDir)
        recordBean?.let {
            findViewById<EditText>(R.id.mEtContent).setText(it.body)

            // Replaces the default placeholder-only list with the saved pictures. The "add"
            // placeholder is appended only while fewer than nine are present, which keeps the
            // nine-picture cap. For example, nine saved pictures give a list with no add tile.
            it.picList?.let {
                images.clear()
                for (bean in it) {
                    images.add(ImageBean(bean.fileKey, bean.fileUrl))
                }
                if (images.size < 9) {
                    images.add(ImageBean("add", "add"))
                }
            }

            it.audioList?.let {
                // Only the first audio entry is used; the screen holds a single clip.
                if (it.isNotEmpty()) {
                    val bean = it[0]
                    audioKey = bean.fileKey
                    audioUrl = bean.fileUrl
                    // A null time becomes 0, which shows as 0″ and gives the play bar the width
                    // for zero seconds.
                    audioDuration = bean.time ?: 0

                    findViewById<LinearLayout>(R.id.mLayoutVoiceRecord).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.mLayoutVoiceRecordFinish).visibility = View.VISIBLE
                    // The duration is in milliseconds. From one minute on it is formatted as m:ss
                    // with a GMT zone, so the local offset does not shift it. For example, 75000
                    // shows "1:15", while 45000 takes the else branch and shows "45″".
                    if (audioDuration >= 60 * 1000) {
                        val sdf = SimpleDateFormat("m:ss")
                        sdf.timeZone = TimeZone.getTimeZone("GMT+00:00")
                        findViewById<TextView>(R.id.mTvVoiceSecond).text = sdf.format(audioDuration)
                    } else {
                        findViewById<TextView>(R.id.mTvVoiceSecond).text = "${audioDuration / 1000}″"
                    }
                    val layoutParams = findViewById<LinearLayout>(R.id.mLayoutVoiceRecordPlay).layoutParams
                    layoutParams.width = ShareHelper.getScaledWidth(mContext, audioDuration / 1000)
                    findViewById<LinearLayout>(R.id.mLayoutVoiceRecordPlay).layoutParams = layoutParams
                }
            }

            address = it.address
            // Zero stands for "no coordinate", which is why the check below and onSaveClick treat
            // 0.0 as unset.
            latitude = it.latitude?.toDouble() ?: 0.0
            longitude = it.longitude?.toDouble() ?: 0.0
            // Shows the location as set only when the address and both coordinates are present.
            // Otherwise it falls back to the grey placeholder look.
            if (address != null && latitude != 0.0 && longitude != 0.0) {
                findViewById<ImageView>(R.id.mIvLocation).setImageResource(R.drawable.ic_location_blue)
                findViewById<TextView>(R.id.mTvLocation).text = address
                findViewById<TextView>(R.id.mTvLocation).setTextColor(DimensionUtils.getColor(this, R.color.color_blue))
            } else {
                findViewById<ImageView>(R.id.mIvLocation).setImageResource(R.drawable.ic_location_gray)
                findViewById<TextView>(R.id.mTvLocation).text = "所在位置"
                findViewById<TextView>(R.id.mTvLocation).setTextColor(DimensionUtils.getColor(this, R.color.color_text_1))
            }
        }

        // Three-column grid in which every cell gets a 16dp top offset and no side offsets. The
        // adapter shares the images list, so it must be notified after every change to it.
        findViewById<RecyclerView>(R.id.mLvDisplay).initGridLayoutManager(
                3,
                null,
                DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
                    override fun getRect(position: Int): Rect? {
                        return Rect(0, DimensionUtils.dp2px(this@CustomerCreateRecordActivity, 16f), 0, 0)
                    }
                })
        ).setNestedScrollingDisabled().setAdapter(adapter)
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onAddressClick(v: View) {
        // Request code 0 is what onActivityResult matches to read the chosen location.
        ChooseLocationActivity.start(mActivity, 0)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the camera file name across process recreation while the camera app is in front.
        // The camera branch rebuilds the photo path from it.
        outState.putString("cameraFileName", cameraFileName)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Keeps the current name when the key is missing.
        cameraFileName = savedInstanceState.getString("cameraFileName") ?: cameraFileName
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var photoResult: PhotoUtil.PhotoResult? = null
        when (requestCode) {
            // Reads the title and coordinates returned by ChooseLocationActivity. A cancelled pick
            // leaves the previous location untouched.
            0 -> {
                if (resultCode == Activity.RESULT_OK) {
                    address = data?.getStringExtra("title")
                    latitude = data?.getDoubleExtra("latitude", 0.0) ?: 0.0
                    longitude = data?.getDoubleExtra("longitude", 0.0) ?: 0.0
                    if (address != null && latitude != 0.0 && longitude != 0.0) {
                        findViewById<ImageView>(R.id.mIvLocation).setImageResource(R.drawable.ic_location_blue)
                        findViewById<TextView>(R.id.mTvLocation).text = address
                        findViewById<TextView>(R.id.mTvLocation).setTextColor(DimensionUtils.getColor(this, R.color.color_blue))
                    } else {
                        findViewById<ImageView>(R.id.mIvLocation).setImageResource(R.drawable.ic_location_gray)
                        findViewById<TextView>(R.id.mTvLocation).text = "所在位置"
                        findViewById<TextView>(R.id.mTvLocation).setTextColor(DimensionUtils.getColor(this, R.color.color_text_1))
                    }
                }
            }
            // The camera result is read from the file the camera was told to write, photoDir plus
            // cameraFileName.
            PhotoUtil.getCameraRequestCode() -> photoResult = PhotoUtil.handleCameraResult(requestCode, resultCode, data, StoragePaths.photoDir + cameraFileName, false)
            PhotoUtil.getPickRequestCode() -> photoResult = PhotoUtil.handlePickResult(mActivity, requestCode, resultCode, data)
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
        // photoResult stays null for the location and unmatched request codes, so this block
        // handles only the two photo paths.
        if (photoResult != null) {
            var errorMessage: String? = null
            when (photoResult.result) {
                PhotoUtil.Result.SUCCESS -> if (requestCode == PhotoUtil.getCameraRequestCode() || requestCode == PhotoUtil.getPickRequestCode()) {
                    // Kept in a field, so onDestroy can cancel the upload by path. It is
                    // overwritten with the compressed file's path once compression succeeds.
                    uploadPath = photoResult.path!!
                    // compress the picked image before uploading it
                    Luban.with(mContext).load(uploadPath).ignoreBy(200).setTargetDir(StoragePaths.photoDir).setCompressListener(object : OnCompressListener {
                        override fun onStart() {
                            loadingDialog.show()
                        }

                        override fun onSuccess(file: File?) {
                            uploadPath = file!!.path
                            // The upload starts from the compressed file. The loading dialog shown
                            // in onStart stays up until one of the two callbacks below dismisses
                            // it.
                            OssManager.getInstance().upload(OssManager.Type.RECORD, uploadPath, object : OssManager.UploadListener {
                                override fun onProgress(currentSize: Int) {}

                                override fun onFailure2(message: String) {
                                    // Posts to the UI thread before touching the dialog or showing
                                    // a toast.
                                    runOnUiThread {
                                        loadingDialog.dismiss()
                                        ToastHelper.showToast(this@CustomerCreateRecordActivity, "上传图片失败")
                                    }
                                }

                                override fun onSuccess2(key: String, remotePath: String, url: String) {
                                    runOnUiThread {
                                        loadingDialog.dismiss()
                                        // Inserts before the last entry, where the "add"
                                        // placeholder sits while it exists, so the add tile stays
                                        // at the end of the grid.
                                        images.add(images.size - 1, ImageBean(key, url));
                                        // Nine pictures plus the placeholder make ten entries, so
                                        // the placeholder is dropped. For example, eight pictures
                                        // and the add tile become nine pictures and no add tile.
                                        if (images.size > 9) {
                                            images.remove(images.firstOrNull { it.key == "add" });
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            })
                        }

                        override fun onError(e: Throwable?) {
                            loadingDialog.dismiss()
                            ToastHelper.showToast(this@CustomerCreateRecordActivity, "图片压缩失败")
                        }
                    }).launch()
                    // Returns early so the error-toast block below does not run for a success.
                    return
                }
                PhotoUtil.Result.CANCEL -> {
                    errorMessage = "用户取消"
                }
                PhotoUtil.Result.ERROR -> {
                    errorMessage = "获取图片失败"
                }
            }
            // Only CANCEL and ERROR set a message; success has already returned.
            if (errorMessage != null) {
                ToastHelper.showToast(this, errorMessage)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases any playing clip so the player does not outlive the screen.
        mediaPlayer?.let {
            it.release()
            mediaPlayer = null
        }
        storageDialog?.dismiss()
        // Starts BackgroundService with its DELETE_PHOTO_FILE_DIR type when the screen is
        // destroyed.
        BackgroundService.start(mActivity, BackgroundService.Type.DELETE_PHOTO_FILE_DIR)
        // Cancels by the last stored uploadPath, so only the most recent photo upload is targeted.
        OssManager.getInstance().cancelUpload(uploadPath)
        viewModel.clear()
    }

    fun onSaveClick(v: View) {
        val content = findViewById<EditText>(R.id.mEtContent).getTextContent();
        // Saving requires non-empty text; the check runs before any JSON is built.
        if (content.isNullOrEmpty()) {
            ToastHelper.showToast(this, "请输入跟进记录")
            return
        }

        // Stays null when there are neither pictures nor audio, so the submit calls receive null
        // rather than an empty array.
        var list: JsonArray? = null
        // Drops the "add" placeholder so only uploaded pictures are sent and copied into the bean.
        val arrayList = images.filter { it.key != "add" }
        for (bean in arrayList) {
            if (list == null) {
                list = JsonArray()
            }
            val imageJsonObject = JsonObject()
            // Entries are tagged by type: 0 for pictures and 1 for the voice clip, which also
            // carries its duration in milliseconds.
            imageJsonObject.addProperty("type", 0)
            imageJsonObject.addProperty("key", bean.key)
            list?.add(imageJsonObject)
        }
        if (!audioKey.isNullOrEmpty()) {
            if (list == null) {
                list = JsonArray()
            }
            val audioJsonObject = JsonObject()
            audioJsonObject.addProperty("type", 1)
            audioJsonObject.addProperty("key", audioKey)
            audioJsonObject.addProperty("time", audioDuration)
            list?.add(audioJsonObject)
        }

        // A coordinate of 0.0 or null becomes null, so an unset location is sent as null strings
        // instead of "0.0".
        val la = latitude?.takeIf { it != 0.0 }?.toString()
        val lo = longitude?.takeIf { it != 0.0 }?.toString()
        // In edit mode the bean is updated to match what is submitted, so it can be returned in
        // the result. Without a bean a new customer record is submitted instead.
        recordBean?.let {
            it.body = content
            it.picList = arrayList.map { image -> CustomerRecordDataBean(image.key, image.url) }.toMutableList()
            it.audioList = mutableListOf<CustomerRecordDataBean>().apply {
                // Checks only for null, while the JSON step above also skips an empty key. Without
                // audio the list is empty.
                if (audioKey != null) add(CustomerRecordDataBean(audioKey, audioUrl, audioDuration))
            }
            it.address = address
            it.latitude = la
            it.longitude = lo

            // Sends both the intent id and the bean's own id along with the same payload as the
            // create path.
            viewModel.submitAppointmentBody(mContext, recordId, recordBean?.id, content, list, address, la, lo)
        } ?: run {
            viewModel.submitCustomerBody(mContext, recordId, content, list, address, la, lo)
        }
    }

    /**
     * 图片上传
     */
    private val images = mutableListOf(ImageBean("add", "add"))
    /**
     * Lazy so mContext is available when it is first read in initData. It wraps the same images
     * list that the upload callbacks mutate.
     */
    private val adapter by lazy {
        CustomerCreateRecordImageAdapter(mContext, images)
    }

    /**
     * 权限申请
     */
    private var storageDialog: TextViewDialog? = null
    private var recordDialog: TextViewDialog? = null

    /**
     * Empty until the camera option is chosen. It is saved and restored with the instance state.
     */
    private var cameraFileName = ""
    private var uploadPath = ""

    /**
     * Reached only through cameraWithCheck in requestCamera. Opens a dialog that sends the user to
     * the gallery or the camera, and both return through onActivityResult.
     */
    @NeedsPermission(*[Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE])
    fun camera() {
        PhotoDialog(mContext, object : PhotoDialog.OnTypeSelectListener {
            override fun onTypeSelected(dialog: PhotoDialog, type: PhotoDialog.Type) {
                dialog.dismiss()
                when (type) {
                    PhotoDialog.Type.ALBUM -> PhotoUtil.pickFromGallery(mActivity)
                    PhotoDialog.Type.CAMERA -> {
                        // An md5 of the current time makes a fresh file name for each camera shot
                        // inside photoDir.
                        cameraFileName = HashUtil.md5(System.currentTimeMillis().toString()) + ".png"
                        PhotoUtil.startCamera(mActivity, StoragePaths.photoDir, cameraFileName)
                    }
                    else -> {
                    }
                }
            }
        }).show()
    }

    @OnShowRationale(*[Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE])
    fun showStoragePermissionRationale(request: PermissionRequest) {
        // These rationale dialogs cannot be dismissed by back or outside touch, so the user must
        // pick one of the buttons. The cancel button cancels and the confirm button proceeds with
        // the request.
        storageDialog = TextViewDialog(mContext).configure("提示", "上传图片功能需要拍照和读写存储权限,请允许开启",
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
        // Assigned to storageDialog, the same field the settings dialog uses, so onDestroy
        // dismisses whichever of the two was shown last.
        storageDialog?.setCancelable(false)
        storageDialog?.setCanceledOnTouchOutside(false)
        storageDialog?.show()
    }

    @OnShowRationale(*[Manifest.permission.RECORD_AUDIO])
    fun showRecordPermissionRationale(request: PermissionRequest) {
        // Same pattern as the storage rationale, for the microphone. recordDialog is not dismissed
        // in onDestroy.
        recordDialog = TextViewDialog(mContext).configure("提示", "录音功能需要录音权限,请允许开启",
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
     * Shown when the camera or storage request is refused but can still be asked again later.
     */
    @OnPermissionDenied(*[Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE])
    fun onCameraPermissionDenied() {
        ToastHelper.showToast(this, "未给予权限,无法使用此功能")
    }

    /**
     * Reached after a permanent refusal, when there is no request left to proceed. The confirm
     * button opens the app's system settings page instead.
     */
    @OnNeverAskAgain(*[Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE])
    fun showStorageSettingsDialog() {
        storageDialog = TextViewDialog(mContext).configure("提示", "上传图片功能需要拍照和读写存储权限,请前往设置开启",
                left = "取消",
                right = "前往",
                leftListener = View.OnClickListener {
                    storageDialog?.dismiss()
                },
                rightListener = View.OnClickListener {
                    storageDialog?.dismiss()
                    ShareHelper.openAppDetailSettings(mActivity)
                })
        storageDialog?.setCancelable(false)
        storageDialog?.setCanceledOnTouchOutside(false)
        storageDialog?.show()
    }

    @OnPermissionDenied(*[Manifest.permission.RECORD_AUDIO])
    fun onRecordPermissionDenied() {
        ToastHelper.showToast(this, "未给予权限,无法使用此功能")
    }

    @OnNeverAskAgain(*[Manifest.permission.RECORD_AUDIO])
    fun showRecordSettingsDialog() {
        recordDialog = TextViewDialog(mContext).configure("提示", "录音功能需要录音权限,请前往设置开启",
                left = "取消",
                right = "前往",
                leftListener = View.OnClickListener {
                    recordDialog?.dismiss()
                },
                rightListener = View.OnClickListener {
                    recordDialog?.dismiss()
                    ShareHelper.openAppDetailSettings(mActivity)
                })
        recordDialog?.setCancelable(false)
        recordDialog?.setCanceledOnTouchOutside(false)
        recordDialog?.show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Forwards the results to the generated dispatcher. It calls the matching NeedsPermission,
        // denied or never-ask-again method.
        CustomerCreateRecordActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    fun requestCamera() {
        CustomerCreateRecordActivityPermissionsDispatcher.cameraWithCheck(this)
    }

    /**
     * 录音
     */
    private var recordingDialog: VoiceRecordDialog? = null

    /**
     * A null audioKey means no clip is attached. audioUrl is what playback streams from.
     */
    private var audioKey: String? = null
    private var audioUrl: String? = null
    /**
     * Duration in milliseconds, judging by the division by 1000 wherever it is displayed.
     */
    private var audioDuration: Long = 0
    private var mediaPlayer: MediaPlayer? = null
    private var address: String? = null
    /**
     * Nullable, but 0.0 is the value used for "no location" throughout.
     */
    private var latitude: Double? = 0.0
    private var longitude: Double? = 0.0

    fun onVoiceRecordClick(v: View) {
        // Goes through the dispatcher so record() only runs once RECORD_AUDIO is granted.
        CustomerCreateRecordActivityPermissionsDispatcher.recordWithCheck(this)
    }

    @NeedsPermission(*[Manifest.permission.RECORD_AUDIO])
    fun record() {
        // The dialog hands back the recorded file and its duration. The fields are set only after
        // the upload succeeds, so a failed upload leaves any earlier clip in place.
        recordingDialog = VoiceRecordDialog(mContext) { file, duration ->
            loadingDialog.show()
            OssManager.getInstance().upload(OssManager.Type.RECORD, file, object : OssManager.UploadListener {
                override fun onProgress(currentSize: Int) {}

                override fun onFailure2(message: String) {
                    runOnUiThread {
                        loadingDialog.dismiss()
                        ToastHelper.showToast(this@CustomerCreateRecordActivity, "上传录音失败")
                    }
                }

                override fun onSuccess2(key: String, remotePath: String, url: String) {
                    runOnUiThread {
                        loadingDialog.dismiss()
                        audioKey = key
                        audioUrl = url
                        audioDuration = duration
                        findViewById<LinearLayout>(R.id.mLayoutVoiceRecord).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.mLayoutVoiceRecordFinish).visibility = View.VISIBLE
                        // Same duration formatting as the prefill path, for example 75000 ms shows
                        // "1:15".
                        if (audioDuration >= 60 * 1000) {
                            val sdf = SimpleDateFormat("m:ss")
                            sdf.timeZone = TimeZone.getTimeZone("GMT+00:00")
                            findViewById<TextView>(R.id.mTvVoiceSecond).text = sdf.format(audioDuration)
                        } else {
                            findViewById<TextView>(R.id.mTvVoiceSecond).text = "${audioDuration / 1000}″"
                        }
                        val layoutParams = findViewById<LinearLayout>(R.id.mLayoutVoiceRecordPlay).layoutParams
                        layoutParams.width = ShareHelper.getScaledWidth(mContext, audioDuration / 1000)
                        findViewById<LinearLayout>(R.id.mLayoutVoiceRecordPlay).layoutParams = layoutParams
                    }
                }
            })
        }
        recordingDialog?.show()
    }

    fun onVoiceDeleteClick(v: View) {
        // Stops playback first so the player is not left streaming a clip that is being removed.
        stopVoicePlayback()

        audioUrl = null
        audioKey = null
        audioDuration = 0
        findViewById<LinearLayout>(R.id.mLayoutVoiceRecord).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.mLayoutVoiceRecordFinish).visibility = View.GONE
    }

    fun onVoicePlayClick(v: View) {
        // A non-null mediaPlayer means playback is active, so each click toggles between start and
        // stop.
        if (mediaPlayer == null) {
            startVoicePlayback()
        } else {
            stopVoicePlayback()
        }
    }

    private fun startVoicePlayback() {
        (findViewById<ImageView>(R.id.mIvVoicePlay).drawable as AnimationDrawable).start()

        mediaPlayer = MediaPlayer()
        // prepareAsync below returns at once, and playback only starts in this listener once the
        // stream is ready.
        mediaPlayer?.setOnPreparedListener { mediaPlayer?.start() }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        mediaPlayer?.setOnErrorListener { mp, what, extra ->
            stopVoicePlayback()
            true
        }
        mediaPlayer?.setOnCompletionListener { mp -> stopVoicePlayback() }
        mediaPlayer?.reset()
        // Streams from the uploaded clip's URL, so a clip is only playable after its upload has
        // succeeded.
        mediaPlayer?.setDataSource(audioUrl)
        mediaPlayer?.prepareAsync()
    }

    private fun stopVoicePlayback() {
        (findViewById<ImageView>(R.id.mIvVoicePlay).drawable as AnimationDrawable).apply {
            stop()
            // Resets the animation to its first frame so the icon does not freeze mid-frame.
            selectDrawable(0)
        }

        // The let block returns null after releasing, which clears the field. If no player exists
        // it simply stays null.
        mediaPlayer = mediaPlayer?.let {
            it.release()
            null
        }
    }

    companion object {

        /**
         * Create mode: no bean extra, so saving uses submitCustomerBody.
         */
        fun start(activity: AppCompatActivity, id: Int?, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, CustomerCreateRecordActivity::class.java)
                    .putExtra("id", id)
                    , requestCode
            )
        }

        /**
         * Edit mode: the bean prefills the form, is updated on save and comes back in the result
         * intent.
         */
        fun start(activity: AppCompatActivity, id: Int?, bean: CustomerRecordBean, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, CustomerCreateRecordActivity::class.java)
                    .putExtra("id", id)
                    .putExtra("bean", bean)
                    , requestCode
            )
        }
    }
}
