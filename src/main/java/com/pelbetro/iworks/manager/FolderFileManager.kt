/*
 * Keeps an in-memory cache of FileBean lists per folder id, with null as a valid key. Lookups
 * return the cached list itself, and add and remove change that list and write it back under the
 * file's folderId.
 */
package com.pelbetro.iworks.manager

import com.pelbetro.iworks.bean.network_disk.FileBean

/**
 * 文件管理类，用于存储目录下的文件列表
 */
class FolderFileManager private constructor() {
    companion object {
        @Volatile
        private var instance: FolderFileManager? = null

        @Synchronized
        fun getInstance() = instance.let {
            instance = it ?: FolderFileManager()
            instance!!
        }
    }

    /**
     * 文件夹内文件列表
     */
    private val folderFiles = mutableMapOf<Int?, MutableList<FileBean>>()

    /**
     * 查询文件
     * @param folderId 文件夹id
     * @param fileUploadId 文件id
     */
    fun findFile(folderId: Int?, fileUploadId: String?): FileBean? = getFiles(folderId).firstOrNull {
        it.fileUploadId == fileUploadId
    }

    /**
     * 获取文件夹内文件列表
     * @param folderId 文件夹id
     */
    fun getFiles(folderId: Int?): MutableList<FileBean> {
        // Returns the live cached list, so callers' edits change the cache; an unknown folder gets
        // a fresh list that is not stored.
        return folderFiles[folderId] ?: arrayListOf()
    }

    /**
     * 增加文件
     */
    fun addFile(file: FileBean) {
        val files = getFiles(file.folderId)
        files.add(file)
        // The write-back is needed because getFiles may have returned a new, unstored list for a
        // first file.
        folderFiles[file.folderId] = files
    }

    /**
     * 移除文件
     */
    fun removeFile(file: FileBean) {
        val files = getFiles(file.folderId)
        var deleteIndex = -1
        // The whole list is scanned and the last match wins; with ids [a, b, a], removing a
        // deletes index 2 and leaves [a, b].
        files.forEachIndexed { index, fileBean ->
            if (fileBean.fileUploadId == file.fileUploadId) {
                deleteIndex = index
            }
        }
        if (deleteIndex != -1) {
            files.removeAt(deleteIndex)
        }
        folderFiles[file.folderId] = files
    }
}
