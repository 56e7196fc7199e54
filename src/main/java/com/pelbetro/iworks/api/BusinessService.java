package com.pelbetro.iworks.api;

// ConfigManager.mBusinessService (called by mvvm/api/MerchantRequest); no path was written for it, so each path is "business/" + the method's name.

import com.google.gson.JsonObject;
import com.pelbetro.iworks.bean.HttpBean;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Each call is cold: no request goes out until subscription, and every subscription sends another
 * POST.
 */
public interface BusinessService {

    @POST("business/createBusiness")
    Observable<HttpBean> createBusiness(@Body JsonObject params);

    @POST("business/inviteMember")
    Observable<HttpBean> inviteMember(@Body JsonObject params);

    @POST("business/inviteMemberWithRemark")
    Observable<HttpBean> inviteMemberWithRemark(@Body JsonObject params);

}
