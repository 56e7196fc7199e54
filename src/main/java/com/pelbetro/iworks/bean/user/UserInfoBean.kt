/*
 * Holds one user's account and profile fields, including token, credentials and phone data. Every
 * property is mutable and nullable, except isBindPhone, which is a non-null Int defaulting to 0.
 */
package com.pelbetro.iworks.bean.user

import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. Implementing
 * Serializable lets instances go through Java serialization.
 */
data class UserInfoBean(
    var token: String? = null,
    var isBindPhone: Int = 0,
    var userId: Int? = null,
    var id: Int? = null,
    var businessId: Int? = null,
    var businessName: String? = null,
    var logoImg: String? = null,
    var avatar: String? = null,
    var realName: String? = null,
    var nickName: String? = null,
    var mailBox: String? = null,
    var workCode: String? = null,
    var jobLevel: String? = null,
    var department: String? = null,
    var depId: Int? = null,
    var hireDate: String? = null,
    var phoneCode: String? = null,
    var idcard: String? = null,
    var phone: String? = null,
    var newPhone: String? = null,
    var realNum: Int? = null,
    var password: String? = null,
    var password2: String? = null

) : Serializable
