/*
 * Wraps the attendance service's statistics, record and location endpoints. Each method starts
 * from buildParams inherited from PhoneParams, adds the user, business, date and filter fields,
 * calls the matching mAttendanceService method and subscribes with the supplied callback,
 * returning the Disposable so the caller can cancel. The class keeps no state between calls, so
 * the methods can be called in any order.
 */
package com.pelbetro.iworks.mvvm.api

import com.alnonor.frame.extend.addSubscribe
import com.google.gson.JsonArray
import com.pelbetro.iworks.manager.ConfigManager
import com.pelbetro.iworks.mvvm.viewmodel.base.DefaultCallBack
import com.pelbetro.iworks.mvvm.viewmodel.base.LoadingCallBack
import com.pelbetro.iworks.mvvm.viewmodel.base.SwipeRefreshCallBack
import com.pelbetro.iworks.share.ShareHelper
import io.reactivex.disposables.Disposable

class StatisticsRequest : PhoneParams() {

    // 获取总统计
    fun getSummary(userId: Int?, businessId: Int?, callback: DefaultCallBack): Disposable {
        val params = buildParams()

        params.addProperty("", userId)
        params.addProperty("businessId", businessId)

        val observable = ConfigManager.obtain().mAttendanceService.getSummary(params)

        return observable.addSubscribe(callback)
    }

    // 获取统计详情页
    fun getDetail(userId: Int?, businessId: Int?, callback: SwipeRefreshCallBack): Disposable {
        val params = buildParams()

        params.addProperty("", userId)
        params.addProperty("businessId", businessId)

        val observable = ConfigManager.obtain().mAttendanceService.getDetail(params)

        return observable.addSubscribe(callback)
    }

    // 获取月统计
    fun getMonthSummary(userId: Int?, businessId: Int?, month: String, callback: DefaultCallBack): Disposable {
        val params = buildParams()

        params.addProperty("", userId)
        params.addProperty("businessId", businessId)
        // The month string is passed through unchanged, and its format is left to the server.
        params.addProperty("month", month)

        val observable = ConfigManager.obtain().mAttendanceService.getMonthSummary(params)

        return observable.addSubscribe(callback)
    }

    // 获取当日打卡
    fun getDailyRecords(userId: Int?, businessId: Int?, day: String, type: Int?,
                        callback: LoadingCallBack): Disposable {
        val params = buildParams()

        params.addProperty("", userId)
        params.addProperty("businessId", businessId)
        params.addProperty("day", day)
        // The type filter is added only when it is non-null and non-zero, so 0 and null both
        // request records of every type.
        if (type != null && type != 0) {
            params.addProperty("", type)
        }

        val observable = ConfigManager.obtain().mAttendanceService.getDailyRecords(params)

        return observable.addSubscribe(callback)
    }

    // 上传位置
    fun reportLocation(userId: Int?, mac: String?, lng: String?, lat: String?, callback: DefaultCallBack): Disposable {
        // Only the coordinates and mac are reported here, without an address or a business id.
        val params = buildParams()

        params.addProperty("", userId)
        params.addProperty("mac", mac)
        params.addProperty("lng", lng)
        params.addProperty("lat", lat)

        val observable = ConfigManager.obtain().mAttendanceService.reportLocation(params)

        return observable.addSubscribe(callback)
    }

    // 上传打卡记录
    fun uploadRecord(userId: Int?, mac: String?, lng: String?, lat: String?, address: String?,
                     isMoving: Boolean?, remark: String?, img: String?, callback: DefaultCallBack): Disposable {
        val params = buildParams()

        params.addProperty("", userId)
        params.addProperty("mac", mac)
        params.addProperty("lng", lng)
        params.addProperty("lat", lat)
        params.addProperty("address", address)
        params.addProperty("remark", remark)
        params.addProperty("img", img)
        // The speed flag is inverted: isMoving true sends 0, and false or null sends 1.
        params.addProperty("speed", if (isMoving == true) 0 else 1)
        // Every uploaded record carries the device id read from ShareHelper.
        params.addProperty("device", ShareHelper.getDeviceId())

        val observable = ConfigManager.obtain().mAttendanceService.uploadRecord(params)

        return observable.addSubscribe(callback)
    }

    // 新增打卡时的打卡列表的打卡记录
    fun addRemark(userId: Int?, address: String?, lng: String?, lat: String?, remark: String?, keys: String?,
                  callback: LoadingCallBack): Disposable {
        // Unlike most requests in this class, addRemark sends no businessId.
        val params = buildParams()

        params.addProperty("", userId)
        params.addProperty("address", address)
        params.addProperty("lng", lng)
        params.addProperty("lat", lat)
        params.addProperty("remark", remark)
        // keys is added only when it is non-null and non-empty, and the whole string becomes the
        // single element of the array, so "a,b" is sent as ["a,b"] rather than being split into
        // two entries.
        if (keys.isNullOrEmpty().not()) {
            val keyMap = JsonArray()
            keyMap.add(keys)
            params.add("keys", keyMap)
        }

        val observable = ConfigManager.obtain().mAttendanceService.addRemark(params)

        return observable.addSubscribe(callback)
    }

    // 获取月状态
    fun getMonthDetail(userId: Int?, businessId: Int?, month: String, callback: DefaultCallBack): Disposable {
        val params = buildParams()

        params.addProperty("", userId)
        params.addProperty("businessId", businessId)
        // The month format is not checked here, which matches getMonthSummary, and only the
        // endpoint differs between the two.
        params.addProperty("month",month)

        val observable = ConfigManager.obtain().mAttendanceService.getMonthDetail(params)

        return observable.addSubscribe(callback)
    }

    // 获取台账月打卡记录
    fun getMonthRecords(userId: Int?, businessId: Int?, month: String, type: Int?,
                        callback: LoadingCallBack): Disposable {
        val params = buildParams()

        params.addProperty("", userId)
        params.addProperty("businessId", businessId)
        params.addProperty("month",month)
        // As in getDailyRecords, a null or zero type leaves out the filter.
        if (type != null && type != 0) {
            params.addProperty("", type)
        }

        val observable = ConfigManager.obtain().mAttendanceService.getMonthRecords(params)

        return observable.addSubscribe(callback)
    }

    // 获取台账日打卡记录
    fun getDayRecords(userId: Int?, businessId: Int?, day: String, type: Int?,
                        callback: LoadingCallBack): Disposable {
        // It builds the same fields as getDailyRecords but calls the day-records endpoint.
        val params = buildParams()

        params.addProperty("", userId)
        params.addProperty("businessId", businessId)
        params.addProperty("day",day)
        if (type != null && type != 0) {
            params.addProperty("", type)
        }

        val observable = ConfigManager.obtain().mAttendanceService.getDayRecords(params)

        return observable.addSubscribe(callback)
    }

    // 获取台账月打卡统计
    fun getMonthTotals(userId: Int?, businessId: Int?, month: String, type: Int?,
                        callback: LoadingCallBack): Disposable {
        val params = buildParams()

        params.addProperty("", userId)
        params.addProperty("businessId", businessId)
        params.addProperty("month",month)
        // A null or zero type leaves out the filter, so the totals cover every type.
        if (type != null && type != 0) {
            params.addProperty("", type)
        }

        val observable = ConfigManager.obtain().mAttendanceService.getMonthTotals(params)

        return observable.addSubscribe(callback)
    }

}
