/*
 * Carries one team's ranking entry (dsId, dsName, teamPerformance, percentage, headLink) as a
 * Serializable data class.
 */
package com.pelbetro.iworks.bean.statistics.achievement

import java.io.Serializable

/**
 * Numeric fields default to zero and text fields to null, though every field accepts null.
 */
data class AchievementTeamRankBean(var dsId:Int? = 0,
                                   var dsName:String? = null,
                                   var teamPerformance:Double? = 0.00,
                                   var percentage:Double? = 0.00,
                                   var headLink:String? = null):Serializable{
}
