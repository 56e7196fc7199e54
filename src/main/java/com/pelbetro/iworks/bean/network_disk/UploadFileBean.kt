/*
 * Pairs a nullable result flag, default false, with a required FileBean.
 */
package com.pelbetro.iworks.bean.network_disk

import java.io.Serializable

data class UploadFileBean(
    var result: Boolean? = false,
    var fileBean: FileBean
) : Serializable
