package com.pelbetro.iworks.bean.customer

import java.io.Serializable

/**
 * 客户详细
 */
data class CustomerDetailBean(var id: Int? = 0, var customerName: String? = null, var phone: String? = null, var idcard: String? = null,  var birthday: Long? = 0, var avatar: String? = null, var sex: Int? = 0, var address: String? = null, var bankCardNum: String? = null, var customerLabels: MutableList<CustomerTagBean> = ArrayList(), var tca:Int? =0, var allTca:Int? =0, var money:Int? =0, var type:Int? =0 ,var logTime: Long? = 0, var logStr: String? = null, var province: Int? = 0, var provinceName: String? = null,var city: Int? = 0, var cityName: String? = null,var area: Int? = 0,var areaName: String? = null): Serializable
