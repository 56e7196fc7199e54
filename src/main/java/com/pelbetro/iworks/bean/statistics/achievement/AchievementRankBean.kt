/*
 * Pairs a nullable personal rank entry with a top list that defaults to empty.
 */
package com.pelbetro.iworks.bean.statistics.achievement

import java.io.Serializable

data class AchievementRankBean(
    var personalRanking: AchievementRankItemBean? = null,
    var topFive: List<AchievementRankItemBean> = ArrayList()
) : Serializable
