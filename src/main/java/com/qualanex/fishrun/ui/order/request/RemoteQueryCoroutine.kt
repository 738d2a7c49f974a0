package com.qualanex.fishrun.ui.order.request

import kotlinx.coroutines.CoroutineScope

/**
 * Passes id to sendOrder as given; an empty id is not checked.
 */
suspend fun CoroutineScope.remoteQueryCoroutine(
    viewModel: OrderViewModel,
    id: String
) = viewModel.api.sendOrder(id)
