/*
 * Groups a string ListBean, an optional PosterCardBean and a list of PosterDataBean.
 */
package com.pelbetro.iworks.bean.operation_center

import com.pelbetro.iworks.bean.ListBean
import java.io.Serializable

/**
 * posterData is non-null and starts as an empty mutable list.
 */
data class PosterBean(
    var pageInfos: ListBean<String>? = null,
    var card: PosterCardBean? = null,
    var posterData: MutableList<PosterDataBean> = mutableListOf()
) : Serializable
