package com.pelbetro.iworks.bean.customer

import java.io.Serializable

/**
 *    desc : 客户资料列表标题Bean
 */
data class CustomerInfoItemBean(var name:String,
                                var content:String): Serializable
