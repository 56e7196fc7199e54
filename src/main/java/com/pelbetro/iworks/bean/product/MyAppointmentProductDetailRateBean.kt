/*
 * One rate and money pair; it must be Serializable to serialize inside the detail bean's rateList.
 */
package com.pelbetro.iworks.bean.product

import java.io.Serializable

data class MyAppointmentProductDetailRateBean(
    var rate: String? = null,
    var money: Int? = 0,
) : Serializable
