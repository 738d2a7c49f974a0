/*
 * Wraps a request body and counts the bytes it writes, reporting the running total against
 * contentLength after each write.
 */
package com.solrebex.toolslibrary.net.file

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

interface ProgressCallback {
    fun onProgress(current: Long, total: Long)
}

/**
 * 上传时回报已写出的字节数
 */
class ProgressRequestBody(private val body: RequestBody, private val callback: ProgressCallback) : RequestBody() {
    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun writeTo(sink: BufferedSink) {
        val total = contentLength()
        var current = 0L
        // The counter sits beneath a buffer, so progress is reported per chunk passed down, not
        // per byte. total is -1 when the wrapped body's length is unknown.
        val counting = object : ForwardingSink(sink) {
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                current += byteCount
                callback.onProgress(current, total)
            }
        }.buffer()
        body.writeTo(counting)
        // Flushing pushes the last buffered bytes through the counter, so the final report reaches
        // the full length.
        counting.flush()
    }
}
