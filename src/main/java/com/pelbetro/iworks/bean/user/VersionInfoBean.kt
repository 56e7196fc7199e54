/*
 * Serializable version record; forceUpdate is nullable but defaults to 0, not null.
 */
package com.pelbetro.iworks.bean.user

import java.io.Serializable

data class VersionInfoBean(var version: String?=null, var updateInfo: String? = null, var address: String? = null, var forceUpdate: Int? = 0):Serializable
