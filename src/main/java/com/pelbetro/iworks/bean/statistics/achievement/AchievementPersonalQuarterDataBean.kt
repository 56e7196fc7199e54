/*
 * Holds one year's interval figures. The year is nullable but defaults to 0.
 */
package com.pelbetro.iworks.bean.statistics.achievement

import java.io.Serializable

data class AchievementPersonalQuarterDataBean(
    var year: Int? = 0,
    var intervalPerformanceList: List<AchievementDataBean> = ArrayList()
) : Serializable
