/*
 * Holds one person's row: a name, an avatar string, an integer isAtt and a work duration, all
 * nullable.
 */
package com.pelbetro.iworks.bean.statistics.clockin

import java.io.Serializable

data class StatisticsPeopleBean(
    var name: String? = null,
    var avatar: String? = null,
    var isAtt: Int? = 0,
    var workDuration: Double? = 0.0
) : Serializable
