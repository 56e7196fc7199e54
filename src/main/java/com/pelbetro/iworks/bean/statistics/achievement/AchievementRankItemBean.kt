package com.pelbetro.iworks.bean.statistics.achievement

import java.io.Serializable

/**
 * @description 员工业绩排名数据
 */
data class AchievementRankItemBean(
    //排名员工id
    var staffBusinessId: Int? = 0,

    //排名员工名称
    var staffBusinessName: String? = null,

    //排名员工头像
    var headLink: String? = null,

    //排名名次
    var ranking: Int? = 0,

    //排名变动位置
    var rankingChange: Int? = 0,

    //排名业绩
    var performance: Double? = 0.0,

    var percentage: Double? = 0.0

) : Serializable
