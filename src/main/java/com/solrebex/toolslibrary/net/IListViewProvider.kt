/*
 * Contract for a list screen. It hands over its refresh layout, list, adapter and layout manager,
 * and ptrRequestListener is called to load a page. Unless overridden, getListenerBuilder returns a
 * new builder on every call.
 */
package com.solrebex.toolslibrary.net

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solrebex.toolslibrary.base.RecyclerAdapter
import com.solrebex.toolslibrary.library.refresh.PtrFrameLayout

/**
 * 列表页提供刷新控件, 列表, 适配器, 并发起请求
 */
interface IListViewProvider {
    val ptrProvider: PtrFrameLayout
    fun getRecyclerAdapter(): RecyclerAdapter<*>
    fun getRecyclerViewProvider(): RecyclerView
    fun getLayoutManager(): LinearLayoutManager

    /**
     * 下拉刷新 isRefresh 为 true, 加载更多为 false
     */
    fun ptrRequestListener(isRefresh: Boolean)

    fun getListenerBuilder(): RequestListenerBuilder = RequestListenerBuilder()
}
