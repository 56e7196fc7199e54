/*
 * Pairs a required integer type with an optional department and an optional person.
 */
package com.pelbetro.iworks.bean.statistics.clockin

import java.io.Serializable

data class StatisticsItemBean(
    var type: Int,
    var department: StatisticsDepartmentBean? = null,
    var people: StatisticsPeopleBean? = null
) : Serializable
