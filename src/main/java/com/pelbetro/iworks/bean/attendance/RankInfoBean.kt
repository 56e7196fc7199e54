package com.pelbetro.iworks.bean.attendance

import java.io.Serializable

/**
 * Des:排名信息
 */
data class RankInfoBean(
    var id: Int? = 0,// 用户id
    var name: String? = null,// 用户名称
    var avatar: String? = null,// 员工头像
    var levelName: String? = null,// 职级
    var positionName: String? = null,// 岗位
    var goWorkTime: String? = null,// 上班时间
    var rank: Int? = 0,// 排名
    var isInRank: Boolean? = false,// 是否参与排名
) : Serializable
