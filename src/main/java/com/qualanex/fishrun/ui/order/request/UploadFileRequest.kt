/*
 * Uploads one local file, built into a multipart body from its path, and returns the server's
 * result; the API is reached through the owning photos request's viewModel.
 */
package com.qualanex.fishrun.ui.order.request

import com.qualanex.fishrun.bean.UploadFileBean
import com.solrebex.net.ResultBean
import com.solrebex.toolslibrary.net.file.getMultipartBody
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.CoroutineScope

class UploadFileRequest(
    private val path: String,
    private val request: UploadPhotosRequest,
    private val scope: CoroutineScope,
    private val list: MutableList<Deferred<ResultBean<UploadFileBean>>>,
) {

    suspend fun execute(): ResultBean<UploadFileBean> {
        return request.viewModel.api.uploadFile(getMultipartBody(path))
    }
}
