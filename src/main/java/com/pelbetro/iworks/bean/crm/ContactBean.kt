/*
 * Serializable contact record; every field is nullable and defaults to null.
 */
package com.pelbetro.iworks.bean.crm

import java.io.Serializable

data class ContactBean(var name: String? = null, var phone: String? = null,var pinyin: String? = null,var pinyinInitials: String? = null): Serializable
