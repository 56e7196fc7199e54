package com.pelbetro.iworks.bean.user

import java.io.Serializable

/**
 * examineStatus codes: 0 unverified, 1 under review, 2 approved, 3 rejected; absent values default
 * to 0.
 */
data class BusinessDetailBean(
    var avatar: String? = null,	//头像
    var businessName: String? = null,	//姓名
    var nickName: String? = null,	//昵称
    var workCode: String? = null,	//员工编号
    var department: String? = null,	//部门
    var hireDate: Long? = 0,	//入职时间
    var examineStatus: Int? = 0//实名审核状态: 0：未实名 1：审核中 2：审核通过 3：审核拒绝
):Serializable
