/*
 * Sends network-disk requests for files and folders. Each method packs its arguments into a new
 * Gson JsonObject under fixed key names and passes it to the matching method of
 * ConfigManager.obtain().mNetworkDiskService. It then attaches the caller's callback through
 * addSubscribe and returns the RxJava Disposable, which the caller can dispose to cancel the
 * request. No state is kept between calls, so the methods have no required order. Nullable
 * arguments are not dropped, because Gson's addProperty stores a JSON null for a null value, so
 * every key is still sent.
 */
package com.pelbetro.iworks.mvvm.api

import com.alnonor.frame.extend.addSubscribe
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.pelbetro.iworks.manager.ConfigManager
import com.pelbetro.iworks.mvvm.viewmodel.base.DefaultCallBack
import com.pelbetro.iworks.mvvm.viewmodel.base.LoadingCallBack
import io.reactivex.disposables.Disposable

class FileRepository : PhoneParams() {

    fun queryStaffBusiness(staffBusinessId: Int?, callback: DefaultCallBack): Disposable {

        val params = JsonObject()
        // A null id still produces the key, as {"staffBusinessId": null}, so the service receives
        // the field either way.
        params.addProperty("staffBusinessId",staffBusinessId)

        val subscribe =
            ConfigManager.obtain().mNetworkDiskService.queryStaffBusiness(params)
                .addSubscribe(callback)
        return subscribe
    }



    /**
     * order and sort are passed through as raw integers with no checking here; all four keys are
     * always present, null ones as JSON null.
     */
    fun listFiles(
        staffBusinessId: Int?,
        currentFolderId: Int?,
        order: Int?,
        sort: Int?,
        callback: DefaultCallBack
    ): Disposable {

        val params = JsonObject()
        params.addProperty("staffBusinessId",staffBusinessId)
        params.addProperty("currentFolderId",currentFolderId)
        params.addProperty("order",order)
        params.addProperty("sort",sort)

        val subscribe =
            ConfigManager.obtain().mNetworkDiskService.listFiles(params)
                .addSubscribe(callback)
        return subscribe
    }


    /**
     * Five keys here, businessId, staffBusinessId, fileMD5, fileSize and fileExtendName, match the
     * request built by checkFileMd5, so the same values can feed both calls. fileSize is a Long,
     * so sizes beyond the Int range are sent without truncation.
     */
    fun uploadFile(businessId: Int?, staffBusinessId: Int?, folderId: Int?, name: String?, fileMD5: String?, fileSize: Long?, fileExtendName: String?, ossPath: String?, callback: DefaultCallBack): Disposable {
        val params = JsonObject()
        params.addProperty("businessId",businessId)
        params.addProperty("staffBusinessId",staffBusinessId)
        params.addProperty("folderId",folderId)
        params.addProperty("name",name)
        params.addProperty("fileMD5",fileMD5)
        params.addProperty("fileSize",fileSize)
        params.addProperty("fileExtendName",fileExtendName)
        params.addProperty("ossPath",ossPath)


        val subscribe =
            ConfigManager.obtain().mNetworkDiskService.uploadFile(params).addSubscribe(callback)
        return subscribe

    }



    /**
     * Takes a LoadingCallBack rather than a DefaultCallBack. A null parentId or name is sent as
     * JSON null, not left out.
     */
    fun createFolder(
        staffBusinessId: Int?,
        parentId: Int?,
        name: String?,
        callback: LoadingCallBack
    ): Disposable {
        val params = JsonObject()
        params.addProperty("staffBusinessId",staffBusinessId)
        params.addProperty("parentId",parentId)
        params.addProperty("name",name)
        val subscribe =
            ConfigManager.obtain().mNetworkDiskService.createFolder(params).addSubscribe(callback)

        return subscribe
    }

    fun checkFileMd5(
        businessId: Int?,
        staffBusinessId: Int?,
        fileMD5: String?,
        fileSize: Long?,
        fileExtendName: String?,
        callback: DefaultCallBack
    ): Disposable {
        val params = JsonObject()
        params.addProperty("businessId",businessId)
        params.addProperty("staffBusinessId",staffBusinessId)
        params.addProperty("fileMD5",fileMD5)
        params.addProperty("fileSize",fileSize)
        params.addProperty("fileExtendName",fileExtendName)
        val subscribe =
            ConfigManager.obtain().mNetworkDiskService.checkFileMd5(params).addSubscribe(callback)

        return subscribe
    }

    /**
     * The name and fileExtendName are sent as separate keys, whereas renameFolder sends only a
     * name.
     */
    fun renameFile(
        staffBusinessId: Int?,
        id: Int?,
        name: String?,
        fileExtendName: String?,
        callback: LoadingCallBack
    ): Disposable {
        val params = JsonObject()
        params.addProperty("staffBusinessId",staffBusinessId)
        params.addProperty("id",id)
        params.addProperty("name",name)
        params.addProperty("fileExtendName",fileExtendName)
        val subscribe =
            ConfigManager.obtain().mNetworkDiskService.renameFile(params).addSubscribe(callback)

        return subscribe
    }

    fun moveFiles(
        staffBusinessId: Int?,
        currentFolderId: Int?,
        folderIds: List<Int>?,
        fileIds: List<Int>?,
        callback: LoadingCallBack
    ): Disposable {
        val params = JsonObject()
        params.addProperty("staffBusinessId",staffBusinessId)
        // Both arrays are created and attached even when the input list is null, so the request
        // always carries folderList and fileList. For example, folderIds = [3, 5] with fileIds =
        // null sends folderList [3, 5] and fileList [].
        val folderList = JsonArray()
        val fileList = JsonArray()
        folderIds?.forEach {
            folderList.add(it)
        }
        fileIds?.forEach {
            fileList.add(it)
        }
        // currentFolderId goes in as a single value next to the two id arrays, so every listed
        // folder and file is tied to the same currentFolderId.
        params.addProperty("currentFolderId",currentFolderId)
        params.add("folderList",folderList)
        params.add("fileList",fileList)
        val subscribe =
            ConfigManager.obtain().mNetworkDiskService.moveFiles(params).addSubscribe(callback)

        return subscribe
    }

    fun deleteFiles(
        staffBusinessId: Int?,
        folderIds: List<Int>?,
        fileIds: List<Int>?,
        callback: LoadingCallBack
    ): Disposable {
        val params = JsonObject()
        params.addProperty("staffBusinessId",staffBusinessId)
        val folderList = JsonArray()
        val fileList = JsonArray()
        // As in moveFiles, null or empty id lists become empty JSON arrays, but no currentFolderId
        // is included.
        folderIds?.forEach {
            folderList.add(it)
        }
        fileIds?.forEach {
            fileList.add(it)
        }
        params.add("folderList",folderList)
        params.add("fileList",fileList)


        val subscribe =
            ConfigManager.obtain().mNetworkDiskService.deleteFiles(params).addSubscribe(callback)

        return subscribe
    }

    /**
     * The same shape as renameFile, without fileExtendName; it reports through a LoadingCallBack.
     */
    fun renameFolder(
        staffBusinessId: Int?,
        id: Int?,
        name: String?,
        callback: LoadingCallBack
    ): Disposable {
        val params = JsonObject()
        params.addProperty("staffBusinessId",staffBusinessId)
        params.addProperty("id",id)
        params.addProperty("name",name)
        val subscribe =
            ConfigManager.obtain().mNetworkDiskService.renameFolder(params).addSubscribe(callback)

        return subscribe
    }
}
