/*
 * Tallies attendance outcomes in four nullable counters that start at zero.
 */
package com.pelbetro.iworks.bean.statistics

import java.io.Serializable

data class StatisticsAttendanceBean(var normal : Int? = 0,/*正常*/
                                    var lated : Int? = 0,/*迟到*/
                                    var onLeave: Int? = 0,/*早退*/
                                    var outside: Int? = 0/*外勤*/
):Serializable
