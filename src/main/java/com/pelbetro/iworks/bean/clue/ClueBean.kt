/*
 * Holds one clue's summary fields, each nullable with a default, and is Serializable for passing
 * whole.
 */
package com.pelbetro.iworks.bean.clue

import java.io.Serializable

data class ClueBean(
    var clueId:Int? = 0,
    var handImgUrl:String? = null,
    var name:String? = null,//姓名
    var lastFollow:String? = null,//最后一个跟进记录
    var phone:String? = null,//联系电话
    var createTime:Long? = 0//创建时间
) : Serializable
