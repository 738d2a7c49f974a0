/*
 * Lists orders waiting to be grabbed and lets the rider grab one, either by tapping the row, which
 * opens OrderGrabDialog, or through the listener that bindItem hands to
 * OrderCenterIActivity.bindCenterItem. The rows live in listHelper.list. Both a successful grab
 * and an ORDER_ChANGE_DELETE event carrying the order's no remove the row and redraw the adapter.
 * The EventBus subscription is made in processLogic and dropped in onDestroyView, so it follows
 * the view's lifetime. Every request reads the last known position from App.getLocationEvents at
 * the moment it is sent.
 */
package com.qualanex.fishrun.ui.order

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.jeremyliao.liveeventbus.LiveEventBus
import com.qualanex.fishrun.App
import com.qualanex.fishrun.R
import com.qualanex.fishrun.bean.EventFilterBean
import com.qualanex.fishrun.bean.OrderBean
import com.qualanex.fishrun.dialog.EventType
import com.qualanex.fishrun.ui.common.BaseListFragment
import com.solrebex.net.ResultBean
import com.solrebex.toolslibrary.base.RecyclerViewHolder
import com.solrebex.toolslibrary.net.requestCoroutine
import com.solrebex.toolslibrary.utils.extension.string
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlinx.android.extensions.CacheImplementation
import kotlinx.android.extensions.ContainerOptions

/**
 * 抢单中心的订单页: OrderCenterIActivity 的待抢订单列表, 放在 OrderFragment 的 ViewPager 里
 */
@ContainerOptions(CacheImplementation.NO_CACHE)
class OrderCenterItemFragment : BaseListFragment<OrderBean>() {

    companion object FACTORY {
        /** The page always lists the waiting orders (type 2), whatever type the caller names. */
        fun create(type: String): Fragment = OrderCenterItemFragment()
    }

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_center_order_list
    }

    override fun processLogic() {
        super.processLogic()
        // The row tap only opens the dialog with that row's item; the separate listener in
        // bindItem grabs directly without a dialog.
        adapter.setListener {
            onItemClickListener { item: OrderBean, _, _ ->
                OrderGrabDialog.newInstance(item).show(childFragmentManager)
            }
        }
        // Registering the same object twice makes EventBus throw, so this relies on onDestroyView
        // unregistering before processLogic runs again.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        // Unregistering before super stops events from reaching a fragment whose views are being
        // torn down.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * 抢单弹窗(OrderGrabDialog, OrderDetailDialog)抢到或已被抢走的订单从列表移除
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(filter: EventFilterBean) {
        // removeAll returns true only if some row matched, so an event for an order that is not on
        // this page changes nothing and skips the redraw.
        if (EventType.ORDER_ChANGE_DELETE == filter.type && listHelper.list.removeAll { it.no == filter.no }) {
            adapter.notifyDataSetChanged()
        }
    }

    override fun ptrRequestListener(isRefresh: Boolean) {
        val map = mutableMapOf<String, String>()
        map["type"] = "2"
        // Lat and lng are read again on every refresh and load-more; with no location yet, null is
        // passed to string().
        map["lat"] = App.getLocationEvents().value?.lat.string()
        map["lng"] = App.getLocationEvents().value?.lon.string()
        listHelper.request(isRefresh, map) {
            requestApi { _, params ->
                repository.getWaitOrderList(params)
            }
        }
    }

    override fun bindItem(holder: RecyclerViewHolder, item: OrderBean, position: Int) =
        OrderCenterIActivity.bindCenterItem(holder, item, View.OnClickListener { grab(item) })

    /**
     * 抢单, 同 OrderCenterIActivity.OrderClickListener: 成功后进入订单详情; 成功或已被抢走(40005)都移除该行
     */
    private fun grab(bean: OrderBean) {
        // Each grab gets its own LiveData, subscribed before the request starts, so two quick
        // grabs do not share a result.
        val data = MutableLiveData<ResultBean<Any>>()
        subscribe(data)
        requestCoroutine(data, lifecycleScope) {
            requestApi {
                repository.acceptOrder(mutableMapOf("no" to bean.no,
                    "lat" to App.getLocationEvents().value?.lat.string(),
                    "lng" to App.getLocationEvents().value?.lon.string()))
            }
            onSuccess {
                // The detail screen receives the order number under the extra no, and an empty
                // string is posted on the count channel for its observers.
                startActivity(Intent(appContext, UserOrderIngDetailActivity::class.java).putExtra("no", bean.no))
                LiveEventBus.get<String>("count").post("")
                // remove matches the row by equals, using the same object the row was bound from.
                listHelper.list.remove(bean)
                adapter.notifyDataSetChanged()
            }
            onError { _, msg ->
                if (msg.errorCode == 40005) {
                    listHelper.list.remove(bean)
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }
}
