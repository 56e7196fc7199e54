/*
 * Bundles a team's yearly statistics: an AchievementInfoBean summary plus lists of per-year
 * interval data, team rankings and product figures.
 */
package com.pelbetro.iworks.bean.statistics.achievement

import java.io.Serializable

/**
 * teamStatisticsInfo defaults to null, but each list defaults to an empty ArrayList and is typed
 * non-null.
 */
data class AchievementTeamYearBean (var teamStatisticsInfo: AchievementInfoBean? = null,
                                    var intervalPerformances:List<AchievementTeamYearDataBean> = java.util.ArrayList(),
                                    var teamPerformances:List<AchievementTeamRankBean> = java.util.ArrayList(),
                                    var productPerformances:List<AchievementProductBean> = java.util.ArrayList()
):Serializable{
}
