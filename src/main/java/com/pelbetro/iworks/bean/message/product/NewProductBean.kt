package com.pelbetro.iworks.bean.message.product

import java.io.Serializable

//未读的新品上市提醒
data class NewProductBean(
        var readList: NewProductReadBean? = null,
        var notReadList: List<NewProductItemBean> = ArrayList()
) : Serializable
