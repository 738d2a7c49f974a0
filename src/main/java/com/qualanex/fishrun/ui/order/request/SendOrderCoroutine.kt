package com.qualanex.fishrun.ui.order.request

import kotlinx.coroutines.CoroutineScope

/**
 * Passes orderNo to sendOrder as given; an empty orderNo is not checked.
 */
suspend fun CoroutineScope.sendOrderCoroutine(
    viewModel: OrderViewModel,
    orderNo: String
) = viewModel.api.sendOrder(orderNo)
