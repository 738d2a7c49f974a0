/*
 * Helpers that build and immediately start a DownLoadManager, and that turn local files into
 * OkHttp multipart parts or a whole form body whose upload progress goes to a callback.
 */
@file:JvmName("DownLoadManagerKt")

package com.solrebex.toolslibrary.net.file

import android.text.TextUtils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.solrebex.toolslibrary.net.bean.UploadFile

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

import java.io.File
import java.net.URLConnection

/**
 * 创建下载并立即开始
 */
fun downLoadFile(
    url: String,
    owner: LifecycleOwner? = null,
    event: Lifecycle.Event = Lifecycle.Event.ON_DESTROY,
    existRule: DownLoadManager.EXISTRULE = DownLoadManager.EXISTRULE.DELETE,
    block: DownLoadManager.() -> Unit
) = DownLoadManager(url, owner, existRule, event).apply {
    // The block runs first so callbacks, path providers and the exist rule are set before
    // downLoad() reads them.
    block()
    downLoad()
}

fun String.toMultipartBody(name: String = "file") = getMultipartBody(this, name)

/**
 * 本地文件路径转为 MultipartBody.Part
 */
fun getMultipartBody(path: String, name: String = "file"): MultipartBody.Part {
    val file = File(path)
    // The media type is always multipart/form-data, whatever the file holds.
    val requestBody = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
    return MultipartBody.Part.createFormData(name, file.name, requestBody)
}

fun getRequestBody(
    files: Array<UploadFile>,
    params: Map<String, String> = emptyMap(),
    callback: ProgressCallback
): RequestBody {
    val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
    for ((key, value) in params) {
        builder.addFormDataPart(key, value)
    }
    files.forEach {
        // Missing paths and directories are skipped silently; if none qualify and params is empty,
        // OkHttp's build() throws for a form with no parts.
        if (it.file.exists() && it.file.isFile) {
            var fileType: String? = URLConnection.guessContentTypeFromName(it.file.name)
            // The type is guessed from the extension, e.g. "a.png" gives image/png; an unknown one
            // falls back to application/octet-stream.
            if (TextUtils.isEmpty(fileType)) {
                fileType = "application/octet-stream"
            }
            builder.addFormDataPart(
                it.fileKey,
                it.fileValue,
                it.file.asRequestBody(fileType?.toMediaTypeOrNull())
            )
        }
    }
    return ProgressRequestBody(builder.build(), callback)
}
