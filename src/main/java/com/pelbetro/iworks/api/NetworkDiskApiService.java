/*
 * Declares the network-disk endpoints for Retrofit. Every method is a POST of a Gson JsonObject,
 * answered as an Observable of HttpBean.
 */
package com.pelbetro.iworks.api;

// ConfigManager.mNetworkDiskService (called by mvvm/api/FileRepository); no path was written for it, so each path is "disk/" + the method's name.

import com.google.gson.JsonObject;
import com.pelbetro.iworks.bean.HttpBean;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * uploadFile here posts a JsonObject, not multipart parts, so it carries only what fits in that
 * JSON body. V1ApiService.uploadFile, by contrast, sends a list of MultipartBody.Part.
 */
public interface NetworkDiskApiService {

    @POST("disk/checkFileMd5")
    Observable<HttpBean> checkFileMd5(@Body JsonObject params);

    @POST("disk/createFolder")
    Observable<HttpBean> createFolder(@Body JsonObject params);

    @POST("disk/deleteFiles")
    Observable<HttpBean> deleteFiles(@Body JsonObject params);

    @POST("disk/listFiles")
    Observable<HttpBean> listFiles(@Body JsonObject params);

    @POST("disk/moveFiles")
    Observable<HttpBean> moveFiles(@Body JsonObject params);

    @POST("disk/queryStaffBusiness")
    Observable<HttpBean> queryStaffBusiness(@Body JsonObject params);

    @POST("disk/renameFile")
    Observable<HttpBean> renameFile(@Body JsonObject params);

    @POST("disk/renameFolder")
    Observable<HttpBean> renameFolder(@Body JsonObject params);

    @POST("disk/uploadFile")
    Observable<HttpBean> uploadFile(@Body JsonObject params);

}
