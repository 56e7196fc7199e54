/*
 * Gives subclasses builders for the network stack. createGson configures the Gson used for JSON.
 * createRetrofit joins a base URL, an OkHttp client, a converter factory and RxJava2 call adapters
 * into a Retrofit. createService then turns that Retrofit into an implementation of a service
 * interface.
 */
package com.alnonor.frame.manager

import com.alnonor.frame.json.BooleanTypeAdapter
import com.alnonor.frame.json.DoubleTypeAdapter
import com.alnonor.frame.json.FloatTypeAdapter
import com.alnonor.frame.json.IntegerTypeAdapter
import com.alnonor.frame.json.JsonStringAdapter
import com.alnonor.frame.json.LongTypeAdapter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.lang.reflect.Modifier
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/*
 * OFFICIAL 正式服
 * TEST 测试服
 * LOCAL 本地服
 */
/**
 * 网络请求工厂
 */
open class BaseHttpManager {
    enum class Mode {
        LOCAL,
        TEST,
        OFFICIAL
    }

    private val tag = "HttpManager"
    /**
     * Starts as LOCAL; it is protected, so subclasses may switch it.
     */
    protected var mode: Mode = Mode.LOCAL
    protected fun <T> createService(retrofit: Retrofit, clazz: Class<T>): T {
        return retrofit.create(clazz)
    }

    /**
     * Service methods may return RxJava2 types. A base URL with a path that does not end in '/'
     * makes baseUrl throw IllegalArgumentException.
     */
    protected fun createRetrofit(baseUrl: String, client: OkHttpClient, converterFactory: Converter.Factory): Retrofit {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(converterFactory)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    /**
     * Kotlin val properties compile to final fields, and excluding FINAL keeps them out of both
     * serialization and deserialization. Only the primitive classes get the numeric and Boolean
     * adapters, so boxed fields such as Int? use Gson's defaults.
     */
    protected fun createGson(): Gson {
        return GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .serializeNulls()
            .enableComplexMapKeySerialization()
            .registerTypeAdapter(String::class.java, JsonStringAdapter())
            .registerTypeAdapter(Long::class.javaPrimitiveType, LongTypeAdapter())
            .registerTypeAdapter(Int::class.javaPrimitiveType, IntegerTypeAdapter())
            .registerTypeAdapter(Float::class.javaPrimitiveType, FloatTypeAdapter())
            .registerTypeAdapter(Double::class.javaPrimitiveType, DoubleTypeAdapter())
            .registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanTypeAdapter())
            .create()
    }
}
