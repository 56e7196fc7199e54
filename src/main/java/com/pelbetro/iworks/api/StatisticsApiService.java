/*
 * Declares the statistics endpoints for Retrofit. Each is a POST of a Gson JsonObject that returns
 * an Observable of HttpBean.
 */
package com.pelbetro.iworks.api;

// ConfigManager.mStatisticsService (called by mvvm/api/PerformanceRequest); no path was written for it, so each path is "statistics/" + the method's name.

import com.google.gson.JsonObject;
import com.pelbetro.iworks.bean.HttpBean;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Detail and summary queries come in pairs, told apart only by path. For example, queryPerformance
 * pairs with queryPerformanceSummary, and queryDepartmentPerformance with
 * queryDepartmentPerformanceSummary.
 */
public interface StatisticsApiService {

    @POST("statistics/queryCompanyManager")
    Observable<HttpBean> queryCompanyManager(@Body JsonObject params);

    @POST("statistics/queryDepartmentPerformance")
    Observable<HttpBean> queryDepartmentPerformance(@Body JsonObject params);

    @POST("statistics/queryDepartmentPerformanceSummary")
    Observable<HttpBean> queryDepartmentPerformanceSummary(@Body JsonObject params);

    @POST("statistics/queryPerformance")
    Observable<HttpBean> queryPerformance(@Body JsonObject params);

    @POST("statistics/queryPerformanceByDepartment")
    Observable<HttpBean> queryPerformanceByDepartment(@Body JsonObject params);

    @POST("statistics/queryPerformanceSummary")
    Observable<HttpBean> queryPerformanceSummary(@Body JsonObject params);

    /**
     * queryStaffBusiness has the same name as NetworkDiskApiService.queryStaffBusiness but posts
     * to statistics/queryStaffBusiness. The two reach different paths and cannot stand in for each
     * other.
     */
    @POST("statistics/queryStaffBusiness")
    Observable<HttpBean> queryStaffBusiness(@Body JsonObject params);

    @POST("statistics/queryStaffPerformance")
    Observable<HttpBean> queryStaffPerformance(@Body JsonObject params);

}
