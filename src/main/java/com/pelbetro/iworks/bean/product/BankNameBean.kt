/*
 * Serializable data holder for one nullable head bank name, null by default.
 */
package com.pelbetro.iworks.bean.product

import java.io.Serializable

data class BankNameBean(var headBank: String? = null) : Serializable
