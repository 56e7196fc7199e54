/*
 * Serializable holder pairing a business id with its name, both nullable and defaulting to null.
 */
package com.pelbetro.iworks.bean.business

import java.io.Serializable

data class CreateBusinessBean(
    var businessId: Int? = null,
    var businessName: String? = null
) : Serializable{
}
