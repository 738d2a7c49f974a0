/*
 * Lists in-progress orders for one type argument and gives each row the buttons that move an order
 * to its next status through OrderViewModel. The list reloads whenever a view-model call succeeds,
 * on resume, and when an assigned-order event arrives while resumed; each reload of page 1 first
 * cancels every countdown. Rows with status 10 start a per-order countdown that accepts the order
 * when it reaches zero. The disposables and timeRecords lists hold that countdown state, keyed by
 * order no, and are shared by bindItem, the click handler and the refresh code. When the
 * activity-scoped HomeViewModel allows it, startAutoRefresh adds a header that follows the last
 * known location.
 */
package com.qualanex.fishrun.ui.order

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jeremyliao.liveeventbus.LiveEventBus
import com.qualanex.fishrun.App
import com.qualanex.fishrun.PermissionLists
import com.qualanex.fishrun.R
import com.qualanex.fishrun.bean.DisposableBean
import com.qualanex.fishrun.bean.EventFilterBean
import com.qualanex.fishrun.bean.LocationBean
import com.qualanex.fishrun.bean.OrderBean
import com.qualanex.fishrun.bean.OrderTimeRecordBean
import com.qualanex.fishrun.dialog.EventType
import com.qualanex.fishrun.dialog.PrefUtils
import com.qualanex.fishrun.ui.common.BaseListFragment
import com.qualanex.fishrun.ui.order.request.HomeViewModel
import com.qualanex.fishrun.ui.order.request.OrderViewModel
import com.qualanex.fishrun.widget.DialogFactory.createConfirmDialog
import com.solrebex.net.ResultBean
import com.solrebex.toolslibrary.base.RecyclerViewHolder
import com.solrebex.toolslibrary.utils.DateUtils
import com.solrebex.toolslibrary.utils.showToast
import com.solrebex.toolslibrary.utils.extension.gone
import com.solrebex.toolslibrary.utils.extension.hide
import com.solrebex.toolslibrary.utils.extension.show
import com.solrebex.toolslibrary.utils.extension.visible
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel
import pub.devrel.easypermissions.AfterPermissionGranted
import kotlinx.android.extensions.CacheImplementation
import kotlinx.android.extensions.ContainerOptions

/**
 * Turns off the synthetic view cache for this class, so synthetic view lookups in it go to
 * findViewById each time instead of a per-fragment cache.
 */
@ContainerOptions(CacheImplementation.NO_CACHE)
class OrderIngItemFragment : BaseListFragment<OrderBean>() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_ing_item
    }

    //更新位置布局
    private var headerView: View? = null

    /**
     * These header views stay null until startAutoRefresh inflates the header; every use goes
     * through ?., so without a header the location callback and clicks touch nothing.
     */
    private var locationText: TextView? = null
    private var locationLayout: LinearLayout? = null
    private var updateLocationText: TextView? = null
    private var reLocateText: TextView? = null
    private var noLocationLayout: LinearLayout? = null

    companion object {
        /**
         * The type string is kept in the arguments and read back in ptrRequestListener as the
         * "type" request parameter, with an empty string if it is missing.
         */
        fun newInstance(type: String): OrderIngItemFragment {
            val fragment = OrderIngItemFragment()
            val bundle = Bundle()
            bundle.putString("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Koin gives this view model the fragment's scope, unlike centerViewModel, which comes from
     * the activity.
     */
    private val orderViewModel by viewModel<OrderViewModel>()

    /**
     * One entry per countdown subscription, tagged with its order no, so disposeAll can cancel
     * them all together.
     */
    private val disposables = ArrayList<DisposableBean>()

    /**
     * One record per counting order: its remaining seconds and the adapter position it was last
     * bound at. The click handler reads the seconds from here for the confirm dialog.
     */
    private val timeRecords = ArrayList<OrderTimeRecordBean>()

    lateinit var centerViewModel: HomeViewModel

    private fun startCountDown(
        total: Long,
        textView: TextView?,
        position: Int,
        no: String = ""
    ) {
        // A total of zero or less starts nothing, and the label keeps the GONE state that bindItem
        // gave it.
        if (total <= 0) {
            return
        }

        textView?.visibility = View.VISIBLE
        // The label now shows this order: its countdown finds the label by this tag, so a row
        // recycled for another order no longer gets these ticks.
        textView?.tag = no
        // A row bound again keeps its order's running countdown and record, so the order is
        // auto-accepted once; only the row's position is new.
        timeRecords.find { it.no == no }?.let {
            it.position = position
            textView?.text = "${it.seconds}s后自动接单"
            return
        }

        timeRecords.add(OrderTimeRecordBean(position, total, no))

        val totalSeconds = total.toInt()
        // Emits totalSeconds, totalSeconds-1, ..., 0, then completes. For total = 30 that is 31
        // ticks, 30 down to 0, one second apart, the first with no delay. onComplete then hides the
        // label and auto-accepts order no.
        Observable.interval(0, 1, TimeUnit.SECONDS)//设置0延迟，每隔一秒发送一条数据
            .take(totalSeconds + 1L)//设置循环次数
            .map { totalSeconds - it }//输入变换，转为剩余秒数
            .observeOn(AndroidSchedulers.mainThread())//在主线程接收
            .doOnSubscribe { }//事件响应前处理操作
            .subscribe(object : io.reactivex.Observer<Long> {
                // Finds the label by tag rather than holding the TextView, so a row now showing
                // another order is left alone. The accept call is made even if the row is off
                // screen. A disposed subscription never reaches here, so disposeAll also cancels
                // the pending auto-accept.
                override fun onComplete() {
                    view?.findViewWithTag<TextView>(no)?.visibility = View.GONE
                    orderViewModel.acceptAssignedOrder(no)
                }

                // Called before the first tick, so the subscription can be cancelled from the very
                // first emission.
                override fun onSubscribe(d: Disposable) {
                    disposables.add(DisposableBean(d, no))
                }

                override fun onNext(t: Long) {
                    setRemaining(t)
                }

                override fun onError(e: Throwable) {
                }

                // Runs on the main thread because of observeOn, so it can change the view and
                // timeRecords without locking.
                private fun setRemaining(remaining: Long) {
                    view?.findViewWithTag<TextView>(no)?.setText("${remaining}s后自动接单")

                    // Each order has one record, kept while its row is out of view.
                    if (timeRecords.size > 0) {
                        // Keeps the last matching index. Because startCountDown adds at most one
                        // record per no, this is that order's only record; if none matches,
                        // nothing is stored.
                        var recordIndex = -1
                        timeRecords.forEachIndexed { index, record ->
                            if (record.no == no) {
                                recordIndex = index
                            }
                        }
                        if (recordIndex >= 0) {
                            timeRecords[recordIndex].seconds = remaining
                        }
                    }
                }
            })
    }

    /**
     * Disposes every tracked subscription, finished ones included, then empties the list. It runs
     * on a page-1 reload and in onDestroyView, so no order is auto-accepted after either. It does
     * not clear timeRecords; ptrRequestListener does that itself.
     */
    private fun disposeAll() {
        if (disposables.size > 0) {
            disposables.forEach {
                it?.disposable!!.dispose()
            }
        }
        disposables.clear()
    }

    /**
     * Tied to request code 1000: EasyPermissions calls it once every permission requested under
     * that code is granted.
     */
    @AfterPermissionGranted(1000)
    fun hasLocation() {
        App.instance.startLocationUpdates()
    }

    /**
     * Tied to request code 1001, the code the relocate click passes to requestPermission, so
     * location restarts after that grant.
     */
    @AfterPermissionGranted(1001)
    fun hasReLocation(){
        App.instance.restartLocation()
    }

    /**
     * Does nothing unless the activity-scoped centerViewModel has refreshEnabled set. Because
     * centerViewModel is lateinit, it must be assigned before this runs. The header is inflated
     * without a parent and handed to the adapter.
     */
    override fun startAutoRefresh() {
        if (centerViewModel.refreshEnabled) {
            headerView = layoutInflater.inflate(R.layout.view_center_location_header, null, false)
            headerView?.apply {
                locationText = findViewById(R.id.tv_location_mine2)
                updateLocationText = findViewById(R.id.tv_location_update)
                locationLayout = findViewById(R.id.ll_has_location)
                reLocateText = findViewById(R.id.tv_relocate)
                noLocationLayout = findViewById(R.id.ll_no_location)
            }
            headerView?.apply {
                adapter.setHeaderView(this)
            }
            adapter.isHeaderAndEmpty = true
            // A latitude above zero counts as a known location. For example, lat 0.0 shows the
            // no-location layout and leaves the old name in place.
            val callBack = Observer<LocationBean> {
                if (it.lat > 0) {
                    locationLayout?.visibility = View.VISIBLE
                    noLocationLayout?.visibility = View.GONE
                    locationText?.text = it.name
                } else {
                    noLocationLayout?.visibility = View.VISIBLE
                    locationLayout?.visibility = View.GONE
                }
            }
            // Observes with the fragment as owner, so updates stop when the fragment's lifecycle
            // ends.
            App.getLastLocation().observe(this@OrderIngItemFragment,callBack)

            reLocateText?.setOnClickListener {
                // From Android 10 (Q) on, a different permission list is requested, both under
                // code 1001.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    requestPermission(1001, PermissionLists.requiredPermissionsQ())
                } else
                    requestPermission(1001, PermissionLists.requiredPermissions())
            }
            updateLocationText?.setOnClickListener {
                showToast("位置更新成功!")
            }
        }
    }

    override fun processLogic() {
        // Assigned before super.processLogic() so that centerViewModel is already set if the base
        // class reaches startAutoRefresh from there.
        centerViewModel =
            ViewModelProviders.of(requireActivity())[HomeViewModel::class.java]
        super.processLogic()

        ptrLayout.setBackgroundColor(resources.getColor(R.color.background4))
        adapter.setListener {
            // Status 10 opens the confirm dialog with the remaining seconds. Any other status
            // opens something only when the work status is 1: the image-check dialog, which cannot
            // be cancelled, if that check flag is 1, and otherwise the detail screen for the order
            // no.
            onItemClickListener { orderBean, position, view ->
                if (orderBean.status == 10) {  // 指派中的订单
                    // Finds the countdown record for the clicked row. If no record matches (no
                    // countdown ran for it), the dialog gets no seconds and counts nothing down.
                    var recordIndex = -1
                    // Matches by the position recorded at the last bind, and stops at the first
                    // match.
                    for (i in 0 until timeRecords.size) {
                        if (timeRecords[i].position == position) {
                            recordIndex = i
                            break
                        }
                    }
                    val dialog =
                        OrderConfirmDialog.newInstance(orderBean, timeRecords.getOrNull(recordIndex)?.seconds?.toString() ?: "")

                    dialog.show(childFragmentManager)
                } else {
                    if (PrefUtils.getWorkStatus() == 1) {
                        if (PrefUtils.getRiderImageCheck().toInt() == 1) {
                            RiderImageCheckDialog.FACTORY.newInstance().setOutCancel(false)
                                .show(childFragmentManager)
                        } else {
                            val intent =
                                Intent(appContext, UserOrderIngDetailActivity::class.java)
                            intent.putExtra("no", orderBean.no)
                            startActivity(intent)
                        }
                    }
                }
            }
        }
        // Paired with unregister in onDestroyView. EventBus throws if the same object registers
        // twice, so this must run once per view.
        EventBus.getDefault().register(this)
        // Every successful order action (refuse, code, message, accept) ends in a silent reload,
        // so the row shows the server's new status.
        subscribe(orderViewModel.refuseLiveData) {
            ptrProvider.autoRefresh(showLoading = false)
        }
        subscribe(orderViewModel.codeLiveData) {
            ptrProvider.autoRefresh(showLoading = false)
            // The empty payloads on "count" and "completetask" only signal that something changed.
            LiveEventBus.get<String>("count").post("")
            LiveEventBus.get<String>("completetask").post("")
        }
        // Posts the list total as a string on "count" after each result. A null total posts
        // nothing.
        listHelper.resultLiveDataBase.observe(this, Observer {
            val total = it.data?.total
            if (null != total) {
                LiveEventBus.get<String>("count").post(total.toString() + "")
            }
        })
        subscribe(orderViewModel.messageLiveData) {
            ptrProvider.autoRefresh(showLoading = false)
        }
        subscribe(orderViewModel.acceptLiveData) {
            ptrProvider.autoRefresh(showLoading = false)
        }
    }

    override fun onDestroyView() {
        // Unregisters and cancels the countdowns before the view is released. Cancelled countdowns
        // never reach onComplete, so they accept no order afterwards.
        EventBus.getDefault().unregister(this)
        disposeAll()
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(filter: EventFilterBean) {
        // Only SYSTEM_ASSIGN_ORDER is handled. The list in view refreshes here (one out of view
        // refreshes in onResume), and the count refresh is posted either way.
        if (EventType.SYSTEM_ASSIGN_ORDER == filter.type) {
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                ptrProvider.autoRefresh()
            }
            LiveEventBus.get<String>("count").post("")
        }
    }

    /**
     * Reloads every time the fragment resumes. This covers assigned-order events that onEvent
     * skipped while the fragment was not resumed.
     */
    override fun onResume() {
        super.onResume()
        ptrProvider.autoRefresh()
    }

    override fun ptrRequestListener(reload: Boolean) {
        val params = mutableMapOf<String, String>()
        // status is always "1" when arguments exist; with null arguments neither status nor type
        // is sent.
        arguments?.apply {
            params["status"] = "1"
            params["type"] = getString("type", "")
        }
        listHelper.request(reload, params) {
            requestApi { _, params ->
                // 刷新第一页时清除所有倒计时
                if (params["page"] == "1") {
                    disposeAll()
                    timeRecords.clear()
                }
                repository.getOrderList(params)
            }
        }
    }

    /**
     * Holders are recycled, so every view that depends on a condition is first reset to hidden,
     * then shown again only by the branches below.
     */
    override fun bindItem(holder: RecyclerViewHolder, item: OrderBean, position: Int): Unit = with(holder) {
        val ivAddress1 = findViewById<ImageView>(R.id.iv_address1)
        val tvAddress1 = findViewById<TextView>(R.id.tv_address1)

        val ivAddressTo = findViewById<ImageView>(R.id.iv_address_to)
        val ivAddress2 = findViewById<ImageView>(R.id.iv_address2)

        val tvAddress2 = findViewById<TextView>(R.id.tv_address2)
        val llAddress2 = findViewById<LinearLayout>(R.id.ll_address2)

        val llTakeOrder = findViewById<LinearLayout>(R.id.ll_take_order)
        val tvRefuseOrder = findViewById<TextView>(R.id.tv_refuse_order)
        val tvTakeOrder = findViewById<TextView>(R.id.tv_take_order)

        val tvAction = findViewById<TextView>(R.id.tv_action)
        val tvTag = findViewById<TextView>(R.id.tv_tag)
        val tvTime = findViewById<TextView>(R.id.tv_time)
        val tvMoney = findViewById<TextView>(R.id.tv_money)
        val tvState = findViewById<TextView>(R.id.tv_state)
        val tvQueueTime = findViewById<TextView>(R.id.tv_queue_time)
        val llAddress1 = findViewById<LinearLayout>(R.id.ll_address1)
        val serviceLayout = findViewById<LinearLayout>(R.id.ll_service_fee)
        val tvServiceFee = findViewById<TextView>(R.id.tv_help_me_service_fee)
        val goodsFeeLayout = findViewById<LinearLayout>(R.id.ll_goods_fee)
        val tvGoodsFee = findViewById<TextView>(R.id.tv_help_me_goods_fee)
        val tvCountDown = findViewById<TextView>(R.id.tv_count_down)
        llTakeOrder.gone()
        tvAction.gone()
        tvCountDown.gone()
        // Clearing the tag stops a countdown still running for the previous order from finding
        // this label.
        tvCountDown.tag = null
        tvQueueTime.gone()
        tvTime.gone()
        val countTv = findViewById<TextView>(R.id.tv_count_down_two)
        countTv.hide()

        // A fee shows only when the string is non-empty and not zero: "0.00" hides the row and "5"
        // shows "¥5".
        if (!item.service_fee.isNullOrEmpty() && item.service_fee.toDouble() != 0.0) {
            tvServiceFee.text = "¥${item.service_fee}"
            serviceLayout.show()
        } else {
            serviceLayout.hide()
        }

        if (!item.good_price.isNullOrEmpty() && item.good_price.toDouble() != 0.0) {
            tvGoodsFee.text = "¥${item.good_price}"
            goodsFeeLayout.show()
        } else {
            goodsFeeLayout.hide()
        }

        llAddress1.visibility = View.VISIBLE
        tvMoney.text = item.money
        // For types 2 and 3, a null first_address hides the pickup row and its arrow. Type 1
        // always shows both address rows. Types 4 and 5 show a single address.
        when (item.type) {
            1 -> {
                tvTag.setBackgroundResource(R.mipmap.bg_tag_order)
                tvTag.text = "帮我取·${item.goods_type_name}"
                tvAddress1.text = item.first_address?.address
                ivAddress1.setImageResource(R.mipmap.icon_address_take)
                llAddress2.visible()
                ivAddressTo.visible()
                tvAddress2.text = item.last_address?.address
                ivAddress2.setImageResource(R.mipmap.icon_address_receive)
            }
            2 -> {
                if (item.first_address == null) {
                    ivAddressTo.gone()
                    llAddress1.gone()
                } else {
                    tvAddress1.text = item.first_address?.address

                    ivAddress1.setImageResource(R.mipmap.icon_address_take)
                    ivAddressTo.visible()
                }
                tvTag.setBackgroundResource(R.mipmap.bg_tag_order)
                tvTag.text = "帮我送·${item.goods_type_name}"
                llAddress2.visible()
                tvAddress2.text = item.last_address?.address
                ivAddress2.setImageResource(R.mipmap.icon_address_receive)
            }
            3 -> {
                if (item.first_address == null) {
                    ivAddressTo.gone()
                    llAddress1.gone()
                } else {
                    tvAddress1.text = item.first_address?.address
                    ivAddress1.setImageResource(R.mipmap.icon_address_buy)
                    ivAddressTo.visible()
                }

                tvTag.setBackgroundResource(R.mipmap.bg_tag_order)
                if (item.store_id > 0) {
                    tvTag.text = "帮我买·${item.goods_type_name}·商"
                } else {
                    tvTag.text = "帮我买·${item.goods_type_name}"
                }
                llAddress2.visible()
                tvAddress2.text = item.last_address?.address
                ivAddress2.setImageResource(R.mipmap.icon_address_receive)
            }
            4 -> {
                ivAddressTo.gone()
                tvTag.setBackgroundResource(R.mipmap.bg_tag_queue)
                tvTag.text = "帮我排·${item.goods_type_name}"
                tvAddress1.text = item.first_address?.address
                ivAddress1.setImageResource(R.mipmap.icon_address_queue)
                llAddress2.gone()
                tvQueueTime.visible()
                // spend_time is multiplied by 60 before formatDuration; a spend_time of 2 passes
                // 120.
                tvQueueTime.text = "排队时长:${PrefUtils.formatDuration((item.spend_time * 60).toInt())}"
            }
            5 -> {
                ivAddressTo.gone()
                tvTag.setBackgroundResource(R.mipmap.bg_tag_help_all)
                tvTag.text = "万能帮帮·${item.goods_type_name}"
                tvAddress1.text = item.first_address?.address
                ivAddress1.setImageResource(R.mipmap.icon_address_help_all)
                llAddress2.gone()
            }
        }

        // Keys are status numbers as strings, because the lookup uses item.status.toString().
        val takeStatus = mapOf(
            Pair("3", "待取货"),
            Pair("4", "待配送"),
            Pair("5", "配送中"),
            Pair("6", "待验证"),
            Pair("9", "待审核")
        )
        val sendStatus = mapOf(
            Pair("3", "待取货"),
            Pair("4", "待配送"),
            Pair("5", "配送中"),
            Pair("6", "待验证"),
            Pair("9", "待审核")
        )
        val buyStatus = mapOf(
            Pair("3", "待买货"),
            Pair("4", "待配送"),
            Pair("5", "配送中"),
            Pair("6", "待验证"),
            Pair("9", "待审核")
        )
        val queueStatus = mapOf(
            Pair("3", "待排队"),
            Pair("4", "待拍照"),
            Pair("5", "排队中"),
            Pair("6", "待验证"),
            Pair("9", "待审核")
        )

        val taskStatus = mapOf(
            Pair("3", "正前往"),
            Pair("4", ""),
            Pair("5", "任务中"),
            Pair("6", "待验证"),
            Pair("9", "待审核")
        )
        val statusList = arrayListOf(takeStatus, sendStatus, buyStatus, queueStatus, taskStatus)
        try {
            // The map is picked by item.type - 1, so type 1 uses takeStatus and type 4 uses
            // queueStatus. For example, type 4 with status 5 gives "排队中". A type outside 1..5
            // lands in the catch and clears the text. An unlisted status also gives an empty label.
            tvState.text = statusList[item.type - 1][item.status.toString()]
        } catch (e: Exception) {
            tvState.text = ""
        }
        // Runs after the map lookup, so statuses 2 and 10 replace whatever label the map gave.
        when (item.status) {
            2 -> {
                countTv.show()
                tvState.text = "转单中"
            }
            3 -> {
                // The time is in seconds and multiplied by 1000 for getFriendlyHourFuture. A null
                // or non-positive value leaves the time label hidden.
                if (item.expect_pickup_time != null && item.expect_pickup_time!!.toLong() > 0) {
                    tvTime.visible()
                    tvTime.text =
                        DateUtils.getFriendlyHourFuture(item.expect_pickup_time!!.toLong() * 1000)
                }
                // Type 4 gets its own button text at statuses 3 and 4; every other type uses the
                // general text.
                if(item.type == 4){
                    tvAction.text = "我已排队"
                }else
                tvAction.text = "我已到达"
                tvAction.visible()
                // At status 3 the button reports arrival by sending the order no to
                // submitLocation; the reload after success then shows the next status.
                tvAction.setOnClickListener {
                    orderViewModel.submitLocation(item.no)
                }
            }
            4 -> {
                if (item.expect_pickup_time != null && item.expect_pickup_time!!.toLong() > 0) {
                    tvTime.visible()
                    tvTime.text =
                        DateUtils.getFriendlyHourFuture(item.expect_pickup_time!!.toLong() * 1000)
                }
                if(item.type == 4){
                    tvAction.text = "排队拍照"
                }else
                tvAction.text = "开始送货"
                tvAction.visible()
                // At status 4 the button opens the detail screen, the same screen the row click
                // opens.
                tvAction.setOnClickListener {
                    val intent = Intent(appContext, UserOrderIngDetailActivity::class.java)
                    intent.putExtra("no", item.no)
                    startActivity(intent)
                }
            }
            5 -> {
                if (item.expect_arrive_time != null && item.expect_arrive_time!!.toLong() > 0) {
                    tvTime.visible()
                    tvTime.text =
                        DateUtils.getFriendlyHourFuture(item.expect_arrive_time!!.toLong() * 1000)
                }
                tvAction.text = "完成任务"
                tvAction.visible()
                tvAction.setOnClickListener {
                    // At status 5 the button calls sendOrder; the row moves on after the reload
                    // that follows.
                    orderViewModel.sendOrder(item.no)
                }
            }
            6 -> {
                if (item.expect_arrive_time != null && item.expect_arrive_time!!.toLong() > 0) {
                    tvTime.visible()
                    tvTime.text =
                        DateUtils.getFriendlyHourFuture(item.expect_arrive_time!!.toLong() * 1000)
                }
                tvAction.text = "提交验证码"
                tvAction.visible()
                tvAction.setOnClickListener {
                    // The order is placed in orderLiveData before the dialog opens, because the
                    // dialog is created with only the argument 1 and not the order itself.
                    orderViewModel.orderLiveData.value =
                        ResultBean<OrderBean>().apply { data = item }
                    (SmsCodeDialog.Companion).newInstance(1).show(
                        childFragmentManager
                    )
                }
            }
            10 -> {
                // A null send_count_down shows no countdown. Each rebind of the same order reuses
                // the record kept in startCountDown instead of starting a second timer.
                if (item.send_count_down != null) {
                    // Every bind of an assigned order shows its countdown; one runs per order.
                    startCountDown(item.send_count_down!!.toLong(), tvCountDown, position, item.no)
                }
                if (item.expect_pickup_time != null && item.expect_pickup_time!!.toLong() > 0) {
                    tvTime.visible()
                    tvTime.text =
                        DateUtils.getFriendlyHourFuture(item.expect_pickup_time!!.toLong() * 1000)
                }

                tvState.text = "指派中"
                llTakeOrder.show()
                // Accepting by hand uses the same accept call that the countdown makes when it
                // reaches zero.
                tvTakeOrder.setOnClickListener {
                    orderViewModel.acceptAssignedOrder(item.no)
                }
                tvRefuseOrder.setOnClickListener {
                    // The dialog shows the daily refuse limit and the point penalty from the item.
                    // The refuse call is made only on confirm.
                    val dialog = createConfirmDialog(
                        "每天有${item.refuse_order_num}次拒单机会，超次数后扣${item.refuse_order_integral}积分",
                        cancelText = "再想想",
                        confirmText = "拒绝接单"
                    )
                    dialog.setEvents {
                        onConfirm {
                            orderViewModel.refuseAssignedOrder(item.no)
                        }
                    }
                    dialog.show(childFragmentManager)
                }
            }
        }

    }

    /**
     * Every row uses the same layout, whatever the viewType.
     */
    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_order_ing
    }
}
