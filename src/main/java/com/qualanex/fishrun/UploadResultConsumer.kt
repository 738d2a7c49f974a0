/*
 * Rx success callback for location uploads that logs the result's data under the upload tag.
 */
package com.qualanex.fishrun

import com.solrebex.net.ResultBean
import com.solrebex.toolslibrary.utils.LogUtils
import io.reactivex.functions.Consumer

internal object UploadResultConsumer : Consumer<ResultBean<Any>> {
    override fun accept(t: ResultBean<Any>) {
        LogUtils.e("upload", t.data)
    }
}
