package com.pelbetro.iworks.bean.user

import java.io.Serializable

/**
 * 实名信息
 */
data class RealInfoBean(
    var realName: String,//真实姓名
    var idcard: String//身份证号
) : Serializable
