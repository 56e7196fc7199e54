/*
 * Declares the notice endpoints for Retrofit: counts, lists, details, and the read, silence, top
 * and delete actions. Each is a POST whose body is the caller's Gson JsonObject, and each answer
 * arrives as an Observable of HttpBean. No method takes paging or filter arguments of its own.
 * Page numbers, types and statuses for calls such as listNoticePage or listNoticesByStatus travel
 * only in that body.
 */
package com.pelbetro.iworks.api;

// ConfigManager.mNoticeService (called by mvvm/api/NoticeRepository); no path was written for it, so each path is "notice/" + the method's name.

import com.google.gson.JsonObject;
import com.pelbetro.iworks.bean.HttpBean;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface NoticeApiService {

    @POST("notice/countNoticesByType")
    Observable<HttpBean> countNoticesByType(@Body JsonObject params);

    @POST("notice/countUnreadByType")
    Observable<HttpBean> countUnreadByType(@Body JsonObject params);

    /**
     * deleteNotice and deleteNoticesByType share a prefix but post to separate paths. The body
     * alone says which notice or type is meant.
     */
    @POST("notice/deleteNotice")
    Observable<HttpBean> deleteNotice(@Body JsonObject params);

    @POST("notice/deleteNoticesByType")
    Observable<HttpBean> deleteNoticesByType(@Body JsonObject params);

    @POST("notice/getBusinessNotices")
    Observable<HttpBean> getBusinessNotices(@Body JsonObject params);

    @POST("notice/getNoticeDetail")
    Observable<HttpBean> getNoticeDetail(@Body JsonObject params);

    @POST("notice/getNoticeSummary")
    Observable<HttpBean> getNoticeSummary(@Body JsonObject params);

    @POST("notice/getNoticeTypeInfo")
    Observable<HttpBean> getNoticeTypeInfo(@Body JsonObject params);

    @POST("notice/getUserNoticeList")
    Observable<HttpBean> getUserNoticeList(@Body JsonObject params);

    @POST("notice/listAllNotices")
    Observable<HttpBean> listAllNotices(@Body JsonObject params);

    @POST("notice/listNoticeArchive")
    Observable<HttpBean> listNoticeArchive(@Body JsonObject params);

    @POST("notice/listNoticeDrafts")
    Observable<HttpBean> listNoticeDrafts(@Body JsonObject params);

    @POST("notice/listNoticeHistory")
    Observable<HttpBean> listNoticeHistory(@Body JsonObject params);

    @POST("notice/listNoticePage")
    Observable<HttpBean> listNoticePage(@Body JsonObject params);

    @POST("notice/listNoticeTrash")
    Observable<HttpBean> listNoticeTrash(@Body JsonObject params);

    @POST("notice/listNoticesByBusiness")
    Observable<HttpBean> listNoticesByBusiness(@Body JsonObject params);

    @POST("notice/listNoticesByStatus")
    Observable<HttpBean> listNoticesByStatus(@Body JsonObject params);

    @POST("notice/listNoticesForUser")
    Observable<HttpBean> listNoticesForUser(@Body JsonObject params);

    @POST("notice/listReadNotices")
    Observable<HttpBean> listReadNotices(@Body JsonObject params);

    @POST("notice/listSilencedNotices")
    Observable<HttpBean> listSilencedNotices(@Body JsonObject params);

    @POST("notice/listUserNotices")
    Observable<HttpBean> listUserNotices(@Body JsonObject params);

    /**
     * markNoticeRead and markNoticesRead differ by one letter in both name and path. Swapping them
     * sends the request to the other path.
     */
    @POST("notice/markNoticeRead")
    Observable<HttpBean> markNoticeRead(@Body JsonObject params);

    @POST("notice/markNoticesRead")
    Observable<HttpBean> markNoticesRead(@Body JsonObject params);

    @POST("notice/setNoticeSilenced")
    Observable<HttpBean> setNoticeSilenced(@Body JsonObject params);

    @POST("notice/setNoticeTop")
    Observable<HttpBean> setNoticeTop(@Body JsonObject params);

}
