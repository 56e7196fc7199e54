/*
 * Serializable share settings: phone, WeChat number and business card values, plus four integer
 * status flags.
 */
package com.pelbetro.iworks.bean.operation_center

import java.io.Serializable

/**
 * Status flags default to 0 and strings to null; since every parameter has a default, Kotlin also
 * emits a no-arg constructor.
 */
data class ShareSettingBean(var phone: String? = null,
                            var wechatNumber: String? = null,
                            var wechatBusinessCard: String? = null,
                            var wechatBusinessCardUrl: String? = null,
                            var cardStatus: Int? = 0,//微信名片状态
                            var wechatNumberStatus: Int? = 0,//微信状态
                            var phoneStatus: Int? = 0,//电话号码状态
                            var cardDataStatus: Int? = 0) : Serializable//名片状态
