/*
 * Shows one page of finished orders as cards that an order type can filter, and opens an order's
 * detail screen when a card is tapped. newInstance puts the type into the arguments, and
 * ptrRequestListener reads it back for each list request. That request always asks for status "2"
 * and adds the start and end time chosen on the activity-scoped HomeViewModel. bindItem resets the
 * views each recycled card shares, then lays the card out by item.type. A list reload runs on
 * every onResume and each time the order view model's code live data emits.
 */
package com.qualanex.fishrun.ui.order

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.qualanex.fishrun.R
import com.qualanex.fishrun.bean.EventFilterBean
import com.qualanex.fishrun.bean.OrderBean
import com.qualanex.fishrun.dialog.PrefUtils
import com.qualanex.fishrun.ui.common.BaseListFragment
import com.qualanex.fishrun.ui.order.request.HomeViewModel
import com.qualanex.fishrun.ui.order.request.OrderViewModel
import com.qualanex.fishrun.ui.user.order.MyOrderDetailActivity
import com.solrebex.toolslibrary.base.RecyclerViewHolder
import com.solrebex.toolslibrary.utils.extension.gone
import com.solrebex.toolslibrary.utils.extension.hide
import com.solrebex.toolslibrary.utils.extension.show
import com.solrebex.toolslibrary.utils.extension.visible
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlinx.android.extensions.CacheImplementation
import kotlinx.android.extensions.ContainerOptions

/**
 * 已完成订单fragment
 * **/
@ContainerOptions(CacheImplementation.NO_CACHE)
class OrderEndItemFragment: BaseListFragment<OrderBean>(){
    /**
     * Koin creates this view model scoped to the fragment, and its codeLiveData starts a reload.
     */
    private val orderViewModel by viewModel<OrderViewModel>()

    /**
     * This is the activity's HomeViewModel, so it holds the time filter that other screens of the
     * same activity also read. It is lateinit and must be assigned in processLogic before anything
     * reads it.
     */
    private lateinit var centerViewModel: HomeViewModel

    override fun getLayoutId(): Int{
        return R.layout.fragment_order_wait
    }

    override fun getItemLayoutId(position: Int): Int {
        return R.layout.item_order_wait
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The list reloads each time the fragment resumes, so returning from the detail screen shows
     * fresh data.
     */
    override fun onResume() {
        super.onResume()
        ptrProvider.autoRefresh()
    }

    /**
     * Holders are recycled, so every view that some branch changes must be set again here, or a
     * card keeps the layout of the order it showed before.
     */
    override fun bindItem(holder: RecyclerViewHolder, item: OrderBean, position: Int): Unit = with(holder) {

            val  startIcon=findViewById<ImageView>(R.id.iv_order_wait_start)

            val startAddress=findViewById<TextView>(R.id.tv_order_wait_start_address)

            val startPoint=findViewById<ImageView>(R.id.iv_order_wait_point)

            val endIcon=findViewById<ImageView>(R.id.iv_order_wait_end)

            val endAddress=findViewById<TextView>(R.id.tv_order_wait_end_address)

            val endRow=findViewById<LinearLayout>(R.id.ll_order_wait_end_address)

            val remark=findViewById<TextView>(R.id.tv_order_wait_remark)

            val type=findViewById<TextView>(R.id.tv_order_wait_type)

            val money=findViewById<TextView>(R.id.tv_order_wait_money)

            val status=findViewById<TextView>(R.id.tv_order_wait_status)
            val intervenText = findViewById<TextView>(R.id.item_wait_intervention)

            val queueText = findViewById<TextView>(R.id.item_wait_spend)
            val startAddressRow = findViewById<LinearLayout>(R.id.ll_order_wait_start_address)

            // 服务费行
            val serviceFeeRow = findViewById<LinearLayout>(R.id.ll_order_wait_service_fee)
            val serviceFeeText = findViewById<TextView>(R.id.tv_order_wait_service_fee)
            // 物品价值行
            val goodPriceRow = findViewById<LinearLayout>(R.id.ll_order_wait_good_price)
            val goodPriceText = findViewById<TextView>(R.id.tv_order_wait_good_price)

            // These start hidden on every bind; only the intervention check and the type-4 branch
            // show them again.
            remark.gone()
            queueText.gone()
            intervenText.gone()
            // A blank or zero fee hides the row: "0.00" parses to 0.0 and is hidden, while "5.5"
            // shows "¥5.5".
            if (item.service_fee.isNullOrEmpty() || item.service_fee.toDouble() == 0.0) {
                serviceFeeRow.hide()
            } else {
                serviceFeeText.text = "¥${item.service_fee}"
                serviceFeeRow.show()
            }

            // Uses the same rule as the service fee: the value text is prefixed with ¥ and shown
            // only when it parses to a non-zero number.
            if (item.good_price.isNullOrEmpty() || item.good_price.toDouble() == 0.0) {
                goodPriceRow.hide()
            } else {
                goodPriceText.text = "¥${item.good_price}"
                goodPriceRow.show()
            }

            //有干预处理结果时，显示处理结果
            if(item.interven_status == "1" && item.interven_remark.isNotEmpty()){
                intervenText.text = "处理结果: "+item.interven_remark
                intervenText.show()
            }
            // The status text and amount are shown as the server sent them, with no formatting.
            status.text = item.status_name
            // Types 2 and 3 hide this row when there is no first address, so it is made visible
            // again before the branch runs.
            startAddressRow.visibility= View.VISIBLE
            money.text=item.money
            // Each type sets its own badge background, label, icons and whether the end-address
            // row and the connecting point show.
            when(item.type){
                // Type 1 always has both addresses, so both rows and the point between them are
                // shown.
                1->{type.setBackgroundResource(R.mipmap.bg_yellow_order)
                    type.text="帮我取·${item.goods_type_name}"
                    startAddress.text=item.first_address?.address
                    startIcon.setImageResource(R.mipmap.ic_order_from)
                    endRow.visible()
                    startPoint.visible()
                    endAddress.text=item.last_address?.address
                    endIcon.setImageResource(R.mipmap.ic_order_to)

                }
                // The first address is optional here; when it is null, both the start row and the
                // point are hidden.
                2 -> {
                    if(item.first_address==null){
                        startPoint.gone()
                        startAddressRow.gone()
                    }else{
                        startAddress.text=item.first_address?.address
                        startIcon.setImageResource(R.mipmap.ic_order_from)
                        startPoint.visible()
                    }
                    type.setBackgroundResource(R.mipmap.bg_yellow_order)
                    type.text="帮我送·${item.goods_type_name}"
                    endRow.visible()
                    endAddress.text=item.last_address?.address
                    endIcon.setImageResource(R.mipmap.ic_order_to)
                }
                // This works like type 2 but uses the purchase start icon.
                3->{
                    if(item.first_address==null){
                        startPoint.gone()
                        startAddressRow.gone()
                    }else{
                        startAddress.text=item.first_address?.address
                        startIcon.setImageResource(R.mipmap.ic_order_start_buy)
                        startPoint.visible()
                    }
                    type.setBackgroundResource(R.mipmap.bg_yellow_order)
                    // A positive store_id adds "·商" to the label, e.g. "帮我买·<goods>·商".
                    if(item.store_id>0){
                        type.text="帮我买·${item.goods_type_name}·商"
                    }else{
                        type.text="帮我买·${item.goods_type_name}"
                    }
                    endRow.visible()
                    endAddress.text=item.last_address?.address
                    endIcon.setImageResource(R.mipmap.ic_order_to)
                }
                // Type 4 has one address only, so the end row and point are hidden and the
                // queue-duration line is shown.
                4->{
                    startPoint.gone()
                    type.setBackgroundResource(R.mipmap.bg_yellow_queue)
                    type.text="帮我排·${item.goods_type_name}"
                    startAddress.text=item.first_address?.address
                    startIcon.setImageResource(R.mipmap.ic_order_queue)
                    endRow.gone()
                    queueText.visible()
                    // spend_time is multiplied by 60 before formatDuration, e.g. 15 becomes 900.
                    queueText.text="排队时长:"+PrefUtils.formatDuration(item.spend_time *60)
                }
                // Type 5 shows a single address like type 4, but with the blue badge and no queue
                // line.
                5->{
                    startPoint.gone()
                    type.setBackgroundResource(R.mipmap.bg_blue_order)
                    type.text="万能帮帮·${item.goods_type_name}"
                    startAddress.text=item.first_address?.address
                    startIcon.setImageResource(R.mipmap.ic_order_start_help)
                    endRow.gone()

                }
            }

    }

    override fun processLogic() {

        // This is assigned before super.processLogic() so the lateinit is ready if the base call
        // triggers ptrRequestListener.
        centerViewModel = ViewModelProvider(requireActivity()).get(HomeViewModel::class.java)

        super.processLogic()

        getPtrLayout().setBackgroundColor(resources.getColor(R.color.all_bg))

        adapter.run {
            setListener {
                onItemClickListener { orderBean, _, _ ->
                    val intent = Intent(appContext, MyOrderDetailActivity::class.java)
                    intent.putExtra("no", orderBean.no)
                    startActivity(intent)
                }
            }
        }
        // Registered here and unregistered in onDestroyView, so each created view is matched by
        // one unregister. EventBus needs at least one @Subscribe method, which onEvent provides.
        EventBus.getDefault().register(this)

        // Any emission reloads the list through autoRefresh(false).
        getEndViewModel().codeLiveData.subscribe {

            ptrProvider.autoRefresh(false)

        }

    }

    private fun getEndViewModel(): OrderViewModel {
        return orderViewModel
    }

    /**
     * This builds the query map for each page request and passes it to the list helper, which
     * calls repository.getOrderList.
     */
    override fun ptrRequestListener(refresh: Boolean) {
        val map = mutableMapOf<String,String>()
        // status and type are added only when arguments exist; a missing "type" is sent as an
        // empty string.
        arguments?.let {
            map["status"] = "2"
            map["type"] = it.getString("type") ?: ""
        }
        // Each time bound is sent only when it is non-empty, so no chosen time means no time
        // filter.
        centerViewModel.choseTimeLiveData.value?.let {
            if(it.startTime.isNotEmpty()){
                map["start_time"] = it.startTime
            }

            if(it.endTime.isNotEmpty()){
                map["end_time"] = it.endTime
            }
        }
        getListHelper().request(refresh, map) {
            requestApi { _, params ->
                repository.getOrderList(params)
            }
        }
    }

    companion object {
        /**
         * The type string stored under "type" is the same one ptrRequestListener reads.
         */
        fun newInstance(type: String): OrderEndItemFragment {
            val fragment = OrderEndItemFragment()
            val bundle = Bundle().apply {
                putString("type",type)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun startAutoRefresh() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent( filter: EventFilterBean){

    }
}
