/*
 * Pairs one performance amount with its interval; both are nullable and default to zero.
 */
package com.pelbetro.iworks.bean.statistics.achievement

import java.io.Serializable

data class AchievementDataBean(var performance:Double? = 0.0,  //业绩
                               var interval:Long? = 0)  //月份 时间字段
 : Serializable
