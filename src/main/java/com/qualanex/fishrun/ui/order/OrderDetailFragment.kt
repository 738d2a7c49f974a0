/*
 * processLogic hides the time, phone and pickup rows, sets the prompt text, then calls showStep
 * with the loaded order. Subclasses keep this setup and layout and override only showStep to
 * change the address, the hint and the button action.
 */
package com.qualanex.fishrun.ui.order

import androidx.fragment.app.Fragment
import com.qualanex.fishrun.R
import com.qualanex.fishrun.bean.OrderBean
import com.qualanex.fishrun.ui.order.request.OrderViewModel
import com.solrebex.toolslibrary.base.BaseFragment
import com.solrebex.toolslibrary.utils.extension.gone
import kotlinx.android.synthetic.main.fragment_order_detail3.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * 订单步骤(状态 2、3): 前往取货地点, 到达后点"我已到达"; 转单中(状态 2)不能到达.
 * 订单取自 UserOrderIngDetailActivity 已加载的 OrderViewModel; OrderDetailFragment4/5 换掉 showStep
 */
open class OrderDetailFragment : BaseFragment() {
    companion object {
        fun newInstance(): Fragment = OrderDetailFragment()
    }

    /**
     * sharedViewModel returns the host activity's instance, so this fragment sees the order that
     * the activity loaded rather than a new, empty one.
     */
    protected val viewModel by sharedViewModel<OrderViewModel>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_detail3
    }

    override fun liveDataListener() {
    }

    override fun processLogic() {
        timeLl.gone()
        phoneLl.gone()
        orderPickLl.gone()
        locationDesTv.text = "请前往:"
        // Both !! need the order to have loaded before this fragment is created; otherwise a
        // NullPointerException is thrown here.
        showStep(viewModel.orderLiveData.value!!.data!!)
    }

    open fun showStep(bean: OrderBean) {
        locationTv.text = bean.first_address?.address
        // In status 2 the button is hidden and the method returns before any click listener is
        // set.
        if (bean.status == 2) {
            arriveDesTv.text = "转单中，等待其他帮手接单"
            arrvieTv.gone()
            return
        }
        arrvieTv.text = "我已到达"
        arrvieTv.setOnClickListener { viewModel.submitLocation(bean.no) }
    }
}
