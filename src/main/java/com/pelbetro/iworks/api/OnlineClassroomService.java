/*
 * Declares the online-classroom lookups for Retrofit. Each method posts a Gson JsonObject and
 * returns an Observable of HttpBean.
 */
package com.pelbetro.iworks.api;

// ConfigManager.mOnlineClassroomService (called by mvvm/api/ManagerRequest); no path was written for it, so each path is "classroom/" + the method's name.

import com.google.gson.JsonObject;
import com.pelbetro.iworks.bean.HttpBean;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * queryById, queryByManager and queryByManagerAndId differ only in path. The ids or manager that
 * the server filters on travel solely in the JsonObject the caller builds.
 */
public interface OnlineClassroomService {

    @POST("classroom/listByManager")
    Observable<HttpBean> listByManager(@Body JsonObject params);

    @POST("classroom/listPaged")
    Observable<HttpBean> listPaged(@Body JsonObject params);

    @POST("classroom/queryByBusinessId")
    Observable<HttpBean> queryByBusinessId(@Body JsonObject params);

    @POST("classroom/queryById")
    Observable<HttpBean> queryById(@Body JsonObject params);

    @POST("classroom/queryByManager")
    Observable<HttpBean> queryByManager(@Body JsonObject params);

    @POST("classroom/queryByManagerAndId")
    Observable<HttpBean> queryByManagerAndId(@Body JsonObject params);

}
