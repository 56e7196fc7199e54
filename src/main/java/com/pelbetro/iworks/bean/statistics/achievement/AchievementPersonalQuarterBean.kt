/*
 * Groups one person's quarterly results: nullable info and ranking beans, plus per-year entries
 * that default to an empty list.
 */
package com.pelbetro.iworks.bean.statistics.achievement

import java.io.Serializable

data class AchievementPersonalQuarterBean(
    var statisticsPersonalInfo: AchievementInfoBean? = null,
    var intervalPerformances: List<AchievementPersonalQuarterDataBean> = ArrayList(),
    var ranking: AchievementRankBean? = null
) : Serializable
