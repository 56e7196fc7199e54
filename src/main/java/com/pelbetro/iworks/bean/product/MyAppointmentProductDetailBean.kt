/*
 * Holds appointment detail fields plus a list of rate entries as a mutable data class; it is
 * Serializable, so Java serialization writes the nested list too.
 */
package com.pelbetro.iworks.bean.product

import java.io.Serializable

/**
 * Every parameter has a default, so a no-argument construction works; numbers start at 0, strings
 * at null, and rateList at an empty list, never null.
 */
data class MyAppointmentProductDetailBean(
    var appointmentId: Int? = 0,
    var serialNumber: String? = null,
    var productName: String? = null,
    var projectAmount: Int? = 0,
    var bespeakMoney: Int? = 0,
    var createTime: Long? = 0,
    var customerName: String? = null,
    var phone: String? = null,
    var idCard: String? = null,
    var failText: String? = null,
    var rate: String? = null,
    var amountMoney: Int? = 0,
    var bespeakDate: Long? = 0,
    var productStartDate: Long? = 0,
    var actualInvestment: Int? = 0,
    var status: Int? = 0,
    var accountCard: String? = null,
    var bankName: String? = null,
    var accountName: String? = null,
    var rateList: MutableList<MyAppointmentProductDetailRateBean> = mutableListOf(),
    var investmentMoneyZc: Int? = 0,
) : Serializable
