/*
 * Holds one statistics result: six nullable integer counts that default to zero, plus department
 * and person lists that default to empty mutable lists.
 */
package com.pelbetro.iworks.bean.statistics.clockin

import java.io.Serializable

/**
 * Java serialization needs both list element types to be Serializable too, and they are.
 */
data class StatisticsBean(
    var haveAttCount: Int? = 0,
    var attCount: Int? = 0,
    var cdCount: Int? = 0,
    var wqCount: Int? = 0,
    var qjCount: Int? = 0,
    var qkCount: Int? = 0,
    var depCountList: MutableList<StatisticsDepartmentBean> = mutableListOf(),
    var userCountList: MutableList<StatisticsPeopleBean> = mutableListOf()
) : Serializable
