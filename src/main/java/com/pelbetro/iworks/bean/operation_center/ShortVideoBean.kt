/*
 * Serializable wrapper holding short video items in a nullable ListBean.
 */
package com.pelbetro.iworks.bean.operation_center

import com.pelbetro.iworks.bean.ListBean
import java.io.Serializable

data class ShortVideoBean(var pageInfos:ListBean<ShortVideoItemBean>? = null):Serializable
