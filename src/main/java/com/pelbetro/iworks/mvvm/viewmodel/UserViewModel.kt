/*
 * Connects the user-center screens to the UserApi2 model. Each public method starts one request
 * through model with a callback, and that callback writes its outcome into one of the
 * MutableLiveData fields that screens observe. Payloads arrive in HttpBean.data and become typed
 * beans through a Gson serialize-then-parse round trip. Profile edits also change the user info
 * held by AppManager and store it as JSON under the user-info preference key, so the memory copy
 * and the stored copy match. Some methods check their input first and return false without sending
 * anything, and a true return only means a request was started.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.content.Context
import com.alnonor.frame.extend.DimensionUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.HttpBean
import com.pelbetro.iworks.bean.find.organizational.OrganizationalBean
import com.pelbetro.iworks.bean.user.AgreementBean
import com.pelbetro.iworks.bean.user.ApplicationBean
import com.pelbetro.iworks.bean.user.BusinessDetailBean
import com.pelbetro.iworks.bean.user.OperationCenterAuthBean
import com.pelbetro.iworks.bean.user.RealInfoBean
import com.pelbetro.iworks.bean.user.StatusBean
import com.pelbetro.iworks.bean.user.StatusInfoBean
import com.pelbetro.iworks.bean.user.StatusInfoMessageBean
import com.pelbetro.iworks.bean.user.UserInfoBean
import com.pelbetro.iworks.bean.user.UserStatusBean
import com.pelbetro.iworks.bean.user.VersionInfoBean
import com.pelbetro.iworks.bean.worktop.RecommendApplicationBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.api.UserApi2
import com.pelbetro.iworks.mvvm.viewmodel.base.BaseViewModel
import com.pelbetro.iworks.mvvm.viewmodel.base.DefaultCallBack
import com.pelbetro.iworks.mvvm.viewmodel.base.LoadingCallBack
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.storage.Constants
import com.pelbetro.iworks.d.ToastHelper

/**
 * 用户中心的ViewModel
 */
class UserViewModel : BaseViewModel<UserApi2>() {
    /**
     * 保存用户信息
     */
    val saveResult = MutableLiveData<Boolean>()
    /**
     * loadUserInfo writes this list, and only from its success callback.
     */
    val userInfoList = MutableLiveData<MutableList<UserInfoBean>>()

    /**
     * 设置真实姓名
     */
    val realNameResult = MutableLiveData<Boolean>()

    /**
     * 实名认证信息
     */
    val realInfo = MutableLiveData<RealInfoBean>()
    /**
     * 协议
     */
    val agreement = MutableLiveData<AgreementBean>()

    /**
     * 检查版本更新
     */
    val versionInfo = MutableLiveData<VersionInfoBean>()

    /**
     * 版本更新
     */
    val versionUpdateInfo = MutableLiveData<VersionInfoBean>()

    /**
     * 意见反馈
     */
    val submitResult = MutableLiveData<Boolean>()

    /**
     * loadApplications writes this list when its request succeeds.
     */
    val statusList = MutableLiveData<MutableList<StatusBean>>()
    /**
     * loadStatusInfo writes this bean when its request succeeds.
     */
    val statusInfo = MutableLiveData<StatusInfoBean>()
    /**
     * loadStatusMessages writes this list, and reloadStatusMessages triggers it after its own
     * first request succeeds.
     */
    val statusMessageList = MutableLiveData<MutableList<StatusInfoMessageBean>>()

    /**
     * Holds result.success from addStatusMessage. It is set only in the success callback, so a
     * failed request leaves the previous value in place.
     */
    val addMessageResult = MutableLiveData<Boolean>()

    /**
     * Holds result.success from deleteStatusMessage and, like addMessageResult, changes only on
     * success.
     */
    val deleteMessageResult = MutableLiveData<Boolean>()

    /**
     * 选中
     */
    val selectMessageResult = MutableLiveData<Boolean>()

    /**
     * Holds result.success from authenticate.
     */
    val authResult = MutableLiveData<Boolean>()

    /**
     * 修改手机号
     */
    val passwordResult = MutableLiveData<Boolean>()

    /**
     * loadOrganizations and loadDepartmentOrganizations both write this field. Whichever response
     * arrives last wins, so an observer cannot tell which query produced the list.
     */
    val organizationList = MutableLiveData<MutableList<OrganizationalBean>>()

    /**
     * loadOrganizationDetails writes this list.
     */
    val organizationDetailList = MutableLiveData<MutableList<OrganizationalBean>>()

    /**
     * 业务详情
     */
    val businessDetail = MutableLiveData<BusinessDetailBean>()
    /**
     * 退出登录
     */
    val logoutResult = MutableLiveData<Boolean>()

    /**
     * 常用应用
     */
    val applicationList = MutableLiveData<MutableList<ApplicationBean>>()

    /**
     * loadApplicationSearch writes this field. It is separate from applicationList, so a search
     * does not replace the loaded list.
     */
    val applicationSearchList = MutableLiveData<MutableList<ApplicationBean>>()

    /**
     * 提交常用应用
     */
    val applicationSubmitResult = MutableLiveData<Boolean>()

    /**
     * 推荐应用
     */
    val recommendApplicationList = MutableLiveData<MutableList<RecommendApplicationBean>>()
    /**
     * loadRecommendDetail writes this single bean, which is kept apart from the list above.
     */
    val recommendApplication = MutableLiveData<RecommendApplicationBean>()

    /**
     * 运营人员应用表格页角色类型集合
     */
    val operationCenterAuth = MutableLiveData<OperationCenterAuthBean>()

    /**
     * 加载用户信息
     */
    fun loadUserInfo(context: Context) {
        model.fetchAll(object : DefaultCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                // result.data is serialized back to JSON and parsed with an anonymous TypeToken
                // subclass. This lets Gson keep the list's element type, which a plain class
                // literal would lose to erasure. Every payload in this class goes through the same
                // round trip.
                userInfoList.value = Gson().fromJson(Gson().toJson(result.data), object : TypeToken<MutableList<UserInfoBean>>() {}.type)
            }
        })
    }

    /**
     * 更新用户信息
     */
    fun updateUserInfo(context: Context, userId: Int?) {
        // saveResult gets a value on each outcome handled here: false on the showMessage and
        // onError paths, and true after success. A screen waiting on saveResult therefore gets an
        // answer either way.
        model.queryBusiness(userId, object : DefaultCallBack(context) {
            override fun showMessage(result: HttpBean) {
                // super runs first so the base callback's own handling still happens before the
                // flag is cleared.
                super.showMessage(result)
                saveResult.value = false
            }

            override fun onError(msg: String, code: Int) {
                super.onError(msg, code)
                saveResult.value = false
            }

            override fun onSuccess(result: HttpBean) {
                // The parsed bean replaces the whole user info in AppManager instead of patching
                // single fields.
                AppManager.getInstance().userInfoLiveData.value = Gson().fromJson(Gson().toJson(result.data), object : TypeToken<UserInfoBean>() {}.type)
                //本地保存一份
                val preferenceHelper = DimensionUtils.getPreferenceHelper(context)
                // This stores the value just assigned, which is readable at once because it was
                // set with .value. getPreferenceHelper is nullable, and when it yields null
                // nothing is stored.
                preferenceHelper?.putPreference(context, Constants.PreferenceKeys.userInfoKey, Gson().toJson(AppManager.getInstance().userInfoLiveData.value))
                saveResult.value = true
            }
        })

    }

    /**
     * The result goes into AppManager's userStatusLiveData, not into a field of this class. The
     * empty showMessage and onError overrides skip super, so the base failure handling is
     * suppressed and nothing in this class signals a failure.
     */
    fun loadAppInfo(context: Context, appId: Int?, typeId: Int?) {
        model.queryUserBusiness(appId, typeId, object : DefaultCallBack(context) {
            override fun showMessage(result: HttpBean) {
            }

            override fun onError(msg: String, code: Int) {
            }

            override fun onSuccess(result: HttpBean) {
                AppManager.getInstance().userStatusLiveData.value = Gson().fromJson(Gson().toJson(result.data), object : TypeToken<UserStatusBean>() {}.type)
            }
        })
    }

    /**
     * 加载状态
     */
    fun loadStatusInfo(context: Context, businessId: Int?, userId: Int?, messageId: Int?) {
        model.queryUserStateAsync(businessId, userId, messageId, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                // The three ids go straight to the API and may be null.
                statusInfo.value = Gson().fromJson(Gson().toJson(result.data), object : TypeToken<StatusInfoBean>() {}.type)
            }
        })
    }

    /**
     * 删除状态消息
     */
    fun deleteStatusMessage(context: Context, userId: Int?, businessId: Int?, stateId: Int?, messageId: Int?) {
        // On success a toast appears first, then result.success is written to deleteMessageResult.
        model.deleteUserMessage(userId, businessId, stateId, messageId, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                ToastHelper.showToast(context, "")
                deleteMessageResult.value = result.success
            }
        })
    }

    fun addStatusMessage(context: Context, userId: Int?, businessId: Int?, stateId: Int?, message: String?) {
        // message may be null and is sent unchanged. The outcome is written to addMessageResult
        // the same way the delete path does it.
        model.sendUserMessage(userId, businessId, stateId, message, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                ToastHelper.showToast(context, "")
                addMessageResult.value = result.success
            }

        })
    }

    /**
     * 提交常用应用
     */
    fun submitApplications(context: Context, userId: Int?, roleId: Int?, applications: MutableList<ApplicationBean>) {
        // All three callback paths are covered. Success copies result.success, while onError and
        // showMessage force false after the base handling, so applicationSubmitResult gets a value
        // whichever callback runs.
        model.bindApplications(userId, roleId, applications, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                applicationSubmitResult.value = result.success
            }

            override fun onError(msg: String, code: Int) {
                super.onError(msg, code)
                applicationSubmitResult.value = false
            }

            override fun showMessage(result: HttpBean) {
                super.showMessage(result)
                applicationSubmitResult.value = false
            }
        })
    }

    /**
     * 修改手机号
     */
    fun changePhone(context: Context, bid: Int?, taskId: Int?, code: String?): Boolean {
        // The method returns true as soon as the request is started. The real outcome arrives
        // later in passwordResult.
        model.changePhone(bid, taskId, code, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                ToastHelper.showToast(context, "")
                //匹配手机正确，修改App中手机和本地
                AppManager.getInstance().loginAccount = code!!
                DimensionUtils.getPreferenceHelper(context)?.putPreference(context, Constants.PreferenceKeys.loginAccountKey, code!!)
                passwordResult.value = result.success
            }
        })
        return true
    }

    fun authenticate(context: Context, userId: Int?, org_id: Int?, uuid: String?, drawResult: String?, shake: Int?) {
        // Sends the ids, uuid, drawResult and shake values to setDisturbSettings and writes
        // result.success to authResult.
        model.setDisturbSettings(userId, org_id, uuid, drawResult, shake, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                ToastHelper.showToast(context, "")
                authResult.value = result.success
            }
        })
    }


    /**
     * 提交反馈
     */
    fun submitVerification(context: Context, userId: Int?, orgId: Int?, content: String?, device: String, system: String?, user_agent: String?, images: MutableList<String>): Boolean {
        //调用接口提交
        if (user_agent.isNullOrEmpty()) {
            // user_agent is checked before system. If both are missing, only this first toast
            // appears, and the method returns false with no request.
            ToastHelper.showToast(context, "")
            return false
        }
        if (system.isNullOrEmpty()) {
            ToastHelper.showToast(context, "")
            return false
        }
        // content, device and images are not checked and are passed on as they are.
        model.submitFeedback(userId, orgId, content, device, system, user_agent, images, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                ToastHelper.showToast(context, "")
                submitResult.value = result.success
            }
        })
        // true only means the request was started. submitResult carries the answer from the
        // response.
        return true
    }

    /**
     * 校验登录码
     */
    fun changePassword(context: Context, userId: Int?, loginCode: String) {
        // The success handler is empty, so no LiveData in this class changes after this request.
        model.verifyLoginCode(userId, loginCode, object : DefaultCallBack(context) {
            override fun onSuccess(result: HttpBean) {
            }
        })
    }

    /**
     * 检查版本更新
     */
    fun loadVersionInfo(context: Context, version: String): Boolean {
        // loadVersionInfo and loadVersionUpdate both send version with the constant 1. They differ
        // in the model method, the callback class, and whether versionInfo or versionUpdateInfo
        // receives the bean.
        model.checkVersionAsync(version, 1, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                versionInfo.value = Gson().fromJson(Gson().toJson(result.data), object : TypeToken<VersionInfoBean>() {}.type)
            }
        })
        // The return value is fixed at true and does not reflect the result.
        return true
    }

    /**
     * 头像
     */
    fun updateAvatar(context: Context, avatar: String, userId: Int?): Boolean {
        // On success the submitted avatar string is written into the stored user info, so the
        // cached copy shows it without a reload.
        model.updateAvatar(avatar, userId, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                ToastHelper.showToast(context, "")
                // The current bean is changed in place. If no user info is held, value is null and
                // the ?. calls skip the update.
                val value = AppManager.getInstance().userInfoLiveData.value
                value?.avatar = avatar
                // postValue delays the notification, but the same object has already been changed.
                // The JSON written below therefore already holds the new avatar.
                AppManager.getInstance().userInfoLiveData.postValue(value)
                //本地保存一份
                val preferenceHelper = DimensionUtils.getPreferenceHelper(context)
                preferenceHelper?.putPreference(context, Constants.PreferenceKeys.userInfoKey, Gson().toJson(AppManager.getInstance().userInfoLiveData.value))
            }
        })
        return true
    }

    /**
     * 实名制设置
     */
    fun updateRealName(context: Context, text: String?, cardId_num: String?): Boolean {
        //调用接口提交
        if (text.isNullOrEmpty()) {
            // Checks run in this order: empty name, name longer than 6 characters, then empty card
            // number. The first failure shows a toast and returns false without a request. A
            // 6-character name passes, while a 7-character one stops at the length check.
            ToastHelper.showToast(context, "")
            return false
        }
        // Once isNullOrEmpty returns false, Kotlin smart-casts text to a non-null String, which is
        // why .length needs no safe call.
        if (text.length > 6) {
            ToastHelper.showToast(context, "")
            return false
        }
        if (cardId_num.isNullOrEmpty()) {
            ToastHelper.showToast(context, "")
            return false
        }
        model.verifyIdentity(text, cardId_num, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                ToastHelper.showToast(context, "")
                val value = AppManager.getInstance().userInfoLiveData.value
                value?.realName = text
                // realNum counts successful verifications, and a missing count is treated as 0.
                // For example, null becomes 1 and 2 becomes 3.
                value?.realNum = (value?.realNum ?: 0) + 1
                AppManager.getInstance().userInfoLiveData.postValue(value)
                //本地保存一份
                realNameResult.value = true
                val preferenceHelper = DimensionUtils.getPreferenceHelper(context)
                preferenceHelper?.putPreference(context, Constants.PreferenceKeys.userInfoKey, Gson().toJson(AppManager.getInstance().userInfoLiveData.value))
            }
        })
        return true
    }

    /**
     * 加载协议
     */
    fun loadAgreement(context: Context, agreementId: Int): Boolean {
        // agreementId picks which agreement is fetched, and the parsed bean goes to agreement.
        model.fetchByType(agreementId, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                agreement.value = Gson().fromJson(Gson().toJson(result.data), object : TypeToken<AgreementBean>() {}.type)
            }
        })
        return true
    }

    /**
     * 加载实名信息
     */
    fun loadRealInfo(context: Context): Boolean {
        // No id is sent with this request, only the callback.
        model.fetchInfo(object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                realInfo.value = Gson().fromJson(Gson().toJson(result.data), object : TypeToken<RealInfoBean>() {}.type)
            }
        })
        return true
    }

    /**
     * 业务详情
     */
    fun loadBusinessDetail(context: Context, businessId: Int?) {
        model.fetchById(businessId, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                // businessId may be null and is passed on unchanged. The parsed bean goes to
                // businessDetail.
                businessDetail.value = Gson().fromJson(Gson().toJson(result.data), object : TypeToken<BusinessDetailBean>() {}.type)
            }
        })
    }

    fun loadApplications(context: Context, businessId: Int?, userId: Int?) {
        model.queryUserBusinessAsync(businessId, userId, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                // The payload is parsed as a list of StatusBean and stored in statusList, not in
                // applicationList.
                statusList.value = Gson().fromJson(Gson().toJson(result.data), object : TypeToken<MutableList<StatusBean>>() {}.type)
            }
        })
    }

    fun reloadStatusMessages(context: Context, userId: Int?, businessId: Int?, stateId: Int?) {
        // The refresh has two steps. queryUserState runs first, and only if it succeeds does
        // loadStatusMessages send a second request. That second call takes userId, businessId and
        // stateId in that order as its bid, userId and messageId parameters.
        model.queryUserState(userId, businessId, stateId, object : DefaultCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                //加载状态消息
                loadStatusMessages(context, userId, businessId, stateId)
            }
        })
    }

    /**
     * 选中状态消息
     */
    fun selectStatusMessage(context: Context, userId: Int?, businessId: Int?, stateId: Int?, messageId: Int?) {
        model.selectUserMessage(userId, businessId, stateId, messageId, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                // selectMessageResult gets result.success, and a failed request leaves it
                // unchanged.
                selectMessageResult.value = result.success
            }
        })
    }

    /**
     * 加载超级用户组下的成员
     */
    fun loadOrganizationDetails(context: Context, bid: Int?, taskId: Int?, key: String) {
        // key is sent along with bid and taskId, and the parsed list goes to
        // organizationDetailList.
        model.queryLookName(bid, taskId, key, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                organizationDetailList.value = Gson().fromJson(Gson().toJson(result.data), object : TypeToken<MutableList<OrganizationalBean>>() {}.type)
            }
        })
    }

    /**
     * 管理员登录码
     */
    fun logout(context: Context, userId: Int?, loginCode: String) {
        // Sends the login code through verifyLoginCodeAsync and writes result.success to
        // logoutResult. No local session state is cleared here.
        model.verifyLoginCodeAsync(userId, loginCode, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                logoutResult.value = result.success
            }
        })
    }

    /**
     * 版本更新
     */
    fun loadVersionUpdate(context: Context, version: String): Boolean {
        // This uses DefaultCallBack, where loadVersionInfo uses LoadingCallBack.
        model.checkVersion(version, 1, object : DefaultCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                versionUpdateInfo.value = Gson().fromJson(Gson().toJson(result.data), object : TypeToken<VersionInfoBean>() {}.type)
            }
        })
        return true
    }

    /**
     * 昵称
     */
    fun sendVerifyCode(context: Context, text: String?, userId: Int?): Boolean {
        // The name rule matches updateRealName: empty text, or text longer than 6 characters,
        // returns false before any request.
        if (text.isNullOrEmpty()) {
            ToastHelper.showToast(context, "")
            return false
        }
        if (text.length > 6) {
            ToastHelper.showToast(context, "")
            return false
        }
        model.updateNickName(text, userId, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                ToastHelper.showToast(context, "")
                val value = AppManager.getInstance().userInfoLiveData.value
                // The nickname is patched into the shared bean and stored the same way as the
                // avatar.
                value?.nickName = text
                AppManager.getInstance().userInfoLiveData.postValue(value)
                //本地保存一份
                val preferenceHelper = DimensionUtils.getPreferenceHelper(context)
                preferenceHelper?.putPreference(context, Constants.PreferenceKeys.userInfoKey, Gson().toJson(AppManager.getInstance().userInfoLiveData.value))
            }
        })
        return true
    }

    /**
     * 加载推荐应用列表
     */
    fun loadRecommendApplications(context: Context) {
        model.fetchSettings(object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                // The parsed list is written to recommendApplicationList.
                recommendApplicationList.value = Gson().fromJson(Gson().toJson(result.data), object : TypeToken<MutableList<RecommendApplicationBean>>() {}.type)
            }
        })
    }

    /**
     * 加载组织机构
     */
    fun loadOrganizations(context: Context, id: Int?) {
        model.fetchBusinessInfo(id, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                // Writes organizationList, the field shared with loadDepartmentOrganizations.
                organizationList.value = Gson().fromJson(Gson().toJson(result.data), object : TypeToken<MutableList<OrganizationalBean>>() {}.type)
            }
        })
    }

    /**
     * 所在部门的组织架构
     */
    fun loadDepartmentOrganizations(context: Context, depId: Int?, businessId: Int?) {
        // Fetches the tree for depId within businessId and overwrites the same organizationList.
        model.fetchDepartmentTree(depId, businessId, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                organizationList.value = Gson().fromJson(Gson().toJson(result.data), object : TypeToken<MutableList<OrganizationalBean>>() {}.type)
            }
        })
    }

    /**
     * 默认状态
     */
    fun loadStatusMessages(context: Context, bid: Int?, userId: Int?, messageId: Int?) {
        model.fetchUserState(bid, userId, messageId, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                // The parsed list replaces statusMessageList as a whole.
                statusMessageList.value = Gson().fromJson(Gson().toJson(result.data), object : TypeToken<MutableList<StatusInfoMessageBean>>() {}.type)
            }
        })
    }

    /**
     * 邮箱设置
     */
    fun sendMailCode(context: Context, mailBox: String?, userId: Int?): Boolean {
        // A null or empty mailbox stops the check before ShareHelper.isValidEmail runs, so the
        // validator only ever gets a non-null String.
        if (mailBox.isNullOrEmpty() || !ShareHelper.isValidEmail(mailBox)) {
            ToastHelper.showToast(context, "")
            return false
        }
        model.updateMailBox(mailBox, userId, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                ToastHelper.showToast(context, "")
                val value = AppManager.getInstance().userInfoLiveData.value
                // The new mailbox goes into both the in-memory bean and the stored preference
                // copy.
                value?.mailBox = mailBox
                AppManager.getInstance().userInfoLiveData.postValue(value)
                //本地保存一份
                val preferenceHelper = DimensionUtils.getPreferenceHelper(context)
                preferenceHelper?.putPreference(context, Constants.PreferenceKeys.userInfoKey, Gson().toJson(AppManager.getInstance().userInfoLiveData.value))
            }
        })
        return true
    }

    /**
     * 加载推荐应用详情
     */
    fun loadRecommendDetail(context: Context, applicationId: Int?) {
        model.fetchDetail(applicationId, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                // Stores one RecommendApplicationBean in recommendApplication.
                recommendApplication.value = Gson().fromJson(Gson().toJson(result.data), object : TypeToken<RecommendApplicationBean>() {}.type)
            }
        })
    }

    /**
     * 加载常用应用
     */
    fun loadApplicationList(context: Context, userId: Int?, staffId: Int?) {
        model.fetchStaffFunctions(userId, staffId, object : DefaultCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                // Fills applicationList from fetchStaffFunctions.
                applicationList.value = Gson().fromJson(Gson().toJson(result.data), object : TypeToken<MutableList<ApplicationBean>>() {}.type)
            }
        })
    }

    /**
     * 搜索
     */
    fun loadApplicationSearch(context: Context, id: Int?, staffId: Int?) {
        model.fetchStaffFunctionList(id, staffId, object : DefaultCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                // Search results go to applicationSearchList, leaving applicationList as it was.
                applicationSearchList.value = Gson().fromJson(Gson().toJson(result.data), object : TypeToken<MutableList<ApplicationBean>>() {}.type)
            }
        })
    }

    /**
     * 运营人员应用表格页角色类型
     */
    fun loadOperationCenterAuth(context: Context, bid: Int?, taskId: Int?) {
        model.fetchStaffAppTypes(bid, taskId, object : DefaultCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                // bid and taskId are passed on, and the single parsed bean goes to
                // operationCenterAuth.
                operationCenterAuth.value = Gson().fromJson(Gson().toJson(result.data), object : TypeToken<OperationCenterAuthBean>() {}.type)
            }
        })
    }
}
