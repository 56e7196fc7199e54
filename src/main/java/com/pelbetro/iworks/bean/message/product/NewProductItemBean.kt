package com.pelbetro.iworks.bean.message.product

import java.io.Serializable

//未读的新品上市提醒
data class NewProductItemBean(
        var noticeId: Int? = 0,
        /**
         * 产品编号
         */
        var productId: Int? = 0,
        /**
         * 产品名称
         */
        var productName: String? = null,
        /**
         * 通知发送时间
         */
        var sendTime: String? = null,
        /**
         * 起投金额
         */
        var investmentMoneyZc: Int? = 0,
        /**
         * 投资期限
         */
        var term: Int? = 0,
        /**
         * 投资利率
         */
        var rate: String? = null,
        var isReadBoo: Boolean = true
) : Serializable
