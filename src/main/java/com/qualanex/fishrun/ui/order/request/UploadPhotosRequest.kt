/*
 * Uploads an order's photos in two stages. Every path is first uploaded concurrently as an async
 * job in the given scope. Then the returned urls are sent together with the order number, so the
 * second call starts only after all uploads have finished.
 */
package com.qualanex.fishrun.ui.order.request

import com.qualanex.fishrun.bean.UploadFileBean
import com.solrebex.net.ResultBean
import com.solrebex.toolslibrary.net.bean.BaseResultProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import org.json.JSONArray

class UploadPhotosRequest(
    val viewModel: OrderViewModel,
    private val pathList: List<String>, private val orderNo: String
) {

    suspend fun execute(scope: CoroutineScope): ResultBean<Any> {

        // Upload every file in parallel, then collect the returned urls in order
        val uploads = mutableListOf<Deferred<ResultBean<UploadFileBean>>>()
        pathList.forEach {
            uploads.add(scope.async {
                UploadFileRequest(it, this@UploadPhotosRequest, scope, uploads).execute()
            })
        }
        val urlList = mutableListOf<String>()
        for (deferred in uploads) {
            val resultBean = deferred.await()
            // Awaiting in list order keeps urls in the same order as pathList; a failed upload
            // rethrows here, and a missing data or url throws.
            urlList.add(resultBean.data!!.url!!)
        }
        // For urls a and b, the photo value is the JSON array string ["a","b"].
        return viewModel.api.uploadPhotograph(mutableMapOf("no" to orderNo, "photo" to JSONArray().let {
            urlList.forEach { url -> it.put(url) }
            it
        }.toString()))


    }
}
