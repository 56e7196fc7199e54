/*
 * Holds summary data for one article: title, cover, view counts and two Long timestamps.
 */
package com.pelbetro.iworks.bean.operation_center

import java.io.Serializable

/**
 * Every field is nullable, and each defaults to zero or null.
 */
data class ArticleBean(
    var id: Int? = 0,
    var title: String? = null,//标题
    var coverUrl: String? = null,//封面
    var timeVisited: Int? = 0,//阅读次数
    var viewPerson: Int? = 0,//阅读人数
    var showTime: Long? = 0,//上次浏览时间
    var articleCreateTime: Long? = 0,//文章创建时间
) : Serializable
