/*
 * Wraps the pickup call for one order and adds the rider's current position; the map keys become
 * the form fields that pickup sends.
 */
package com.qualanex.fishrun.ui.order.request

import com.qualanex.fishrun.App
import com.solrebex.toolslibrary.utils.extension.string

class PickupOrderRequest(
    private val viewModel: OrderViewModel,
    private val orderNo: String
) {

    /**
     * Lat and lng come from the latest App.locationEvents value at call time. With no value, null
     * is passed to string().
     */
    suspend fun execute() = viewModel.api.pickup(
        mutableMapOf(
            "no" to orderNo,
            "lat" to App.getLocationEvents().value?.lat.string(),
            "lng" to App.getLocationEvents().value?.lon.string(),
        )
    )
}
