package com.pelbetro.iworks.bean.customer

import java.io.Serializable

/**
 * 客户列表
 */
data class CustomerBean(var id: Int? = 0, var customerName: String? = null, var phone: String? = null, var idcard: String? = null, var avatar: String? = null, var initial: String? = null, var customerLabels: MutableList<CustomerTagBean> = ArrayList()): Serializable {
}
