package com.pelbetro.iworks.bean.customer

import java.io.Serializable

/**
 * 1. 基础信息
 * 客户姓名
 * 性别
 * 手机号
 * 身份证号
 * 生日
 * 银行卡账号
 * 所属行业
 * 是否已婚
 * 学历
 * 政治面貌
 * 兴趣爱好
 *  2. 家庭信息
 * 配偶姓名
 * 配偶年龄
 * 是否有子女
 * 父亲年龄
 * 父亲身体状况
 * 母亲年龄
 * 母亲身体状况
 * 家庭地址
 * 是否有车
 * 车辆品牌
 * 备注
 *
 */
data class CustomerInfoBean(
    var id: Int? = 0,//客户ID
    var customerName: String? = null,//客户姓名
    var sex: Int? = 0,//性别
    var phone: String? = null,//手机号
    var idcard: String? = null,//身份证号
    var birthday: Long? = null,//生日
    var bankCardNum: String? = null,//银行卡账号
    var industry: String? = null,//所属行业
    var isMarry: Int? = 0,//是否已婚
    var education: Int? = 0,//学历
    var politicalOutlook: Int? = 0,//政治面貌
    var interest: String? = null,//兴趣爱好
    var spouseName: String? = null,//配偶姓名
    var spouseAge: Int? = null,//配偶年龄
    var isParent: Int? = 0,//是否有子女
    var fatherAge: Int? = null,//父亲年龄
    var fatherPhysicalState: Int? = 0,//父亲身体状况
    var motherAge: Int? = null,//母亲年龄
    var motherPhysicalState: Int? = null,//母亲身体状况
    var address: String? = null,//家庭地址
    var haveCar: Int? = null,//是否有车
    var cars: String? = null,//车辆品牌
    var mark: String? = null,//备注
    var avatar: String? = null,//头像
    var province: Int? = 0,//地址所属省
    var provinceName: String? = null,//地址所属省
    var city: Int? = 0,//地址所属市
    var cityName: String? = null,//地址所属市
    var area: Int? = 0,//地址所属区县
    var areaName: String? = null//地址所属区县
) : Serializable
