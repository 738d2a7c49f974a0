/*
 * Collects the suspend block, the display choices and the callbacks for one request. It only
 * stores them; the code that runs the request reads the properties and decides when to call each
 * one. @Keep marks the class to be kept through code shrinking.
 */
package com.solrebex.toolslibrary.net

import androidx.annotation.Keep
import com.solrebex.toolslibrary.net.bean.NetMsgBean
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the callbacks for one request. The DSL methods below set them, and each kind keeps only
 * the last callback assigned to it.
 */
@Keep
class RequestLaunch<T> : com.solrebex.toolslibrary.net.bean.Keep {
    /**
     * This is the shape of a suspend block with a CoroutineScope receiver that produces T. Any
     * callback never assigned stays null.
     */
    var requestCallBack: (suspend CoroutineScope.() -> T)? = null
    var loadingStatusCallBack: (() -> ViewLoadingStatus)? = null
    var errorStatusCallBack: (() -> ViewErrorStatus)? = null
    var loadingDesCallBack: (() -> String)? = null
    /**
     * Stored already unwrapped, so callers invoke it with the result alone.
     */
    var onSuccessCallBack: ((T) -> Unit)? = null
    var onStartCallBack: (() -> Unit)? = null
    var onCompleteCallBack: (() -> Unit)? = null
    /**
     * Receives the thrown failure together with its NetMsgBean.
     */
    var onErrorCallBack: ((Throwable, NetMsgBean) -> Unit)? = null

    /**
     * Replaces any earlier request block.
     */
    fun requestApi(action: suspend CoroutineScope.() -> T) {
        requestCallBack = action
    }

    fun loadingStatus(action: () -> ViewLoadingStatus) {
        loadingStatusCallBack = action
    }

    fun errorStatus(action: () -> ViewErrorStatus) {
        errorStatusCallBack = action
    }

    fun loadingDes(action: () -> String) {
        loadingDesCallBack = action
    }

    /**
     * The result is both the receiver and the argument, so the block may use this or it.
     */
    fun onSuccess(action: T.(T) -> Unit) {
        // For example, with a List result, onSuccess { size } and onSuccess { it.size } read the
        // same list.
        onSuccessCallBack = { action(it, it) }
    }

    fun onError(action: (Throwable, NetMsgBean) -> Unit) {
        onErrorCallBack = action
    }

    fun onStart(action: () -> Unit) {
        onStartCallBack = action
    }

    fun onComplete(action: () -> Unit) {
        onCompleteCallBack = action
    }
}
