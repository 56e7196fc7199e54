/*
 * Holds one day's attendance record as a plain mutable value: group and shift text, rest times,
 * and paired go-work/off-work times, statuses, locations, clock types and durations, with no
 * behaviour of its own.
 */
package com.pelbetro.iworks.bean.attendance

import java.io.Serializable

/**
 * Every property has a default, so a no-argument constructor exists; Int fields start at 0, while
 * strings and both Long times start at null. Any field may still be set to null. Equality and copy
 * cover all properties.
 */
data class ClockinDayStatusBean(
        var day: String? = null,
        var attGroupName: String? = null,
        var shiftInfo: String? = null,
        var restStartTime: String? = null,
        var restEndTime: String? = null,
        var goWorkTime: Long? = null,
        var goWorkStatus: Int? = 0,
        var goWorkLocationName: String? = null,
        var goWorkClockType: Int? = 0,
        var goWorkConsultTime: String? = null,
        var offWorkTime: Long? = null,
        var offWorkStatus: Int? = 0,
        var offWorkLocationName: String? = null,
        var offWorkClockType: Int? = 0,
        var offWorkConsultTime: String? = null,
        var goWorkUnusualDuration: Int? = 0,
        var goWorkUnusualDurationS: Int? = 0,
        var offWorkUnusualDuration: Int? = 0,
        var offWorkUnusualDurationS: Int? = 0,
        var overDuration: Int? = 0,
        var workDuration: Int? = 0,
        var whatDay: Int? = 0,
        var goWorkSpeed: Int? = 0,
        var offWorkSpeed: Int? = 0

) : Serializable
