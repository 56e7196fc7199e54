/*
 * Builds reward and performance queries and sends them to the statistics service. Every method
 * takes a fresh object from buildParams(), fills it in apply with company, staff, department and
 * time values, then passes it through let to the same-named mStatisticsService method and
 * subscribes the given LoadingCallBack via addSubscribe. No state is kept between calls, so the
 * methods can be called in any order. Most methods send the company as businessId and the user as
 * staffBusinessId, while queryCompanyManager uses companyId and managerCode instead.
 */
package com.pelbetro.iworks.mvvm.api

import com.alnonor.frame.extend.addSubscribe
import com.pelbetro.iworks.manager.ConfigManager
import com.pelbetro.iworks.mvvm.viewmodel.base.LoadingCallBack

class PerformanceRequest : PhoneParams() {

    //选择公司月度奖励
    fun queryCompanyManager(
        companyId: Int?,
        managerId: Int?,
        callback: LoadingCallBack
    ) = buildParams()
        .apply {
            addProperty("companyId", companyId)//查询公司奖励
            addProperty("managerCode", managerId)//用户编号
            // appType is fixed at 0 for every call of this method, and no argument can change it.
            addProperty("appType", 0)
        }.let {
            ConfigManager.obtain()
                .mStatisticsService
                .queryCompanyManager(it)
                .addSubscribe(callback)
        }


    //通过部门ID查询
    fun queryPerformanceByDepartment(
        companyId: Int?,
        userId: Int?,
        departId: Int?,
        date: Long?,
        callback: LoadingCallBack
    ) = buildParams()
        .apply {
            // The department and summary variants send this same four-key set (businessId,
            // staffBusinessId, departmentId, performanceTime). They differ only in which service
            // method receives it.
            addProperty("businessId", companyId)
            addProperty("staffBusinessId", userId)
            addProperty("departmentId", departId)
            // date is a nullable Long passed as it is. Its unit is set by the caller, because
            // nothing here converts it.
            addProperty("performanceTime", date)
        }
        .let {
            ConfigManager.obtain()
                .mStatisticsService
                .queryPerformanceByDepartment(it)
                .addSubscribe(callback)
        }

    /**
     * 通过时间查询采编信息和公司信息
     */
    fun queryPerformance(
        companyId: Int?,
        userId: Int?,
        date: Long?,
        callback: LoadingCallBack
    ) = buildParams()
        .apply {
            // queryStaffPerformance and queryPerformanceSummary send these same three keys and
            // differ only in the service endpoint they call.
            addProperty("businessId", companyId)
            addProperty("staffBusinessId", userId)
            addProperty("performanceTime", date)
        }
        .let {
            ConfigManager.obtain()
                .mStatisticsService
                .queryPerformance(it)
                .addSubscribe(callback)
        }


    //公司选择
    fun queryStaffBusiness(
        type: Int?,
        id: Int?,
        callback: LoadingCallBack
    ) = buildParams()
        .apply {
            // The argument named type is sent as businessId and id is sent as staffBusinessId, so
            // callers pass the company first and the staff member second.
            addProperty("businessId", type)
            addProperty("staffBusinessId", id)
        }
        .let {
            ConfigManager.obtain()
                .mStatisticsService
                .queryStaffBusiness(it)
                .addSubscribe(callback)
        }


    /**
     *
     * 通过部门ID查询
     */
    fun queryDepartmentPerformance(
        companyId: Int?,
        id: Int?,
        departId: Int?,
        date: Long?,
        callback: LoadingCallBack
    ) = buildParams()
        .apply {
            addProperty("businessId", companyId)
            // Here id fills the staffBusinessId slot that userId fills in the sibling department
            // queries.
            addProperty("staffBusinessId", id)
            addProperty("departmentId", departId)
            addProperty("performanceTime", date)
        }.let {
            ConfigManager.obtain()
                .mStatisticsService
                .queryDepartmentPerformance(it)
                .addSubscribe(callback)
        }

    /**
     * 通过时间查询
     */
    fun queryStaffPerformance(
        companyId: Int?,
        userId: Int?,
        date: Long?,
        callback: LoadingCallBack
    ) = buildParams()
        .apply {
            addProperty("businessId", companyId)
            addProperty("staffBusinessId", userId)
            addProperty("performanceTime", date)
        }
        .let {
            ConfigManager.obtain()
                .mStatisticsService
                .queryStaffPerformance(it)
                .addSubscribe(callback)
        }


    /**
     * 月度部门奖励统计
     */
    fun queryDepartmentPerformanceSummary(
        companyId: Int?,
        userId: Int?,
        departId: Int?,
        date: Long?,
        callback: LoadingCallBack
    ) = buildParams()
        .apply {
            addProperty("businessId", companyId)
            addProperty("staffBusinessId", userId)
            addProperty("departmentId", departId)
            // The key set is identical to queryDepartmentPerformance and
            // queryPerformanceByDepartment, so a key change in one of them needs checking against
            // the others.
            addProperty("performanceTime", date)
        }
        .let {
            ConfigManager.obtain()
                .mStatisticsService
                .queryDepartmentPerformanceSummary(it)
                .addSubscribe(callback)
        }



    /**
     * 月度奖励统计
     */
    fun queryPerformanceSummary(
        companyId: Int?,
        userId: Int?,
        date: Long?,
        callback: LoadingCallBack
    ) = buildParams()
        .apply {
            addProperty("businessId", companyId)
            addProperty("staffBusinessId", userId)
            addProperty("performanceTime", date)
        }
        .let {
            ConfigManager.obtain()
                .mStatisticsService
                .queryPerformanceSummary(it)
                .addSubscribe(callback)
        }


}
