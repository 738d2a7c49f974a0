package com.solrebex.toolslibrary.net.bean

import okhttp3.OkHttpClient

/**
 * 网络请求配置: 算作成功的 code, 分页参数, OkHttp
 */
class NetRequestConfig(
    val successCode: List<Int>,
    val pageInitial: Int = 1,
    val pageSizeInitial: Int = 20,
    val pageKey: String = "page",
    val pageSizeKey: String = "page_size",
    val okHttpBuilder: OkHttpClient.Builder = OkHttpClient.Builder()
)
