/*
 * Serializable holder grouping poster items under a year and month.
 */
package com.pelbetro.iworks.bean.operation_center

import java.io.Serializable

/**
 * vos defaults to an empty, mutable list.
 */
data class PosterDataBean(var year: String? = null,
                          var month: String? = null,
                          var vos: MutableList<PosterDataItemBean> = mutableListOf()) : Serializable
