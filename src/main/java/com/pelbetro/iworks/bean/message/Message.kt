/*
 * Holds one message entry with title, subtitle, text, send time and unread count; isTop and
 * silenced are integer flags where 1 means set.
 */
package com.pelbetro.iworks.bean.message

import java.io.Serializable

/**
 * All defaults allow building it with no arguments.
 */
data class Message(
    /**
     * 消息类型
     */
    var type:Int? = 0,
    var title:String?=null,
    var text:String?=null,
    var sendTime:Long?=0,
    var noticeType:Int? = 0,
    /**
     * 未读数量
     */
    var notReadCount:Int? = 0,
    /**
     * 是否置顶 1:是
     */
    var isTop:Int?=0,
    /**
     * 是否屏蔽1:是
     */
    var silenced:Int?=0,
    /**
     * 副标题
     */
    var subtitle:String?=null
) : Serializable
