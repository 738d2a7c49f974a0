package com.solrebex.net

import com.solrebex.toolslibrary.net.BaseListBeanRepository
import kotlinx.coroutines.CoroutineScope

/**
 * 分页列表请求: 结果为 ResultBean<ResultList<T>>
 */
class ListHelper<T>(scope: CoroutineScope) :
    BaseListBeanRepository<T, ResultList<T>, ResultBean<ResultList<T>>>(scope)
