/*
 * Carries one set of performance statistics: personal and team performance, month-on-month change,
 * customer and order counts, and average order value.
 */
package com.pelbetro.iworks.bean.statistics.achievement

import java.io.Serializable

/**
 * Every field is nullable yet defaults to zero, so a missing value and an explicit null are not
 * the same.
 */
data class AchievementInfoBean(var personalPerformance:Double? = 0.0,
                               var sequentialChange:Double? = 0.0, //环比变化
                               var teamPerformance:Double? = 0.0,  //团队业绩
                               var newCustomersNum:Int? = 0,       //新增客户
                               var dealCustomersNum:Int? = 0,      //成交客户
                               var rePurchaseCustomersNum:Int? = 0,//复购客户
                               var newReservationOrdersNum:Int? = 0,  //预约中订单数
                               var newDealOrdersNum:Int? = 0,      //产品订单
                               var customerOrderAverage:Double? = 0.0):Serializable //客单价
