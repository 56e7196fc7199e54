package com.pelbetro.iworks.manager

import com.pelbetro.iworks.bean.network_disk.FileBean
import com.pelbetro.iworks.c.a.FileIndexBean
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.Okio
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * 对象存储管理类: uploads files to the object storage beside the API server
 * (`<api base>/oss/upload`, multipart with the object key) and gives the URL an object is fetched
 * from (`<api base>/oss/<key>`). Callbacks and events come from OkHttp's thread.
 */
class OssManager private constructor() {
    companion object {
        /**
         * Volatile so a thread reading the field sees the finished instance.
         */
        @Volatile
        private var instance: OssManager? = null

        /**
         * Synchronized so two first calls on different threads cannot create two managers.
         */
        @Synchronized
        fun getInstance() = instance.let {
            // The first call creates the manager; every later call returns that same instance.
            instance = it ?: OssManager()
            instance!!
        }
    }

    /**
     * 文件类型, each stored under its own folder
     */
    enum class Type {
        AVATAR,
        FEEDBACK,
        CLOCKIN,
        QRCODE,
        RECORD
    }

    /**
     * 上传回调
     */
    interface UploadListener {
        /**
         * @param progress 0-100
         */
        fun onProgress(progress: Int)

        /**
         * @param objectKey 存储的key
         * @param path 本地文件路径
         * @param url 访问地址
         */
        fun onSuccess2(objectKey: String, path: String, url: String)

        fun onFailure2(error: String)
    }

    private val client = OkHttpClient()

    /**
     * 进行中的上传, by local path (upload) or upload id (uploadFileBean)
     */
    private val calls = ConcurrentHashMap<String, Call>()

    /**
     * Each type maps to its own top-level folder of the object key, such as avatar/ or record/.
     */
    private fun folder(type: Type) = when (type) {
        Type.AVATAR -> "avatar"
        Type.FEEDBACK -> "feedback"
        Type.CLOCKIN -> "clockin"
        Type.QRCODE -> "qrcode"
        Type.RECORD -> "record"
    }

    /**
     * 访问地址; an empty key gives an empty url
     */
    fun getPresignedUrl(objectKey: String?): String =
            if (objectKey.isNullOrEmpty()) "" else "${ConfigManager.obtain().apiBaseUrl}/oss/$objectKey"

    /**
     * 上传文件, under a new key in the type's folder keeping the file's extension
     */
    fun upload(type: Type, path: String, listener: UploadListener) {
        // The extension is taken from the file name only, so a dot in a directory name is ignored.
        // For example, "/x.y/img.jpg" gives "jpg" and "/x.y/img" gives "".
        val extension = path.substringAfterLast('/').substringAfterLast('.', "")
        // A random key keeps two uploads of the same file apart, for example "avatar/<uuid>.jpg".
        val objectKey = "${folder(type)}/${UUID.randomUUID()}" + if (extension.isEmpty()) "" else ".$extension"
        send(path, objectKey, path, { listener.onProgress(it) }, { success, error ->
            if (success) listener.onSuccess2(objectKey, path, getPresignedUrl(objectKey))
            else listener.onFailure2(error)
        })
    }

    /**
     * 网盘上传: the file goes under fileBean.ossPath; progress, success (index 1) and failure
     * (index 2) are posted as FileIndexBean
     */
    fun uploadFileBean(filePath: String, fileBean: FileBean, uploadId: String) {
        // The total in bytes goes with every event. It is 0 when the file does not exist.
        val total = File(filePath).length().toInt()
        fileBean.isUploading = true
        // Here the map key is uploadId rather than the path, so cancelUpload must be given that
        // id.
        send(uploadId, fileBean.ossPath ?: "", filePath, {
            fileBean.progress = it
            EventBus.getDefault().post(FileIndexBean(fileBean, 0, total))
        }, { success, _ ->
            fileBean.isUploading = false
            fileBean.isUploadError = !success
            EventBus.getDefault().post(FileIndexBean(fileBean, if (success) 1 else 2, total))
        })
    }

    /**
     * 删除本地文件: the local copy of an upload (e.g. a compressed photo) once it is no longer
     * needed; an empty or missing path does nothing
     */
    fun deleteFile(path: String?) {
        if (!path.isNullOrEmpty()) File(path).delete()
    }

    /**
     * 取消上传
     * @param id the path given to upload, or the upload id given to uploadFileBean
     */
    fun cancelUpload(id: String?) {
        // A null id does nothing. Cancelling makes OkHttp call onFailure, which stays silent for a
        // cancelled call.
        calls.remove(id ?: return)?.cancel()
    }

    private fun send(id: String, objectKey: String, path: String, progress: (Int) -> Unit, result: (Boolean, String) -> Unit) {
        val file = File(path)
        val body = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("key", objectKey)
                .addFormDataPart("file", file.name, ProgressBody(file, progress))
                .build()
        val request = Request.Builder()
                .url("${ConfigManager.obtain().apiBaseUrl}/oss/upload")
                .post(body)
                .build()
        val call = client.newCall(request)
        // The call is registered before enqueue so it can be cancelled at once. A second upload
        // with the same id replaces the entry.
        calls[id] = call
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Removed in both callbacks so finished uploads do not stay in the map.
                calls.remove(id)
                // A cancelled upload reports nothing.
                if (!call.isCanceled) result(false, e.message ?: "上传失败")
            }

            override fun onResponse(call: Call, response: Response) {
                calls.remove(id)
                response.use {
                    // A non-2xx answer counts as a failure and carries the HTTP code, for example
                    // "上传失败(413)".
                    result(it.isSuccessful, if (it.isSuccessful) "" else "上传失败(${it.code()})")
                }
            }
        })
    }

    /**
     * The file's bytes, telling the percentage sent as they go.
     */
    private class ProgressBody(private val file: File, private val progress: (Int) -> Unit) : RequestBody() {
        override fun contentType(): MediaType? = MediaType.parse("application/octet-stream")

        /**
         * This must match the bytes writeTo sends, since it becomes the part's length.
         */
        override fun contentLength(): Long = file.length()

        override fun writeTo(sink: BufferedSink) {
            Okio.source(file).use { source ->
                val buffer = okio.Buffer()
                var sent = 0L
                while (true) {
                    val read = source.read(buffer, 8192)
                    if (read == -1L) break
                    sink.write(buffer, read)
                    sent += read
                    // Integer percentage; the max with 1 avoids dividing by zero for an empty
                    // file. For example, 4096 of 16384 bytes sent gives 25.
                    progress((sent * 100 / Math.max(contentLength(), 1)).toInt())
                }
            }
        }
    }
}
