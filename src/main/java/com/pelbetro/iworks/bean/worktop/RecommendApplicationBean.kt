/*
 * Serializable data holder for a recommended application entry; every field is nullable except
 * listImg, which defaults to an empty mutable list.
 */
package com.pelbetro.iworks.bean.worktop

import java.io.Serializable

data class RecommendApplicationBean(
    var id: Int? = 0,
    var topFunctionName: String? = null,
    var functionSynopsis: String? = null,
    var showImgUrl: String? = null,
    var showIconUrl: String? = null,
    var functionText: String? = null,
    var listImg: MutableList<RecommendApplicationImageBean> = mutableListOf()
) : Serializable
