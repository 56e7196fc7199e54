package com.pelbetro.iworks.bean.statistics.achievement

import java.io.Serializable

/**
 * @description 小组月度统计数据
 */
data class AchievementTeamMonthBean(

    //小组指标对比
    var teamStatisticsInfo: AchievementInfoBean? = null,

    //小组区间业绩
    var intervalPerformanceList: MutableList<AchievementDataBean> = mutableListOf(),

    //团队排名数据
    var teamPerformances: MutableList<AchievementTeamRankBean> = mutableListOf(),

    //产品业绩
    var productPerformances: MutableList<AchievementProductBean> = mutableListOf()

) : Serializable
