/*
 * Yearly counterpart of the quarter bean. It has the same three fields, with per-year entries
 * typed as AchievementPersonalYearDataBean.
 */
package com.pelbetro.iworks.bean.statistics.achievement

import java.io.Serializable

data class AchievementPersonalYearBean(
    var statisticsPersonalInfo: AchievementInfoBean? = null,
    var intervalPerformances: List<AchievementPersonalYearDataBean> = ArrayList(),
    var ranking: AchievementRankBean? = null
) : Serializable
