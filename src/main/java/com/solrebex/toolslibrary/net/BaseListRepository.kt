/*
 * Loads a paged list whose response data is itself the page of items, reporting each outcome as a
 * NetListManager through this SingleLiveEvent. request moves page, fills params, launches the
 * callback registered with RequestListLaunch.request and, on a success code, passes the response
 * to resultLiveDataBase before merging its items into list. The exception handler and the success
 * path share page and list, so each request changes both. The callback receives only the refresh
 * flag.
 */
package com.solrebex.toolslibrary.net

import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.net.bean.BaseResultProvider
import com.solrebex.toolslibrary.net.bean.NetMsgBean
import com.solrebex.toolslibrary.net.bean.NetRequestConfig
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.extension.converterError
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class BaseListRepository<T, R : BaseResultProvider<List<T>>> constructor(private val coroutineScope: CoroutineScope) :
    SingleLiveEvent<NetListManager>() {

    /**
     * Page number, size and key names are taken from this config when the repository is created.
     */
    private var netRequestConfig: NetRequestConfig = BaseApplication.application.requestConfig()
    var resultLiveDataBase: SingleLiveEvent<R> = SingleLiveEvent<R>()
    private var pageInitial = netRequestConfig.pageInitial
    var list: MutableList<T> = mutableListOf()
    internal var page: Int = pageInitial
    var pageSize: Int = netRequestConfig.pageSizeInitial
    private var pageKey = netRequestConfig.pageKey
    private var pageSizeKey = netRequestConfig.pageSizeKey
    /**
     * Built on every request from the current page, pageSize and requestParams.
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
        // Kept so a failed refresh can restore the page it replaced.
        val lastPage = page
        params.apply {
            clear()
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
        // A load-more failure decrements page to cancel its increment; hasMore is reported as true
        // so the list can try again.
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            LogUtils.e("exceotion", throwable.message)
            val data = throwable.converterError()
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
            val result = request.requestCallBack?.invoke(this, isRefresh)
            result ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
            // Only responses whose code is in successCode reach resultLiveDataBase; any other code
            // is thrown with the server's message.
            if (BaseApplication.application.requestConfig().successCode.contains(result.code))
                resultLiveDataBase.value = result
            else throw NetExceptionHandle.ServerException(result.code, result.msg)
            val itemData: List<T>? = result.data
            var hasMore = true
            val empty: Boolean
            if (itemData != null) {
                // A short page ends paging: with pageSize 10, 7 items give hasMore false.
                if (itemData.size < pageSize) {
                    hasMore = false
                }
                empty = itemData.isEmpty()
                if (isRefresh) {
                    list.clear()
                } else if (empty) {
                    page--
                }
                list.addAll(itemData)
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
     * Holds the suspend callback that request sets; only the last registration is kept.
     */
    inner class RequestListLaunch<T> {
        var requestCallBack: (suspend CoroutineScope.(Boolean) -> R)? = null

        fun request(
            action: suspend CoroutineScope.(Boolean) -> R
        ) {
            requestCallBack = action
        }
    }
}
