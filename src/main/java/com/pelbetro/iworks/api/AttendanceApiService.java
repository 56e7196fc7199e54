/*
 * Declares the attendance endpoints as a Retrofit interface. Each method posts its Gson JsonObject
 * as the request body and returns an Observable of HttpBean. Retrofit's RxJava adapter sends the
 * request only when that Observable is subscribed, and again on each new subscription.
 */
package com.pelbetro.iworks.api;

// ConfigManager.mAttendanceService (called by mvvm/api/StatisticsRequest); no path was written for it, so each path is "attendance/" + the method's name.

import com.google.gson.JsonObject;
import com.pelbetro.iworks.bean.HttpBean;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Paths have no leading slash, so each one resolves under the base URL's path. With a base path of
 * /api/, getDetail posts to /api/attendance/getDetail.
 */
public interface AttendanceApiService {

    @POST("attendance/addRemark")
    Observable<HttpBean> addRemark(@Body JsonObject params);

    @POST("attendance/getDailyRecords")
    Observable<HttpBean> getDailyRecords(@Body JsonObject params);

    @POST("attendance/getDayRecords")
    Observable<HttpBean> getDayRecords(@Body JsonObject params);

    @POST("attendance/getDetail")
    Observable<HttpBean> getDetail(@Body JsonObject params);

    @POST("attendance/getMonthDetail")
    Observable<HttpBean> getMonthDetail(@Body JsonObject params);

    @POST("attendance/getMonthRecords")
    Observable<HttpBean> getMonthRecords(@Body JsonObject params);

    @POST("attendance/getMonthSummary")
    Observable<HttpBean> getMonthSummary(@Body JsonObject params);

    @POST("attendance/getMonthTotals")
    Observable<HttpBean> getMonthTotals(@Body JsonObject params);

    @POST("attendance/getSummary")
    Observable<HttpBean> getSummary(@Body JsonObject params);

    @POST("attendance/reportLocation")
    Observable<HttpBean> reportLocation(@Body JsonObject params);

    @POST("attendance/uploadRecord")
    Observable<HttpBean> uploadRecord(@Body JsonObject params);

}
