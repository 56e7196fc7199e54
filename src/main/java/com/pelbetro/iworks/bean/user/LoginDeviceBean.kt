/*
 * Records one login event: the user's phone, the device's IP and name, and the login time.
 */
package com.pelbetro.iworks.bean.user

import java.io.Serializable

data class LoginDeviceBean(
    var id: Int? = 0,
    var phone: String? = null,//用户编号
    var loginDeviceIp: String? = null,//登录IP
    var loginDeviceName: String? = null,//登录设备名称
    var createTime: Long? = 0//登录时间
):Serializable
