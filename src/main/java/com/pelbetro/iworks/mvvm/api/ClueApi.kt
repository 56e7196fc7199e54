/*
 * Wraps each clue request. Every method takes a Gson JsonObject from buildParams(), which is
 * inherited from PhoneParams, and adds its own fields. It passes that object to the matching
 * mClueService call from ConfigManager.obtain() and attaches the caller's callback with
 * addSubscribe. The class keeps no fields of its own, so the methods need no call order. The paged
 * lists report through SwipeRefreshCallBack, addCallRecord reports through DefaultCallBack, and
 * the detail fetch and the writes report through LoadingCallBack. Each method returns the
 * resulting Disposable as the caller's handle on the request.
 */
package com.pelbetro.iworks.mvvm.api

import com.alnonor.frame.extend.addSubscribe
import com.google.gson.JsonArray
import com.pelbetro.iworks.manager.ConfigManager
import com.pelbetro.iworks.mvvm.viewmodel.base.DefaultCallBack
import com.pelbetro.iworks.mvvm.viewmodel.base.LoadingCallBack
import com.pelbetro.iworks.mvvm.viewmodel.base.SwipeRefreshCallBack
import io.reactivex.disposables.Disposable

class ClueApi: PhoneParams() {
    /**
     * 获取线索列表
     */
    fun listClues(
        staffBusinessId: Int?,
        orderBy: Int,
        page: Int,
        keyword: String?,
        screenPhone: Int?,
        screenActive: Int?,
        screenFollow: Int?,
        screenCreate: Int?,
        callback: SwipeRefreshCallBack
    ): Disposable {
        val params = buildParams()
        // Gson stores a null Int as JSON null, so staffBusinessId is always written into the
        // object even when unknown; the filters below instead leave their key out entirely when
        // null.
        params.addProperty("staffBusinessId", staffBusinessId)
        params.addProperty("orderBy", orderBy)
        params.addProperty("page", page)
        // A null keyword and an empty keyword are treated the same: in both cases the keyword key
        // is omitted.
        if (!keyword.isNullOrEmpty()) {
            params.addProperty("keyword", keyword)
        }
        // Each screen filter is added only when set; for example, screenPhone = 1 with the other
        // three null adds only screenPhone beside staffBusinessId, orderBy and page.
        if (screenPhone != null) {
            params.addProperty("screenPhone", screenPhone)
        }
        if (screenActive != null) {
            params.addProperty("screenActive", screenActive)
        }
        if (screenFollow != null) {
            params.addProperty("screenFollow", screenFollow)
        }
        if (screenCreate != null) {
            params.addProperty("screenCreate", screenCreate)
        }
        return ConfigManager.obtain().mClueService.listClues(params)
            .addSubscribe(callback)
    }

    /**
     * 获取跟进记录
     */
    fun listFollowRecords(
        staffBusinessId: Int?,
        id: Int?,
        page: Int,
        callback: SwipeRefreshCallBack
    ): Disposable {
        val params = buildParams()
        // Unlike the filters in listClues, nothing here is optional: a null staffBusinessId or id
        // is still written, as JSON null.
        params.addProperty("staffBusinessId", staffBusinessId)
        params.addProperty("id", id)
        params.addProperty("page", page)
        return ConfigManager.obtain().mClueService.listFollowRecords(params)
            .addSubscribe(callback)
    }

    /**
     * 添加跟进沟通记录
     */
    fun addCallRecord(
        staffBusinessId: Int?,
        clueId: Int?,
        type: Int,
        callback: DefaultCallBack
    ): Disposable {
        val params = buildParams()
        params.addProperty("staffBusinessId", staffBusinessId)
        params.addProperty("clueId", clueId)
        params.addProperty("type", type)
        // The title comes from type: 6 gives "电话沟通" (phone), 7 gives "短信沟通" (text message), and
        // any other type keeps the empty string, so the title key is always present.
        var title = ""
        if (type == 6) {
            title = "电话沟通"
        } else if (type == 7) {
            title = "短信沟通"
        }
        params.addProperty("title", title)
        return ConfigManager.obtain().mClueService.addCallRecord(params)
            .addSubscribe(callback)
    }

    /**
     * 设为黑名单
     */
    fun updateBlacklist(
        staffBusinessId: Int?,
        id: Int?,
        isBlack: Int,
        callback: LoadingCallBack
    ): Disposable {
        val params = buildParams()
        params.addProperty("staffBusinessId", staffBusinessId)
        params.addProperty("id", id)
        // isBlack is passed through as given; its range is not checked here.
        params.addProperty("isBlack", isBlack)
        return ConfigManager.obtain().mClueService.updateBlacklist(params)
            .addSubscribe(callback)
    }

    /**
     * 添加跟进记录
     */
    fun addFollowRecord(
        staffBusinessId: Int?,
        clueId: Int?,
        body: String,
        annexList: JsonArray?,
        address: String?,
        latitude: String?,
        longitude: String?,
        callback: LoadingCallBack
    ): Disposable {
        val params = buildParams()
        params.addProperty("staffBusinessId", staffBusinessId)
        params.addProperty("clueId", clueId)
        params.addProperty("body", body)
        // annexList is added as a JSON array node with add rather than addProperty, so a null list
        // becomes JSON null instead of being left out; latitude and longitude are strings and are
        // sent as text, not numbers.
        params.add("annexList", annexList)
        params.addProperty("address", address)
        params.addProperty("latitude", latitude)
        params.addProperty("longitude", longitude)
        return ConfigManager.obtain().mClueService.addFollowRecord(params)
            .addSubscribe(callback)
    }

    /**
     * 更新跟进记录
     */
    fun updateFollowRecord(
        staffBusinessId: Int?,
        id: Int?,
        body: String,
        annexList: JsonArray?,
        address: String?,
        latitude: String?,
        longitude: String?,
        callback: LoadingCallBack
    ): Disposable {
        val params = buildParams()
        params.addProperty("staffBusinessId", staffBusinessId)
        // Same fields as addFollowRecord, except that the record is addressed by its own id
        // instead of by clueId.
        params.addProperty("id", id)
        params.addProperty("body", body)
        params.add("annexList", annexList)
        params.addProperty("address", address)
        params.addProperty("latitude", latitude)
        params.addProperty("longitude", longitude)
        return ConfigManager.obtain().mClueService.updateFollowRecord(params)
            .addSubscribe(callback)
    }

    /**
     * 获取线索详情
     */
    fun getClueDetail(
        businessId: Int?,
        staffBusinessId: Int?,
        id: Int?,
        callback: LoadingCallBack
    ): Disposable {
        val params = buildParams()
        // getClueDetail is the only method in this class that also sends businessId next to
        // staffBusinessId.
        params.addProperty("businessId", businessId)
        params.addProperty("staffBusinessId", staffBusinessId)
        params.addProperty("id", id)
        return ConfigManager.obtain().mClueService.getClueDetail(params)
            .addSubscribe(callback)
    }

    /**
     * 更新线索信息
     */
    fun updateClueInfo(
        staffBusinessId: Int?,
        id: Int?,
        handImgUrl: String?,
        name: String?,
        phone: String?,
        gender: String?,
        birthday: String?,
        province: String?,
        city: String?,
        district: String?,
        address: String?,
        remarks: String?,
        callback: LoadingCallBack
    ): Disposable {
        val params = buildParams()
        // All twelve keys are written, including the ten profile fields, even when their value is
        // null, in which case the key holds JSON null.
        params.addProperty("staffBusinessId", staffBusinessId)
        params.addProperty("id", id)
        params.addProperty("handImgUrl", handImgUrl)
        params.addProperty("name", name)
        params.addProperty("phone", phone)
        params.addProperty("gender", gender)
        params.addProperty("birthday", birthday)
        params.addProperty("province", province)
        params.addProperty("city", city)
        params.addProperty("district", district)
        params.addProperty("address", address)
        params.addProperty("remarks", remarks)
        return ConfigManager.obtain().mClueService.updateClueInfo(params)
            .addSubscribe(callback)
    }
}
