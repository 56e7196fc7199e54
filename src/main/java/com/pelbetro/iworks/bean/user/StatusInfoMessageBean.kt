package com.pelbetro.iworks.bean.user

import java.io.Serializable

/**
 * 状态界面对应状态的内容Bean
 */
data class StatusInfoMessageBean(
    var id: Int? = null,
    var message: String? = null,
    var selected: Int? = 0,
    var customize: Int? = 1
) : Serializable
