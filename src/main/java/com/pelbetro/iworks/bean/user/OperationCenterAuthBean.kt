package com.pelbetro.iworks.bean.user

import java.io.Serializable

/**
 * 运营中心权限bean
 */
data class OperationCenterAuthBean(
    var hasOperationAuthority: Boolean? = false
) : Serializable
