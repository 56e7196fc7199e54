/*
 * Models one node of a tree: childList nests further nodes of the same type, and each node carries
 * group fields (depName, userCount) beside user fields (userName, userHeadImg, userType, isLeader,
 * status).
 */
package com.pelbetro.iworks.bean.find.organizational

import java.io.Serializable

/**
 * Every property has a default, so a no-argument constructor exists, and each instance gets its
 * own empty childList. Data-class equality compares childList recursively.
 */
data class OrganizationalBean(

    var id:Int? = 0,
    var businessId:Int? = 0,
    /**
     * 群组名称
     */
    var depName:String?=null,
    /**
     * 成员数
     */
    var userCount:Int? = 0,
    /**
     * 成员名称
     */
    var userName:String? = null,
    /**
     * 用户头像
     */
    var userHeadImg:String? = null,
    var statusName:String?=null,
    var statusIcon:String?=null,
    /**
     * 用户类型
     */
    var userType:Int? = 0,
    var isLeader:Int?=0,
    /**
     * 列表
     */
    var childList: MutableList<OrganizationalBean> = ArrayList()
) : Serializable
