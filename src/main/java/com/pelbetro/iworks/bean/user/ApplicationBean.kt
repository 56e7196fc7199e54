/*
 * Holds one function app's id, name, icon URL and jump URL as a Serializable value.
 */
package com.pelbetro.iworks.bean.user

import java.io.Serializable

data class ApplicationBean(
    var id: Int? = 0,
    var functionAppName: String? = null,
    var functionAppIconUrl: String? = null,//功能应用图标URL
    var functionAppUrl: String? = null//功能应用跳转URL
) : Serializable
