/*
 * Keeps the parent's layout and hidden rows, but shows the delivery address and makes the button
 * open ProcessOrderDialog to ask for platform intervention.
 */
package com.qualanex.fishrun.ui.order

import androidx.fragment.app.Fragment
import com.qualanex.fishrun.bean.OrderBean
import kotlinx.android.synthetic.main.fragment_order_detail3.*

/**
 * 订单步骤(状态 9): 订单待审核, 可点"申请平台介入"提交原因
 */
class OrderDetailFragment5 : OrderDetailFragment() {
    companion object {
        fun newInstance(): Fragment = OrderDetailFragment5()
    }

    override fun showStep(bean: OrderBean) {
        locationTv.text = bean.last_address?.address
        arriveDesTv.text = "订单待审核"
        arrvieTv.text = "申请平台介入"
        arrvieTv.setOnClickListener { ProcessOrderDialog.FACTORY.newInstance(0).show(childFragmentManager) }
    }
}
