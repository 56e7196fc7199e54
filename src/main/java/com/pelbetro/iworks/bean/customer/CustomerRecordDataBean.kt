package com.pelbetro.iworks.bean.customer

import java.io.Serializable

/**
 *    desc :  客户详情中的记录列表中音频Bean
 */
data class CustomerRecordDataBean (var fileKey:String? = null, var fileUrl:String? =null, var time:Long? = 0): Serializable
