package com.qualanex.fishrun.ui.order.request

import com.qualanex.fishrun.App
import com.solrebex.net.ResultBean
import com.solrebex.toolslibrary.utils.extension.string
import kotlinx.coroutines.CoroutineScope

/**
 *提交位置
 */
suspend fun CoroutineScope.submitLocationCoroutine(viewModel: OrderViewModel, id: String) : ResultBean<Any> {
    val p = mutableMapOf<String,String>()
    p["no"] = id
    // Uses the latest location event; before any event arrives, string() is given null.
    p["lat"] = App.getLocationEvents().value?.lat.string()
    p["lng"] = App.getLocationEvents().value?.lon.string()
    return viewModel.api.arrive(p)
}
