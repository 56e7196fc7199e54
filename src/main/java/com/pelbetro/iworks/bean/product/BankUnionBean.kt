/*
 * Serializable bank branch record with its head bank and location; every field is a nullable
 * String and null by default.
 */
package com.pelbetro.iworks.bean.product

import java.io.Serializable

data class BankUnionBean(
    var branchNo: String? = null,
    var branchBank: String? = null,
    var headBank: String? = null,
    var province: String? = null,
    var city: String? = null
) : Serializable
