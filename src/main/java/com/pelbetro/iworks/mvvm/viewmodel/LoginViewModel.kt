/*
 * Exposes account operations as methods that forward to the UserApi model and publish outcomes
 * through MutableLiveData fields that screens observe. These cover login by password, code or
 * third party, registration, verification codes, password reset, logout, binding and device lists.
 * Each request gets either an anonymous LoadingCallBack or a separate callback class. Its
 * onSuccess either copies result.success into a Boolean field or turns result.data into a typed
 * value through a Gson JSON round trip with a TypeToken. Some methods first check password or name
 * length and, on failure, only show a toast without sending anything. The view model never reads
 * its own fields back, and nothing here enforces a call order.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.content.Context

import com.google.gson.Gson
import com.pelbetro.iworks.bean.HttpBean
import com.pelbetro.iworks.bean.user.BindThirdPartyBean
import com.pelbetro.iworks.bean.user.LoginDeviceBean
import com.pelbetro.iworks.bean.user.UserInfoBean
import com.pelbetro.iworks.mvvm.api.UserApi
import com.pelbetro.iworks.mvvm.viewmodel.base.BaseViewModel
import com.pelbetro.iworks.mvvm.viewmodel.base.LoadingCallBack
import com.pelbetro.iworks.d.ToastHelper

/***
 * 登陆/注册/修改密码相关功能。
 */
class LoginViewModel : BaseViewModel<UserApi>() {


    //检查手机号有没有注册过。
    val mobileCheckResult = MutableLiveData<Int>()

    //发送验证码成功
    val sendCodeSuccess = MutableLiveData<Boolean>()

    //输入验证码正确
    val codeVerifySuccess = MutableLiveData<Boolean>()

    //存储用户信息
    val userInfo = MutableLiveData<UserInfoBean>()

    //登陆失败返回错误码
    val failureCode = MutableLiveData<Int>()

    //更新密码
    val updateSuccess = MutableLiveData<Boolean>()

    //注册成功
    val registerSuccess = MutableLiveData<Boolean>()

    //第三方登陆获取用户信息
    val thirdPartyLoginInfo = MutableLiveData<UserInfoBean>()

    //绑定成功
    val bindSuccess = MutableLiveData<Boolean>()

    //解绑成功
    val unbindSuccess = MutableLiveData<Boolean>()

    //获取绑定状态
    val bindThirdPartyInfo = MutableLiveData<BindThirdPartyBean>()

    //注销成功
    val logoutSuccess = MutableLiveData<Boolean>()


    //又密码登陆 成功与失败
    val passwordLoginSuccess = MutableLiveData<Boolean>()

    //登陆设备
    val loginDevices = MutableLiveData<List<LoginDeviceBean>>()


    /**
     * 获取绑定第三方信息
     */
    fun fetchBindThirdParty(context: Context) {
        // Only onSuccess is overridden, so failures fall to LoadingCallBack's own handling and
        // bindThirdPartyInfo keeps its previous value.
        model.getUserInfo(callback = object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                // The untyped result.data is written back to JSON text and parsed with the token's
                // full type into a BindThirdPartyBean. A null payload becomes the text null and
                // yields a null value.
                val json = Gson().toJson(result.data)
                bindThirdPartyInfo.value = Gson().fromJson(json, BindThirdPartyTypeToken().type)
            }

        })
    }

    /**
     * 退出设备
     * @param context Context
     * @param businessId Int?
     * @param deviceId Int?
     */
    fun removeLoginDevice(context: Context, businessId: Int?, deviceId: Int?) {
        // The outcome goes to DefaultDeviceCallBack, whose handlers are empty, so this request
        // updates no LiveData field.
        model.switchBusiness(
            businessId, deviceId,
            callback = DefaultDeviceCallBack(context, context)
        )
    }

    /***
     * 检查手机号码是否已注册
     */
    fun fetchUserInfo(context: Context, mobile: String) {
        model.checkAccount(
            mobile,
            object : LoadingCallBack(context) {
                override fun onSuccess(result: HttpBean) {
                    val json = Gson().toJson(result.data)
                    // The payload is parsed as an Int, which is null if the payload itself was
                    // null.
                    mobileCheckResult.value = Gson().fromJson(
                        json, MobileCheckTypeToken().type
                    )
                }
            }
        )
    }

    /**
     * 登陆
     */
    fun loginByPassword(context: Context, mobile: String, password: String) {
        // Accepted lengths are 6 through 20. A 5- or 21-character password only shows a toast, no
        // request is sent, and userInfo and failureCode stay unchanged.
        if (password.length < 6 || password.length > 20) {
            ToastHelper.showToast(context, "")
        } else {
            model.loginWithPlatform(mobile, password, 1, callback = object :
                LoadingCallBack(context) {
                override fun onSuccess(result: HttpBean) {
                    val json = Gson().toJson(result.data)
                    userInfo.value = Gson().fromJson(json, PasswordUserInfoTypeToken().type)
                }

                // When the response reaches showMessage instead of onSuccess, the base handling
                // runs first. The payload is then parsed as an Int into failureCode, so success
                // and rejection arrive on separate fields.
                override fun showMessage(result: HttpBean) {
                    super.showMessage(result)
                    val json = Gson().toJson(result.data)
                    failureCode.value = Gson().fromJson(json, PasswordResultTypeToken().type)

                }
            })
        }
    }

    /**
     * 检查输入框输入验证码是否正确。mobile,用户手机号码 code验证码，busType验证码业务类型，
     */
    fun verifyCode(context: Context, mobile: String, code: String, busType: Int) {
        model.verifyCode(
            mobile,
            code,
            busType,
            callback = object : LoadingCallBack(context) {
                override fun onSuccess(result: HttpBean) {
                    // Publishes the response's success flag directly; the payload is not read.
                    codeVerifySuccess.value = result.success
                }
            }
        )
    }


    /**
     * 注册账号
     */
    fun registerAccount(
        context: Context,
        mobile: String,
        code: String,
        name: String,
        password: String
    ) {
        // The password is checked before the name, so with both invalid only the password toast
        // shows. Lengths 6 to 20 pass.
        if (password.length < 6 || password.length > 20) {
            ToastHelper.showToast(context, "")
            return
        }
        // A name of 7 or more characters is rejected; an empty name passes this check.
        if (name.length > 6) {
            ToastHelper.showToast(context, "")
            return
        }

        model.register(mobile, code, name, password, callback = object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                registerSuccess.value = result.success
            }

        })
    }

    /**
     * 发送验证码，
     */
    fun sendVerificationCode(context: Context, mobile: String, busType: Int) {
        model.sendVerifyCode(
            mobile,
            busType,
            callback = object : LoadingCallBack(context) {
                override fun onSuccess(result: HttpBean) {
                    // Only the success flag is published; the payload is ignored.
                    sendCodeSuccess.value = result.success
                }
            }
        )
    }


    /**
     * 更新密码，busType 为 0 时校验两次输入的新密码长度
     */
    fun updatePassword(
        context: Context, mobile: String, busType: Int,
        telCode: String?, str2: String?, str3: String?
    ) {
        // Length checks run only when busType is 0. Any other busType sends str2 and str3
        // unchecked.
        if (busType == 0) {
            // A null str2 gives a null length, and null is never in 6..20, so null is rejected
            // like a too-short value. For example, length 8 passes and length 21 fails.
            if (str2?.length !in 6..20) {
                ToastHelper.showToast(context, "")
                return
            }
            if (str3?.length !in 6..20) {
                ToastHelper.showToast(context, "")
                return
            }
        }
        model.resetPassword(
            mobile,
            busType,
            telCode,
            str2,
            str3,
            callback = object : LoadingCallBack(context) {
                override fun onSuccess(result: HttpBean) {
                    // updateSuccess takes result.success; a failed check above leaves it
                    // untouched.
                    updateSuccess.value = result.success
                }
            }
        )
    }


    /**
     * 注销，
     */
    fun logout(context: Context) {
        model.logout(callback = object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                // Only logoutSuccess is set; no other field, such as userInfo, is cleared on
                // logout.
                logoutSuccess.value = result.success
            }
        })
    }


    /**
     * 解绑
     * @param context Context
     * @param openId String?
     */
    fun unbindDevice(context: Context, openId: String?) {
        // UnbindDeviceCallBack's onSuccess is empty, so a successful call publishes nothing here.
        model.bindPushId(pushId = openId, callback = UnbindDeviceCallBack(context, context))
    }


    /**
     * 验证码登陆
     */
    fun loginByVerificationCode(
        context: Context,
        mobile: String,
        code: String
    ) {
        model.loginByCode(mobile, code, 1, callback = object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                val json = Gson().toJson(result.data)
                // Fills userInfo, the same field loginByPassword fills, so one observer can cover
                // both login paths.
                userInfo.value = Gson().fromJson(json, UserInfoTypeToken().type)
            }

        })
    }

    /**
     * 第三方绑定主账号
     */
    fun bindThirdParty(context: Context, mobile: String, thirdPartyCode: String, thridPartType: Int) {
        model.bindThirdParty(
            mobile,
            thirdPartyCode,
            thridPartType,
            callback = object : LoadingCallBack(context) {
                override fun onSuccess(result: HttpBean) {
                    // bindSuccess takes result.success; the payload is not read.
                    bindSuccess.value = result.success
                }

            }
        )
    }

    /**
     * 第三方登陆
     */
    fun thirdPartyLogin(context: Context, thirdPartyCode: String, type: Int) {
        model.loginByThirdParty(thirdPartyCode, type, 1, callback = object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                val json = Gson().toJson(result.data)
                // Third-party login results go to thirdPartyLoginInfo rather than userInfo, so
                // that flow must observe this separate field.
                thirdPartyLoginInfo.value = Gson().fromJson(json, ThirdPartyUserInfoTypeToken().type)
            }
        })
    }

    /**
     * 获取登陆设备
     */
    fun fetchDeviceList(context: Context) {

        model.getSettings(object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                val json = Gson().toJson(result.data)
                // Because the token keeps the List element type, Gson builds LoginDeviceBean
                // objects instead of generic maps.
                loginDevices.value = Gson().fromJson(json, LoginDeviceListTypeToken().type)
            }
        })
    }

    /**
     * 解绑第三方绑定
     */
    fun unbindThirdParty(
        context: Context,
        mobile: String,
        busType: Int
    ) {
        model.loginBySms(mobile, busType, callback = object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                // unbindSuccess takes result.success; the payload is not read.
                unbindSuccess.value = result.success
            }
        })
    }

    /**
     * 账号密码登陆
     */
    fun login(context: Context, mobile: String, password: String): Boolean {
        // For a password outside 6..20 characters, shows a toast and returns false without sending
        // a request.
        if (password.length < 6 || password.length > 20) {
            ToastHelper.showToast(context, "")
            return false
        }
        // Unlike loginByPassword, the outcome here is a Boolean rather than user data. Failures
        // get only LoadingCallBack's default handling.
        model.loginByPassword(mobile, password, callback = object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                val json = Gson().toJson(result.data)
                val filterResult = Gson().fromJson<Int>(
                    json,
                    PasswordLoginResultTypeToken().type
                )
                // True only when the payload parses to exactly 1. A null payload or any other
                // number, such as 0 or 2, gives false.
                passwordLoginSuccess.value = filterResult != null && filterResult == 1
            }
        })

        // True means the request was sent, not that login succeeded; the outcome arrives later in
        // passwordLoginSuccess.
        return true
    }

}
