/*
 * Holds one department's row: an id, a name, two nullable counts and an average duration.
 */
package com.pelbetro.iworks.bean.statistics.clockin

import java.io.Serializable

data class StatisticsDepartmentBean(
    var id: Int? = 0,
    var depName: String? = null,
    var haveAttCount: Int? = 0,
    var depCount: Int? = 0,
    var avgWorkDuration: Double? = 0.0
) : Serializable
