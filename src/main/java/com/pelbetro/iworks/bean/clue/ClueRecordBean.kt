/*
 * Holds one clue record: title, body with a numeric body type, operator, address and coordinates,
 * record type, creation time, and picture and audio attachment lists; it implements Serializable,
 * so it can be passed whole as a serialized object.
 */
package com.pelbetro.iworks.bean.clue

import java.io.Serializable

/**
 * Numeric fields default to 0 but still accept null; coordinates are kept as strings, and both
 * attachment lists start empty rather than null.
 */
data class ClueRecordBean(
    //记录id
    var id: Int? = 0,
    //记录标题
    var title: String? = null,
    //记录内容
    var body: String? = null,
    //内容类型
    var bodyType: Int? = 0,
    //操作人
    var staffName: String? = null,
    //操作地址
    var address: String? = null,
    //纬度
    var latitude: String? = null,
    //经度
    var longitude: String? = null,
    //记录类型
    var type: Int? = 0,
    //创建时间
    var createTime: Long? = 0,
    //图片集合
    var picList: MutableList<ClueRecordDataBean> = mutableListOf(),
    //语音集合
    var audioList: MutableList<ClueRecordDataBean> = mutableListOf()
):Serializable
