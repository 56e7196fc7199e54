/*
 * Handles the result of one file-upload request. It updates the matching entry in
 * FolderFileManager and posts a FileSelectionBean carrying the original fileBean on EventBus. Each
 * handler looks the entry up again by the bean's folderId and fileUploadId.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import android.content.Context

import com.pelbetro.iworks.bean.HttpBean
import com.pelbetro.iworks.bean.network_disk.FileBean
import com.pelbetro.iworks.c.a.FileSelectionBean
import com.pelbetro.iworks.manager.FolderFileManager
import com.pelbetro.iworks.mvvm.viewmodel.base.DefaultCallBack
import org.greenrobot.eventbus.EventBus

/**
 * 上传文件
 */
class FileUploadCallBack(
    private val fileBean: FileBean,
    private val context: Context,
    context1: Context
) : DefaultCallBack(context1) {

    /**
     * Message and error outcomes are handled alike. The entry, if found, is flagged isUploadError
     * and status 2 is posted. The event is posted even when findFile returns null.
     */
    override fun showMessage(result: HttpBean) {
        val bean =
            FolderFileManager.getInstance().findFile(fileBean.folderId, fileBean.fileUploadId)
        bean?.isUploadError = true
        EventBus.getDefault().post(FileSelectionBean(fileBean, 2))
    }

    override fun onError(msg: String, code: Int) {
        val bean =
            FolderFileManager.getInstance().findFile(fileBean.folderId, fileBean.fileUploadId)
        bean?.isUploadError = true
        EventBus.getDefault().post(FileSelectionBean(fileBean, 2))
    }

    override fun onSuccess(result: HttpBean) {
        val bean =
            FolderFileManager.getInstance().findFile(fileBean.folderId, fileBean.fileUploadId)
        bean?.apply {
            // On success the entry is removed from FolderFileManager and status 1 is posted. With
            // no matching entry, only the event is posted.
            FolderFileManager.getInstance().removeFile(this)
        }
        EventBus.getDefault().post(FileSelectionBean(fileBean, 1))
    }
}
