/*
 * Holds a summary of one appointment, such as its rate, term and status, as a mutable Serializable
 * data class.
 */
package com.pelbetro.iworks.bean.customer

import java.io.Serializable

/**
 * Numbers default to 0 and text to null, so no argument is required.
 */
data class CustomerAssetManagementItemBean(
        var appointmentId: Int? = 0,
        var productName: String? = null,
        var rate: String? = null,
        var amountMoney: Int? = 0,
        var productTerm: Int? = 0,
        var createTime: Long? = 0,
        var endDate: Long? = 0,
        var stateText: String? = null,
        var status: Int? = 0
) : Serializable
