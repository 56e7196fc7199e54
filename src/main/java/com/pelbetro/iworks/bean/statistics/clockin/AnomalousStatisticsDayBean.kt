/*
 * Groups per-day anomaly entries into four separately named lists, each empty unless supplied.
 * Being Serializable, it can be stored or passed whole together with its item beans.
 */
package com.pelbetro.iworks.bean.statistics.clockin

data class AnomalousStatisticsDayBean(
    var cdCountList: List<AnomalousStatisticsDayItemBean> = arrayListOf(),
    var wqCountList: List<AnomalousStatisticsDayItemBean> = arrayListOf(),
    var qjCountList: List<AnomalousStatisticsDayItemBean> = arrayListOf(),
    var qkCountList: List<AnomalousStatisticsDayItemBean> = arrayListOf(),
    ) : java.io.Serializable
