/*
 * Sends the order number with the latest known latitude and longitude to the arrive endpoint and
 * returns its result.
 */
package com.qualanex.fishrun.ui.order.request

import com.qualanex.fishrun.App
import com.solrebex.net.ResultBean
import com.solrebex.toolslibrary.utils.extension.string
import kotlinx.coroutines.CoroutineScope

/**
 *提交位置
 */
suspend fun CoroutineScope.submitLocationCoroutine(viewModel: OrderViewModel, orderNo: String) : ResultBean<Any> {
    val params = mutableMapOf<String,String>()
    params["no"] = orderNo
    // Before any location arrives, value is null and string() receives null.
    params["lat"] = App.getLocationEvents().value?.lat.string()
    params["lng"] = App.getLocationEvents().value?.lon.string()
    return viewModel.api.arrive(params)
}
