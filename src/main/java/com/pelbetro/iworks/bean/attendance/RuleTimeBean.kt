package com.pelbetro.iworks.bean.attendance

import java.io.Serializable

/**
 * Des: 考勤规则明细
 */
data class RuleTimeBean(
    var week: String? = null,// 工作日内容
    var name: String? = null,// 名称
    var time: String? = null,// 时间
) : Serializable
