/*
 * Wraps calls to the online classroom service. Each method starts from buildParams(), adds its
 * arguments as named properties inside apply, then passes the finished object through let to the
 * matching mOnlineClassroomService method and attaches the callback with addSubscribe. The methods
 * keep no state of their own and need no call order, and each returns whatever addSubscribe
 * returns. The property key, not the Kotlin parameter name, decides what the server receives:
 * userId goes out as managerCode, and id or authorId goes out as depId.
 */
package com.pelbetro.iworks.mvvm.api

import com.alnonor.frame.extend.addSubscribe
import com.pelbetro.iworks.manager.ConfigManager
import com.pelbetro.iworks.mvvm.viewmodel.base.DefaultCallBack
import com.pelbetro.iworks.mvvm.viewmodel.base.LoadingCallBack
import com.pelbetro.iworks.mvvm.viewmodel.base.SwipeRefreshCallBack

class ManagerRequest : PhoneParams() {


    /**
     * Sends the single key id. A null id is passed to addProperty unchanged, as is every nullable
     * argument in these methods except typeId in listPaged.
     */
    fun queryById(id: Int?, callback: DefaultCallBack) = buildParams()
        .apply { addProperty("id", id) }.let {
            ConfigManager.obtain()
                .mOnlineClassroomService
                .queryById(it)
                .addSubscribe(callback)
        }


    //查询服务列表(公司)
    fun queryByBusinessId(id: Int?, callback: LoadingCallBack) = buildParams()
        .apply { addProperty("businessId", id) }
        .let {
            ConfigManager.obtain()
                .mOnlineClassroomService
                .queryByBusinessId(it)
                .addSubscribe(callback)
        }


    //经理人异动查询
    fun queryByManager(businessId: Int?, userId: Int?, id: Int?, callback: DefaultCallBack) =
        buildParams()
            .apply {
                // These three keys match listByManager's, so both requests can be built from the
                // same business, manager and department values.
                addProperty("businessId", businessId)
                addProperty("managerCode", userId)
                addProperty("depId", id)
            }
            .let {
                ConfigManager.obtain()
                    .mOnlineClassroomService
                    .queryByManager(it)
                    .addSubscribe(callback)
            }


    //服务列表
    fun listByManager(
        businessId: Int?,
        userId: Int?,
        id: Int?,
        callback: LoadingCallBack
    ) = buildParams()
        .apply {
            addProperty("businessId", businessId)
            addProperty("managerCode", userId)
            addProperty("depId", id)
        }
        .let {
            ConfigManager.obtain()
                .mOnlineClassroomService
                .listByManager(it)
                .addSubscribe(callback)
        }


    /**
     * 查询
     */
    fun queryByManagerAndId(
        businessId: Int?,
        userId: Int?,
        id: Int?,
        serviceId: Int?,
        callback: LoadingCallBack
    ) = buildParams()
        .apply {
            addProperty("businessId", businessId)
            addProperty("managerCode", userId)
            addProperty("depId", id)
            // serviceId travels under the key id, alongside the three keys that the other manager
            // queries send.
            addProperty("id", serviceId)
        }
        .let {
            ConfigManager.obtain()
                .mOnlineClassroomService
                .queryByManagerAndId(it)
                .addSubscribe(callback)
        }


    //经理人异动查询 全部(平台，公司，个人)
    fun listPaged(
        businessId: Int?,
        userId: Int?,
        authorId: Int?,
        type: Int?,
        id: Int?,
        page: Int,
        callback: SwipeRefreshCallBack
    ) = buildParams()
        .apply {
            addProperty("businessId", businessId)//公司Id
            addProperty("managerCode", userId) //员工ID
            addProperty("depId", authorId)
            addProperty("type", type)
            // page is a non-null Int, so it is always present in the request, unlike typeId below.
            addProperty("page", page)
            // typeId is only sent when set and non-zero
            if (id != 0 && id != null) {
                // For example, id = 0 or id = null leaves typeId out of the request entirely,
                // while id = 7 adds typeId 7. The type value, by contrast, is added even when it
                // is null.
                addProperty("typeId", id)
            }
        }
        .let {
            ConfigManager.obtain()
                .mOnlineClassroomService
                .listPaged(it)
                .addSubscribe(callback)
        }


}
