package com.pelbetro.iworks.bean.attendance

import java.io.Serializable

/**
 *<pre>
 *    Description : 统计月打卡天数详情的接口返回model
 *
 *</pre>
 */
data class StatisticsMonthCountItemBean(
    var day: String? = null,/** 日期 */
    var clockTime: Long? = null,/** 打卡时间 */
    var goOff: Int? = 0,/** 是否早退 */
    var unusualDuration: Int? = 0,/**异常时长*/
) : Serializable
