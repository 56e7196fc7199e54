package com.pelbetro.iworks.mvvm.api

import com.alnonor.frame.extend.addSubscribe
import com.google.gson.JsonArray
import com.pelbetro.iworks.manager.ConfigManager
import com.pelbetro.iworks.mvvm.viewmodel.base.DefaultCallBack
import com.pelbetro.iworks.mvvm.viewmodel.base.LoadingCallBack
import com.pelbetro.iworks.mvvm.viewmodel.base.SwipeRefreshCallBack
import io.reactivex.disposables.Disposable

/**
 * 消息中心仓库
 * 负责调用接口并统一挂接 callback
 */
class NoticeRepository : PhoneParams() {


    fun listAllNotices(
        page: Int,
        callback: LoadingCallBack
    ): Disposable {
        // rows is always 1000000 whatever page is passed, so the page size never depends on the
        // caller.
        val params = buildParams()
        params.addProperty("page", page)  // int 类型
        params.addProperty("rows", 1000000)  // int 类型
        return ConfigManager.obtain().mNoticeService.listAllNotices(params).addSubscribe(callback)
    }


    /**
     * 消息列表分页
     * @param page 页码
     * @param callback 分页刷新回调
     */
    fun listNoticePage(page: Int, callback: SwipeRefreshCallBack): Disposable {
        val params = buildParams()
        params.addProperty("page", page)  // int 类型
        return ConfigManager.obtain().mNoticeService.listNoticePage(params).addSubscribe(callback)
    }

    fun getNoticeSummary(callback: DefaultCallBack): Disposable {
        val params = buildParams()
        return ConfigManager.obtain().mNoticeService.getNoticeSummary(params).addSubscribe(callback)
    }

    fun listNoticesByStatus(
        userId: Int?,
        noticeTypeId: Int,
        status: Int,
        page: Int,
        callback: SwipeRefreshCallBack
    ): Disposable {
        val params = buildParams()
        // A null userId is sent as JSON null; only getUserNoticeList turns null into 0.
        params.addProperty("userId", userId)
        // A noticeTypeId of 0 leaves the key out of the request, so 0 means no type filter rather
        // than type 0.
        if (noticeTypeId != 0) {
            params.addProperty("noticeTypeId", noticeTypeId)
        }
        params.addProperty("status", status)
        params.addProperty("page", page)
        return ConfigManager.obtain().mNoticeService.listNoticesByStatus(params).addSubscribe(callback)
    }

    fun getNoticeDetail(userId: Int?, id: Int, callback: LoadingCallBack): Disposable {
        val params = buildParams()
        params.addProperty("userId", userId)
        params.addProperty("id", id)
        return ConfigManager.obtain().mNoticeService.getNoticeDetail(params).addSubscribe(callback)
    }

    fun listUserNotices(userId: Int?, page: Int, callback: SwipeRefreshCallBack): Disposable {
        val params = buildParams()
        params.addProperty("userId", userId)
        params.addProperty("page", page)
        return ConfigManager.obtain().mNoticeService.listUserNotices(params).addSubscribe(callback)
    }

    /**
     * 获取业务消息
     * @param businessId 业务ID
     * @param callback LoadingCallBack 回调
     */
    fun getBusinessNotices(
        businessId: Int?,
        callback: LoadingCallBack
    ): Disposable {
        val params = buildParams()
        params.addProperty("businessId", businessId)
        return ConfigManager.obtain().mNoticeService.getBusinessNotices(params).addSubscribe(callback)
    }

    /**
     * 获取用户消息列表
     * @param userId 用户ID，为空时传 0
     * @param callback SwipeRefreshCallBack 分页刷新回调
     */
    fun getUserNoticeList(
        userId: Int?,
        callback: SwipeRefreshCallBack
    ): Disposable {
        val params = buildParams()
        // Unlike the other methods, a null userId is sent as 0 instead of JSON null.
        params.addProperty("userId", userId ?: 0)  // int 类型
        return ConfigManager.obtain().mNoticeService.getUserNoticeList(params).addSubscribe(callback)
    }

    /**
     * 读取用户消息列表
     * @param userId Int?  // int 类型 用户 ID
     * @param noticeId Int?  // int 类型 单条消息 ID（可选）
     * @param page Int    // int 类型 页码
     */
    fun listNoticesForUser(
        userId: Int?,
        noticeId: Int?,
        page: Int,
        callback: SwipeRefreshCallBack
    ): Disposable {
        val params = buildParams()
        params.addProperty("userId", userId)
        // A null noticeId leaves the key out entirely, where a null userId is still sent as JSON
        // null.
        noticeId?.let { params.addProperty("noticeId", it) }
        params.addProperty("page", page)
        return ConfigManager.obtain().mNoticeService.listNoticesForUser(params).addSubscribe(callback)
    }

    /**
     * 查询消息类型计数
     * @param userId Int?  // int 类型 用户 ID
     * @param type Int?    // int 类型 消息类型 ID（可选，为空或 0 时不传）
     */
    fun countNoticesByType(userId: Int?, type: Int?, callback: DefaultCallBack): Disposable {
        val params = buildParams()
        params.addProperty("userId", userId)
        // Both null and 0 leave type out of the request; any other value, negatives included, is
        // sent.
        if (type != null && type != 0) {
            params.addProperty("type", type)
        }
        return ConfigManager.obtain().mNoticeService.countNoticesByType(params).addSubscribe(callback)
    }

    /**
     * 获取消息类型详情
     * @param userId Int?  // int 类型 用户 ID
     * @param type Int?    // int 类型 消息类型 ID
     */
    fun getNoticeTypeInfo(userId: Int?, type: Int?, callback: LoadingCallBack): Disposable {
        val params = buildParams()
        params.addProperty("userId", userId)  // int 类型
        // Here a null type is sent as JSON null rather than left out, unlike countNoticesByType.
        params.addProperty("type", type)      // int 类型
        return ConfigManager.obtain().mNoticeService.getNoticeTypeInfo(params).addSubscribe(callback)
    }

    /**
     * 消息置顶
     * @param userId Int?  // int 类型 用户 ID
     * @param type Int?    // int 类型 消息类型 ID
     * @param isTop Int?   // int 类型 是否置顶
     */
    fun setNoticeTop(userId: Int?, type: Int?, isTop: Int?, callback: DefaultCallBack): Disposable {
        val params = buildParams()
        params.addProperty("userId", userId)  // int 类型
        params.addProperty("type", type)      // int 类型
        params.addProperty("isTop", isTop)    // int 类型
        return ConfigManager.obtain().mNoticeService.setNoticeTop(params).addSubscribe(callback)
    }

    /**
     * 消息置顶（带加载状态）
     * @param userId Int   // int 类型 用户 ID
     * @param type Int     // int 类型 消息类型 ID
     * @param isTop Int    // int 类型 是否置顶
     * @param callback LoadingCallBack 回调
     */
    fun setNoticeTopAsync(userId: Int?, type: Int?, isTop: Int?, callback: LoadingCallBack): Disposable {
        // Calls the same setNoticeTop endpoint with the same fields as setNoticeTop; only the
        // callback type differs.
        val params = buildParams()
        params.addProperty("userId", userId)  // int 类型
        params.addProperty("type", type)      // int 类型
        params.addProperty("isTop", isTop)    // int 类型
        return ConfigManager.obtain().mNoticeService.setNoticeTop(params).addSubscribe(callback)
    }

    /**
     * 按业务场景读取消息列表
     * @param userId Int?  // int 类型 用户 ID
     * @param businessId Int? // int  类型 子业务 ID
     * @param pid Int?      // int 类型 父级业务 ID
     * @param status Int?   // int 类型 消息状态
     */
    fun listNoticesByBusiness(userId: Int?, businessId: Int?, pid: Int?, status: Int?, callback: LoadingCallBack): Disposable {
        val params = buildParams()
        params.addProperty("userId", userId)        // int 类型
        params.addProperty("businessId", businessId) // int 类型
        params.addProperty("pid", pid)              // int 类型
        params.addProperty("status", status)        // int 类型
        return ConfigManager.obtain().mNoticeService.listNoticesByBusiness(params).addSubscribe(callback)
    }

    /**
     * 将消息标记为已读
     * @param userId 用户ID
     * @param type 消息类型id
     * @param noticeIdList 消息id
     * @param includeEmpty 列表为空时是否仍传 noticeIdList
     * @param callback DefaultCallBack 回调
     */
    fun markNoticesRead(userId: Int?,
        type: Int?,
        noticeIdList: List<Int>,
        includeEmpty: Boolean,
        callback: DefaultCallBack
    ): Disposable {
        val params = buildParams()
        params.addProperty("userId", userId)
        // A null type is sent as JSON null.
        params.addProperty("type", type)
        // With an empty list and includeEmpty false the key is left out; with includeEmpty true an
        // empty array is sent. A non-empty list is always sent, in order and with duplicates kept.
        if (noticeIdList.isNotEmpty() || includeEmpty) {
            val noticeIdArray = JsonArray()
            noticeIdList.forEach { id ->
                noticeIdArray.add(id)
            }
            params.add("noticeIdList", noticeIdArray)
        }

        // 调用API
        return ConfigManager.obtain().mNoticeService.markNoticesRead(params).addSubscribe(callback)
    }

    /**
     * 将消息标记为已读（单条）
     * @param userId 用户ID
     * @param noticeId 消息id
     * @param callback LoadingCallBack 回调
     */
    fun markNoticeRead(userId: Int?, noticeId: Int, callback: LoadingCallBack): Disposable {
        val params = buildParams()
        params.addProperty("userId", userId)
        // noticeId is a non-null Int, so this key is never sent as null.
        params.addProperty("noticeId", noticeId)
        return ConfigManager.obtain().mNoticeService.markNoticeRead(params).addSubscribe(callback)
    }

    /**
     * 读取用户已读消息列表
     * @param userId 用户ID
     * @param page 页码
     * @param callback SwipeRefreshCallBack 分页刷新回调
     */
    fun listReadNotices(
        userId: Int?,
        page: Int,
        callback: SwipeRefreshCallBack
    ): Disposable {
        val params = buildParams()
        params.addProperty("userId", userId)
        params.addProperty("page", page)
        return ConfigManager.obtain().mNoticeService.listReadNotices(params).addSubscribe(callback)
    }

    /**
     * 删除消息
     *
     * @param noticeId 消息ID
     * @param callback LoadingCallBack 回调
     */
    fun deleteNotice(noticeId: Int?, callback: LoadingCallBack): Disposable {
        val params = buildParams()
        // A null noticeId is sent as JSON null; no userId is added here.
        params.addProperty("noticeId", noticeId)
        return ConfigManager.obtain().mNoticeService.deleteNotice(params).addSubscribe(callback)
    }
    /**
     * A null type is sent as JSON null rather than left out.
     */
    fun deleteNoticesByType(userId: Int?, type: Int?, callback: LoadingCallBack): Disposable {
        val params = buildParams()
        params.addProperty("userId", userId)
        params.addProperty("type", type)
        return ConfigManager.obtain().mNoticeService.deleteNoticesByType(params).addSubscribe(callback)
    }

    fun setNoticeSilenced(userId: Int?, type: Int?, silenced: Int?, callback: DefaultCallBack): Disposable {
        val params = buildParams()
        params.addProperty("userId", userId)
        params.addProperty("type", type)
        // silenced is passed as given; null becomes JSON null.
        params.addProperty("silenced", silenced)
        return ConfigManager.obtain().mNoticeService.setNoticeSilenced(params).addSubscribe(callback)
    }

    fun listSilencedNotices(userId: Int?, page: Int, callback: SwipeRefreshCallBack): Disposable {
        val params = buildParams()
        params.addProperty("userId", userId)
        params.addProperty("page", page)
        return ConfigManager.obtain().mNoticeService.listSilencedNotices(params).addSubscribe(callback)
    }

    fun countUnreadByType(userId: Int?, type: Int?, callback: LoadingCallBack): Disposable {
        val params = buildParams()
        params.addProperty("userId", userId)
        params.addProperty("type", type)
        return ConfigManager.obtain().mNoticeService.countUnreadByType(params).addSubscribe(callback)
    }

    /**
     * The list methods from here on differ only in the endpoint called; each sends userId and
     * page.
     */
    fun listNoticeHistory(userId: Int?, page: Int, callback: SwipeRefreshCallBack): Disposable {
        val params = buildParams()
        params.addProperty("userId", userId)
        params.addProperty("page", page)
        return ConfigManager.obtain().mNoticeService.listNoticeHistory(params).addSubscribe(callback)
    }

    fun listNoticeArchive(userId: Int?, page: Int, callback: SwipeRefreshCallBack): Disposable {
        val params = buildParams()
        params.addProperty("userId", userId)
        params.addProperty("page", page)
        return ConfigManager.obtain().mNoticeService.listNoticeArchive(params).addSubscribe(callback)
    }

    fun listNoticeDrafts(userId: Int?, page: Int, callback: SwipeRefreshCallBack): Disposable {
        val params = buildParams()
        params.addProperty("userId", userId)
        params.addProperty("page", page)
        return ConfigManager.obtain().mNoticeService.listNoticeDrafts(params).addSubscribe(callback)
    }

    fun listNoticeTrash(userId: Int?, page: Int, callback: SwipeRefreshCallBack): Disposable {
        val params = buildParams()
        params.addProperty("userId", userId)
        params.addProperty("page", page)
        return ConfigManager.obtain().mNoticeService.listNoticeTrash(params).addSubscribe(callback)
    }

}
