/*
 * Exposes network-disk operations that forward to the FileRepository model and report results
 * through MutableLiveData fields. These cover listing, existence checks, capacity, renaming,
 * moving, deleting, folder creation and upload. Capacity, existence and listing requests use
 * DefaultCallBack and parse result.data into beans through a Gson JSON round trip with the
 * matching TypeToken. The remaining edit operations use LoadingCallBack and publish result.success
 * as a Boolean. Upload is the exception: it publishes nothing here and leaves the outcome to
 * FileUploadCallBack, which updates FolderFileManager and posts EventBus events.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.content.Context

import com.google.gson.Gson
import com.pelbetro.iworks.bean.HttpBean
import com.pelbetro.iworks.bean.network_disk.CapacityBean
import com.pelbetro.iworks.bean.network_disk.DiskBean
import com.pelbetro.iworks.bean.network_disk.FileBean
import com.pelbetro.iworks.bean.network_disk.FileIsExistBean
import com.pelbetro.iworks.mvvm.api.FileRepository
import com.pelbetro.iworks.mvvm.viewmodel.base.BaseViewModel
import com.pelbetro.iworks.mvvm.viewmodel.base.DefaultCallBack
import com.pelbetro.iworks.mvvm.viewmodel.base.LoadingCallBack

/***
 * 网盘相关功能。
 */
class NetworkDiskViewModel : BaseViewModel<FileRepository>() {

    /**
     * 网盘文件信息
     */
    val diskInfo = MutableLiveData<DiskBean>()

    /**
     * 重命名成功
     */
    val renameSuccess = MutableLiveData<Boolean>()

    /**
     * 判断文件是否存在
     */
    val fileExistInfo: MutableLiveData<FileIsExistBean> = MutableLiveData()

    /***
     * 用户容量信息
     */
    val capacityInfo = MutableLiveData<CapacityBean?>()

    /***
     * 移动成功
     */
    val moveSuccess = MutableLiveData<Boolean>()

    /***
     * 创建文件夹成功
     */
    val createFolderSuccess = MutableLiveData<Boolean>()

    /***
     * 删除成功
     */
    val deleteItemsSuccess = MutableLiveData<Boolean>()
    /***
     * 删除成功
     */
    val deleteFilesSuccess = MutableLiveData<Boolean>()

    /***
     * 获取用户容量信息
     * @param context Context
     * @param staffInfoId Int?
     */
    fun fetchCapacity(context: Context, staffInfoId: Int?) {
        // Both showMessage and onError set capacityInfo to null, which is why the field is
        // nullable. Observers then see null after a failure instead of a stale value.
        model.queryStaffBusiness(
            staffBusinessId = staffInfoId,
            callback = object : DefaultCallBack(context) {
                override fun onSuccess(result: HttpBean) {
                    val json = Gson().toJson(result.data)
                    // Parsed through CapacityTypeToken; a null payload also publishes null.
                    capacityInfo.value =
                        Gson().fromJson(json, CapacityTypeToken().type)

                }

                override fun showMessage(result: HttpBean) {
                    capacityInfo.value = null
                }

                override fun onError(msg: String, code: Int) {
                    capacityInfo.value = null
                }


            }
        )
    }

    /**
     * 获取文件是否存在
     */
    fun checkFileExist(
        context: Context, staffInfoId: Int?,
        businessId: Int?, fileBean: FileBean
    ) {
        model.checkFileMd5(
            businessId = staffInfoId,
            staffBusinessId = businessId,
            fileMD5 = fileBean.fileMD5,
            fileSize = fileBean.fileSize,
            fileExtendName = fileBean.fileExtendName,
            callback = object : DefaultCallBack(context) {
                override fun onSuccess(result: HttpBean) {
                    val json = Gson().toJson(result.data)
                    val bean = Gson().fromJson<FileIsExistBean>(
                        json, FileExistTypeToken().type
                    )
                    // The original FileBean is attached to the parsed result so fileExistInfo
                    // observers know which file the answer refers to. If parsing yields null,
                    // nothing is attached and null is published.
                    bean?.fileBean = fileBean
                    fileExistInfo.value = bean
                }


            }
        )

    }

    /**
     * 获取文件列表，可设置 page，limit，businessId 以及folderId（id）
     */
    fun fetchDisk(
        context: Context, folderId: Int?, page: Int?, limit: Int?,
        businessId: Int?
    ) {
        model.listFiles(
            staffBusinessId = folderId,
            currentFolderId = page,
            order = limit,
            sort = businessId,
            callback = object : DefaultCallBack(context){
                // Only onSuccess is overridden, so after a failure diskInfo keeps its previous
                // listing.
                override fun onSuccess(result: HttpBean) {

                    val json = Gson().toJson(result.data)
                    diskInfo.value =
                        Gson().fromJson(json, DiskTypeToken().type)


                }
            }
        )
    }

    /**
     * 重命名文件
     */
    fun renameFile(context: Context, staffInfoId: Int?, id: Int?, name: String?) {
        model.createFolder(
            staffBusinessId = staffInfoId,
            parentId = id,
            name = name,
            callback = object : LoadingCallBack(context) {
                override fun onSuccess(result: HttpBean) {
                    // renameSuccess takes result.success; the payload is not read.
                    renameSuccess.value = result.success
                }

            }
        )
    }


    /**
     * 移动文件信息
     */
    fun moveFile(
        context: Context, staffInfoId: Int?,
        businessId: Int?,
        folderIds: String?, oldFolderId: String?
    ) {
        model.renameFile(
            staffBusinessId = staffInfoId,
            id = businessId,
            name = folderIds,
            fileExtendName = oldFolderId,
            callback = object : LoadingCallBack(context) {
                override fun onSuccess(result: HttpBean) {
                    // moveSuccess takes result.success; the payload is not read.
                    moveSuccess.value = result.success
                }

            }
        )
    }

    /**
     * 删除文件列表
     */
    fun deleteFiles(
        context: Context,
        staffInfoId: Int?,
        businessId: Int?,
        folderIdList: List<Int>?,
        fileIdList: List<Int>?
    ) {
        model.moveFiles(
            staffInfoId,
            businessId,
            folderIdList,
            fileIdList,
            callback = object : LoadingCallBack(context) {
                override fun onSuccess(result: HttpBean) {
                    // deleteFilesSuccess is separate from deleteItemsSuccess, so observers of one
                    // are not notified by the other method's result.
                    deleteFilesSuccess.value = result.success
                }

            }
        )
    }

    /**
     * 删除文件
     */
    fun deleteItems(
        context: Context,
        staffInfoId: Int?,
        folderIdList: List<Int>?,
        fileIdList: List<Int>?
    ) {
        model.deleteFiles(
            staffBusinessId = staffInfoId,
            fileIds = fileIdList,
            folderIds = folderIdList,
            callback = object : LoadingCallBack(context) {
                override fun onSuccess(result: HttpBean) {
                    // Publishes to deleteItemsSuccess only; deleteFiles reports on its own field.
                    deleteItemsSuccess.value = result.success
                }

            }
        )
    }

    /**
     *  上传新文件
     */
    fun uploadFile(context: Context, staffInfoId: Int?, businessId: Int?, fileBean: FileBean) {
        // All file details come from fileBean. FileUploadCallBack, not LiveData, receives the
        // outcome, changing FolderFileManager and posting a FileSelectionBean on EventBus.
        model.uploadFile(
            businessId = staffInfoId,
            staffBusinessId = businessId,
            folderId = fileBean.folderId,
            name = fileBean.name,
            fileMD5 = fileBean.fileMD5,
            fileSize = fileBean.fileSize,
            fileExtendName = fileBean.fileExtendName,
            ossPath = fileBean.ossPath,
            callback = FileUploadCallBack(fileBean, context, context)
        )
    }

    /**
     * 创建文件夹
     */
    fun createFolder(context: Context, staffInfoId: Int?, folderId: Int?, folderName: String?) {
        model.renameFolder(
            staffBusinessId = staffInfoId,
            id = folderId,
            name = folderName,
            callback = object : LoadingCallBack(context) {
                override fun onSuccess(result: HttpBean) {
                    // createFolderSuccess takes result.success; the payload is not read.
                    createFolderSuccess.value = result.success
                }
            }
        )
    }

}
