/*
 * Holds one clue's full detail fields, each nullable with a default, and is Serializable.
 */
package com.pelbetro.iworks.bean.clue

import java.io.Serializable

data class ClueDetailBean(
    var handImgUrl:String? = null,
    var handImgUrlLink:String? = null,
    var name:String? = null,//姓名
    var clueSource:String? = null,//线索来源
    var phone:String? = null,//联系电话
    var address:String? = null,//详细地址
    var province:Int? = 0,
    var provinceStr:String? = null,//省
    var city:Int? = 0,
    var cityStr:String? = null,//市
    var district:Int? = 0,
    var districtStr:String? = null,//区

    var gender:Int? = 0,//性别
    var birthday:Long? = 0,
    var remarks:String? = null,//备注
    var isCrm:Int? = 0
) : Serializable
