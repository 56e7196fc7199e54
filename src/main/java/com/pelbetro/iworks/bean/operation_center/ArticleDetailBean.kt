/*
 * Wraps one ArticleDetailInfoBean under operationInfoVO, which stays null when it is absent.
 */
package com.pelbetro.iworks.bean.operation_center

import java.io.Serializable

data class ArticleDetailBean(
    var operationInfoVO: ArticleDetailInfoBean? = null
) : Serializable
