package com.pelbetro.iworks.bean.product

import java.io.Serializable

/**
 * 我的预约产品
 */
data class MyAppointmentProductItemBean(
    var appointmentId: Int? = 0,
    var customerName: String? = null,
    var typeText: String? = null,
    var bespeakMoney: Int? = 0,
    var productName: String? = null,
    var status: Int? = 0,
    var productStartDate: Long? = 0L
) : Serializable
