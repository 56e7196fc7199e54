/*
 * Holds a nullable duration string and disturb integer; both default to null.
 */
package com.pelbetro.iworks.bean.user

import java.io.Serializable

data class StatusInfoBean(
    var duration: String? = null,
    var disturb: Int? = null
) : Serializable
