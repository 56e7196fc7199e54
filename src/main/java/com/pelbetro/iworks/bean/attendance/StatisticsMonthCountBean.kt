package com.pelbetro.iworks.bean.attendance

import java.io.Serializable

/**
 * Des: 月度考勤统计
 */
data class StatisticsMonthCountBean(
    var realWorkCount: Int? = 0,//实际出勤天数
    var workDayCount: Int? = 0,//应出勤天数
    var restDayWorkCountList: MutableList<StatisticsMonthCountItemBean> = mutableListOf(),//休息日出勤
    var restDayCountList: MutableList<StatisticsMonthCountItemBean> = mutableListOf(),//休息天数
    var lateCountList: MutableList<StatisticsMonthCountItemBean> = mutableListOf(),//迟到次数
    var lateCountDuration: Int? = 0,//迟到时长
    var earlyCountList: MutableList<StatisticsMonthCountItemBean> = mutableListOf(),//早退次数
    var earlyCountDuration: Int? = 0,//早退时长
    var unClockCountList: MutableList<StatisticsMonthCountItemBean> = mutableListOf(),//未打卡次数
    var outWorkList: MutableList<StatisticsMonthCountItemBean> = mutableListOf(),//外出次数
    var minerList: MutableList<StatisticsMonthCountItemBean> = mutableListOf(),//旷工次数
) : Serializable
