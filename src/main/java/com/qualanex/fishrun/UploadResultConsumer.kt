package com.qualanex.fishrun

import com.solrebex.net.ResultBean
import com.solrebex.toolslibrary.utils.LogUtils
import f.a.k0.g_2

internal object UploadResultConsumer : g_2<ResultBean<Any>> {
    /**
     * Only logs the result; nothing else consumes it.
     */
    override fun accept(t: ResultBean<Any>) {
        LogUtils.e("upload", t.data)
    }
}
