/*
 * Declares the account endpoints for Retrofit: the several login forms, registration, verification
 * codes, password reset, settings, push and third-party binding, and business switching. Each
 * returns an Observable of HttpBean.
 */
package com.pelbetro.iworks.api;

// ConfigManager.mUserService (called by mvvm/api/UserApi); no path was written for it, so each path is "user/" + the method's name.

import com.google.gson.JsonObject;
import com.pelbetro.iworks.bean.HttpBean;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Every path sits under user/ and resolves below the base URL's path. getUserInfo here and
 * LoginApiService.getUserInfo share a name but not a path.
 */
public interface UserApiService {

    @POST("user/bindPushId")
    Observable<HttpBean> bindPushId(@Body JsonObject params);

    @POST("user/bindThirdParty")
    Observable<HttpBean> bindThirdParty(@Body JsonObject params);

    @POST("user/checkAccount")
    Observable<HttpBean> checkAccount(@Body JsonObject params);

    @POST("user/getSettings")
    Observable<HttpBean> getSettings(@Body JsonObject params);

    @POST("user/getUserInfo")
    Observable<HttpBean> getUserInfo(@Body JsonObject params);

    @POST("user/loginByCode")
    Observable<HttpBean> loginByCode(@Body JsonObject params);

    @POST("user/loginByPassword")
    Observable<HttpBean> loginByPassword(@Body JsonObject params);

    @POST("user/loginBySms")
    Observable<HttpBean> loginBySms(@Body JsonObject params);

    @POST("user/loginByThirdParty")
    Observable<HttpBean> loginByThirdParty(@Body JsonObject params);

    @POST("user/loginWithPlatform")
    Observable<HttpBean> loginWithPlatform(@Body JsonObject params);

    /**
     * logout is the only method in this interface that takes no JsonObject. Retrofit still sends
     * it as a POST, with an empty body.
     */
    @POST("user/logout")
    Observable<HttpBean> logout();

    @POST("user/register")
    Observable<HttpBean> register(@Body JsonObject params);

    @POST("user/resetPassword")
    Observable<HttpBean> resetPassword(@Body JsonObject params);

    @POST("user/sendVerifyCode")
    Observable<HttpBean> sendVerifyCode(@Body JsonObject params);

    @POST("user/switchBusiness")
    Observable<HttpBean> switchBusiness(@Body JsonObject params);

    @POST("user/verifyCode")
    Observable<HttpBean> verifyCode(@Body JsonObject params);

}
