package com.pelbetro.iworks.bean.operation_center

import java.io.Serializable

/**
 * Repeats the list fields of ArticleBean and adds content, authorName and summary, so changes to
 * shared fields must be made in both classes.
 */
data class ArticleDetailInfoBean(
    var id: Int? = 0,
    var title: String? = null,//标题
    var coverUrl: String? = null,//封面
    var timeVisited: Int? = 0,//阅读次数
    var viewPerson: Int? = 0,//阅读人数
    var showTime: Long? = 0,//上次浏览时间
    var articleCreateTime: Long? = 0,//文章创建时间

    var content: String? = null,//内容
    var authorName: String? = null,//作者名
    var summary: String? = null,//简要
) : Serializable
