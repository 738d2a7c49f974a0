/*
 * Wraps the passSendOrder call for one order, using the api held by the given OrderViewModel.
 */
package com.qualanex.fishrun.ui.order.request

class AcceptAssignedOrderRequest(
    private val viewModel: OrderViewModel,
    private val orderNo: String
) {

    /**
     * Sends the order number under key "no" to passSendOrder.
     */
    suspend fun execute() = viewModel.api.passSendOrder(mutableMapOf("no" to orderNo))
}
