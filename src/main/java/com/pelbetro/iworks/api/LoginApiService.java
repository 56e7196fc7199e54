/*
 * Declares, for Retrofit, the login, profile, status, system and authority endpoints. Every method
 * posts a Gson JsonObject and returns an Observable of HttpBean. The paths span three top-level
 * prefixes, login/, authority/ and business/, all relative to one base URL. Because one Retrofit
 * instance carries one base URL, every call here goes to the same host. Within login/, the second
 * segment names a server-side group such as userInfoService, myStatusService, system or
 * pcLoginService. fetchByType alone sits directly under login/.
 */
package com.pelbetro.iworks.api;

// ConfigManager.mLoginService (called by mvvm/api/UserApi2); the paths are the ones written here (the first-commit LoginApi), fetchByType's is "login/" + its name.

import com.google.gson.JsonObject;
import com.pelbetro.iworks.bean.HttpBean;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * getUserInfo here posts to login/userInfoService/getUserInfo. That is not the user/getUserInfo
 * path that UserApiService declares under the same method name, so the two calls reach different
 * paths despite their matching names.
 */
public interface LoginApiService {

    /**
     * 扫码登录
     */
    @POST("login/pcLoginService/scanConfirmLogin")
    Observable<HttpBean> scanConfirmLogin(@Body JsonObject params);

    /**
     * 获取菜单权限
     */
    @POST("authority/authrityAppUserService/getAll")
    Observable<HttpBean> getAuthorityAll(@Body JsonObject params);

    /**
     * 获取全部排序
     */
    @POST("authority/authrityAppUserService/getSeqencingAll")
    Observable<HttpBean> getSequencingAll(@Body JsonObject params);

    /**
     * 顺序切换
     */
    @POST("authority/authrityAppUserService/addSeqencing")
    Observable<HttpBean> addSequencing(@Body JsonObject params);

    /**
     * 获取全部应用
     */
    @POST("authority/topFunctionService/getAppAll")
    Observable<HttpBean> getAppAll(@Body JsonObject params);

    /**
     * 获取App模块详情
     */
    @POST("authority/topFunctionService/getAppModelById")
    Observable<HttpBean> getAppModelById(@Body JsonObject params);

    /**
     * 判断当前用户是否有操作权限
     */
    @POST("authority/authorityUserService/isHasOperationAuthority")
    Observable<HttpBean> isHasOperationAuthority(@Body JsonObject params);

    /**
     * 获取用户详情
     */
    @POST("login/userInfoService/getUserInfo")
    Observable<HttpBean> getUserInfo(@Body JsonObject params);

    /**
     * 获取业务列表
     */
    @POST("login/userInfoService/getBusinessList")
    Observable<HttpBean> getBusinessList(@Body JsonObject params);

    /**
     * 修改用户图像
     */
    @POST("login/userInfoService/updateAvatar")
    Observable<HttpBean> updateAvatar(@Body JsonObject params);

    /**
     * 修改用户名字
     */
    @POST("login/userInfoService/updateName")
    Observable<HttpBean> updateName(@Body JsonObject params);

    /**
     * 修改用户手机号码
     */
    @POST("login/userInfoService/updatePhone")
    Observable<HttpBean> updatePhone(@Body JsonObject params);

    /**
     * 修改用户邮箱
     */
    @POST("login/userInfoService/updateMail")
    Observable<HttpBean> updateMail(@Body JsonObject params);

    /**
     * 验证
     */
    @POST("login/verifyService/verify")
    Observable<HttpBean> verify(@Body JsonObject params);

    /**
     * 获取实名认证信息
     */
    @POST("login/userInfoService/getRealInfo")
    Observable<HttpBean> getRealInfo(@Body JsonObject params);

    /**
     * 获取系统信息
     */
    @POST("login/system/getInformation")
    Observable<HttpBean> getInformation(@Body JsonObject params);

    /**
     * 获取更新信息
     */
    @POST("login/system/getUpdateInformation")
    Observable<HttpBean> getUpdateInformation(@Body JsonObject params);

    /**
     * 审核
     */
    @POST("login/system/examine")
    Observable<HttpBean> examine(@Body JsonObject params);

    /**
     * 提交意见
     */
    @POST("login/system/addAdvice")
    Observable<HttpBean> addAdvice(@Body JsonObject params);

    /**
     * 获取我的状态
     */
    @POST("login/myStatusService/myStatus")
    Observable<HttpBean> myStatus(@Body JsonObject params);

    /**
     * 获取状态列表
     */
    @POST("login/myStatusService/statusList")
    Observable<HttpBean> statusList(@Body JsonObject params);

    /**
     * 获取状态详情
     */
    @POST("login/myStatusService/findStatusDetail")
    Observable<HttpBean> findStatusDetail(@Body JsonObject params);

    /**
     * insertWuState has no description. It posts to login/myStatusService/insertWuState, in the
     * same group as addStatus and statusList, and like them it takes its whole body from the
     * caller's JsonObject.
     */
    @POST("login/myStatusService/insertWuState")
    Observable<HttpBean> insertWuState(@Body JsonObject params);

    /**
     * 查询状态列表
     */
    @POST("login/myStatusService/findStatusList")
    Observable<HttpBean> findStatusList(@Body JsonObject params);

    /**
     * 添加状态
     */
    @POST("login/myStatusService/addStatus")
    Observable<HttpBean> addStatus(@Body JsonObject params);

    /**
     * deleteSelected and updateSelected have no argument naming what they act on. That information
     * travels only inside the JsonObject body.
     */
    @POST("login/myStatusService/deleteSelected")
    Observable<HttpBean> deleteSelected(@Body JsonObject params);

    /**
     * Shares deleteSelected's prefix, login/myStatusService/, and differs from it only in the
     * final path segment, which alone selects the server action.
     */
    @POST("login/myStatusService/updateSelected")
    Observable<HttpBean> updateSelected(@Body JsonObject params);

    /**
     * orgStatus has no description. Its path places it in myStatusService with myStatus and
     * statusList. This interface fixes nothing about its answer beyond the HttpBean type.
     */
    @POST("login/myStatusService/orgStatus")
    Observable<HttpBean> orgStatus(@Body JsonObject params);

    /**
     * 获取业务详情
     */
    @POST("login/userInfoService/getBusinessDetail")
    Observable<HttpBean> getBusinessDetail(@Body JsonObject params);

    /**
     * 查询全部应用
     */
    @POST("business/departmentService/selectAllApp")
    Observable<HttpBean> selectAllApp(@Body JsonObject params);

    /**
     * 查询部门树
     */
    @POST("business/departmentService/selectDepTree")
    Observable<HttpBean> selectDepTree(@Body JsonObject params);

    /**
     * 按名称和部门查询用户
     */
    @POST("business/departmentService/selectUserByNameAndDepId")
    Observable<HttpBean> selectUserByNameAndDepId(@Body JsonObject params);
    /**
     * 扫码回调
     */
    @POST("login/pcLoginService/scanCallback")
    Observable<HttpBean> scanCallback(@Body JsonObject params);

    /**
     * 获取协议 (no path was written for it: the method's name under login/)
     */
    @POST("login/fetchByType")
    Observable<HttpBean> fetchByType(@Body JsonObject params);

}
