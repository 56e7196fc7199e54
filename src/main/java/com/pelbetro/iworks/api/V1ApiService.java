/*
 * Declares the customer, product, appointment, bank lookup and file upload endpoints for Retrofit.
 * Every method except uploadFile posts a Gson JsonObject body, and each returns an Observable of
 * HttpBean. Most paths here begin with a slash, which Retrofit resolves from the host root instead
 * of below the base URL's path. With a base path of /api/, appLogin posts to /iworks/appLogin, not
 * /api/iworks/appLogin.
 */
package com.pelbetro.iworks.api;

// ConfigManager.mV1Service (called by mvvm/api/CustomerApiRepository); the paths are the ones written here (the first-commit CustomerApi).

import com.google.gson.JsonObject;
import com.pelbetro.iworks.bean.HttpBean;

import java.util.List;

import io.reactivex.Observable;
import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface V1ApiService {

    /**
     * App登录
     */
    @POST("/iworks/appLogin")
    Observable<HttpBean> appLogin(@Body JsonObject params);

    /**
     * 文件上传
     */
    @Multipart
    @POST("/bespeak/uploadFile")
    Observable<HttpBean> uploadFile(@Part List<MultipartBody.Part> params);

    /**
     * 查询银行名称
     */
    @POST("/customerReal/selectBankName")
    Observable<HttpBean> selectBankName(@Body JsonObject params);

    /**
     * 支行查询
     */
    @POST("/customerReal/selectBankUnion")
    Observable<HttpBean> selectBankUnion(@Body JsonObject params);

    /**
     * 查询省市
     */
    @POST("/customerReal/selectProvince")
    Observable<HttpBean> selectProvince(@Body JsonObject params);

    /**
     * 按公司查询产品
     */
    @POST("/wxproduct/findByCompany")
    Observable<HttpBean> findByCompany(@Body JsonObject params);

    /**
     * 获取分页产品数据
     */
    @POST("/wxproduct/getListPage")
    Observable<HttpBean> getListPage(@Body JsonObject params);

    /**
     * 产品详情
     */
    @POST("/bespeak/productDetail")
    Observable<HttpBean> getProductDetail(@Body JsonObject params);

    /**
     * 发起预约
     */
    @POST("/wxproduct/startReservat")
    Observable<HttpBean> startReservation(@Body JsonObject params);

    /**
     * 查询预约列表
     */
    @POST("/wxproduct/findAppointmentList")
    Observable<HttpBean> findAppointmentList(@Body JsonObject params);

    /**
     * 获取预约详情
     */
    @POST("/wxproduct/getAppointmentDetail")
    Observable<HttpBean> getAppointmentDetail(@Body JsonObject params);

    /**
     * 编辑付款
     */
    @POST("/wxproduct/editPayment")
    Observable<HttpBean> editPayment(@Body JsonObject params);

    /**
     * 获取预约账户
     */
    @POST("/bespeak/getAppointmentAccount")
    Observable<HttpBean> getAppointmentAccount(@Body JsonObject params);

    /**
     * 添加客户
     */
    @POST("/customer/addcustomer")
    Observable<HttpBean> addCustomer(@Body JsonObject params);

    /**
     * showTag has no description. Like the other /customer/ calls, it resolves from the host root
     * because of its leading slash.
     */
    @POST("/customer/showTag")
    Observable<HttpBean> showTag(@Body JsonObject params);

    /**
     * 按经理查询客户
     */
    @POST("/customer/findByManager")
    Observable<HttpBean> findByManager(@Body JsonObject params);

    /**
     * 按Id查询客户基本信息
     */
    @POST("/customer/findBaseById")
    Observable<HttpBean> findBaseById(@Body JsonObject params);

    /**
     * 获取客户信息
     */
    @POST("/customer/customerDetail")
    Observable<HttpBean> customerDetail(@Body JsonObject params);

    /**
     * 修改客户
     */
    @POST("/customer/updateCustomer")
    Observable<HttpBean> updateCustomer(@Body JsonObject params);

    /**
     * 修改客户关注
     */
    @POST("/customer/changeTag")
    Observable<HttpBean> changeTag(@Body JsonObject params);

    /**
     * addPassive has no description. It shares the /cusFollowController/ prefix with
     * findModeListById. addFollow and updateFollowById reach the same controller name without the
     * slash, and so they resolve below the base URL's path instead.
     */
    @POST("/cusFollowController/addPassive")
    Observable<HttpBean> addPassive(@Body JsonObject params);

    /**
     * 获取跟进计划
     */
    @POST("/cusFollowController/findModeListByid")
    Observable<HttpBean> findModeListById(@Body JsonObject params);

    /**
     * 添加跟进
     */
    @POST("cusFollowController/add")
    Observable<HttpBean> addFollow(@Body JsonObject params);

    /**
     * 更新跟进
     */
    @POST("cusFollowController/updatebyid")
    Observable<HttpBean> updateFollowById(@Body JsonObject params);

    /**
     * 获取客户预约
     */
    @POST("/wxproduct/getCustomerAppointment")
    Observable<HttpBean> getCustomerAppointment(@Body JsonObject params);

    /**
     * 获取客户预约详情
     */
    @POST("/wxproduct/getCustomerAppointmentDetail")
    Observable<HttpBean> getCustomerAppointmentDetail(@Body JsonObject params);

    /**
     * 更新退款信息
     */
    @POST("/wxproduct/updateRefundData")
    Observable<HttpBean> updateRefundData(@Body JsonObject params);


}
