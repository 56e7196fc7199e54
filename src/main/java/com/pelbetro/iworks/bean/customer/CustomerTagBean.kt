package com.pelbetro.iworks.bean.customer

import java.io.Serializable

/**
 *    desc :  客户标签Bean
 */
data class CustomerTagBean(var id:Int? = 0, var name:String?=null, var code:String? = null): Serializable
