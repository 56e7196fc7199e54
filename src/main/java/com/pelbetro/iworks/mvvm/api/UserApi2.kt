/*
 * Wraps each user-related backend call of mLoginService, reached through ConfigManager.obtain(),
 * in a method that builds a Gson JsonObject request body and subscribes the returned stream with a
 * caller-supplied callback. Most methods start from buildParams(), inherited from PhoneParams, and
 * then add their own keys; fetchStaffAppTypes, fetchSettings and fetchDetail start from an empty
 * JsonObject instead. The callback, either a DefaultCallBack or a LoadingCallBack, is passed to
 * addSubscribe, and the Disposable it returns goes back to the caller, who can use it to cancel
 * the request. The class declares no fields of its own and each call builds a fresh body, so no
 * call order is required.
 */
package com.pelbetro.iworks.mvvm.api

import android.annotation.SuppressLint
import com.alnonor.frame.extend.addSubscribe
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.pelbetro.iworks.bean.user.ApplicationBean
import com.pelbetro.iworks.manager.ConfigManager
import com.pelbetro.iworks.mvvm.viewmodel.base.DefaultCallBack
import com.pelbetro.iworks.mvvm.viewmodel.base.LoadingCallBack
import io.reactivex.disposables.Disposable

/**
 * Description:整合用户个人相关api
 */
class UserApi2 : PhoneParams() {

    /*** 获取当前用户的信息*/
    @SuppressLint("CheckResult")
    fun fetchInfo(callback: LoadingCallBack): Disposable {
        // No key is added, so the request carries only the base fields that buildParams supplies.
        val params = buildParams()
        return ConfigManager.obtain().mLoginService.getRealInfo(params).addSubscribe(callback)
    }


    /*** 查询用户状态*/
    @SuppressLint("CheckResult")
    fun fetchUserState(userId: Int?, businessId: Int?, stateId: Int?, callback: LoadingCallBack): Disposable {
        // Gson's addProperty stores a null Int as JSON null rather than dropping the key, so
        // fetchUserState(null, 7, 2, cb) sends userId: null, businessId: 7, stateId: 2.
        val params = buildParams()
        params.addProperty("userId", userId)
        params.addProperty("businessId", businessId)
        params.addProperty("stateId", stateId)
        return ConfigManager.obtain().mLoginService.findStatusList(params).addSubscribe(callback)
    }

    /*** 选中用户消息*/
    @SuppressLint("CheckResult")
    fun selectUserMessage(userId: Int?, businessId: Int?, stateId: Int?, messageId: Int?, callback: LoadingCallBack): Disposable {
        // Same three keys as fetchUserState plus messageId, sent to updateSelected;
        // deleteUserMessage builds the identical body and posts it to deleteSelected, so only the
        // service method differs between the two.
        val params = buildParams()
        params.addProperty("userId", userId)
        params.addProperty("businessId", businessId)
        params.addProperty("stateId", stateId)
        params.addProperty("messageId", messageId)
        return ConfigManager.obtain().mLoginService.updateSelected(params).addSubscribe(callback)
    }

    /*** 获取用户信息*/
    @SuppressLint("CheckResult")
    fun fetchById(id: Int?, callback: LoadingCallBack): Disposable {
        // The id goes out under the key id to getBusinessDetail; a null id is sent as JSON null.
        val params = buildParams()
        params.addProperty("id", id)
        return ConfigManager.obtain().mLoginService.getBusinessDetail(params).addSubscribe(callback)
    }

    /**
     * 获取网点
     */
    @SuppressLint("CheckResult")
    fun fetchBusinessInfo(businessId: Int?, callback: LoadingCallBack): Disposable {
        // selectDepTree is also called by fetchDepartmentTree; this call sends only businessId,
        // without id or incloudUser.
        val params = buildParams()
        params.addProperty("businessId", businessId)
        return ConfigManager.obtain().mLoginService.selectDepTree(params).addSubscribe(callback)
    }

    /*** 按网点id查询*/
    @SuppressLint("CheckResult")
    fun queryBusiness(businessId: Int?, callback: DefaultCallBack): Disposable {
        // Takes a DefaultCallBack rather than a LoadingCallBack and posts the same businessId body
        // as fetchBusinessInfo, but to getUserInfo.
        val params = buildParams()
        params.addProperty("businessId", businessId)
        return ConfigManager.obtain().mLoginService.getUserInfo(params).addSubscribe(callback)
    }

    /*** 查询部门的组织架构
     * @param id 部门id
     * @param businessId 用户网点id
     */
    @SuppressLint("CheckResult")
    fun fetchDepartmentTree(id: Int?, businessId: Int?, callback: LoadingCallBack): Disposable {
        // Either id or businessId may be null and is then sent as JSON null; apart from id and
        // incloudUser, the body matches fetchBusinessInfo.
        val params = buildParams()
        params.addProperty("id", id)
        params.addProperty("businessId", businessId)
        // incloudUser is fixed at 1 for every call, so callers cannot change it.
        params.addProperty("incloudUser", 1)

        return ConfigManager.obtain().mLoginService.selectDepTree(params).addSubscribe(callback)
    }

    /*** 获取用户本地登录身份
     * @param type 类型
     **/
    @SuppressLint("CheckResult")
    fun fetchByType(type: Int, callback: LoadingCallBack): Disposable {
        // type is a non-null Int, so the key is always present with a number.
        val params = buildParams()
        params.addProperty("type", type)
        return ConfigManager.obtain().mLoginService.fetchByType(params).addSubscribe(callback)
    }

    /*** 获取用户下所有身份
     */
    @SuppressLint("CheckResult")
    fun fetchAll(callback: DefaultCallBack): Disposable {
        // Base fields only, like fetchInfo, but sent to getBusinessList and delivered through a
        // DefaultCallBack.
        val params = buildParams()
        return ConfigManager.obtain().mLoginService.getBusinessList(params).addSubscribe(callback)
    }

    /*** 获取员工认证的网点信息*/
    @SuppressLint("CheckResult")
    fun fetchStaffFunctions(staffBusinessId: Int?, businessId: Int?, callback: DefaultCallBack): Disposable {
        // functionAppType is fixed at 0 here, as in fetchStaffAppTypes and fetchStaffFunctionList,
        // so no caller of these can choose another value.
        val params = buildParams()
        params.addProperty("staffBusinessId", staffBusinessId)
        params.addProperty("businessId", businessId)
        params.addProperty("functionAppType", 0)
        return ConfigManager.obtain().mLoginService.getAuthorityAll(params).addSubscribe(callback)
    }

    /*** 获取员工认证的网点信息
     * @param staffId 员工id
     * @param businessId 网点id
     */
    @SuppressLint("CheckResult")
    fun fetchStaffAppTypes(staffId: Int?, businessId: Int?, callback: DefaultCallBack): Disposable {
        // Starts from an empty JsonObject instead of buildParams, so the body holds only staffId,
        // businessId and functionAppType.
        val params = JsonObject()
        params.addProperty("staffId", staffId)
        params.addProperty("businessId", businessId)
        params.addProperty("functionAppType", 0)
        return ConfigManager.obtain().mLoginService.isHasOperationAuthority(params).addSubscribe(callback)
    }

    /*** 查询用户办理的业务信息*/
    @SuppressLint("CheckResult")
    fun queryUserBusiness(type: Int?, businessId: Int?, callback: DefaultCallBack): Disposable {
        // The type argument is written under the key userId, so myStatus receives userId and
        // businessId on top of the base fields.
        val params = buildParams()
        params.addProperty("userId", type)
        params.addProperty("businessId", businessId)
        return ConfigManager.obtain().mLoginService.myStatus(params).addSubscribe(callback)
    }

    /**
     * Same body as queryUserBusiness, sent to statusList with a LoadingCallBack instead of to
     * myStatus with a DefaultCallBack.
     */
    @SuppressLint("CheckResult")
    fun queryUserBusinessAsync(type: Int?, businessId: Int?, callback: LoadingCallBack): Disposable {
        val params = buildParams()
        params.addProperty("userId", type)
        params.addProperty("businessId", businessId)
        return ConfigManager.obtain().mLoginService.statusList(params).addSubscribe(callback)
    }


    /**
     * Builds the same body as fetchUserState and posts it to the same findStatusList method; only
     * the callback type differs.
     */
    fun queryUserState(
            userId: Int?,
            businessId: Int?,
            state: Int?,
            callback: DefaultCallBack
    ): Disposable {
        val params = buildParams()
        params.addProperty("userId", userId)
        params.addProperty("businessId", businessId)
        params.addProperty("stateId", state)
        return ConfigManager.obtain().mLoginService.findStatusList(params).addSubscribe(callback)
    }


    /**
     * Same keys as queryUserState, but posted to findStatusDetail with a LoadingCallBack.
     */
    fun queryUserStateAsync(
            userId: Int?,
            businessId: Int?,
            state: Int?,
            callback: LoadingCallBack
    ): Disposable {
        val params = buildParams()
        params.addProperty("userId", userId)
        params.addProperty("businessId", businessId)
        params.addProperty("stateId", state)
        return ConfigManager.obtain().mLoginService.findStatusDetail(params).addSubscribe(callback)
    }

    /**
     * 删除用户消息
     */
    fun deleteUserMessage(
            userId: Int?,
            businessId: Int?,
            stateId: Int?,
            id: Int?,
            callback: LoadingCallBack
    ): Disposable {
        // The body matches selectUserMessage key for key; the id parameter is what fills
        // messageId.
        val params = buildParams()
        params.addProperty("userId", userId)
        params.addProperty("businessId", businessId)
        params.addProperty("stateId", stateId)
        /*** 编号 */
        params.addProperty("messageId", id)
        return ConfigManager.obtain().mLoginService.deleteSelected(params).addSubscribe(callback)
    }

    /**
     * 发送消息
     */
    fun sendUserMessage(
            userId: Int?,
            businessId: Int?,
            stateId: Int?,
            message: String?,
            callback: LoadingCallBack
    ): Disposable {
        // message is a nullable String, and Gson's addProperty(String, String) stores null as JSON
        // null, so a missing message still sends the key.
        val params = buildParams()
        params.addProperty("userId", userId)
        params.addProperty("businessId", businessId)
        params.addProperty("stateId", stateId)
        params.addProperty("message", message)
        return ConfigManager.obtain().mLoginService.addStatus(params).addSubscribe(callback)
    }

    /*** 修改手机号 id:员工id businessId:网点id*/
    @SuppressLint("CheckResult")
    fun changePhone(id: Int?, businessId: Int?, newPhone: String?, callback: LoadingCallBack): Disposable {
        // All three values go out even when null, newPhone included; no format check is done here
        // before updatePhone.
        val params = buildParams()
        params.addProperty("id", id)
        params.addProperty("businessId", businessId)
        params.addProperty("newPhone", newPhone)

        return ConfigManager.obtain().mLoginService.updatePhone(params).addSubscribe(callback)
    }

    /*** 修改昵称 nickName:昵称 businessId:网点id*/
    @SuppressLint("CheckResult")
    fun updateNickName(name: String, businessId: Int?, callback: LoadingCallBack): Disposable {
        // name is non-null, so nickName is always a JSON string, while businessId may still be
        // null.
        val params = buildParams()
        params.addProperty("nickName", name)
        params.addProperty("businessId", businessId)
        return ConfigManager.obtain().mLoginService.updateName(params).addSubscribe(callback)
    }

    /*** 修改邮箱 mailBox:邮件地址 businessId:网点id*/
    @SuppressLint("CheckResult")
    fun updateMailBox(email: String, businessId: Int?, callback: LoadingCallBack): Disposable {
        // Same shape as updateNickName, with the address under mailBox and posted to updateMail.
        val params = buildParams()
        params.addProperty("mailBox", email)
        params.addProperty("businessId", businessId)
        return ConfigManager.obtain().mLoginService.updateMail(params).addSubscribe(callback)
    }

    /*** 修改头像 avatar:头像地址 businessId:网点id*/
    @SuppressLint("CheckResult")
    fun updateAvatar(avatar: String, businessId: Int?, callback: LoadingCallBack): Disposable {
        // The avatar string is sent exactly as the caller passes it.
        val params = buildParams()
        params.addProperty("avatar", avatar)
        params.addProperty("businessId", businessId)
        return ConfigManager.obtain().mLoginService.updateAvatar(params).addSubscribe(callback)
    }

    /*** 设置免扰时间*/
    @SuppressLint("CheckResult")
    fun setDisturbSettings(
            userId: Int?,
            businessId: Int?,
            stateId: String?,
            duration: String?,
            disturb: Int?,
            callback: LoadingCallBack
    ): Disposable {
        // Here stateId and duration arrive as strings and go out as JSON strings, while disturb
        // stays numeric; for example, stateId "3", duration "60" and disturb 1 send stateId: "3",
        // duration: "60", disturb: 1.
        val params = buildParams()
        params.addProperty("userId", userId)
        params.addProperty("businessId", businessId)
        params.addProperty("stateId", stateId)
        params.addProperty("duration", duration)
        params.addProperty("disturb", disturb)

        return ConfigManager.obtain().mLoginService.insertWuState(params).addSubscribe(callback)
    }

    /*** 获取应用程序设置数据 */
    @SuppressLint("CheckResult")
    fun fetchSettings(callback: LoadingCallBack): Disposable {
        // Starts from an empty JsonObject, so getAppAll receives a body with no keys at all.
        val params = JsonObject()
        return ConfigManager.obtain().mLoginService.getAppAll(params).addSubscribe(callback)
    }

    /*** 版本更新 */
    @SuppressLint("CheckResult")
    fun checkVersion(version: String, type: Int, callback: DefaultCallBack): Disposable {
        // version is sent as a string and type as a number; checkVersionAsync builds the same body
        // but calls getInformation with a LoadingCallBack.
        val params = buildParams()
        params.addProperty("version", version)
        params.addProperty("type", type)
        return ConfigManager.obtain().mLoginService.getUpdateInformation(params).addSubscribe(callback)
    }

    @SuppressLint("CheckResult")
    fun checkVersionAsync(version: String, type: Int, callback: LoadingCallBack): Disposable {
        val params = buildParams()
        params.addProperty("version", version)
        params.addProperty("type", type)
        return ConfigManager.obtain().mLoginService.getInformation(params).addSubscribe(callback)
    }

    /**
     * 获取选中的网点 业务类型
     */
    @SuppressLint("CheckResult")
    fun fetchDetail(id: Int?, callback: LoadingCallBack): Disposable {
        // An empty JsonObject plus id, so none of the buildParams fields reach getAppModelById.
        val params = JsonObject()
        params.addProperty("id", id)
        return ConfigManager.obtain().mLoginService.getAppModelById(params).addSubscribe(callback)
    }

    /*** 获取员工认证的网点信息
     * @param staffBusinessId 用户网点id
     * @param businessId 网点id
     **/
    @SuppressLint("CheckResult")
    fun fetchStaffFunctionList(staffBusinessId: Int?, businessId: Int?, callback: DefaultCallBack): Disposable {
        // The body is identical to fetchStaffFunctions; only the target, getSequencingAll,
        // differs.
        val params = buildParams()
        params.addProperty("staffBusinessId", staffBusinessId)
        params.addProperty("businessId", businessId)
        params.addProperty("functionAppType", 0)

        return ConfigManager.obtain().mLoginService.getSequencingAll(params).addSubscribe(callback)
    }


    /*** 查询当前登录号码的归属地名字
     * @param businessId 网点id
     * @param id 员工id 可缺省
     * @param key 手机号
     **/
    @SuppressLint("CheckResult")
    fun queryLookName(businessId: Int?, id: Int?, key: String, callback: LoadingCallBack): Disposable {
        val params = buildParams()
        params.addProperty("businessId", businessId)

        // The id key is left out when id is null or 0: queryLookName(7, 0, k, cb) sends no id,
        // while an id of 12 sends id: 12.
        if (id != null && id != 0) {
            params.addProperty("id", id)
        }
        // key is non-null, so lookName is always sent as a string.
        params.addProperty("lookName", key)
        return ConfigManager.obtain().mLoginService.selectUserByNameAndDepId(params).addSubscribe(callback)
    }

    /*** 验证用户身份信息 */
    @SuppressLint("CheckResult")
    fun verifyIdentity(name: String, idcard: String, callback: LoadingCallBack): Disposable {
        // name and idcard are non-null Strings, sent under realName and idCard.
        val params = buildParams()
        params.addProperty("realName", name)
        params.addProperty("idCard", idcard)

        return ConfigManager.obtain().mLoginService.verify(params).addSubscribe(callback)
    }

    /*** 提交反馈 */
    @SuppressLint("CheckResult")
    fun submitFeedback(
            userId: Int?,
            businessId: Int?,
            userName: String?,
            device: String,
            mobile: String,
            content: String,
            images: List<String?>,
            callback: LoadingCallBack
    ): Disposable {
        val params = buildParams()
        params.addProperty("userId", userId)
        params.addProperty("businessId", businessId)
        params.addProperty("userName", userName)
        params.addProperty("loginDevice", device)
        params.addProperty("mobile", mobile)
        params.addProperty("feedbackContent", content)

        // For an empty list, pictureList is left out entirely rather than sent as [].
        if (images.isNotEmpty()) {
            val array = JsonArray()
            // Null entries are kept, because JsonArray.add(String) stores null as JSON null, so
            // ["a.jpg", null] stays ["a.jpg", null] in the body.
            for (photo in images) {
                array.add(photo)
            }
            params.add("pictureList", array)
        }

        return ConfigManager.obtain().mLoginService.addAdvice(params).addSubscribe(callback)
    }

    /** 校验登录码 */
    @SuppressLint("CheckResult")
    fun verifyLoginCode(businessId: Int?, loginCode: String, callback: DefaultCallBack): Disposable {
        // verifyLoginCode and verifyLoginCodeAsync build the same body; this one posts to
        // scanCallback with a DefaultCallBack, the other to scanConfirmLogin with a
        // LoadingCallBack.
        val params = buildParams()
        params.addProperty("businessId", businessId)
        params.addProperty("loginCode", loginCode)

        return ConfigManager.obtain().mLoginService.scanCallback(params).addSubscribe(callback)
    }

    /** 校验登录码 */
    @SuppressLint("CheckResult")
    fun verifyLoginCodeAsync(businessId: Int?, loginCode: String, callback: LoadingCallBack): Disposable {
        val params = buildParams()
        params.addProperty("businessId", businessId)
        params.addProperty("loginCode", loginCode)

        return ConfigManager.obtain().mLoginService.scanConfirmLogin(params).addSubscribe(callback)
    }

    fun bindApplications(
            staffId: Int?,
            businessId: Int?,
            applications: List<ApplicationBean>,
            callback: LoadingCallBack
    ): Disposable {
        val params = buildParams()
        params.addProperty("staffId", staffId)
        params.addProperty("businessId", businessId)

        // Unlike pictureList in submitFeedback, ids is always added, so an empty applications list
        // sends ids: []; each entry is the bean's id, in list order.
        val array = JsonArray()
        for (app in applications) {
            array.add(app.id)
        }
        params.add("ids", array)

        return ConfigManager.obtain().mLoginService.addSequencing(params).addSubscribe(callback)
    }

}
