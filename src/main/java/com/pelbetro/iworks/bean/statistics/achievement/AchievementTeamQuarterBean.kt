package com.pelbetro.iworks.bean.statistics.achievement

import java.io.Serializable

/**
 * @description 小组季度统计信息
 */
data class AchievementTeamQuarterBean(

    //小组指标对比
    var teamStatisticsInfo: AchievementInfoBean? = null,

    //小组区间业绩
    var intervalPerformances: MutableList<AchievementTeamQuarterDataBean> = mutableListOf(),

    //小组排名数据
    var teamPerformances: MutableList<AchievementTeamRankBean> = mutableListOf(),

    //产品业绩
    var productPerformances: MutableList<AchievementProductBean> = mutableListOf()

) : Serializable
