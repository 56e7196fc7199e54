/*
 * Builds and holds the app's Retrofit API services for the whole process, choosing server hosts
 * from a mode read once from resources. obtain() creates the single instance, and its init maps
 * the http_mode integer to LOCAL, TEST or OFFICIAL. Every Retrofit and service below is lazy, so
 * its base URL and client are fixed from that mode on first access and then reused. Most services
 * share one Retrofit whose client signs each request through SignInterceptor. mV1Service and
 * mWxApiService use clients that only add the login token, and both client kinds log through
 * HttpLogPrinter except in OFFICIAL mode.
 */
package com.pelbetro.iworks.manager

import com.alnonor.frame.manager.BaseHttpManager
import com.pelbetro.iworks.R
import com.pelbetro.iworks.api.AttendanceApiService
import com.pelbetro.iworks.api.BusinessService
import com.pelbetro.iworks.api.ClueApiService
import com.pelbetro.iworks.api.CommonService
import com.pelbetro.iworks.api.LoginApiService
import com.pelbetro.iworks.api.NetworkDiskApiService
import com.pelbetro.iworks.api.NoticeApiService
import com.pelbetro.iworks.api.OnlineClassroomService
import com.pelbetro.iworks.api.OperationCenterApiService
import com.pelbetro.iworks.api.StatisticsApiService
import com.pelbetro.iworks.api.UserApiService
import com.pelbetro.iworks.api.V1ApiService
import com.pelbetro.iworks.api.WxApiService
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode

class ConfigManager private constructor() : BaseHttpManager() {

    /**
     * SYNCHRONIZED lazy means concurrent first callers build only one Retrofit and one
     * OkHttpClient here. The base URL is read once at that point, so a later change to localHost
     * or mode does not reach an instance that is already built.
     */
    private val mRetrofitV1 by lazy (LazyThreadSafetyMode.SYNCHRONIZED) { createRetrofit(crmBaseUrl, buildTokenClient(), GsonConverterFactory.create(createGson()))}
    /**
     * Backs every service except mV1Service and mWxApiService; its client rewrites each request
     * body, as SignInterceptor shows.
     */
    private val mRetrofitV2 by lazy (LazyThreadSafetyMode.SYNCHRONIZED) { createRetrofit(apiBaseUrl, buildSignedClient(), GsonConverterFactory.create(createGson())) }
    private val mRetrofitRap by lazy (LazyThreadSafetyMode.SYNCHRONIZED) { createRetrofit("http://rap2.taobao.org:38080/app/mock/265917/", buildTokenClient(), GsonConverterFactory.create(createGson())) }
    private val mWxRetrofit by lazy (LazyThreadSafetyMode.SYNCHRONIZED) { createRetrofit(wxBaseUrl, buildTokenClient(), GsonConverterFactory.create(createGson())) }

    /**
     * Although it is declared after mWxRetrofit, it is still assigned in the constructor, before
     * any lazy block can run, so the Wx Retrofit always sees it.
     */
    private val wxBaseUrl = "https://api.weixin.qq.com/"

    /**
     * Each service is created on first access from the Retrofit it shares with the others, and
     * then it is cached.
     */
    val mCommonService by lazy { createService(mRetrofitV2, CommonService::class.java) }
    val mLoginService by lazy { createService(mRetrofitV2, LoginApiService::class.java) }
    val mUserService by lazy { createService(mRetrofitV2, UserApiService::class.java) }
    val mAttendanceService by lazy { createService(mRetrofitV2, AttendanceApiService::class.java) }
    val mNoticeService by lazy { createService(mRetrofitV2, NoticeApiService::class.java) }
    val mBusinessService by lazy { createService(mRetrofitV2, BusinessService::class.java) }
    val mV1Service by lazy { createService(mRetrofitV1, V1ApiService::class.java) }
    val mStatisticsService by lazy { createService(mRetrofitV2, StatisticsApiService::class.java) }
    val mOnlineClassroomService by lazy { createService(mRetrofitV2, OnlineClassroomService::class.java) }
    val mNetworkDiskService by lazy { createService(mRetrofitV2, NetworkDiskApiService::class.java) }
    val mOperationCenterService by lazy { createService(mRetrofitV2, OperationCenterApiService::class.java) }
    val mClueService by lazy { createService(mRetrofitV2, ClueApiService::class.java) }
    val mWxApiService by lazy { createService(mWxRetrofit, WxApiService::class.java) }

    /**
     * The LAN host of the LOCAL servers; the system property iworks.local.host points LOCAL
     * elsewhere (e.g. 127.0.0.1 for the stand-in server).
     */
    private val localHost: String
        get() = System.getProperty("iworks.local.host", "10.0.20.7")

    /**
     * This is a getter, so it is evaluated again on every read, but only the mRetrofitV1 lazy
     * block reads it, and only once. LOCAL uses port 8095 on localHost.
     */
    private val crmBaseUrl: String
        get() = when (mode) {
            Mode.LOCAL -> "http://$localHost:8095"
            Mode.TEST -> "https://crmapi-test.iworks.cn"
            Mode.OFFICIAL -> "https://crmapi.iworks.cn"
            else -> ""
        }

    /**
     * Base URL for the signed services; LOCAL uses port 6300 on localHost.
     */
    val apiBaseUrl: String
        get() = when (mode) {
            Mode.LOCAL -> "http://$localHost:6300"
            Mode.TEST -> "https://api-test.iworks.cn"
            Mode.OFFICIAL -> "https://api.iworks.cn"
            else -> ""
        }

    /**
     * 构建token client, 请求携带token
     */
    private fun buildTokenClient(): OkHttpClient {
        // Logging is added before TokenInterceptor, so the logged request does not yet carry the
        // token header.
        val logInterceptor = HttpLoggingInterceptor(HttpLogPrinter)
        logInterceptor.level = httpLogLevel()
        // Each call builds a new pool that keeps up to 20 idle connections for 5 minutes, and
        // callTimeout caps a whole call, including retries, at one minute.
        return OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .addInterceptor(logInterceptor)
                .addInterceptor(TokenInterceptor)
                .callTimeout(1, TimeUnit.MINUTES)
                .connectionPool(ConnectionPool(20, 5, TimeUnit.MINUTES))
                .build()
    }

    /**
     * 构建signed client, 请求携带sign
     */
    private fun buildSignedClient(): OkHttpClient {
        val logInterceptor = HttpLoggingInterceptor(HttpLogPrinter)
        logInterceptor.level = httpLogLevel()
        // SignInterceptor runs before logging, so the log shows the rewritten JSON body and the
        // token, currentTimestamps and sign headers.
        return OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .addInterceptor(SignInterceptor)
                .addInterceptor(logInterceptor)
                .callTimeout(1, TimeUnit.MINUTES)
                .connectionPool(ConnectionPool(20, 5, TimeUnit.MINUTES))
                .build()
    }

    /**
     * 正式环境不输出请求日志，其它环境输出完整请求
     */
    private fun httpLogLevel(): HttpLoggingInterceptor.Level =
        if (mode == Mode.OFFICIAL) HttpLoggingInterceptor.Level.NONE else HttpLoggingInterceptor.Level.BODY

    /**
     * obtain() is synchronized, so two threads calling it first still get one ConfigManager and
     * one run of init.
     */
    companion object ApiHolder {
        @Volatile
        private var instance: ConfigManager? = null

        @Synchronized
        fun obtain(): ConfigManager {
            if (instance == null)
                instance = ConfigManager()
            return instance!!
        }
    }

    init {
        // This runs during construction, so AppManager must already hold an application context.
        // An http_mode of 1 gives TEST and 2 gives OFFICIAL, while any other value, such as 0,
        // gives LOCAL.
        mode = when (AppManager.getInstance().applicationContext.resources.getInteger(R.integer.http_mode)) {
            1 -> Mode.TEST
            2 -> Mode.OFFICIAL
            else -> Mode.LOCAL
        }
    }

    /**
     * Both document URLs follow getGoBaseUrl, so LOCAL and TEST resolve to the same test host.
     */
    fun getProtocolUrl() = "${getGoBaseUrl()}/public/iworksProtocol.html"

    fun getPolicyUrl() = "${getGoBaseUrl()}/public/iworksPolicy.html"

    /**
     * LOCAL has no H5 host of its own and shares the TEST one.
     */
    fun getH5BaseUrl() = when(mode) {
        Mode.LOCAL, Mode.TEST -> "https://h5-test.iworks.cn"
        Mode.OFFICIAL -> "https://h5.iworks.cn"
        else -> ""
    }

    fun getGoBaseUrl() = when(mode) {
        Mode.LOCAL, Mode.TEST -> "https://go-test.iworks.cn"
        Mode.OFFICIAL -> "https://go.iworks.cn"
        else -> ""
    }

    fun getSupportUrl() = "https://support.qq.com/product/294955"
}
