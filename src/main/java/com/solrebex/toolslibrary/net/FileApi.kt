/*
 * Downloads from any full URL. @Streaming lets the body be read as it arrives instead of being
 * buffered in memory.
 */
package com.solrebex.toolslibrary.net

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface FileApi {
    @Streaming
    @GET
    fun download(@Url url: String): Observable<ResponseBody>
}
