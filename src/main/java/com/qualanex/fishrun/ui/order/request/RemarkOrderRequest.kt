/*
 * Sends the order number and remark, keyed "no" and "remark", to the platform intervention API and
 * returns its response.
 */
package com.qualanex.fishrun.ui.order.request

class RemarkOrderRequest(
    private val viewModel: OrderViewModel,
    private val orderNo: String,
    private val remark: String,
    private val callback: () -> Unit
) {

    suspend fun execute() = viewModel.api.platformIntervention(
        mutableMapOf(
            "no" to orderNo,
            "remark" to remark
        )
    )
}
