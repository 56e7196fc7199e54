/*
 * Holds one attendance shift's timing settings as a Serializable data class that Gson can fill
 * from JSON. The JSON keys attShiftCode and attShiftName land in code and name; every other
 * property is read under its own name.
 */
package com.pelbetro.iworks.bean.attendance

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, and keys missing
 * from the JSON keep these defaults. Times stay null strings, while durations and the Int flags
 * isAutoClock, isDef and nextOffWork start at zero.
 */
data class GroupInfoTimeBean(
        /**
         * 编码
         */
        @SerializedName("attShiftCode") var code: String?   = null,

        /**
         * 名称
         */
        @SerializedName("attShiftName") var name: String?   = null,
        /**
         * 开始打卡时间
         */
        var clockStartTime: String? = null,
        /**
         * 结束打卡时间
         */
        var clockEndTime: String? = null,
        /**
         * 上班打卡时间
         */
        var startTime: String? = null,
        /**
         * 异常小时数
         */
        var goWorkUnusualDuration: Double? = 0.0,
        /**
         * 严重异常小时数
         */
        var goWorkUnusualSeriousDuration: Double? = 0.0,
        /**
         * 是否自动打卡
         */
        var isAutoClock: Int? = 0,
        /**
         * 是否默认
         */
        var isDef: Int? = 0,
        /**
         * 下班是否需要打卡
         */
        var nextOffWork: Int? = 0,
        /**
         * 下班打卡时间
         */
        var endTime: String? = null,
        /**
         * 下班异常小时数
         */
        var offWorkUnusualDuration: Double? = 0.0,
        /**
         * 下班严重异常小时数
         */
        var offWorkUnusualSeriousDuration: Double? = 0.0,
        /**
         * 休息开始打卡时间
         */
        var restStartTime: String? = null,
        /**
         * 休息结束打卡时间
         */
        var restEndTime: String? = null,
        /**
         * 工作时长
         */
        var workDuration: Double? = 0.0,
        /**
         * 星期几
         */
        var week: Int? = 0
) : Serializable
