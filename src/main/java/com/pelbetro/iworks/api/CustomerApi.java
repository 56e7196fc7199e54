package com.pelbetro.iworks.api;

import com.pelbetro.iworks.bean.HttpBean;

import java.util.List;

import okhttp3.w;

import retrofit2.b.o;
import retrofit2.b.q;

/**
 * Retrofit service for customer, product and appointment calls. Paths starting with a slash
 * replace the whole path of the base URL, while the two cusFollowController paths without one are
 * resolved relative to it. Check the base URL before changing either form.
 */
public interface CustomerApi {

    /**
     * App登录
     */
    @o(a = "/iworks/appLogin")
    io.reactivex.h<HttpBean> appLogin(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 文件上传
     */
    @retrofit2.b.l
    @o(a = "/bespeak/uploadFile")
    io.reactivex.h<HttpBean> uploadFile(@q List<w.b_2> params);

    /**
     * 查询银行名称
     */
    @o(a = "/customerReal/selectBankName")
    io.reactivex.h<HttpBean> selectBankName(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 支行查询
     */
    @o(a = "/customerReal/selectBankUnion")
    io.reactivex.h<HttpBean> selectBankUnion(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 查询省市
     */
    @o(a = "/customerReal/selectProvince")
    io.reactivex.h<HttpBean> selectProvince(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 按公司查询产品
     */
    @o(a = "/wxproduct/findByCompany")
    io.reactivex.h<HttpBean> findByCompany(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 获取分页产品数据
     */
    @o(a = "/wxproduct/getListPage")
    io.reactivex.h<HttpBean> getListPage(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 产品详情
     */
    @o(a = "/bespeak/productDetail")
    io.reactivex.h<HttpBean> getProductDetail(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 发起预约
     */
    @o(a = "/wxproduct/startReservat")
    io.reactivex.h<HttpBean> startReservation(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 查询预约列表
     */
    @o(a = "/wxproduct/findAppointmentList")
    io.reactivex.h<HttpBean> findAppointmentList(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 获取预约详情
     */
    @o(a = "/wxproduct/getAppointmentDetail")
    io.reactivex.h<HttpBean> getAppointmentDetail(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 编辑付款
     */
    @o(a = "/wxproduct/editPayment")
    io.reactivex.h<HttpBean> editPayment(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 获取预约账户
     */
    @o(a = "/bespeak/getAppointmentAccount")
    io.reactivex.h<HttpBean> getAppointmentAccount(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 添加客户
     */
    @o(a = "/customer/addcustomer")
    io.reactivex.h<HttpBean> addCustomer(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * Posts the given JSON to showTag and emits the HttpBean reply. It is the read side of
     * changeTag.
     */
    @o(a = "/customer/showTag")
    io.reactivex.h<HttpBean> showTag(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 按经理查询客户
     */
    @o(a = "/customer/findByManager")
    io.reactivex.h<HttpBean> findByManager(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 按Id查询客户基本信息
     */
    @o(a = "/customer/findBaseById")
    io.reactivex.h<HttpBean> findBaseById(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 获取客户信息
     */
    @o(a = "/customer/customerDetail")
    io.reactivex.h<HttpBean> customerDetail(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 修改客户
     */
    @o(a = "/customer/updateCustomer")
    io.reactivex.h<HttpBean> updateCustomer(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 修改客户关注
     */
    @o(a = "/customer/changeTag")
    io.reactivex.h<HttpBean> changeTag(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * Posts the given JSON to addPassive on the follow-up controller. Unlike addFollow, its path
     * has a leading slash, so it ignores any path in the base URL.
     */
    @o(a = "/cusFollowController/addPassive")
    io.reactivex.h<HttpBean> addPassive(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 获取跟进计划
     */
    @o(a = "/cusFollowController/findModeListByid")
    io.reactivex.h<HttpBean> findModeListById(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 添加跟进
     */
    @o(a = "cusFollowController/add")
    io.reactivex.h<HttpBean> addFollow(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 更新跟进
     */
    @o(a = "cusFollowController/updatebyid")
    io.reactivex.h<HttpBean> updateFollowById(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 获取客户预约
     */
    @o(a = "/wxproduct/getCustomerAppointment")
    io.reactivex.h<HttpBean> getCustomerAppointment(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 获取客户预约详情
     */
    @o(a = "/wxproduct/getCustomerAppointmentDetail")
    io.reactivex.h<HttpBean> getCustomerAppointmentDetail(@retrofit2.b.a_2 com.google.gson.m params);

    /**
     * 更新退款信息
     */
    @o(a = "/wxproduct/updateRefundData")
    io.reactivex.h<HttpBean> updateRefundData(@retrofit2.b.a_2 com.google.gson.m params);


}
