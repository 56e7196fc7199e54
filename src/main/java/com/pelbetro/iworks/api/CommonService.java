package com.pelbetro.iworks.api;

// ConfigManager.mCommonService (called by mvvm/api/OverviewApi); no path was written for it, so each path is "common/" + the method's name.

import com.google.gson.JsonObject;
import com.pelbetro.iworks.bean.HttpBean;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * With no leading slash, a base URL path such as /api/ is kept, giving /api/common/getOverview.
 */
public interface CommonService {

    @POST("common/getOverview")
    Observable<HttpBean> getOverview(@Body JsonObject params);

    @POST("common/getOverviewDetail")
    Observable<HttpBean> getOverviewDetail(@Body JsonObject params);

}
