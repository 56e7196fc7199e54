/*
 * Serializable code-to-codeName pair; both fields are nullable and start null.
 */
package com.pelbetro.iworks.bean

import java.io.Serializable

data class KeyMapBean(
    var code: String? = null,
    var codeName: String? = null
) : Serializable
