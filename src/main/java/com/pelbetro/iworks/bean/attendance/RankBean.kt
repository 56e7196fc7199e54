package com.pelbetro.iworks.bean.attendance

import java.io.Serializable

/**
 * Keeps one nullable oneSelf entry apart from an others list that starts empty.
 */
data class RankBean(
        var oneSelf: RankInfoBean? = null,
        var others: MutableList<RankInfoBean> = mutableListOf()
) : Serializable
