/*
 * Mutable, serializable user status record; every field is nullable and defaults to null.
 */
package com.pelbetro.iworks.bean.user

import java.io.Serializable

data class UserStatusBean(var stateId: Int? = null, var status: String? = null, var message: String? = null, var icon: String? = null, var autoOrg: Int? = null): Serializable
