package com.pelbetro.iworks.bean.user

import java.io.Serializable

/**
 * 在线状态Bean
 */
data class StatusBean(
    var id: Int? = null,
    var statusName: String? = null,
    var message: String? = null,
    var icon: String? = null,
    var currentStatus: String? = null
) : Serializable
