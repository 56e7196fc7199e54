/*
 * Pairs a year with its list of AchievementDataBean interval entries.
 */
package com.pelbetro.iworks.bean.statistics.achievement

import java.io.Serializable

/**
 * The list defaults to an empty ArrayList.
 */
data class AchievementTeamYearDataBean(var year:Int? = 0,
                                       var intervalPerformanceList:List<AchievementDataBean> = java.util.ArrayList()):Serializable{
}
