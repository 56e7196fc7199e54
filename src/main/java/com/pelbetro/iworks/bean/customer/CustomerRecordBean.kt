package com.pelbetro.iworks.bean.customer

import java.io.Serializable

/**
 *    desc : 客户详情中的记录列表Bean
 */
data class CustomerRecordBean(var id:Int? = 0, var title:String?=null, var body:String?=null, var bodyType:Int?=0,
                              var staffName:String?=null, var address:String?=null, var latitude:String?=null, var longitude:String?=null,
                              var type:Int?=0,
                              var createTime:Long?= 0, var picList:MutableList<CustomerRecordDataBean> = mutableListOf(), var audioList:MutableList<CustomerRecordDataBean> = mutableListOf()): Serializable
{
}
