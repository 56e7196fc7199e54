package com.pelbetro.iworks.bean.statistics.achievement

import java.io.Serializable

/**
 * @description 小组业绩其它统计实体
 */
data class AchievementTeamQuarterDataBean(

    //年份
    var year: Int? = 0,

    //区间业绩
    var intervalPerformanceList: MutableList<AchievementDataBean> = mutableListOf()

) : Serializable
