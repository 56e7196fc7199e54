/*
 * Starts gallery, camera and crop activities for a result and turns what comes back into a
 * PhotoResult. Each start method uses its own request code. The matching handle method checks that
 * code and RESULT_OK before reporting SUCCESS with a file path. Any other outcome is CANCEL when
 * the result code is RESULT_CANCELED and ERROR otherwise. The caller keeps the path returned by
 * startCamera and the outPath given to cropPhoto, then passes them to handleCameraResult and
 * handleCropResult.
 */
package com.alnonor.frame.util

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.support.v7.app.AppCompatActivity
import java.io.File

object PhotoUtil {

    enum class Result {
        ERROR, SUCCESS, CANCEL
    }

    /**
     * toString prints "Data(...)" rather than the class name.
     */
    data class PhotoResult(val result: Result, val path: String? = null) {
        override fun toString(): String = "Data(result=$result, path=$path)"
    }

    /**
     * The getters expose these codes so that an activity's result handler can compare them against
     * incoming request codes.
     */
    private var pickRequestCode = 1001
    private var cameraRequestCode = 1002
    private var cropRequestCode = 1003

    fun getPickRequestCode() = pickRequestCode

    fun getCameraRequestCode() = cameraRequestCode

    fun getCropRequestCode() = cropRequestCode

    /**
     * 打开相册
     */
    fun pickFromGallery(activity: AppCompatActivity) {
        val intent = Intent(Intent.ACTION_PICK, null)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        activity.startActivityForResult(intent, pickRequestCode)
    }

    /**
     * 打开相机
     */
    fun startCamera(activity: AppCompatActivity, dirPath: String?, fileName: String?): String {
        var folderPath = dirPath
        if (folderPath.isNullOrBlank()) {
            // The default folder is "camera" under the external cache directory.
            folderPath = activity.externalCacheDir.path + File.separator + "camera" + File.separator
        }

        // The folder is created before the trailing separator is appended; createDirectory accepts
        // the path either way.
        DirectoryUtil.createDirectory(folderPath)

        if (!folderPath.endsWith(File.separator)) {
            folderPath += File.separator
        }

        var photoName = fileName
        if (photoName.isNullOrBlank()) {
            // The default name is the current time in milliseconds followed by ".png".
            photoName = System.currentTimeMillis().toString() + ".png"
        }

        val fp = folderPath + photoName

        val intent = Intent("android.media.action.IMAGE_CAPTURE")
        // The camera app writes the full image to this Uri, which is a FileProvider content Uri
        // from API 24.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, DirectoryUtil.getFileUri(activity, fp))
        activity.startActivityForResult(intent, cameraRequestCode)
        // The caller must keep this path for handleCameraResult, because the result Intent is not
        // read for it.
        return fp
    }

    /**
     * 剪切图片
     */
    fun cropPhoto(activity: AppCompatActivity, path: String, outPath: String) {
        if (path.isNotBlank() && outPath.isNotBlank()) {

            // The output file is deleted and then recreated empty, so the crop activity writes
            // into a fresh file.
            DirectoryUtil.deleteFile(outPath)
            DirectoryUtil.createFile(outPath)

            // Asks for a square 1:1 region scaled to 200 by 200 and written as PNG to outPath.
            // Because "return-data" is false, the image is not returned in the Intent.
            val intent = Intent("com.android.camera.action.CROP")
            intent.setDataAndType(DirectoryUtil.getFileUri(activity, path), "image/*")
            intent.putExtra("crop", "true")
            intent.putExtra("aspectX", 1)
            intent.putExtra("aspectY", 1)
            intent.putExtra("outputX", 200)
            intent.putExtra("outputY", 200)
            intent.putExtra("scale", true)
            intent.putExtra("return-data", false)
            intent.putExtra("noFaceDetection", true)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // 图片读写权限
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            // The output uses a plain file Uri, while the input goes through getFileUri.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(outPath)))
            intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString())

            activity.startActivityForResult(intent, cropRequestCode)
        }
    }

    private fun resolveMediaUri(activity: AppCompatActivity, data: Intent): Uri {
        val uri = data.data
        val type = data.type
        return if (uri.scheme == "file" && type != null && type.contains("image/*")) {
            val encodedPath = uri.encodedPath
            if (encodedPath != null) {
                var selection: String? = "(_data=?)"
                // Looks up the media store rows whose _data column equals the decoded file path.
                val query = activity.contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    arrayOf(MediaStore.Images.ImageColumns._ID),
                    selection,
                    arrayOf(Uri.decode(encodedPath)),
                    null
                )!!
                // 将光标移至开头 ，这个很重要，不小心很容易引起越界
                query.moveToFirst()
                var columnIndex = 0
                // 游标从顶部开始逐行遍历
                while (!query.isAfterLast) {
                    // When several rows match, the loop ends holding the last row's _ID.
                    columnIndex = query.getInt(
                        query.getColumnIndex(
                            MediaStore.Images.ImageColumns._ID
                        )
                    )
                    query.moveToNext()
                }
                // An id of 0, which means no match, keeps the file Uri. Any other id is appended
                // to the external images content path; id 42 ends the Uri with "/42".
                if (columnIndex != 0) {
                    Uri.parse(
                        "content://media/external/images/media/" + columnIndex
                    )
                } else uri
            } else uri
        } else uri
    }

    /**
     * 拍照返回信息
     */
    fun handleCameraResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        cameraPath: String,
        isProfile: Boolean /*是否需要旋转图片*/
    ): PhotoResult {
        try {
            if (requestCode == cameraRequestCode && resultCode == RESULT_OK && cameraPath.isNotEmpty()) {

                // The EXIF orientation is read only when isProfile is set; otherwise the camera
                // path is returned as is.
                if (isProfile) {

                    val angle = BitmapUtil.getExifRotation(cameraPath)
                    if (angle != 0) {

                        var bmp = BitmapFactory.decodeFile(cameraPath)
                        // Turns the bitmap by the negative EXIF angle, so an EXIF rotation of 90
                        // gives a turn of -90 degrees.
                        bmp = BitmapUtil.rotateBitmap(bmp, -angle.toFloat())

                        val name = DirectoryUtil.getFileNameWithoutExtension(cameraPath)
                        val ext = DirectoryUtil.getFileExtension(cameraPath)
                        val parentPath = DirectoryUtil.getParentPath(cameraPath)
                        // The rotated copy goes next to the original with "_rotate" added to the
                        // name; "/x/1.png" gives "/x/1_rotate.png". It is saved with saveBitmap's
                        // defaults, PNG at quality 100, whatever the extension.
                        val rotatePath = parentPath + File.separator + name + "_rotate." + ext

                        BitmapUtil.saveBitmap(bmp, rotatePath)

                        return PhotoResult(Result.SUCCESS, rotatePath)
                    }
                }

                return PhotoResult(Result.SUCCESS, cameraPath)
            }
        } catch (ignored: Exception) {
        }

        // This point is reached on another request code, a result that is not OK, an empty path or
        // any exception. Only RESULT_CANCELED maps to CANCEL.
        return if (resultCode == RESULT_CANCELED) {
            PhotoResult(Result.CANCEL)
        } else {
            PhotoResult(Result.ERROR)
        }
    }

    /**
     * 剪切图片返回信息
     */
    fun handleCropResult(requestCode: Int, resultCode: Int, data: Intent?, cropPath: String): PhotoResult {
        try {
            // SUCCESS only confirms that the crop activity returned OK; the file at cropPath is
            // not inspected.
            if (requestCode == cropRequestCode && resultCode == RESULT_OK && cropPath.isNotEmpty()) {
                return PhotoResult(Result.SUCCESS, cropPath)
            }
        } catch (ignored: Exception) {
        }

        return if (resultCode == RESULT_CANCELED) {
            PhotoResult(Result.CANCEL)
        } else {
            PhotoResult(Result.ERROR)
        }
    }

    /**
     * 从相册获取图片返回信息
     */
    fun handlePickResult(activity: AppCompatActivity, requestCode: Int, resultCode: Int, data: Intent?): PhotoResult {
        try {
            if (requestCode == pickRequestCode && resultCode == RESULT_OK && data != null && data.data != null) {
                val uri = resolveMediaUri(activity, data)

                // If the resolved Uri's path names an existing file, its absolute path is returned
                // directly.
                val f = File(uri.path)
                if (f.exists()) {
                    val path = f.absolutePath
                    return PhotoResult(Result.SUCCESS, path)
                } else {
                    @Suppress("DEPRECATION")
                    val cursor = activity.managedQuery(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
                    if (cursor != null) {
                        val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                        if (cursor.count > 0 && cursor.moveToFirst()) {
                            val path = cursor.getString(column_index)
                            return PhotoResult(Result.SUCCESS, path)
                        }
                    }
                }
            }
        } catch (ignored: Exception) {
        }

        return if (resultCode == RESULT_CANCELED) {
            PhotoResult(Result.CANCEL)
        } else {
            PhotoResult(Result.ERROR)
        }
    }
}
