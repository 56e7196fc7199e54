/*
 * Builds account requests: sign-in by password, SMS code or third-party id, registration, sending
 * and checking codes, password reset, push binding, business switching, and user info and
 * settings. Each method fills a Gson JsonObject and passes it to the matching mUserService call
 * from ConfigManager.obtain(). It then subscribes the caller's callback through addSubscribe and
 * returns the Disposable. Only switchBusiness starts from buildParams(); logout sends no body, and
 * the other methods start from an empty JsonObject. Passwords are sent as Base64 of their UTF-8
 * bytes, and the three methods that send platformType also report the device.
 */
package com.pelbetro.iworks.mvvm.api

import android.util.Base64
import com.alnonor.frame.extend.addSubscribe
import com.google.gson.JsonObject
import com.pelbetro.iworks.manager.ConfigManager
import com.pelbetro.iworks.mvvm.viewmodel.base.DefaultCallBack
import com.pelbetro.iworks.mvvm.viewmodel.base.LoadingCallBack
import com.pelbetro.iworks.share.ShareHelper
import io.reactivex.disposables.Disposable
import java.nio.charset.Charset

class UserApi : PhoneParams() {

    /**
     * 第三方登录
     */
    fun loginByThirdParty(thirdPartyCode: String, loginType: Int, platformType: Int, callback: LoadingCallBack): Disposable {
        // Starts from a bare JsonObject, so none of the buildParams() fields are sent; the
        // thirdPartyCode argument goes out under the key thirdPartyId.
        val params = JsonObject()
        params.addProperty("thirdPartyId", thirdPartyCode)
        params.addProperty("loginType", loginType)
        params.addProperty("platformType", platformType)
        // The loginDeviceIp key carries the value of ShareHelper.getDeviceId(), and
        // loginDeviceName joins brand and model with one space; for example, BRAND "google" and
        // MODEL "Pixel 7" give "google Pixel 7".
        params.addProperty("loginDeviceIp", ShareHelper.getDeviceId())
        params.addProperty("loginDeviceName", "${android.os.Build.BRAND} ${android.os.Build.MODEL}")
        return ConfigManager.obtain().mUserService.loginByThirdParty(params)
            .addSubscribe(callback)
    }

    /**
     * 绑定第三方平台
     */
    fun bindThirdParty(mobile: String, thirdPartyCode: String, loginType: Int, callback: LoadingCallBack): Disposable {
        val params = JsonObject()
        // The mobile argument is sent under the key phone, as in every method of this class that
        // takes one.
        params.addProperty("phone", mobile)
        params.addProperty("thirdPartyId", thirdPartyCode)
        params.addProperty("loginType", loginType)
        return ConfigManager.obtain().mUserService.bindThirdParty(params)
            .addSubscribe(callback)
    }

    /**
     * 发送短信验证码
     * @param mobile 手机号
     */
    fun sendVerifyCode(mobile: String, type: Int, callback: LoadingCallBack): Disposable {
        val params = JsonObject()
        params.addProperty("phone", mobile)
        params.addProperty("type", type)
        return ConfigManager.obtain().mUserService.sendVerifyCode(params)
            .addSubscribe(callback)
    }

    /**
     * 重置密码
     */
    fun resetPassword(
        mobile: String,
        changeType: Int,
        identifyingCode: String?,
        password: String?,
        password2: String?,
        callback: LoadingCallBack
    ): Disposable {
        val params = JsonObject()
        params.addProperty("phone", mobile)
        params.addProperty("changeType", changeType)
        // identifyingCode is added only when it is neither null nor empty.
        if (!identifyingCode.isNullOrEmpty()) {
            params.addProperty("identifyingCode", identifyingCode)
        }
        // Both passwords must be non-empty for either to be sent; if only one is given, neither
        // key appears. Each is Base64 of its UTF-8 bytes encoded with Base64.DEFAULT, which wraps
        // long output and ends it with a newline, so "abc" becomes "YWJj\n".
        if (!password.isNullOrEmpty() && !password2.isNullOrEmpty()) {
            val base64Password = Base64.encodeToString(password.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT)
            val base64Password2 = Base64.encodeToString(password2.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT)
            params.addProperty("password", base64Password)
            params.addProperty("password2", base64Password2)
        }

        return ConfigManager.obtain().mUserService.resetPassword(params)
            .addSubscribe(callback)
    }

    /**
     * 检查账号
     */
    fun checkAccount(mobile: String, callback: LoadingCallBack): Disposable {
        val params = JsonObject()
        params.addProperty("phone", mobile)
        return ConfigManager.obtain().mUserService.checkAccount(params)
            .addSubscribe(callback)
    }

    /**
     * 验证短信验证码
     */
    fun verifyCode(mobile: String, code: String, type: Int, callback: LoadingCallBack): Disposable {
        val params = JsonObject()
        params.addProperty("phone", mobile)
        params.addProperty("code", code)
        params.addProperty("type", type)
        return ConfigManager.obtain().mUserService.verifyCode(params)
            .addSubscribe(callback)
    }

    /**
     * 账号登录
     */
    fun loginByPassword(mobile: String, password: String, callback: LoadingCallBack): Disposable {
        val params = JsonObject()
        params.addProperty("phone", mobile)
        // Uses the same encoding as resetPassword, so the service receives the Base64 text rather
        // than the typed password.
        params.addProperty("password", Base64.encodeToString(password.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT))
        return ConfigManager.obtain().mUserService.loginByPassword(params)
            .addSubscribe(callback)
    }

    /**
     * 短信登录
     */
    fun loginByCode(mobile: String, code: String, platformType: Int, callback: LoadingCallBack): Disposable {
        val params = JsonObject()
        params.addProperty("phone", mobile)
        // Here the code is sent under identifyingCode, while verifyCode sends it under code.
        params.addProperty("identifyingCode", code)
        params.addProperty("platformType", platformType)
        params.addProperty("loginDeviceIp", ShareHelper.getDeviceId())
        params.addProperty("loginDeviceName", "${android.os.Build.BRAND} ${android.os.Build.MODEL}")
        return ConfigManager.obtain().mUserService.loginByCode(params)
            .addSubscribe(callback)
    }

    /**
     * 注册
     */
    fun register(mobile: String, code: String, name: String, password: String, callback: LoadingCallBack): Disposable {
        val params = JsonObject()
        params.addProperty("phone", mobile)
        params.addProperty("identifyingCode", code)
        // The name argument is sent under the key nickName.
        params.addProperty("nickName", name)
        params.addProperty("password", Base64.encodeToString(password.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT))
        return ConfigManager.obtain().mUserService.register(params)
            .addSubscribe(callback)
    }

    /**
     * 退出登录
     */
    fun logout(callback: LoadingCallBack): Disposable {
        // logout passes no parameter object to the service at all.
        return ConfigManager.obtain().mUserService.logout()
            .addSubscribe(callback)
    }

    /**
     * 绑定推送id
     */
    fun bindPushId(pushId: String?, callback: DefaultCallBack): Disposable {
        val params = JsonObject()
        // A null pushId is replaced by the empty string, so the pushId key is always present and
        // never holds JSON null.
        params.addProperty("pushId", pushId ?: "")
        return ConfigManager.obtain().mUserService.bindPushId(params)
            .addSubscribe(callback)
    }

    /**
     * 获取用户信息
     */
    fun getUserInfo(callback: LoadingCallBack): Disposable {
        // Sends an empty JsonObject, without the buildParams() fields.
        val params = JsonObject()
        return ConfigManager.obtain().mUserService.getUserInfo(params)
            .addSubscribe(callback)
    }

    /**
     * 切换业务
     */
    fun switchBusiness(
        userId: Int?,
        businessId: Int?,
        callback: DefaultCallBack
    ): Disposable {
        // userId and businessId are written even when null, in which case they become JSON null.
        val params = buildParams()
        params.addProperty("userId", userId)
        params.addProperty("businessId", businessId)
        return ConfigManager.obtain().mUserService.switchBusiness(params)
            .addSubscribe(callback)
    }

    /**
     * Sends only phone and loginType, without the platformType and device fields that loginByCode
     * adds.
     */
    fun loginBySms(mobile: String, loginType: Int, callback: LoadingCallBack): Disposable {
        val params = JsonObject()
        params.addProperty("phone", mobile)
        params.addProperty("loginType", loginType)
        return ConfigManager.obtain().mUserService.loginBySms(params)
            .addSubscribe(callback)
    }

    /**
     * Combines loginByPassword's Base64 password with loginByCode's platformType and device
     * fields.
     */
    fun loginWithPlatform(mobile: String, password: String, platformType: Int, callback: LoadingCallBack): Disposable {
        val params = JsonObject()
        params.addProperty("phone", mobile)
        params.addProperty("password", Base64.encodeToString(password.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT))
        params.addProperty("platformType", platformType)
        params.addProperty("loginDeviceIp", ShareHelper.getDeviceId())
        params.addProperty("loginDeviceName", "${android.os.Build.BRAND} ${android.os.Build.MODEL}")
        return ConfigManager.obtain().mUserService.loginWithPlatform(params)
            .addSubscribe(callback)
    }

    /**
     * 获取设置信息
     */
    fun getSettings(callback: LoadingCallBack): Disposable {
        // Like getUserInfo, this sends an empty JsonObject.
        val params = JsonObject()
        return ConfigManager.obtain().mUserService.getSettings(params)
            .addSubscribe(callback)
    }
}
