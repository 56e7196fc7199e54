package com.pelbetro.iworks.bean.statistics.clockin

/**
 * Month-level counterpart of the day grouping. It has the same four list names, but each holds
 * per-person month entries instead of single-day entries, and each list is empty by default.
 */
data class AnomalousStatisticsMonthBean(
    var cdCountList: List<AnomalousStatisticsMonthItemBean> = arrayListOf(),
    var wqCountList: List<AnomalousStatisticsMonthItemBean> = arrayListOf(),
    var qjCountList: List<AnomalousStatisticsMonthItemBean> = arrayListOf(),
    var qkCountList: List<AnomalousStatisticsMonthItemBean> = arrayListOf(),
    ) : java.io.Serializable
