/*
 * Wraps getOrderDetail for one order id. As an operator it is called as job(scope), and it
 * suspends until the reply arrives.
 */
package com.qualanex.fishrun.ui.order.request

import com.solrebex.toolslibrary.net.ViewErrorStatus
import com.solrebex.toolslibrary.net.ViewLoadingStatus
import kotlinx.coroutines.CoroutineScope

class LoadOrderJob(private val viewModel: OrderViewModel,
                          private val errorStatus: ViewErrorStatus,
                          private val loadingStatus: ViewLoadingStatus,
                          private val orderId: String) {
/**
 * Fetches the order detail for orderId; any failure propagates to the caller.
 */
suspend operator fun invoke(scope:CoroutineScope) = viewModel.api.getOrderDetail(orderId)
}
