/*
 * Serves as a callback for order results, forwarding each non-null order to the event bus as an
 * ORDER_ChANGE_ADD event.
 */
package com.qualanex.fishrun.ui.order

import com.qualanex.fishrun.bean.OrderBean
import com.qualanex.fishrun.dialog.EventBusUtils
import com.qualanex.fishrun.dialog.EventType
import com.solrebex.net.ResultBean

object OrderChangeNotifier : (ResultBean<OrderBean>) -> Unit {
    override fun invoke(data: ResultBean<OrderBean>) {
        postOrderChange(data)
    }

    private fun postOrderChange(result: ResultBean<OrderBean>) {
        // A result whose data is null posts nothing.
        result.data?.let { EventBusUtils.postEventWithData(EventType.ORDER_ChANGE_ADD, it) }
    }
}
