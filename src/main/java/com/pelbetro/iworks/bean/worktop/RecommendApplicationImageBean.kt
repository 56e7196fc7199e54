/*
 * Serializable holder for a single image URL, which may be null.
 */
package com.pelbetro.iworks.bean.worktop

import java.io.Serializable

data class RecommendApplicationImageBean(
    var imgUrl: String? = null
) : Serializable
