/*
 * Holds total and today's customer counts, nullable but defaulting to zero.
 */
package com.pelbetro.iworks.bean.statistics

import java.io.Serializable

data class StatisticsCustomerBean(var countCustomer : Int? = 0,
                                    var countCustomerToday : Int? = 0
):Serializable
