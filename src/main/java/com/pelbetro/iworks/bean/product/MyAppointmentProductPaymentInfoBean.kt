package com.pelbetro.iworks.bean.product

import java.io.Serializable

/**
 * 我的预约产品的收款信息
 */
data class MyAppointmentProductPaymentInfoBean(
    var appointmentId: Int? = 0,
    var customerName: String? = null,
    var phone: String? = null,
    var idCard: String? = null,
    var amountMoney: Int? = 0,
    var bankCard: String? = null,
    var bankNameLarge: String? = null,
    var outputBankName: String? = null,
    var facadeIdCard: String? = null,
    var backIdCard: String? = null,
    var facadeBankCard: String? = null,
    var backBankCard: String? = null,
    var accountStatement: String? = null,
    var rateList: List<MyAppointmentProductPaymentInfoRateBean> = arrayListOf()
) : Serializable
