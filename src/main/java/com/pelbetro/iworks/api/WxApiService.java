package com.pelbetro.iworks.api;

// ConfigManager.mWxApiService (nothing calls it yet); the path is the one written here (the first-commit WxAuthApi).

import com.pelbetro.iworks.bean.WxLoginBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Calls the WeChat OAuth access_token endpoint with a GET, sending each argument as a query
 * parameter. It returns a plain Retrofit call rather than an Rx stream, so the caller must execute
 * or enqueue it.
 */
public interface WxApiService {
    /**
     * 获取微信 access_token
     */
    @GET("sns/oauth2/access_token")
    Call<WxLoginBean> getAccessToken(@Query("appid") String appid, @Query("secret") String secret, @Query("code") String code, @Query("grant_type") String grantType);


}
