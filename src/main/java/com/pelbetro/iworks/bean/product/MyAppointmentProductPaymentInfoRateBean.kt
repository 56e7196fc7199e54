/*
 * Holds one rate and money pair; a payment info bean keeps a list of these in rateList.
 */
package com.pelbetro.iworks.bean.product

import java.io.Serializable

data class MyAppointmentProductPaymentInfoRateBean(
    var rate: String? = null,
    var money: Int? = 0,
) : Serializable
