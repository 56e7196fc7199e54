package com.pelbetro.iworks.bean.attendance

import java.io.Serializable

/**
 *description: 考勤组设备信息
 */
data class GroupInfoDeviceBean(
        var name: String? = null                                // 设备类型
) : Serializable
