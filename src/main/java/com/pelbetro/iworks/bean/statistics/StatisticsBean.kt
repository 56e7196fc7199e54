/*
 * Groups the sales, customer and attendance sections into one serializable object; each section
 * defaults to null, so readers must null-check.
 */
package com.pelbetro.iworks.bean.statistics

import java.io.Serializable

data class StatisticsBean(var salesPerformance:StatisticsAchievementBean? = null,/*销售业绩*/
                          var newCustomer : StatisticsCustomerBean? = null,/*新增客户*/
                          var attendanceStatistics : StatisticsAttendanceBean? = null/*出勤统计*/
):Serializable
