/*
 * Shows a network-disk browser as a stack of NetworkDiskFragment pages, each tagged with its
 * depth, and uploads picked files into the folder of the page on top. A picked document, camera
 * shot or gallery image arrives in onActivityResult. There a local path is resolved, a FileBean is
 * built for the top page's folder, and the path is kept in pendingPaths under the bean's upload id
 * before the view model is asked whether the file already exists. The fileExistInfo observer then
 * either records a fast upload through the view model or hands the stored path to OssManager.
 * EventBus events update or refresh every stacked page whose folder id matches, and the camera and
 * storage permissions go through the generated NetworkDiskActivityPermissionsDispatcher before
 * camera() runs.
 */
package com.pelbetro.iworks.mvvm.view.activity.network_disk

import android.Manifest
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.support.annotation.RequiresApi
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.util.DirectoryUtil
import com.alnonor.frame.util.HashUtil
import com.alnonor.frame.util.PhotoUtil
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.network_disk.FileBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.manager.FolderFileManager
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.c.a.FileIndexBean
import com.pelbetro.iworks.c.a.FileSelectionBean
import com.pelbetro.iworks.c.a.PagingBean
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.dialog.EditTextDialog
import com.pelbetro.iworks.mvvm.view.dialog.PhotoDialog
import com.pelbetro.iworks.mvvm.view.dialog.TextViewDialog
import com.pelbetro.iworks.mvvm.view.dialog.file.AddFileDialog
import com.pelbetro.iworks.mvvm.view.fragment.network_disk.NetworkDiskFragment
import com.pelbetro.iworks.mvvm.viewmodel.NetworkDiskViewModel
import com.pelbetro.iworks.service.BackgroundService
import com.pelbetro.iworks.share.FileTypeUtil
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.storage.StoragePaths
import com.pelbetro.iworks.d.ToastHelper
import kotlinx.android.synthetic.main.activity_network_disk.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.LinkedList

/**
 * The permissions-dispatcher annotation processor generates
 * NetworkDiskActivityPermissionsDispatcher from the annotated methods below; cameraWithCheck and
 * onRequestPermissionsResult are routed through it.
 */
@RuntimePermissions
class NetworkDiskActivity : BaseActivity() {
    companion object NetworkDiskNavigator {
        /**
         * Starts the screen with no extras; the root folder page is created in initData.
         */
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, NetworkDiskActivity::class.java))
        }
    }

    private var actionSheet: AddFileDialog? = null
    private var textDialog: TextViewDialog? = null
    /**
     * 0 opens the photo source dialog and 1 opens the system document chooser. onAddClick sets it
     * before the permission check because camera() takes no arguments and reads it only after
     * permissions are granted.
     */
    private var pickType = 0

    private var editDialog: EditTextDialog? = null
    /**
     * Name of the pending camera photo, stored in the instance state so the result handler can
     * still build the photo's path if the activity is recreated while the camera app is in front.
     */
    private var photoFileName: String? = null
    private var filePath: String? = null
    /**
     * Maps an upload id to its local file path between checkFileExist and the fileExistInfo
     * answer; each entry is removed when its answer arrives.
     */
    private val pendingPaths = HashMap<String?, String>()

    /**
     * The last element is the visible page. Every page is tagged with the stack size at the moment
     * it was added and removals only happen at the end, so a page's tag always equals its index.
     */
    private val fragmentStack = LinkedList<NetworkDiskFragment>()

    /**
     * Returns true without changing anything when at most one page remains, telling goBack to
     * finish the activity; otherwise pops and returns false. Example: with tags 0, 1 and 2
     * stacked, tag 2 is removed, tag 1 is shown and the back button stays visible because two
     * pages remain.
     */
    private fun popFragment(animate: Boolean = false): Boolean {
        return if (fragmentStack.size > 1) {
            val transaction = supportFragmentManager.beginTransaction()
            if (animate) {
                transaction.setCustomAnimations(
                    R.anim.activity_close_enter,
                    R.anim.activity_close_exit,
                    R.anim.activity_open_enter,
                    R.anim.activity_open_exit
                )
            }
            // The removal is queued while the page is still the list's last element, and only then
            // is the page dropped from the list, so the next last() is the page to reveal.
            transaction.remove(fragmentStack.last())
            fragmentStack.removeLast()
            transaction.show(fragmentStack.last())
            transaction.commitAllowingStateLoss()
            // The back button shows only while there is a page above the root.
            if (fragmentStack.size > 1) {
                mLayoutBack.visibility = View.VISIBLE
            } else {
                mLayoutBack.visibility = View.GONE
            }
            false
        } else true
    }

    // Removes fragments from the top until the one tagged with the given index is on top
    fun popToFragment(tag: Int, animate: Boolean = false) {
        val transaction = supportFragmentManager.beginTransaction()
        if (animate) {
            transaction.setCustomAnimations(
                R.anim.activity_close_enter,
                R.anim.activity_close_exit,
                R.anim.activity_open_enter,
                R.anim.activity_open_exit
            )
        }
        // Relies on tags being stack indexes. Example: with four pages and tag 1, pages tagged 3
        // and 2 are removed in one transaction and page 1 is shown.
        var fragment = fragmentStack.last()
        while (fragment.tag != tag.toString()) {
            transaction.remove(fragment)
            fragmentStack.removeLast()
            fragment = fragmentStack.last()
        }
        transaction.show(fragmentStack.last())
        transaction.commitAllowingStateLoss()
        if (fragmentStack.size > 1) {
            mLayoutBack.visibility = View.VISIBLE
        } else {
            mLayoutBack.visibility = View.GONE
        }
    }

    /**
     * Runs only through cameraWithCheck, and only once all three permissions are held.
     */
    @NeedsPermission(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    fun camera() {
        when (pickType) {
            0 -> PhotoDialog(mContext, object : PhotoDialog.OnTypeSelectListener {
                override fun onTypeSelected(dialog: PhotoDialog, type: PhotoDialog.Type) {
                    dialog.dismiss()
                    when (type) {
                        PhotoDialog.Type.CAMERA -> {
                            // A hash of the current time plus ".png" gives each shot its own file
                            // name; the result handler rebuilds the same photoDir-plus-name path
                            // from the stored field.
                            photoFileName =
                                HashUtil.md5(System.currentTimeMillis().toString()) + ".png"
                            PhotoUtil.startCamera(
                                mActivity,
                                StoragePaths.photoDir,
                                photoFileName
                            )
                        }

                        PhotoDialog.Type.ALBUM -> {
                            PhotoUtil.pickFromGallery(mActivity)
                        }

                        else -> {}
                    }
                }
            }).show()

            1 -> {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.type = "*/*"
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                startActivityForResult(intent, 0)
            }
        }
    }

    @OnPermissionDenied(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    fun onPermissionDenied() {
        ToastHelper.showToast(this, "未给予权限,无法使用此功能")
    }

    @OnNeverAskAgain(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    /**
     * Shown when the user has blocked the prompt permanently; the right button opens this app's
     * system settings page.
     */
    fun onNeverAskAgain() {
        textDialog = TextViewDialog(mContext)
            .configure(
                "提示",
                "上传功能需要拍照和读写存储权限,请前往设置开启",
                left = "取消",
                right = "前往",
                leftListener = View.OnClickListener {
                    textDialog?.dismiss()
                },
                rightListener = View.OnClickListener {
                    textDialog?.dismiss()
                    ShareHelper.openAppDetailSettings(mActivity)
                }
            )
        // The dialog cannot be dismissed by the back key or an outside touch, so one of its two
        // buttons has to be pressed.
        textDialog?.setCancelable(false)
        textDialog?.setCanceledOnTouchOutside(false)
        textDialog?.show()
    }

    @OnShowRationale(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    /**
     * The left button cancels the pending PermissionRequest and the right button proceeds with it;
     * the dialog cannot be dismissed any other way, so the request is always resolved.
     */
    fun showPermissionRationale(request: PermissionRequest) {
        textDialog = TextViewDialog(mContext)
            .configure(
                "提示",
                "上传功能需要拍照和读写存储权限,请允许开启",
                left = "取消",
                right = "允许",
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

    /**
     * Pushes a page, hides every page already on the stack and uses the open animations, which
     * mirror the close animations used when popping.
     */
    fun addFragment(fragment: NetworkDiskFragment, animate: Boolean = false) {
        val transaction = supportFragmentManager.beginTransaction()
        if (animate) {
            transaction.setCustomAnimations(
                R.anim.activity_open_enter,
                R.anim.activity_open_exit,
                R.anim.activity_close_enter,
                R.anim.activity_close_exit
            )
        }
        // The tag is the index the page is about to take. Example: with two pages stacked, the new
        // page is tagged "2".
        transaction.add(R.id.mContainer, fragment, fragmentStack.size.toString())
        transaction.show(fragment)
        for (each in fragmentStack) {
            transaction.hide(each)
        }
        transaction.commitAllowingStateLoss()
        // The page goes into the list only after the transaction that hides the older pages has
        // been built, so the hide loop never touches the new page.
        fragmentStack.add(fragment)
        if (fragmentStack.size > 1) {
            mLayoutBack.visibility = View.VISIBLE
        } else {
            mLayoutBack.visibility = View.GONE
        }
    }

    override fun getLayoutId(): Int
        = R.layout.activity_network_disk
    /**
     * Created lazily on first use in initView; NewInstanceFactory builds it through its
     * no-argument constructor. onDestroy calls clear() on it.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(
            NetworkDiskViewModel::class.java
        )
    }

    override fun initView() {
        // The folder-creation dialog reports through this value. Only true closes the dialog and
        // reloads the top page; false and null are ignored.
        viewModel.renameSuccess.observe(this, Observer {
            if (it != null) {
                if (it) {
                    editDialog?.dismiss()
                    ToastHelper.showToast(this, "新建文件夹成功")
                    fragmentStack.last().refreshData()
                }
            }
        })
        viewModel.fileExistInfo.observe(this, Observer {
            if (it != null) {
                // Only an explicit false shows the out-of-space toast; null continues into the
                // upload branches.
                if (it.upload == false) {
                    ToastHelper.showToast(this, "空间不足,上传失败")
                } else {
                    // Looks up the path recorded in onActivityResult for this entry's upload id.
                    val path = pendingPaths.remove(it.fileBean.fileUploadId)
                    it.fileBean.ossPath = it.ossPath
                    // On a fast upload the bean is marked 100% done and only reported through
                    // viewModel.uploadFile, so the stored path is dropped without any bytes being
                    // sent through OssManager. Nothing is reported when no user info is loaded.
                    if (it.fastUpload == true) {
                        it.fileBean.progress = 100
                        FolderFileManager.getInstance().addFile(it.fileBean)
                        fragmentStack.last().addUploadingFile(it.fileBean)
                        AppManager.getInstance().userInfoLiveData.value?.let { user ->
                            viewModel.uploadFile(
                                mContext,
                                user.businessId,
                                user.id,
                                it.fileBean
                            )
                        }
                    } else if (path != null) {
                        FolderFileManager.getInstance().addFile(it.fileBean)
                        fragmentStack.last().addUploadingFile(it.fileBean)
                        OssManager.getInstance().uploadFileBean(
                            path,
                            it.fileBean,
                            it.fileBean.fileUploadId!!
                        )
                    }
                }
            }
        })
    }

    override fun initData() {
        // Creates the directory that getApi28Path copies picked content into, then pushes the root
        // page, which gets tag "0".
        val tempPath = StoragePaths
        DirectoryUtil.createDirectory(tempPath.fileDir)
        addFragment(NetworkDiskFragment.newInstance(ArrayList(), 0))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("photoFileName", photoFileName)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        photoFileName = savedInstanceState.getString("photoFileName")
    }

    /**
     * Handles four sources: code 0 from the document chooser, and PhotoUtil's camera, pick and
     * crop codes. The chooser branch either returns after starting the existence check or shows
     * the invalid-path toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var photoResult: PhotoUtil.PhotoResult? = null
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                data?.data?.let { uri ->
                    filePath = getPath(mContext, uri)
                    System.out.println(filePath)
                    if (filePath != null) {
                        val filePath = filePath!!
                        val fileName = DirectoryUtil.getFileNameWithoutExtension(filePath)
                        val file = File(filePath)
                        val fileType = FileTypeUtil.getFileType(file)
                        // Size in whole kilobytes, rounded down but never 0 for a non-empty file.
                        // Examples: 500 bytes gives 0, raised to 1; 2047 bytes gives 1; an empty
                        // file stays 0.
                        var fileSize = file.length() / 1024
                        if (fileSize == 0L && file.length() > 0) {
                            fileSize = 1
                        }
                        val fileExtension = DirectoryUtil.getFileExtension(filePath)
                        // Hashing name, type and current time gives a per-pick id, which is the
                        // key of pendingPaths and the id later passed to OssManager.
                        val fileUploadId =
                            HashUtil.md5(fileName + ":" + fileType + ":" + System.currentTimeMillis())
                        // The new bean belongs to the folder of the page currently on top, read
                        // through getFolderId.
                        val fileBean = FileBean(
                            0,
                            fileName,
                            fileType,
                            fileSize,
                            fileExtension,
                            fragmentStack.last().getFolderId(),
                            System.currentTimeMillis(),
                            null,
                            fileUploadId,
                            true,
                            0
                        )
                        // The path is stored before the existence check starts, so the
                        // fileExistInfo observer can find it by the bean's upload id.
                        pendingPaths[fileUploadId] = filePath
                        AppManager.getInstance().userInfoLiveData.value?.let { user ->
                            viewModel.checkFileExist(mContext, user.businessId, user.id, fileBean)
                        }
                        // Returning skips the toast below, so the toast is reached only when there
                        // is no URI or no path could be resolved.
                        return
                    }
                }
                ToastHelper.showToast(this, "无效的文件路径")
            }
        } else if (requestCode == PhotoUtil.getCameraRequestCode()) {
            // Uses the same photoDir-plus-name path that camera() passed to the camera app,
            // rebuilt from the saved photoFileName.
            photoResult = PhotoUtil.handleCameraResult(
                requestCode, resultCode, data,
                "${StoragePaths.photoDir}$photoFileName",
                false
            )
        } else if (requestCode == PhotoUtil.getPickRequestCode()) {
            photoResult = PhotoUtil.handlePickResult(mActivity, requestCode, resultCode, data)
        } else if (requestCode == PhotoUtil.getCropRequestCode()) {
            // A crop result is parsed too, but the upload step below runs only for the camera and
            // pick codes, so a successful crop uploads nothing and shows no message.
            photoResult = PhotoUtil.handleCropResult(
                requestCode, resultCode, data,
                "${StoragePaths.photoDir}$photoFileName"
            )
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }

        // An empty message means nothing to report, so no toast is shown.
        if (photoResult != null) {
            var msg = ""
            when (photoResult.result) {
                PhotoUtil.Result.SUCCESS -> {
                    if (requestCode == PhotoUtil.getCameraRequestCode() ||
                        requestCode == PhotoUtil.getPickRequestCode()
                    ) {
                        // A camera or gallery result then follows the same path, as chooser files
                        // do: size, upload id, pendingPaths entry and existence check.
                        filePath = photoResult.path!!
                        if (filePath != null) {
                            val filePath = filePath!!
                            val fileName = DirectoryUtil.getFileNameWithoutExtension(filePath)
                            val file = File(filePath)
                            val fileType = FileTypeUtil.getFileType(file)
                            var fileSize = file.length() / 1024
                            if (fileSize == 0L && file.length() > 0) {
                                fileSize = 1
                            }
                            val fileExtension = DirectoryUtil.getFileExtension(filePath)
                            val fileUploadId =
                                HashUtil.md5(fileName + ":" + fileType + ":" + System.currentTimeMillis())
                            val fileBean = FileBean(
                                0,
                                fileName,
                                fileType,
                                fileSize,
                                fileExtension,
                                fragmentStack.last().getFolderId(),
                                System.currentTimeMillis(),
                                null,
                                fileUploadId,
                                true,
                                0
                            )
                            pendingPaths[fileUploadId] = filePath
                            AppManager.getInstance().userInfoLiveData.value?.let { user ->
                                viewModel.checkFileExist(mContext, user.businessId, user.id, fileBean)
                            }
                        } else {
                            msg = "文件未找到"
                        }
                    }
                }

                PhotoUtil.Result.ERROR -> {
                    msg = "获取图片失败"
                }

                PhotoUtil.Result.CANCEL -> {
                    msg = "用户取消"
                }
            }
            if (msg.isNotEmpty()) ToastHelper.showToast(this, msg)
        }
    }

    /**
     * Action sheet choice 0 creates a folder, 1 picks a photo and 2 picks any file; choices 1 and
     * 2 both go through the same permission check.
     */
    fun onAddClick(v: View) {
        actionSheet = AddFileDialog(mContext) { which ->
            when (which) {
                0 -> {
                    editDialog = EditTextDialog(mContext)
                    editDialog?.setData(
                        title = "新建文件夹",
                        hint = "请输入文件夹名称",
                        rightTextColor = R.color.color_blue,
                        leftListener = View.OnClickListener {
                            editDialog?.dismiss()
                        },
                        rightListener = View.OnClickListener {
                            // An empty or null name only shows a toast. Otherwise renameFile is
                            // called with the user id, the top page's folder id and the name, and
                            // the renameSuccess observer later closes the dialog and reloads that
                            // page.
                            val folderName = editDialog?.getContent()
                            if (folderName.isNullOrEmpty()) {
                                ToastHelper.showToast(this, "请输入文件夹名称")
                            } else {
                                AppManager.getInstance().userInfoLiveData.value?.let { user ->
                                    viewModel.renameFile(
                                        mContext,
                                        user.id,
                                        fragmentStack.last().getFolderId(),
                                        folderName
                                    )
                                }
                            }
                        }
                    )?.show()
                }

                1 -> {
                    // pickType has to be set before the permission check because camera() may run
                    // only later, after the user grants permissions.
                    pickType = 0
                    NetworkDiskActivityPermissionsDispatcher.cameraWithCheck(this)
                }

                2 -> {
                    pickType = 1
                    NetworkDiskActivityPermissionsDispatcher.cameraWithCheck(this)
                }
            }
        }
        actionSheet?.show()
    }

    /**
     * Reads the "_data" column of the first row the query returns, or null when there is no row;
     * the cursor is closed in finally even on error. The uri must be non-null because of the
     * assertion in the query call.
     */
    private fun getDataColumn(
        context: Context, uri: Uri?,
        selection: String?, selectionArgs: Array<out String>?
    ): String? {

        var cursor: Cursor? = null
        val column = "_data"
        val projection = arrayOf(column)

        try {
            val contentResolver = context.contentResolver
            cursor = contentResolver.query(uri!!, projection, selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst()) {
                val index = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(index)
            }
        } finally {
            cursor?.close()
        }
        return null
    }

    /**
     * Each of these helpers compares the URI's authority with one provider's fixed authority
     * string; getPath uses them to pick a lookup strategy.
     */
    private fun isGooglePhotosUri(uri: Uri): Boolean {
        return "com.google.android.apps.photos.content" == uri.authority
    }

    private fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    private fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    private fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    /**
     * Used below KitKat. A URI with no scheme or a file scheme yields its path, a content URI
     * yields its DATA column when present, and any other scheme yields null.
     */
    private fun getLegacyPath(context: Context, uri: Uri?): String? {
        if (uri == null) {
            return null
        }

        var data: String? = null
        val scheme = uri.scheme
        if (scheme == null)
            data = uri.path
        else if (ContentResolver.SCHEME_FILE == scheme) {
            data = uri.path
        } else if (ContentResolver.SCHEME_CONTENT == scheme) {
            val proj = arrayOf(MediaStore.Images.ImageColumns.DATA)
            val cursor = context.contentResolver.query(uri, proj, null, null, null)
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    val index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                    if (index > -1) {
                        data = cursor.getString(index)
                    }
                }
                cursor.close()
            }
        }
        return data
    }

    // Content URIs are copied into the app's file directory; the copy's path is returned
    @RequiresApi(api = Build.VERSION_CODES.P)
    private fun getApi28Path(context: Context, uri: Uri): String? {
        var file: File? = null
        // A file URI is used in place with no copy.
        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            file = File(uri.path!!)
        } else if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            val resolver = context.contentResolver
            // A null projection returns all columns, so the provider's DISPLAY_NAME can be read
            // from the first row.
            val cursor = resolver.query(uri, null, null, null, null)!!
            if (cursor.moveToFirst()) {
                val index = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
                val fName = cursor.getString(index)
                //拿到了文件名
                try {
                    // Taking name keeps only the last path segment of the display name, so
                    // "a/b/c.pdf" becomes "c.pdf" inside fileDir.
                    val copy = File(StoragePaths.fileDir, File(fName).name)
                    // Rejects names that resolve outside fileDir. Example: a display name of ".."
                    // gives a copy whose canonical parent is not fileDir's canonical form, so
                    // IOException is thrown and no file is written.
                    if (copy.canonicalFile.parentFile != copy.parentFile?.canonicalFile) {
                        throw IOException("Invalid file name: $fName")
                    }
                    val `is` = resolver.openInputStream(uri)
                    val fos = FileOutputStream(copy)
                    // Streams the content in 1024-byte chunks until read returns -1.
                    val buffer = ByteArray(1024)
                    while (true) {
                        val byteCount = `is`.read(buffer)
                        if (byteCount == -1) {
                            break
                        }
                        fos.write(buffer, 0, byteCount)
                    }
                    // file is assigned only after the copy loop ends, so an IOException while
                    // opening or copying leaves it null and the method returns null.
                    file = copy
                    fos.close()
                    `is`?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return file?.absolutePath
    }

    /**
     * Chooses a strategy by API level. Below KitKat it reads the legacy path. From KitKat to below
     * P, document URIs are looked up by provider. From P on, content is copied into fileDir. Other
     * URIs below P are resolved by scheme.
     */
    fun getPath(context: Context?, uri: Uri?): String? {
        if (context == null || uri == null) {
            return null
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return getLegacyPath(context, uri)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
            && Build.VERSION.SDK_INT < Build.VERSION_CODES.P
            && DocumentsContract.isDocumentUri(context, uri)
        ) {
            if (isExternalStorageDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                // A document id such as "primary:Download/a.pdf" splits into the volume "primary"
                // and the relative path, which is then joined to the external storage root; other
                // volumes fall through to the checks below.
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val type = split[0]
                if ("primary".equals(type, ignoreCase = true)) {
                    return "${Environment.getExternalStorageDirectory().absolutePath}/${split[1]}"
                }
            } else if (isDownloadsDocument(uri)) {
                // The document id is parsed as a Long and appended to the public downloads URI,
                // and that row's "_data" column is read.
                val id = DocumentsContract.getDocumentId(uri)
                val contentUri = ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(id)
                )
                return getDataColumn(context, contentUri, null, null)
            } else if (isMediaDocument(uri)) {
                // A media document id such as "image:42" selects the images table and queries the
                // row with _id 42.
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val type = split[0]
                var contentUri: Uri? = null
                if ("image" == type) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                } else if ("video" == type) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else if ("audio" == type) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }
                val selection = "_id=?"
                val selectionArgs = arrayOf(split[1])
                return getDataColumn(context, contentUri, selection, selectionArgs)
            }
        }
        // From P on, every URI, including a document URI, goes through the copy in getApi28Path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return getApi28Path(context, uri)
        }
        // Reached below P for URIs that were not resolved as documents; a URI without a scheme
        // throws NullPointerException here. For the authority matched by isGooglePhotosUri the
        // last path segment is returned as the path.
        if (ContentResolver.SCHEME_CONTENT.equals(
                uri.scheme ?: throw NullPointerException(), ignoreCase = true
            )
        ) {
            return if (isGooglePhotosUri(uri)) {
                uri.lastPathSegment
            } else getDataColumn(context, uri, null, null)
        }
        if (ContentResolver.SCHEME_FILE.equals(
                uri.scheme ?: throw NullPointerException(),
                ignoreCase = true
            )
        ) {
            return uri.path
        }

        return null
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The dispatcher matches the request code and calls camera() or one of the denial
        // handlers.
        NetworkDiskActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    fun onBackClick(v: View) {
        goBack()
    }

    /**
     * Finishes the activity only when popFragment reports that the root page is already on top.
     */
    private fun goBack() {
        if (popFragment(false)) {
            finish()
        }
    }

    override fun onBackPressed() {
        goBack()
    }

    fun onCloseClick(v: View) {
        // Closes this activity and every activity below it in the same task with the same
        // affinity.
        finishAffinity()
    }

    /**
     * Besides dismissing any open dialogs and clearing the view model, asks BackgroundService to
     * delete the photo and file directories where camera shots and copied content are kept.
     */
    override fun onDestroy() {
        super.onDestroy()
        actionSheet?.dismiss()
        editDialog?.dismiss()
        textDialog?.dismiss()
        viewModel.clear()
        BackgroundService.start(mActivity, BackgroundService.Type.DELETE_PHOTO_FILE_DIR)
        BackgroundService.start(mActivity, BackgroundService.Type.DELETE_FILE_FILE_DIR)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFileUpload(event: FileIndexBean) {
        if (event.index != 1) {
            for (each in fragmentStack) {
                if (each.getFolderId() == event.file.folderId) {
                    each.updateUploadingFile(event.file)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFileMove(event: PagingBean) {
        for (each in fragmentStack) {
            if (each.getFolderId() == event.pageNo || each.getFolderId() == event.pageSize) {
                each.refreshData()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFileUploadResult(event: FileSelectionBean) {
        for (each in fragmentStack) {
            if (each.getFolderId() == event.file.folderId) {
                each.removeFile(event.file)
                when (event.index) {
                    1 -> {
                        each.refreshData()
                    }

                    2 -> {
                        each.updateUploadingFile(event.file)
                    }
                }
            }
        }
    }
}
