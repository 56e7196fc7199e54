package com.pelbetro.iworks.bean.user

/**
 * 用户协议、隐私政策
 */
data class AgreementBean(
    var userAgreement: String,//用户使用协议(超链接)
    var privacyPolicy: String//隐私政策(超链接)
)
