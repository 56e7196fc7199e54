package com.pelbetro.iworks.api;

import com.pelbetro.iworks.bean.WxLoginBean;

import retrofit2.b.t;

/**
 * Calls the WeChat OAuth access_token endpoint with a GET, sending each argument as a query
 * parameter. It returns a plain Retrofit call rather than an Rx stream, so the caller must execute
 * or enqueue it.
 */
public interface WxAuthApi {
    /**
     * 获取微信 access_token
     */
    @retrofit2.b.f(a = "sns/oauth2/access_token")
    retrofit2.b_2<WxLoginBean> getAccessToken(@t(a = "appid") String appid, @t(a = "secret") String secret, @t(a = "code") String code, @t(a = "grant_type") String grantType);


}
