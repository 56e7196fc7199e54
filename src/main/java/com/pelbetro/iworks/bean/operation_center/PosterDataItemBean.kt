/*
 * Serializable record of one poster's id, title and path URL, each nullable.
 */
package com.pelbetro.iworks.bean.operation_center

import java.io.Serializable

data class PosterDataItemBean(var id: Int? = null,
                              var title: String? = null,
                              var pathUrl: String? = null) : Serializable
