/*
 * Declares the clue endpoints for Retrofit. Each method sends its JsonObject as the POST body and
 * returns the answer as an Observable of HttpBean. Nothing is sent until that Observable is
 * subscribed.
 */
package com.pelbetro.iworks.api;

// ConfigManager.mClueService (called by mvvm/api/ClueApi); no path was written for it, so each path is "clue/" + the method's name.

import com.google.gson.JsonObject;
import com.pelbetro.iworks.bean.HttpBean;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The interface does not check the JsonObject, so the caller builds every field the request needs.
 * Reads such as listClues and writes such as updateClueInfo have the same POST shape, and only the
 * path tells them apart.
 */
public interface ClueApiService {

    @POST("clue/addCallRecord")
    Observable<HttpBean> addCallRecord(@Body JsonObject params);

    @POST("clue/addFollowRecord")
    Observable<HttpBean> addFollowRecord(@Body JsonObject params);

    @POST("clue/getClueDetail")
    Observable<HttpBean> getClueDetail(@Body JsonObject params);

    @POST("clue/listClues")
    Observable<HttpBean> listClues(@Body JsonObject params);

    @POST("clue/listFollowRecords")
    Observable<HttpBean> listFollowRecords(@Body JsonObject params);

    @POST("clue/updateBlacklist")
    Observable<HttpBean> updateBlacklist(@Body JsonObject params);

    @POST("clue/updateClueInfo")
    Observable<HttpBean> updateClueInfo(@Body JsonObject params);

    @POST("clue/updateFollowRecord")
    Observable<HttpBean> updateFollowRecord(@Body JsonObject params);

}
