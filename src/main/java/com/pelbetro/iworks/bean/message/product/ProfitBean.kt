/*
 * Splits profit entries into a nullable read bean and a mutable unread list.
 */
package com.pelbetro.iworks.bean.message.product

import java.io.Serializable

data class ProfitBean(
    var readList: ProfitReadBean? = null,
    var notReadList: MutableList<ProfitItemBean> = mutableListOf()
) : Serializable
