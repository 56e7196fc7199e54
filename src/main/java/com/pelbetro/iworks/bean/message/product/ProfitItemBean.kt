package com.pelbetro.iworks.bean.message.product

import java.io.Serializable

/**
 * 收益 回款消息item bean
 */
data class ProfitItemBean(var noticeId: Int? = 0,
                          var returnMoneyId: Int? = 0,//回款ID
                          var productName: String? = null,
                          var noticeTitle: String? = null,
                          var subtitle: String? = null,
                          var sendTime: String? = null,
                          var investmentMoneyZc: Int? = 0,
                          var paidInter: Float? = 0f,
                          var paidTim: Int? = 0,
                          var isReadBoo: Boolean = true,
                          var isLast: Int? = 0,
                          var messageType: Int? = 0): Serializable
