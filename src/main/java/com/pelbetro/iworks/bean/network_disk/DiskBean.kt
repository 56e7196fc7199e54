/*
 * Lists one folder's contents: its id plus folder and file lists, empty by default.
 */
package com.pelbetro.iworks.bean.network_disk

import java.io.Serializable

data class DiskBean(
    var currentFolderId:Int?=0,
    var folderList: MutableList<FolderBean> = mutableListOf(),
    var fileList: MutableList<FileBean> = mutableListOf(),
) : Serializable
