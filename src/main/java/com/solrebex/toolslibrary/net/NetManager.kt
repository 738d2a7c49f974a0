/*
 * Builds a new Retrofit service on every create call. The base URL and the application's OkHttp
 * builder are read at that moment, so a changed system property or config affects only services
 * created afterwards. Responses are parsed with Gson and returned as RxJava 2 types.
 */
package com.solrebex.toolslibrary.net

import com.solrebex.toolslibrary.base.BaseApplication
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit 由 BaseApplication.requestConfig() 的 OkHttp 配置生成.
 * 接口地址默认为 DEFAULT_BASE_URL, 可由系统属性 fishrun.api.url 改写(以 / 结尾)
 */
object NetManager {
    const val DEFAULT_CONNECT_TIMEOUT = 15L
    const val DEFAULT_WRITE_TIMEOUT = 30L
    const val DEFAULT_READ_TIMEOUT = 30L
    const val DEFAULT_BASE_URL = "https://errand.example/api/"
    const val BASE_URL_PROPERTY = "fishrun.api.url"

    /**
     * Read on every access and never cached.
     */
    val baseUrl: String
        get() = System.getProperty(BASE_URL_PROPERTY) ?: DEFAULT_BASE_URL

    /** 按当前的地址与 requestConfig() 生成接口 */
    fun <T> create(service: Class<T>): T = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(BaseApplication.application.requestConfig().okHttpBuilder.build())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(service)
}
