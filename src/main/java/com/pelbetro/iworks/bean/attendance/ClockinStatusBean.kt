package com.pelbetro.iworks.bean.attendance

import java.io.Serializable

//考勤记录返回的参数
data class ClockinStatusBean(
    var clockStartTime: Long? = null,     //排班开始时间
    var clockEndTime: Long? = null,       //排班结束时间
    var clockType: Int? = null,           //打卡类型
    var goWorkClockType: Int? = 0,        //上班打卡方式
    var goWorkExistAttRecord: Int? = 0,   //上班是否打卡
    var goWorkClockStatus: Int? = 0,      //上班卡打卡状态
    var goWorkTime: Long? = null,         //上班打卡时间
    var goWorkLocationName: String? = null,  //上班打卡地点
    var goWorkStatus: Int? = 0,              //上班考勤状态
    var goWorkShiftTime: Long? = null,       //上班排班时间
    var goWorkSpeed: Int? = 0,               //上班打卡速度
    var goWorkUnusualDuration: Int? = 0,    //上班异常时长
    var offWorkClockType: Int? = 0,        //下班打卡方式
    var offWorkExistAttRecord: Int? = 0,   //下班是否打卡
    var offWorkClockStatus: Int? = 0,      //下班卡打卡状态
    var offWorkTime: Long? = null,         //下班打卡时间
    var offWorkLocationName: String? = null,  //下班打卡地点
    var offWorkStatus: Int? = 0,              //下班考勤状态
    var offWorkShiftTime: Long? = null,       //下班排班时间
    var offWorkSpeed: Int? = 0,               //下班打卡速度
    var offWorkUnusualDuration: Int? = 0,    //下班异常时长
    var whatDay: Int? = 0,                   //哪一天
) : Serializable
