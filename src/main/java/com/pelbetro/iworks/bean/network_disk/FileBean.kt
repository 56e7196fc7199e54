/*
 * Describes a stored file's metadata and its folder id, plus fields for local upload state.
 */
package com.pelbetro.iworks.bean.network_disk

import java.io.Serializable

/**
 * Upload state starts idle, with zero progress and no error.
 */
data class FileBean(
    var id: Int? = 0,
    var name: String? = null,
    var fileMD5: String? = null,
    var fileSize: Long? = 0,
    var fileExtendName: String? = null,
    var folderId: Int? = 0,
    var updateTime: Long? = 0,
    var ossPath: String? = null,
    var fileUploadId: String? = null,
    var isUploading: Boolean = false,
    var progress: Int? = 0,
    var isUploadError:Boolean=false,
) : Serializable
