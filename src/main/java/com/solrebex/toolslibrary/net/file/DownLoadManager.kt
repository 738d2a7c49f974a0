/*
 * Downloads one url to a local file and reports results through optional callbacks stored on the
 * manager. downLoad() resolves the target path and exist rule, then either handles an existing
 * file at once or streams the FileApi response to disk on the io scheduler and delivers the path
 * on the main thread. A parallel RxBus subscription forwards progress for the same url until the
 * download completes, fails or is disposed by cancel() or the bound lifecycle event.
 */
package com.solrebex.toolslibrary.net.file

import android.text.TextUtils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.solrebex.toolslibrary.net.FileApi
import com.solrebex.toolslibrary.net.bean.ProgressBean
import com.solrebex.toolslibrary.utils.EncryptUtils
import com.solrebex.toolslibrary.utils.FileUtils
import com.solrebex.toolslibrary.utils.PathUtils
import com.solrebex.toolslibrary.utils.RxBus
import com.solrebex.toolslibrary.utils.livedata.bindLifecycle

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.koin.core.KoinComponent
import org.koin.core.inject

import java.io.File

/**
 * 文件下载
 */

class DownLoadManager(
    val url: String,
    private var owner: LifecycleOwner? = null,
    private val existRule: EXISTRULE = EXISTRULE.DELETE,
    private var event: Lifecycle.Event = Lifecycle.Event.ON_DESTROY
) : KoinComponent {
    /**
     * Resolved lazily through Koin, so a FileApi definition must be registered before downLoad()
     * runs.
     */
    private val api by inject<FileApi>()
    private var downLoadDisposable: Disposable? = null
    private var rxBusDisposable: Disposable? = null

    /**
     * A null callback means that event is dropped. The on* callbacks are read when their event
     * fires, while the three providers below are read only once, inside downLoad().
     */
    private var beginAction: (() -> Unit)? = null
    private var successAction: ((filePath: String) -> Unit)? = null
    private var failedAction: ((throwable: Throwable) -> Unit)? = null
    private var progressAction: ((progress: ProgressBean) -> Unit)? = null
    private var existAction: ((String) -> Unit)? = null
    private var onCancelAction: (() -> Unit)? = null
    private var saveParentPathAction: (() -> String)? = null
    private var saveFileNameAction: ((String) -> String)? = null
    private var existRuleAction: (() -> EXISTRULE)? = null

    /**
     * DELETE removes an existing file and downloads again; RETURN skips the request and hands the
     * existing path to the callbacks.
     */
    enum class EXISTRULE {
        DELETE, RETURN
    }

    /**
     * owner and event are read when downLoad() builds the stream, so this only has effect if
     * called before the download starts.
     */
    fun bindLifecycleOwner(owner: LifecycleOwner, stopEvent: Lifecycle.Event = Lifecycle.Event.ON_DESTROY) {
        this.owner = owner
        this.event = stopEvent
    }

    /**
     * Disposing triggers the doOnDispose step; a second call finds the handle disposed and does
     * nothing.
     */
    fun cancel() {
        downLoadDisposable?.let {
            if (!it.isDisposed) it.dispose()
        }
    }

    internal fun downLoad() {
        val file = File(getFilePath())
        val filePath = file.absolutePath
        if (file.exists()) {
            if (existRule() == EXISTRULE.DELETE) {
                file.delete()
            } else {
                // onExist takes priority; its invoke yields Unit, so the elvis reaches onSuccess
                // only when no onExist is set, and exactly one of them runs.
                existAction?.invoke(filePath)
                    ?: successAction?.invoke(filePath)
                return
            }
        }
        api.download(url)
            .subscribeOn(Schedulers.io())
            .map {
                // Runs on the io scheduler because map sits before observeOn; the written path
                // becomes the emitted value.
                FileUtils.write(it.byteStream(), filePath, false)
                filePath
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                beginAction?.invoke()
                // Progress events go to one shared bus and are matched by url. Two downloads of
                // the same url would see each other's progress. This subscription is disposed in
                // onComplete, onError and on dispose.
                rxBusDisposable = RxBus.getDefault().toObservable(ProgressBean::class.java)
                    .filter { url == it.path }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { progressAction?.invoke(it) }
            }
            .doOnDispose {
                // Runs when the subscription is disposed, whether by cancel() or by the bound
                // lifecycle event. onCancel takes priority. Without it the dispose is reported
                // through onError as Throwable("cancel").
                rxBusDisposable?.run {
                    if (!isDisposed) dispose()
                }
                if (onCancelAction == null) {
                    failedAction?.invoke(Throwable("cancel"))
                } else {
                    onCancelAction?.invoke()
                }
            }
            .run {
                // With an owner, the stream is passed to bindLifecycle with the stop event;
                // without one it is subscribed unchanged and only cancel() can stop it.
                owner?.let { bindLifecycle(it, event) } ?: this
            }
            .subscribe(object : Observer<String> {
                override fun onComplete() {
                    rxBusDisposable?.run {
                        if (!isDisposed) dispose()
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    // This handle is what cancel() disposes. cancel() does nothing until
                    // subscription has happened.
                    downLoadDisposable = d
                }

                override fun onNext(t: String) {
                    successAction?.invoke(t)
                }

                override fun onError(e: Throwable) {
                    // Failures from the request or from writing the file arrive here.
                    failedAction?.invoke(e)
                    rxBusDisposable?.run {
                        if (!isDisposed) dispose()
                    }
                }

            })
    }

    private fun getFilePath(): String {
        // A null or empty name from the provider falls back to the url's MD5 followed by
        // FileUtils.getFileName(url).
        var fileName = saveFileNameAction?.invoke(url)
        if (TextUtils.isEmpty(fileName)) {
            fileName = EncryptUtils.encryptMD5ToString(url) + FileUtils.getFileName(url)
        }
        var parentPath = getSaveParentPath()
        // For example, parent "/sdcard/dl" and name "a.zip" give "/sdcard/dl/a.zip" rather than
        // "/sdcard/dla.zip".
        if (!parentPath.endsWith("/")) {
            parentPath = parentPath + File.separator
        }
        return parentPath + fileName
    }

    private fun getSaveParentPath(): String {
        // PathUtils.PATH_FILE is used only when no provider is set.
        return saveParentPathAction?.invoke() ?: PathUtils.PATH_FILE
    }

    private fun existRule(): EXISTRULE {
        // A set provider overrides the rule given to the constructor.
        return existRuleAction?.invoke() ?: existRule
    }

    fun onBegin(action: () -> Unit) {
        beginAction = action
    }

    fun onSuccess(action: (String) -> Unit) {
        successAction = action
    }

    fun onProgress(action: (ProgressBean) -> Unit) {
        progressAction = action
    }

    fun onError(action: (Throwable) -> Unit) {
        failedAction = action
    }

    fun onExist(action: (String) -> Unit) {
        existAction = action
    }

    fun onCancel(action: () -> Unit) {
        onCancelAction = action
    }

    fun setSaveParentPath(action: () -> String) {
        saveParentPathAction = action
    }

    fun setSaveFileName(action: (String) -> String) {
        saveFileNameAction = action
    }

    fun setExistRule(action: () -> EXISTRULE) {
        existRuleAction = action
    }


}
