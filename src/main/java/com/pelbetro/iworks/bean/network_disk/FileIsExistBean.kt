/*
 * Pairs the upload and fastUpload flags and an ossPath with the FileBean they concern.
 */
package com.pelbetro.iworks.bean.network_disk

import com.google.gson.annotations.Expose
import java.io.Serializable

/**
 * fileBean has no default, so every construction must supply it.
 */
data class FileIsExistBean(
    var upload: Boolean? = false,
    var fastUpload: Boolean? = false,
    var ossPath: String? = null,
    // Neither serialized nor deserialized by Gson
    @Expose(serialize = false, deserialize = false)
    var fileBean: FileBean
) : Serializable
