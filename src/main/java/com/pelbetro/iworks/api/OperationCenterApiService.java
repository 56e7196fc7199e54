/*
 * Declares the operation-center staff and author endpoints for Retrofit. Every method posts the
 * caller's Gson JsonObject and returns an Observable of HttpBean, sent when subscribed.
 */
package com.pelbetro.iworks.api;

// ConfigManager.mOperationCenterService (called by mvvm/api/StaffRequest); no path was written for it, so each path is "operation/" + the method's name.

import com.google.gson.JsonObject;
import com.pelbetro.iworks.bean.HttpBean;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The queries and the two updates, updateStaffContact and updateStaffProfile, share one
 * POST-with-body shape, so only the path shows whether a call reads or writes. Resubscribing to an
 * update's Observable posts that update again.
 */
public interface OperationCenterApiService {

    @POST("operation/queryAuthorPage")
    Observable<HttpBean> queryAuthorPage(@Body JsonObject params);

    @POST("operation/queryAuthorSorted")
    Observable<HttpBean> queryAuthorSorted(@Body JsonObject params);

    @POST("operation/queryBusinessAuthorSorted")
    Observable<HttpBean> queryBusinessAuthorSorted(@Body JsonObject params);

    @POST("operation/queryByAuthor")
    Observable<HttpBean> queryByAuthor(@Body JsonObject params);

    @POST("operation/queryStaffDetail")
    Observable<HttpBean> queryStaffDetail(@Body JsonObject params);

    @POST("operation/queryStaffList")
    Observable<HttpBean> queryStaffList(@Body JsonObject params);

    @POST("operation/queryStaffStatus")
    Observable<HttpBean> queryStaffStatus(@Body JsonObject params);

    @POST("operation/updateStaffContact")
    Observable<HttpBean> updateStaffContact(@Body JsonObject params);

    @POST("operation/updateStaffProfile")
    Observable<HttpBean> updateStaffProfile(@Body JsonObject params);

}
