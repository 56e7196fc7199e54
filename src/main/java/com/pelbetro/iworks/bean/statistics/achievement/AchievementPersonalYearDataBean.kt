/*
 * Mirrors the quarter data bean: a nullable year defaulting to 0, plus its data list.
 */
package com.pelbetro.iworks.bean.statistics.achievement

import java.io.Serializable

data class AchievementPersonalYearDataBean(
    var year: Int? = 0,
    var intervalPerformanceList: List<AchievementDataBean> = ArrayList()
) : Serializable
