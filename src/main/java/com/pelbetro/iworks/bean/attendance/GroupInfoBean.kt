package com.pelbetro.iworks.bean.attendance

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 *description: 考勤组
 */
data class GroupInfoBean(
        @SerializedName("attGroupName")
        var name: String? = null,                                       // 考勤组名称
        var isFieldClock: Int? = 0,                                     // 是否外勤打卡
        var isFieldClockApprove: Int? = 0,                              // 外勤打卡是否审批
        var isSupplement: Int? = 0,                                     // 补卡设置
        var supplementCount: Int? = 0,                                  // 每月补卡次数
        var supplementDate: Int? = 0,                                   // 每月补卡日期
        @SerializedName("attShiftList")
        var times: List<Map<String, String>>//排班时间段
        = ArrayList(),
        @SerializedName("attGroupLocationList")
        var locations: List<GroupInfoLocationBean> // 位置
        = ArrayList(),
        @SerializedName("attGroupMacList")
        var wifis: List<GroupInfoWifiBean> // wifi
        = ArrayList(),
        @SerializedName("attGroupDeviceList")
        var devices: List<GroupInfoDeviceBean> // 设备
        = ArrayList(),
        @SerializedName("attGroupPrincipalList")
        var admins: List<String> // 负责人
        = ArrayList()) : Serializable
