/*
 * Carries one department's sales figures and whether the viewer is a manager; every field is
 * nullable, but numbers default to zero and the flag to false.
 */
package com.pelbetro.iworks.bean.statistics

import java.io.Serializable

/**
 * deptId defaults to 0, so an unset department reads as id 0.
 */
data class StatisticsAchievementBean(var dayPerformance : Double? = 0.0,/*日业绩*/
                                     var monthPerformance:Double? = 0.0,/*月业绩*/
                                     var sequentialChange: Double? = 0.0,/*环比*/
                                     var whetherManager :Boolean? = false,/*是否是经理*/
                                     var deptId : Int? = 0,
                                     var deptName :String? = null/*部门*/
): Serializable
