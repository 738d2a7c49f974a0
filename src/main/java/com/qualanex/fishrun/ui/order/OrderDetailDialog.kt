/*
 * Shows one pool order in a dialog and lets the rider accept it. The factory stores the order id
 * in the arguments, and convertView loads the order through OrderViewModel. Only after a
 * successful load does it fill the views and attach the click handlers, all of which read the
 * loaded bean. Accepting first passes a runtime-permission check and a work-status check. It then
 * runs a hand-built request whose status flows through a LiveData that the host activity
 * subscribes to. On dismiss, the speech service is stopped.
 */
package com.qualanex.fishrun.ui.order

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.jeremyliao.liveeventbus.LiveEventBus
import com.permissionx.guolindev.PermissionX
import com.qualanex.fishrun.App
import com.qualanex.fishrun.PermissionLists
import com.qualanex.fishrun.R
import com.qualanex.fishrun.api.RiderApi
import com.qualanex.fishrun.bean.EventFilterBean
import com.qualanex.fishrun.bean.LocationBean
import com.qualanex.fishrun.bean.OrderBean
import com.qualanex.fishrun.dialog.EventType
import com.qualanex.fishrun.dialog.GeoUtils
import com.qualanex.fishrun.dialog.PrefUtils
import com.qualanex.fishrun.server.SpeakService
import com.qualanex.fishrun.ui.order.request.OrderViewModel
import com.solrebex.net.ResultBean
import com.solrebex.toolslibrary.base.BaseActivity
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.base.ModuleViewHolder
import com.solrebex.toolslibrary.library.nicedialog.BaseNiceDialog
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewErrorStatus
import com.solrebex.toolslibrary.net.ViewLoadingStatus
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.extension.converterError
import com.solrebex.toolslibrary.utils.extension.empty
import com.solrebex.toolslibrary.utils.extension.gone
import com.solrebex.toolslibrary.utils.extension.hide
import com.solrebex.toolslibrary.utils.extension.string
import com.solrebex.toolslibrary.utils.extension.visible
import com.solrebex.toolslibrary.utils.showToast
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject

/**
 * 订单池详情
 */
class OrderDetailDialog : BaseNiceDialog() {


    /**
     * The layout that BaseNiceDialog inflates before convertView is called, so every requireView
     * lookup below expects its ids to exist.
     */
    override fun intLayoutId(): Int {
        return R.layout.dialog_grab_order
    }

    /**
     * Resolved lazily through Koin, so the instance is first fetched when the accept request runs.
     */
    private val api: RiderApi by inject()

    /**
     * Resolved lazily through Koin on first use in convertView, where loadOrder supplies the
     * observed result.
     */
    private val orderViewModel: OrderViewModel by inject()

    /**
     * Read once when the dialog is constructed and used to decide phone masking and map
     * visibility. The accept button re-reads the work status at click time instead.
     */
    val serviceMode: Int = PrefUtils.getWorkStatus()

    /**
     * Assigned only in the success branch of the load observer. Every click handler that reads it
     * is registered after that assignment, so it is never read before being set.
     */
    lateinit var bean: OrderBean

    /**
     * Callers must build the dialog here, because convertView force-unwraps the "id" argument and
     * fails without it.
     */
    companion object Creator {
        fun create(id: String): OrderDetailDialog {
            val dialog = OrderDetailDialog().apply {
                setMargin(18)
            }
            val bundle = Bundle()
            bundle.putString("id", id)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * Takes a single location snapshot, observes the order load, and on success binds text, icons
     * and listeners. Non-success results leave the dialog showing the layout's default content.
     */
    override fun convertView(holder: ModuleViewHolder, dialog: BaseNiceDialog) {

        // Read once here; the distance texts use this fix even if a newer one arrives before the
        // order loads.
        val gpsData: LocationBean? = App.getLocationEvents().value

        // Throws if the dialog was not created through create(), since both the bundle and the id
        // are force-unwrapped.
        val id = arguments!!.getString("id")!!
        orderViewModel.loadOrder(id).observe(this, Observer<ResultBean<OrderBean>> {
            if (it.msgBean.status == ViewStatus.SUCCESS) {
                bean = it.data!!
                // Distances are shown only when a fix existed and the matching address is present;
                // otherwise the layout's distance text stays as is.
                gpsData?.let { location ->
                    bean.first_address?.let {
                        requireView().findViewById<TextView>(R.id.startDistnceTv).text = GeoUtils.COMPANION.distance(location.lat, location.lon, it.lat.toDouble(), it.lng.toDouble())
                    }
                    bean.last_address?.let {
                        requireView().findViewById<TextView>(R.id.endDistnceTv).text = GeoUtils.COMPANION.distance(location.lat, location.lon, it.lat.toDouble(), it.lng.toDouble())
                    }
                }

                requireView().findViewById<TextView>(R.id.seeMapTv).setOnClickListener {
                    startActivity(Intent(activity, RoutePlanActivity::class.java).apply {
                        putExtra("bean", bean)
                    })
                }

                requireView().findViewById<TextView>(R.id.beginOrderTv).setOnClickListener {
                    runWithPermission {
                        // Re-checked at click time, so a status change after opening takes effect.
                        // For any value other than 1 the tap does nothing.
                        if (PrefUtils.getWorkStatus() == 1) {
                            App.instance.startLocationUpdates()

                            // request set up by hand: loading state first, then the call on lifecycleScope
                            val data = MutableLiveData<ResultBean<Any>>()
                            // The host screen shows the loading dialog and the error toast.
                            (activity as? BaseActivity)?.subscribe(data)
                            val scope = lifecycleScope
                            val requestLaunch = RequestLaunch<ResultBean<Any>>()
                            // The location is read inside the request lambda, so it reflects the
                            // value at the time the request runs rather than when the dialog
                            // opened.
                            requestLaunch.requestApi {
                                api.acceptOrder(mutableMapOf<String, String>().apply {
                                    val locationEvent: LocationBean? = App.getLocationEvents().value
                                    put("no", bean.no)
                                    put("lat", (locationEvent?.lat).string())
                                    put("lng", (locationEvent?.lon).string())
                                })
                            }
                            // On success it refreshes "count" observers, opens the in-progress
                            // detail screen for this order number, tells lists to drop the order,
                            // and closes the dialog.
                            requestLaunch.onSuccess {
                                LiveEventBus.get<String>("count").post("")
                                showToast("抢单成功")

                                startActivity(Intent(activity, UserOrderIngDetailActivity::class.java).apply {
                                    putExtra("no", bean.no)
                                })
                                //同时通知刷新订单
                                EventBus.getDefault().post(EventFilterBean(EventType.ORDER_ChANGE_DELETE, bean.type.toString(), bean.no))
                                this@OrderDetailDialog.dismiss()
                            }
                            // For error code 40005 the order is also removed from lists and the
                            // dialog is closed. Other errors keep the dialog open and only surface
                            // through the subscribed LiveData.
                            requestLaunch.onError { e, msg ->
                                if (msg.errorCode == 40005) {
                                    EventBus.getDefault().post(EventFilterBean(EventType.ORDER_ChANGE_DELETE, bean.type.toString(), bean.no))
                                    this@OrderDetailDialog.dismiss()
                                }
                            }

                            // When the builder supplies no callback, these fall back to an error
                            // toast, a loading dialog and a default loading text.
                            val errorStatus = requestLaunch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
                            val loadingStatus = requestLaunch.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
                            val loadingDes = requestLaunch.loadingDesCallBack?.invoke() ?: "加载中..."

                            // A ResultBean is created through its declared no-argument constructor
                            // and reused as the status carrier posted to data for the loading and
                            // error states.
                            val constructor = ResultBean::class.java.getDeclaredConstructor()
                            constructor.isAccessible = true
                            @Suppress("UNCHECKED_CAST")
                            val provider = constructor.newInstance() as ResultBean<Any>
                            // Posting the loading state before launching lets the subscribed
                            // activity show its loading UI first. With LOADING_NO nothing is
                            // posted until the outcome.
                            if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
                                provider.msgBean.status = loadingStatus.viewStatus
                                provider.msgBean.loadingMsg = loadingDes
                                data.value = provider
                            }
                            // Runs synchronously before the coroutine starts.
                            requestLaunch.onStartCallBack?.invoke()

                            // Any exception in the block, including the ServerExceptions thrown
                            // below, lands here. It is converted to a message bean and marked with
                            // the error status, then passed to the onError callback (where 40005
                            // is handled), and finally posted so the activity can show it.
                            scope.launch(CoroutineExceptionHandler { _, exception ->
                                LogUtils.e("exceotion", exception.message)
                                val msgBean = exception.converterError()
                                msgBean.status = errorStatus.viewStatus
                                provider.msgBean = msgBean
                                requestLaunch.onErrorCallBack?.invoke(exception, msgBean)
                                data.value = provider
                            }) {
                                // A missing request lambda is turned into a ServerException with
                                // code 100800 instead of a null result.
                                val result = requestLaunch.requestCallBack?.invoke(this)
                                    ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
                                // Only codes in the app-wide successCode list count as success.
                                // For example, a code absent from that list is rethrown with the
                                // server's own code and message and routed to the handler above.
                                if (!BaseApplication.application.requestConfig().successCode.contains(result.code)) {
                                    throw NetExceptionHandle.ServerException(result.code, result.msg)
                                }
                                // The order matters: the result is posted before onSuccess runs,
                                // so the activity sees it before the dialog navigates and
                                // dismisses itself. onComplete runs last and only on success.
                                provider.msgBean.status = ViewStatus.SUCCESS
                                data.value = result
                                requestLaunch.onSuccessCallBack?.invoke(result)
                                requestLaunch.onCompleteCallBack?.invoke()
                            }
                        }
                    }
                }

                // spend_time is multiplied by 60 before formatting, so 30 becomes 1800. It is
                // computed for every type but displayed only for type 4.
                val serviceDuration = PrefUtils.formatDuration((bean.spend_time*60))
                requireView().findViewById<TextView>(R.id.orderNoticeTv).let {
                    it.text = "备注:" + bean.remark
                    // The note row is hidden when the remark is empty, so the label prefix never
                    // shows alone.
                    it.visibility = if (bean.remark.empty()) View.GONE  else View.VISIBLE
                }


                requireView().findViewById<TextView>(R.id.endOrderTv).setOnClickListener {
                    dismiss()
                }

                requireView().findViewById<TextView>(R.id.voiceTv).setOnClickListener {
                    // Flips the stored flag and labels the button with the action now available.
                    // For example, if voice was off, it becomes on, the toast reports it enabled,
                    // and the button offers to turn it off.
                    val isOrderReport = PrefUtils.isOrderVoiceEnabled()
                    PrefUtils.setOrderVoiceEnabled(!isOrderReport)
                    if (!isOrderReport) {
                        showToast("已开启语音播报")
                        requireView().findViewById<TextView>(R.id.voiceTv).text = "关闭\n语音"
                    } else {
                        showToast("已关闭语音播报")
                        requireView().findViewById<TextView>(R.id.voiceTv).text = "开启\n语音"
                    }
                }

                // These are defaults reset before the type switch: end row hidden, start row
                // shown, arrow and service-time row hidden. Each branch below re-shows only what
                // its type needs.
                requireView().findViewById<ImageView>(R.id.orderEndAddressIv).setImageResource(R.mipmap.icon_my_end_address)
                requireView().findViewById<LinearLayout>(R.id.orderEndAddressLl).gone()
                requireView().findViewById<LinearLayout>(R.id.orderStartAddressLl).visible()
                requireView().findViewById<ImageView>(R.id.orderArrowIv).gone()
                requireView().findViewById<LinearLayout>(R.id.orderServersLl).gone()

                bean.let {
                    requireView().findViewById<TextView>(R.id.orderTileTv).text = it.goods_type_name
                    requireView().findViewById<TextView>(R.id.orderStartAddressTv).text = it.first_address?.address
                    requireView().findViewById<TextView>(R.id.orderEndAddressTv).text = it.last_address?.address
                    requireView().findViewById<TextView>(R.id.orderPriceTv).text = it.money
                    // The when has no else, so any type other than 1–5 keeps these defaults and
                    // the layout's original type label.
                    when (it.type) {
                        1 -> {
                            requireView().findViewById<TextView>(R.id.orderTypeTv).text = "帮我取"
                            requireView().findViewById<ImageView>(R.id.orderStartAddressIv).setImageResource(R.mipmap.icon_my_start_address)
                            requireView().findViewById<LinearLayout>(R.id.orderEndAddressLl).visible()
                            requireView().findViewById<ImageView>(R.id.orderArrowIv).visible()
                        }
                        2 -> {
                            // For types 2 and 3 the start address is optional. Without it the
                            // start row is hidden and the arrow stays hidden, leaving only the end
                            // row.
                            if (it.first_address != null) {
                                requireView().findViewById<ImageView>(R.id.orderArrowIv).visible()
                            } else {
                                requireView().findViewById<LinearLayout>(R.id.orderStartAddressLl).gone()
                            }

                            requireView().findViewById<TextView>(R.id.orderTypeTv).text = "帮我送"
                            requireView().findViewById<ImageView>(R.id.orderStartAddressIv).setImageResource(R.mipmap.icon_my_start_address)
                            requireView().findViewById<LinearLayout>(R.id.orderEndAddressLl).visible()
                        }
                        3 -> {
                            if (it.first_address != null) {
                                requireView().findViewById<ImageView>(R.id.orderArrowIv).visible()
                            } else {
                                requireView().findViewById<LinearLayout>(R.id.orderStartAddressLl).gone()
                            }
                            requireView().findViewById<TextView>(R.id.orderTypeTv).text = "帮我买"
                            requireView().findViewById<ImageView>(R.id.orderStartAddressIv).setImageResource(R.mipmap.order_map_destination)
                            requireView().findViewById<LinearLayout>(R.id.orderEndAddressLl).visible()
                        }
                        // Only the queueing type shows the service-time row, filled with the
                        // duration formatted above.
                        4 -> {
                            requireView().findViewById<TextView>(R.id.orderTypeTv).text = "帮我排"
                            requireView().findViewById<ImageView>(R.id.orderStartAddressIv).setImageResource(R.mipmap.paidui_icon)
                            requireView().findViewById<TextView>(R.id.orderServersTv).text = serviceDuration
                            requireView().findViewById<LinearLayout>(R.id.orderServersLl).visible()
                        }
                        5 -> {
                            requireView().findViewById<TextView>(R.id.orderTypeTv).text = "万能帮帮"
                            requireView().findViewById<ImageView>(R.id.orderStartAddressIv).setImageResource(R.mipmap.order_bd_youhui)
                        }
                    }

                    // Outside work mode 1, both address texts pass through maskPhone after being
                    // set, so masking applies to the final text.
                    if (serviceMode != 1) {
                        PrefUtils.maskPhone(requireView().findViewById<TextView>(R.id.orderStartAddressTv))
                        PrefUtils.maskPhone(requireView().findViewById<TextView>(R.id.orderEndAddressTv))
                    }

                }
            }
        })


        // This runs right away, before the order loads, and hides the map button whenever the mode
        // read at construction is not 1.
        if (serviceMode != 1) {
            requireView().findViewById<TextView>(R.id.seeMapTv).hide()
        }
    }

    /**
     * Below API 23 the block runs directly because runtime permissions do not exist there. From Q
     * a different permission list is requested. If any permission is denied, a toast is shown and
     * the block is skipped.
     */
    fun runWithPermission(block: () -> Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                PermissionLists.requiredPermissionsQ()
            } else {
                PermissionLists.requiredPermissions()
            }
            PermissionX.init(this).permissions(permissions).request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    block()
                } else {
                    showToast("授权失败")
                }
            }
        } else {
            block()
        }
    }

    /**
     * Stops the speech service on every dismissal. Any exception is swallowed so that
     * super.onDismiss is always reached and the dialog finishes closing.
     */
    override fun onDismiss(dialog: DialogInterface) {
        try {
            val speakService = Intent(context, SpeakService::class.java)
            context?.stopService(speakService)
        } catch (e: Exception) {
        }

        super.onDismiss(dialog)
    }

}
