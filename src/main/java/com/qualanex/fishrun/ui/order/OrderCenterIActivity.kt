/*
 * Shows the orders waiting to be taken and lets the user grab one. The list base class drives
 * paging through ptrRequestListener, which sends type 2 and the current location to
 * getWaitOrderList, and bindCenterItem draws each row. Tapping a row's grab button runs
 * OrderClickListener, which posts accept-order progress into a LiveData handed to subscribe; on
 * success it opens the in-progress detail screen and drops the row. ORDER_ChANGE events from
 * EventBus trigger a refresh while the screen is not resumed, and tapping a row body opens
 * OrderGrabDialog instead.
 */
package com.qualanex.fishrun.ui.order

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.jeremyliao.liveeventbus.LiveEventBus
import com.qualanex.fishrun.App
import com.qualanex.fishrun.R
import com.qualanex.fishrun.bean.EventFilterBean
import com.qualanex.fishrun.bean.OrderBean
import com.qualanex.fishrun.dialog.EventBusUtils
import com.qualanex.fishrun.dialog.EventType
import com.qualanex.fishrun.ui.common.BaseListActivity
import com.solrebex.net.ResultBean
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.base.RecyclerViewHolder
import com.solrebex.toolslibrary.library.marqueeView.MarqueeView
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewErrorStatus
import com.solrebex.toolslibrary.net.ViewLoadingStatus
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.utils.DateUtils
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.extension.converterError
import com.solrebex.toolslibrary.utils.extension.gone
import com.solrebex.toolslibrary.utils.extension.string
import com.solrebex.toolslibrary.utils.extension.visible
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pub.devrel.easypermissions.AfterPermissionGranted
import kotlinx.android.extensions.CacheImplementation
import kotlinx.android.extensions.ContainerOptions

/**
 * 接单中心
 */
@ContainerOptions(CacheImplementation.NO_CACHE)
class OrderCenterIActivity : BaseListActivity<OrderBean>() {
    /**
     * Started in onStart and stopped in onStop; the null-safe calls do nothing while it is unset.
     */
    private var marqueeView: MarqueeView<*>? = null
    /**
     * Order type filter for onEvent; while it is empty, change events of every order type are
     * accepted.
     */
    private var type = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_list_no_toolbar
    }

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_center_order_list
    }

    /**
     * Invoked by EasyPermissions once the permission request with code 1000 is granted.
     */
    @AfterPermissionGranted(1000)
    fun hasLocation() {
        App.instance.startLocationUpdates()
    }

    /**
     * Invoked by EasyPermissions once the permission request with code 1001 is granted.
     */
    @AfterPermissionGranted(1001)
    fun hasReLocation() {
        App.instance.restartLocation()
    }

    /**
     * Delivered on the main thread, and only after processLogic has registered this activity with
     * EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(filter: EventFilterBean) {
        if (EventType.ORDER_ChANGE == filter.type) {
            // A non-empty type limits refreshes to events whose value, as a string, equals it; for
            // example type "3" ignores an event whose value is 2.
            if ("" != type && filter.value.toString() != type) {
                return
            }
            // A screen that is in front keeps its list, so an error posted by this screen's own
            // grab does not reload the rows it is showing.
            if (lifecycle.currentState != Lifecycle.State.RESUMED) {
                ptrProvider.autoRefresh()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        marqueeView?.startFlipping()
    }

    override fun onStop() {
        super.onStop()
        marqueeView?.stopFlipping()
    }


    override fun startAutoRefresh() {
        super.startAutoRefresh()
    }


    override fun processLogic(savedInstanceState: Bundle?) {
        super.processLogic(savedInstanceState)
        // Stops the pull-to-refresh layout from reacting to mostly horizontal drags.
        ptrLayout.disableWhenHorizontalMove(true)
        // Tapping a row's body opens the grab dialog, while the grab button inside the row uses
        // the OrderClickListener set in bindItem.
        requireAdapter().setListener {
            onItemClickListener { item: OrderBean, _, _ ->
                val dialog = OrderGrabDialog.newInstance(item)
                dialog.show(supportFragmentManager)
            }
        }
        // Must happen before onEvent can receive any ORDER_ChANGE event.
        EventBus.getDefault().register(this)
    }

    fun setHeaderView(view: View) {

    }


    override fun ptrRequestListener(isRefresh: Boolean) {
        val map = mutableMapOf<String, String>()
        // Type 2 is sent with every page of the wait-order request.
        map.put("type", "2")
        // Location is read from the shared location LiveData at request time, and string() turns
        // the optional lat and lon into map values.
        map.put("lat", App.getLocationEvents().value?.lat.string())
        map.put("lng", App.getLocationEvents().value?.lon.string())
        listHelper.request(isRefresh, map) {
            requestApi { _, params ->
                service.getWaitOrderList(params)
            }
        }
    }

    /**
     * Each bind builds a fresh OrderClickListener, so the grab button always carries this row's
     * bean and position.
     */
    override fun bindItem(holder: RecyclerViewHolder, item: OrderBean, position: Int) =
        bindCenterItem(holder, item, OrderClickListener(item, position))

    companion object {
    /**
     * Binds one wait-order row with snatch as the grab button's listener. OrderCenterItemFragment
     * binds its rows with this too.
     */
    fun bindCenterItem(holder: RecyclerViewHolder, item: OrderBean, snatch: View.OnClickListener): Unit = with(holder) {
        // Views are looked up on every bind; all rows share the item_center_order_list layout.
        var img_type = findViewById(R.id.img_type) as ImageView
        var tv_start_address = findViewById(R.id.tv_start_address) as TextView
        var img_start = findViewById(R.id.img_start) as ImageView
        var img_end = findViewById(R.id.img_end) as ImageView
        var tv_end_address = findViewById(R.id.tv_end_address) as TextView
        var ll_end = findViewById(R.id.ll_end) as LinearLayout
        var tv_snatch = findViewById(R.id.tv_snatch) as TextView
        var tv_type = findViewById(R.id.tv_type) as TextView
        var tv_time = findViewById(R.id.tv_time) as TextView
        var tv_money = findViewById(R.id.tv_money) as TextView
        // The caller makes a new listener for this item on each bind.
        tv_snatch.setOnClickListener(snatch)
        var ll_btn_snatch = findViewById(R.id.ll_btn_snatch) as LinearLayout
        // Reset first because types 2 and 3 hide it when first_address is null, and the holder may
        // be reused for another order.
        ll_btn_snatch.visibility = View.VISIBLE
        tv_money.text = item.money
        // start_time is in seconds and 0 or less means leave now; for example 90 becomes 90000
        // milliseconds before formatting.
        if (item.start_time > 0) {
            tv_time.text = DateUtils.getFriendlyTimeFuture(item.start_time * 1000L)
        } else {
            tv_time.text = "立即出发"
        }
        // Each branch sets the icon, type label and address rows for its type; a type outside 1 to
        // 5 leaves those views as a reused holder last set them.
        when (item.type) {
            // Types 5 and 4 show only the first address, so the start icon and the end-address row
            // are hidden.
            5 -> {
                img_start.gone()
                tv_type.setBackgroundResource(R.mipmap.ic_bg_micro_ch)
                tv_type.text = "万能帮帮·${item.goods_type_name}"
                tv_start_address.text = item.first_address?.address
                img_type.setImageResource(R.mipmap.ic_micro_yl)
                ll_end.gone()
            }
            4 -> {
                img_start.gone()
                tv_type.setBackgroundResource(R.mipmap.ic_bg_diaopai)
                tv_type.text = "帮我排·${item.goods_type_name}"
                tv_start_address.text = item.first_address?.address
                img_type.setImageResource(R.mipmap.ic_diaopai_img)
                ll_end.gone()
            }
            3 -> {
                tv_start_address.text = item.first_address?.address
                img_type.setImageResource(R.mipmap.ic_gouwu_img)
                // Without a first address the row has no start icon and its grab button is hidden,
                // so it cannot be grabbed from the list.
                if (item.first_address == null) {
                    img_start.gone()
                    ll_btn_snatch.gone()
                } else {
                    img_start.visible()
                }
                tv_type.setBackgroundResource(R.mipmap.ic_bg_backet)
                // A positive store_id adds a trailing 商 marker to the label.
                if (item.store_id > 0) {
                    tv_type.text = "帮我买·${item.goods_type_name}·商"
                } else {
                    tv_type.text = "帮我买·${item.goods_type_name}"
                }
                ll_end.visible()
                tv_end_address.text = item.last_address?.address
                img_end.setImageResource(R.mipmap.ic_icon_end)
            }
            2 -> {
                tv_start_address.text = item.first_address?.address
                img_type.setImageResource(R.mipmap.ic_songwu_img)
                if (item.first_address == null) {
                    img_start.gone()
                    ll_btn_snatch.gone()
                } else {
                    img_start.visible()
                }
                tv_type.setBackgroundResource(R.mipmap.ic_bg_backet)
                tv_type.text = "帮我送·${item.goods_type_name}"
                ll_end.visible()
                tv_end_address.text = item.last_address?.address
                img_end.setImageResource(R.mipmap.ic_icon_end)
            }
            // Type 1 shows both addresses and both icons and never hides the grab button.
            1 -> {
                tv_type.setBackgroundResource(R.mipmap.ic_bg_backet)
                tv_type.text = "帮我取·${item.goods_type_name}"
                tv_start_address.text = item.first_address?.address
                img_type.setImageResource(R.mipmap.ic_songwu_img)
                ll_end.visible()
                img_start.visible()
                tv_end_address.text = item.last_address?.address
                img_end.setImageResource(R.mipmap.ic_icon_end)
            }
        }
    }
    }


    /**
     * Accepts one order by running a RequestLaunch by hand in lifecycleScope; its callbacks fire
     * in the order start, then success and complete, or start, then error.
     */
    inner class OrderClickListener(private val bean: OrderBean, private val position: Int) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            // A LiveData created on each tap has no observers yet, so the check always passes and
            // subscribe gets it before any value is posted.
            val data = MutableLiveData<ResultBean<Any>>()
            if (!data.hasActiveObservers()) {
                subscribe(data)
            }
            val scope = lifecycleScope
            val requestLaunch = RequestLaunch<ResultBean<Any>>()
            // This block runs later inside the coroutine, so the location is read at request time,
            // not at tap time.
            requestLaunch.requestApi {
                val params = mutableMapOf<String, String>()
                val location = App.getLocationEvents().value
                params["no"] = bean.no
                params["lat"] = location?.lat.string()
                params["lng"] = location?.lon.string()
                service.acceptOrder(params)
            }
            // Opens the detail screen for this order number, posts an empty string to the count
            // channel and removes the grabbed row locally without reloading.
            requestLaunch.onSuccess {
                startActivity(
                    Intent(
                        this@OrderCenterIActivity,
                        UserOrderIngDetailActivity::class.java
                    ).also { it.putExtra("no", bean.no) })
                LiveEventBus.get<String>("count").post("")
                listHelper.list.remove(bean)
                requireAdapter().notifyDataSetChanged()
            }
            // Any failure tells other ORDER_ChANGE listeners about this order's type; error code
            // 40005 also drops the row here.
            requestLaunch.onError { e, msg ->
                EventBusUtils.postEvent(EventType.ORDER_ChANGE, bean.type)
                if (msg.errorCode == 40005) {
                    listHelper.list.remove(bean)
                    requireAdapter().notifyDataSetChanged()
                }
            }
            // Without the optional callbacks, errors default to a toast and loading to a dialog
            // showing 加载中....
            val errorStatus = requestLaunch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
            val loadingStatus =
                requestLaunch.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
            val loadingDes = requestLaunch.loadingDesCallBack?.invoke() ?: "加载中..."
            // the result holder is created reflectively, its constructor may be non-public
            val constructor = ResultBean::class.java.getDeclaredConstructor()
            constructor.isAccessible = true
            @Suppress("UNCHECKED_CAST")
            val provider = constructor.newInstance() as ResultBean<Any>
            // With LOADING_NO nothing is posted before the request; otherwise the observer first
            // sees the holder in the loading state with loadingDes as its message.
            if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
                provider.msgBean.status = loadingStatus.viewStatus
                provider.msgBean.loadingMsg = loadingDes
                data.value = provider
            }
            // Runs on the tap's thread before the coroutine is launched.
            requestLaunch.onStartCallBack?.invoke()
            // lifecycleScope runs on the main dispatcher, so setting data.value here is allowed,
            // and the request is cancelled when the activity is destroyed.
            scope.launch(CoroutineExceptionHandler { _, exception ->
                LogUtils.e("exceotion", exception.message)
                // Failures, including the ServerException thrown below, become a message holder
                // with the error view status, then go to onErrorCallBack and are posted.
                val msgBean = exception.converterError()
                msgBean.status = errorStatus.viewStatus
                provider.msgBean = msgBean
                requestLaunch.onErrorCallBack?.invoke(exception, msgBean)
                data.value = provider
            }) {
                // The request callback gets this coroutine as its scope; a null result is turned
                // into a ServerException with code 100800.
                val result = requestLaunch.requestCallBack?.invoke(this)
                    ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
                // A code missing from the app-wide successCode list is thrown as a ServerException
                // with the server's code and message, so it reaches the handler above.
                if (!BaseApplication.application.requestConfig().successCode.contains(result.code)) {
                    throw NetExceptionHandle.ServerException(result.code, result.msg)
                }
                provider.msgBean.status = ViewStatus.SUCCESS
                // The observer receives the server result itself rather than the provider holder,
                // and onComplete runs only on this path, never after an error.
                data.value = result
                requestLaunch.onSuccessCallBack?.invoke(result)
                requestLaunch.onCompleteCallBack?.invoke()
            }
        }

    }

}
