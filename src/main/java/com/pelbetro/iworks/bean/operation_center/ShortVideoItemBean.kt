/*
 * Serializable record of one short video: id, title, cover and path URLs, summary and two integer
 * counts.
 */
package com.pelbetro.iworks.bean.operation_center

import java.io.Serializable

/**
 * id and counts default to 0, text fields to null.
 */
data class ShortVideoItemBean(var id: Int? = 0,
                              var title: String? = null,
                              var coverUrl: String? = null,
                              var timeVisited: Int? = 0,
                              var viewPerson: Int? = 0,
                              var pathUrl: String? = null,
                              var summary: String? = null) : Serializable
