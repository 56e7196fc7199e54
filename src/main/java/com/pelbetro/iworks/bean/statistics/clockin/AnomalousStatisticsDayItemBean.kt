package com.pelbetro.iworks.bean.statistics.clockin

/**
 * One person's entry for a single day. Every field is nullable; the two Int fields default to zero
 * and all the others default to null.
 */
data class AnomalousStatisticsDayItemBean(
    var avatar: String? = null,
    var day: String? = null,
    var depName: String? = null,
    var goOff: Int? = 0,
    var goWorkUnusualDuration: Int? = 0,
    var name: String? = null,
    var qjTime: String? = null,
    ) : java.io.Serializable
