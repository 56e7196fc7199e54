package com.pelbetro.iworks.api;

import com.pelbetro.iworks.bean.HttpBean;

import retrofit2.b.o;

/**
 * Retrofit service for the login, authority, user info, status and department endpoints. Every
 * call is a POST whose JSON body is sent as given, and each returns an RxJava stream of the shared
 * HttpBean envelope. Paths here have no leading slash, so they resolve against the path of the
 * configured base URL rather than replacing it.
 */
public interface LoginApi {

    /**
     * 扫码登录
     */
    @o(a = "login/pcLoginService/scanConfirmLogin")
    io.reactivex.h<HttpBean> scanConfirmLogin(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 获取菜单权限
     */
    @o(a = "authority/authrityAppUserService/getAll")
    io.reactivex.h<HttpBean> getAuthorityAll(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 获取全部排序
     */
    @o(a = "authority/authrityAppUserService/getSeqencingAll")
    io.reactivex.h<HttpBean> getSequencingAll(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 顺序切换
     */
    @o(a = "authority/authrityAppUserService/addSeqencing")
    io.reactivex.h<HttpBean> addSequencing(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 获取全部应用
     */
    @o(a = "authority/topFunctionService/getAppAll")
    io.reactivex.h<HttpBean> getAppAll(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 获取App模块详情
     */
    @o(a = "authority/topFunctionService/getAppModelById")
    io.reactivex.h<HttpBean> getAppModelById(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 判断当前用户是否有操作权限
     */
    @o(a = "authority/authorityUserService/isHasOperationAuthority")
    io.reactivex.h<HttpBean> isHasOperationAuthority(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 获取用户详情
     */
    @o(a = "login/userInfoService/getUserInfo")
    io.reactivex.h<HttpBean> getUserInfo(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 获取业务列表
     */
    @o(a = "login/userInfoService/getBusinessList")
    io.reactivex.h<HttpBean> getBusinessList(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 修改用户图像
     */
    @o(a = "login/userInfoService/updateAvatar")
    io.reactivex.h<HttpBean> updateAvatar(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 修改用户名字
     */
    @o(a = "login/userInfoService/updateName")
    io.reactivex.h<HttpBean> updateName(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 修改用户手机号码
     */
    @o(a = "login/userInfoService/updatePhone")
    io.reactivex.h<HttpBean> updatePhone(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 修改用户邮箱
     */
    @o(a = "login/userInfoService/updateMail")
    io.reactivex.h<HttpBean> updateMail(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 验证
     */
    @o(a = "login/verifyService/verify")
    io.reactivex.h<HttpBean> verify(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 获取实名认证信息
     */
    @o(a = "login/userInfoService/getRealInfo")
    io.reactivex.h<HttpBean> getRealInfo(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 获取系统信息
     */
    @o(a = "login/system/getInformation")
    io.reactivex.h<HttpBean> getInformation(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 获取更新信息
     */
    @o(a = "login/system/getUpdateInformation")
    io.reactivex.h<HttpBean> getUpdateInformation(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 审核
     */
    @o(a = "login/system/examine")
    io.reactivex.h<HttpBean> examine(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 提交意见
     */
    @o(a = "login/system/addAdvice")
    io.reactivex.h<HttpBean> addAdvice(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 获取我的状态
     */
    @o(a = "login/myStatusService/myStatus")
    io.reactivex.h<HttpBean> myStatus(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 获取状态列表
     */
    @o(a = "login/myStatusService/statusList")
    io.reactivex.h<HttpBean> statusList(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 获取状态详情
     */
    @o(a = "login/myStatusService/findStatusDetail")
    io.reactivex.h<HttpBean> findStatusDetail(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * Posts the given JSON to insertWuState and emits the server's HttpBean reply. The request
     * fields are defined only by the server, so keep the body shape in step with it.
     */
    @o(a = "login/myStatusService/insertWuState")
    io.reactivex.h<HttpBean> insertWuState(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 查询状态列表
     */
    @o(a = "login/myStatusService/findStatusList")
    io.reactivex.h<HttpBean> findStatusList(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 添加状态
     */
    @o(a = "login/myStatusService/addStatus")
    io.reactivex.h<HttpBean> addStatus(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * Posts the given JSON to deleteSelected and emits the HttpBean reply. Which entries are
     * removed is decided by the contents of the body.
     */
    @o(a = "login/myStatusService/deleteSelected")
    io.reactivex.h<HttpBean> deleteSelected(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * Posts the given JSON to updateSelected and emits the HttpBean reply, in the same shape as
     * deleteSelected.
     */
    @o(a = "login/myStatusService/updateSelected")
    io.reactivex.h<HttpBean> updateSelected(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * Posts the given JSON to orgStatus and emits the HttpBean reply. Its path sits under the same
     * service as the other status calls.
     */
    @o(a = "login/myStatusService/orgStatus")
    io.reactivex.h<HttpBean> orgStatus(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 获取业务详情
     */
    @o(a = "login/userInfoService/getBusinessDetail")
    io.reactivex.h<HttpBean> getBusinessDetail(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 查询全部应用
     */
    @o(a = "business/departmentService/selectAllApp")
    io.reactivex.h<HttpBean> selectAllApp(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 查询部门树
     */
    @o(a = "business/departmentService/selectDepTree")
    io.reactivex.h<HttpBean> selectDepTree(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 按名称和部门查询用户
     */
    @o(a = "business/departmentService/selectUserByNameAndDepId")
    io.reactivex.h<HttpBean> selectUserByNameAndDepId(@retrofit2.b.a_2 com.google.gson.m params);
    /**
     * 扫码回调
     */
    @o(a = "login/pcLoginService/scanCallback")
    io.reactivex.h<HttpBean> scanCallback(@retrofit2.b.a_2 com.google.gson.m params);

}
