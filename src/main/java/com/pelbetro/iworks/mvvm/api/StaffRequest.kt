/*
 * Sends staff account, profile and author-listing requests to the operation center service. Each
 * method gets a new object from buildParams(), adds its arguments as named properties in apply,
 * then passes it via let to the matching mOperationCenterService call and subscribes the supplied
 * callback with addSubscribe. Each method's value is what addSubscribe returns, and nothing is
 * stored between calls. The paged author listings take a non-null page and a SwipeRefreshCallBack,
 * while single lookups and updates use DefaultCallBack or LoadingCallBack.
 */
package com.pelbetro.iworks.mvvm.api

import com.alnonor.frame.extend.addSubscribe
import com.pelbetro.iworks.manager.ConfigManager
import com.pelbetro.iworks.mvvm.viewmodel.base.DefaultCallBack
import com.pelbetro.iworks.mvvm.viewmodel.base.LoadingCallBack
import com.pelbetro.iworks.mvvm.viewmodel.base.SwipeRefreshCallBack

class StaffRequest : PhoneParams() {

    //获取员工信息
    fun queryStaffDetail(
        researchId: Int?,
        callback: DefaultCallBack
    ) = buildParams()
        .apply {
            // researchId is sent as staffBusinessId, the same key that queryStaffList and
            // queryStaffStatus use for their staff id.
            addProperty("staffBusinessId", researchId)
        }.let {
            ConfigManager.obtain()
                .mOperationCenterService
                .queryStaffDetail(it)
                .addSubscribe(callback)
        }

    //获取关联主体
    fun queryStaffList(
        staffId: Int?,
        callback: LoadingCallBack
    ) = buildParams()
        .apply {
            addProperty("staffBusinessId", staffId)
        }.let {
            ConfigManager.obtain()
                .mOperationCenterService
                .queryStaffList(it)
                .addSubscribe(callback)
        }


    /**
     * Requests one page of records for an author within a business. businessId, author and page
     * are sent, and page is always present because it is a non-null Int.
     */
    fun queryAuthorPage(businessId: Int?, userId: Int?, page: Int, callback: SwipeRefreshCallBack) =
        buildParams()
            .apply {
                addProperty("businessId", businessId)
                addProperty("author", userId)
                addProperty("page", page)
            }.let {
                ConfigManager.obtain()
                    .mOperationCenterService
                    .queryAuthorPage(it)
                    .addSubscribe(callback)
            }


    //异动数据
    fun queryByAuthor(
        businessId: Int?,
        userId: Int?,
        callback: LoadingCallBack
    ) = buildParams()
        .apply {
            // The businessId argument is sent under the key author and userId under id, so call
            // sites must pass values by that meaning rather than by parameter name.
            addProperty("author", businessId)
            addProperty("id", userId)
        }.let {
            ConfigManager.obtain()
                .mOperationCenterService
                .queryByAuthor(it)
                .addSubscribe(callback)
        }


    fun queryBusinessAuthorSorted(
        userId: Int?,
        id: Int?,
        isActivity: String?,
        page: Int,
        callback: SwipeRefreshCallBack
    ) = buildParams()
        .apply {
            // userId is sent as businessId, id as author and isActivity as sort. The key set
            // matches queryAuthorSorted, which differs only in the endpoint.
            addProperty("businessId", userId)
            addProperty("author", id)
            addProperty("sort", isActivity)
            addProperty("page", page)
        }
        .let {
            ConfigManager.obtain()
                .mOperationCenterService
                .queryBusinessAuthorSorted(it)
                .addSubscribe(callback)
        }


    /**
     * 修改员工联系方式
     */
    fun updateStaffContact(
        id: Int?,
        phone: String?,
        weChat: String?,
        weChatCard: String?,
        cardStatus: Int,
        wechatNumberStatus: Int,
        phoneStatus: Int,
        callback: LoadingCallBack
    ) = buildParams()
        .apply {
            // The contact update sends all three text values every time, with null text passed
            // through as it is.
            addProperty("staffBusinessId", id)

            addProperty("phone", phone)//手机号
            addProperty("wechatNumber", weChat)//微信号
            addProperty("wechatBusinessCard", weChatCard)//微信名片

            // The status arguments are non-null Ints, so each flag is always present even when its
            // matching text field is null.
            addProperty("cardStatus", cardStatus)
            addProperty("wechatNumberStatus", wechatNumberStatus)
            addProperty("phoneStatus", phoneStatus)
        }.let {
            ConfigManager.obtain()
                .mOperationCenterService
                .updateStaffContact(it)
                .addSubscribe(callback)
        }

    /**
     * 修改员工主体
     *
     * @param imgUrl
     * @param intro
     * @param introUrl
     * @param name
     * @param position
     * @param phone
     * @param email
     * @param weChat
     * @param weChatBusinessCard ：名片
     * @param address
     */

    fun updateStaffProfile(
        userId: Int?,
        imgUrl: String?,
        intro: String?,
        introUrl: String?,
        name: String?,
        position: String?,
        phone: String?,
        email: String?,
        weChat: String?,
        weChatBusinessCard: String?,
        address: String?,
        callback: LoadingCallBack
    ) = buildParams()
        .apply {
            // Every profile field is sent on each call, nulls included. Keys differ from parameter
            // names: imgUrl becomes headUrl and weChatBusinessCard becomes wechatBusinessCardUrl,
            // while updateStaffContact uses wechatBusinessCard.
            addProperty("staffBusinessId", userId)
            addProperty("headUrl", imgUrl)//头像
            addProperty("introduce", intro)//介绍
            addProperty("introduceAudioUrl", introUrl)//音频
            addProperty("name", name)//姓名
            addProperty("position", position)//职位

            addProperty("phone", phone)//手机号
            addProperty("email", email)//邮箱
            addProperty("wechatNumber", weChat)//微信号
            addProperty("wechatBusinessCardUrl", weChatBusinessCard)//微信名片

            addProperty("address", address)//地址
        }.let {
            ConfigManager.obtain()
                .mOperationCenterService
                .updateStaffProfile(it)
                .addSubscribe(callback)
        }


    /**
     * 查询账户状态
     */
    fun queryStaffStatus(
        staffId: Int?,
        callback: LoadingCallBack
    ) = buildParams()
        .apply {
            // Uses the same single-key request shape as queryStaffList; only the service method
            // differs.
            addProperty("staffBusinessId", staffId)
        }.let {
            ConfigManager.obtain()
                .mOperationCenterService
                .queryStaffStatus(it)
                .addSubscribe(callback)
        }


    fun queryAuthorSorted(
        id: Int?,
        authorId: Int?,
        sort: String?,
        page: Int,
        callback: SwipeRefreshCallBack
    ) = buildParams()
        .apply {
            addProperty("businessId", id)
            addProperty("author", authorId)
            addProperty("sort", sort)
            // sort is a nullable String passed unchanged, and nothing here checks its value.
            addProperty("page", page)
        }
        .let {
            ConfigManager.obtain()
                .mOperationCenterService
                .queryAuthorSorted(it)
                .addSubscribe(callback)
        }


}
