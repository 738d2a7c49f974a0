/*
 * Keeps the parent's layout and hidden rows, but shows the delivery address and makes the button
 * open SmsCodeDialog, where the code from the receiver is entered.
 */
package com.qualanex.fishrun.ui.order

import androidx.fragment.app.Fragment
import com.qualanex.fishrun.bean.OrderBean
import kotlinx.android.synthetic.main.fragment_order_detail3.*

/**
 * 订单步骤(状态 6): 收货码已发给收货人, 点"提交验证码"输入收货码完成订单
 */
class OrderDetailFragment4 : OrderDetailFragment() {
    companion object {
        fun newInstance(): Fragment = OrderDetailFragment4()
    }

    override fun showStep(bean: OrderBean) {
        locationTv.text = bean.last_address?.address
        arriveDesTv.text = "收货码已发送至收货人手机，请向收货人索取"
        arrvieTv.text = "提交验证码"
        arrvieTv.setOnClickListener { (SmsCodeDialog.Companion).newInstance().show(childFragmentManager) }
    }
}
