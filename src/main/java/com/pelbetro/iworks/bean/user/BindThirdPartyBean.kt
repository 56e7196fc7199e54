package com.pelbetro.iworks.bean.user

import java.io.Serializable

/**
 * Both flags are integer codes, not booleans: 0 means unbound, 1 means bound.
 */
data class BindThirdPartyBean(
    var isBIndwx: Int? = 0,//是否绑定微信 0 未绑定 1 已绑定
    var isBIndzfb: Int? = 0//是否绑定支付宝 0 未绑定  1已绑定
):Serializable
