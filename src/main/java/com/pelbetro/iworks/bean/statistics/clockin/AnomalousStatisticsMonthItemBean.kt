package com.pelbetro.iworks.bean.statistics.clockin

/**
 * One person across a month. Each entry in dayList reuses the single-day item bean.
 */
data class AnomalousStatisticsMonthItemBean(
    var avatar: String? = null,
    var name: String? = null,
    var dayList: List<AnomalousStatisticsDayItemBean> = arrayListOf(),
    ) : java.io.Serializable
