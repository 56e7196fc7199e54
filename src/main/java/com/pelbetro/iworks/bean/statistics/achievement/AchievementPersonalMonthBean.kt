/*
 * Bundles one person's summary statistics, per-interval performance entries and a ranking; both
 * objects default to null, and the list defaults to empty.
 */
package com.pelbetro.iworks.bean.statistics.achievement

import java.io.Serializable

data class AchievementPersonalMonthBean(var statisticsPersonalInfo:AchievementInfoBean? = null,
                                        var intervalPerformanceList: List<AchievementDataBean> = ArrayList(),
                                        var ranking: AchievementRankBean? = null):Serializable
