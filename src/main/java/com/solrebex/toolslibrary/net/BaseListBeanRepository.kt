/*
 * Loads a paged list in the given coroutine scope and reports each outcome as a NetListManager
 * through itself, since it is a SingleLiveEvent. request rebuilds params with page and size keys,
 * then runs the suspend callback registered through RequestListLaunch.requestApi. On a success
 * code it emits the raw response on resultLiveDataBase and merges result.data.list into list.
 * page, list and params are shared state, changed by each request and by its exception handler,
 * which rolls page back on failure.
 */
package com.solrebex.toolslibrary.net

import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.net.bean.BaseListResultProvider
import com.solrebex.toolslibrary.net.bean.BaseResultProvider
import com.solrebex.toolslibrary.net.bean.NetMsgBean
import com.solrebex.toolslibrary.net.bean.NetRequestConfig
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.extension.converterError
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * R is the whole response; its data is an S whose list holds the T items of one page.
 */
open class BaseListBeanRepository<T, S : BaseListResultProvider<T>, R : BaseResultProvider<S>>(private val coroutineScope: CoroutineScope) :
    SingleLiveEvent<NetListManager>() {

    /**
     * Paging values come from this config once, at construction; success codes are read again on
     * every response.
     */
    private var netRequestConfig: NetRequestConfig = BaseApplication.application.requestConfig()
    var resultLiveDataBase: SingleLiveEvent<R> = SingleLiveEvent<R>()
    private var pageInitial = netRequestConfig.pageInitial
    /**
     * Accumulates items across pages; only a successful refresh clears it.
     */
    var list: MutableList<T> = mutableListOf()
    /**
     * Advanced before each call and stepped back when a load fails or returns no items.
     */
    internal var page: Int = pageInitial
    var pageSize: Int = netRequestConfig.pageSizeInitial
    private var pageKey = netRequestConfig.pageKey
    private var pageSizeKey = netRequestConfig.pageSizeKey
    /**
     * Rebuilt on every request; caller entries go in after the paging keys, so a same-named key
     * replaces them.
     */
    var params: MutableMap<String, String> = mutableMapOf()

    /**
     * 刷新时改为true isRefresh
     */
    fun request(
        isRefresh: Boolean = true,
        requestParams: Map<String, String>? = null,
        block: RequestListLaunch<T>.() -> Unit
    ) {
        val request = RequestListLaunch<T>().apply(block)
        val lastPage = page
        params.apply {
            clear()
            // With pageInitial 1 and page 3, a refresh requests page 1 and a load-more requests
            // page 4.
            page = when {
                isRefresh -> pageInitial
                else -> page + 1
            }
            put(pageKey, page.toString())
            put(pageSizeKey, pageSize.toString())
            requestParams?.forEach {
                put(it.key, it.value)
            }
        }
        // Catches any throw from the launched block, including the ServerExceptions below; a
        // failed load-more undoes its increment so the next load-more asks for the same page
        // again.
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            LogUtils.e("exceotion", throwable.message)
            val data = throwable.converterError()
            // Reflects the items already held, since the failed call added none.
            val empty = list.isEmpty()
            if (!isRefresh) {
                page--
            } else {
                // A failed refresh keeps the held items, so page goes back to the last page loaded.
                page = lastPage
            }
            value = NetListManager(
                NetListListenerStatus.REQUEST_FAILED,
                data,
                hasMore = true,
                isRefresh = isRefresh,
                empty = empty
            )
        }


        coroutineScope.launch(exceptionHandler) {
            val result = request.requestCallBack?.invoke(this, isRefresh, params)
            // Fails both when no callback was registered and when the callback returned null.
            result ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
            if (BaseApplication.application.requestConfig().successCode.contains(result.code))
                resultLiveDataBase.value = result
            else throw NetExceptionHandle.ServerException(result.code, result.msg)
            val itemData: BaseListResultProvider<T>? = result.data
            val list = itemData?.list
            var hasMore = true
            val empty: Boolean
            if (list != null) {
                // With pageSize 20, a page of 15 sets hasMore false; a full page of 20 keeps it
                // true, so the next load-more may come back empty.
                if (list.size < pageSize) {
                    hasMore = false
                }
                empty = list.isEmpty()
                if (isRefresh) {
                    this@BaseListBeanRepository.list.clear()
                } else if (empty) {
                    page--
                }
                this@BaseListBeanRepository.list.addAll(list)
            } else {
                hasMore = false
                empty = true
            }
            value = NetListManager(
                NetListListenerStatus.REQUEST_SUCCESS,
                NetMsgBean().apply { status = ViewStatus.SUCCESS },
                isRefresh = isRefresh,
                hasMore = hasMore,
                empty = empty
            )
        }
    }

    /**
     * The block passed to request registers the callback here through requestApi; a later call
     * replaces an earlier one.
     */
    inner class RequestListLaunch<T> {
        var requestCallBack: (suspend CoroutineScope.(Boolean, Map<String, String>) -> R)? = null

        fun requestApi(
            action: suspend CoroutineScope.(isRefresh: Boolean, params: Map<String, String>) -> R
        ) {
            requestCallBack = action
        }
    }
}
