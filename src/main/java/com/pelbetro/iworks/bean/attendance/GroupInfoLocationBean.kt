package com.pelbetro.iworks.bean.attendance

import java.io.Serializable

/**
 *description: 考勤组对应的位置信息
 */
data class GroupInfoLocationBean(
        var name: String? = null,                               // 名称
        var lng: Double? = 0.0,                                 // 经度
        var lat: Double? = 0.0,                                 // 纬度
        var address: String? = null,                            // 地址
        var farthestDistance: Int? = 0                             // 范围
) : Serializable
