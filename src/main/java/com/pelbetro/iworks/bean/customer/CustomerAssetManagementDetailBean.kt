/*
 * Holds the full record of one customer asset-management appointment as a mutable Serializable
 * data class with no logic of its own.
 */
package com.pelbetro.iworks.bean.customer

import java.io.Serializable

/**
 * Every property is nullable and has a default, numbers 0 and text null, so an instance can be
 * built with no arguments.
 */
data class CustomerAssetManagementDetailBean(

        var appointmentId: Int? = 0,
        var amountMoney: Int? = 0,
        var serialNumber: String? = null,
        var productName: String? = null,
        var customerName: String? = null,
        var bankCard: String? = null,
        var outputBankName: String? = null,
        var managerName: String? = null,
        var endDate:Long?=0,
        var phone: String? = null,
        var idCard: String? = null,
        var accountName: String? = null,
        var accountCard: String? = null,
        var bankName: String? = null,

        var refundBankCard: String? = null,
        var reimbursementBank: String? = null,
        var refundBankNameLarge: String? = null

) : Serializable
