/*
 * Suspends while the fragment's api fetches one order's detail by id.
 */
package com.qualanex.fishrun.ui.order

suspend fun loadOrderCoroutine(fragment: OrderFragment, orderId: String) = fragment.api.getOrderDetail(orderId)
