/*
 * Serializable name/content pair; both fields are required and never null.
 */
package com.pelbetro.iworks.bean.crm

import java.io.Serializable

data class CustomerInfoItemBean(var name: String,var content: String): Serializable
