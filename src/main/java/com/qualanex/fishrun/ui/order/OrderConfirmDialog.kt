/*
 * Shows an incoming delivery order in a dialog, together with its distances, fees, times and
 * addresses, and optionally reads a summary aloud through SpeakService. The rider can accept the
 * order with a network request, close the dialog, switch voice on or off, or open the route map.
 * The order and the countdown length arrive in the dialog's arguments and are read into bean and
 * seconds in convertView; the countdown, the listeners and the accept request all use those two
 * fields afterwards. Once the countdown ends, the order-detail screen opens, and dismissing or
 * destroying the dialog stops both the countdown and the voice service.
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
import androidx.lifecycle.lifecycleScope
import com.jeremyliao.liveeventbus.LiveEventBus
import com.permissionx.guolindev.PermissionX
import com.qualanex.fishrun.App
import com.qualanex.fishrun.PermissionLists
import com.qualanex.fishrun.R
import com.qualanex.fishrun.api.RiderApi
import com.qualanex.fishrun.bean.EventFilterBean
import com.qualanex.fishrun.bean.OrderBean
import com.qualanex.fishrun.dialog.EventType
import com.qualanex.fishrun.dialog.GeoUtils
import com.qualanex.fishrun.dialog.PrefUtils
import com.qualanex.fishrun.server.SpeakService
import com.solrebex.net.ResultBean
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.base.ModuleViewHolder
import com.solrebex.toolslibrary.library.nicedialog.BaseNiceDialog
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewErrorStatus
import com.solrebex.toolslibrary.net.ViewLoadingStatus
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.net.bean.BaseResultProvider
import com.solrebex.toolslibrary.utils.DateUtils
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.showToast
import com.solrebex.toolslibrary.utils.extension.converterError
import com.solrebex.toolslibrary.utils.extension.empty
import com.solrebex.toolslibrary.utils.extension.gone
import com.solrebex.toolslibrary.utils.extension.hide
import com.solrebex.toolslibrary.utils.extension.show
import com.solrebex.toolslibrary.utils.extension.string
import com.solrebex.toolslibrary.utils.extension.visible
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.getKoin

class OrderConfirmDialog : BaseNiceDialog() {

    /**
     * The RiderApi is resolved from Koin on first use, and that happens only inside the accept
     * request. Lazy mode NONE skips synchronization, so access belongs on a single thread.
     */
    private val service by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get<RiderApi>(RiderApi::class, null, null)
    }
    /**
     * Filled from the "bean" argument in convertView. Any member that reads it before that call
     * throws UninitializedPropertyAccessException.
     */
    lateinit var bean: OrderBean
    /**
     * The countdown length as text, filled from the "seconds" argument in convertView. A blank
     * value disables the countdown.
     */
    lateinit var seconds: String

    companion object {
        /**
         * Both values go into the arguments Bundle rather than into fields, so they survive
         * recreation of the fragment. convertView reads them back under the same two keys.
         */
        fun newInstance(bean: OrderBean, seconds: String): OrderConfirmDialog {
            val dialog = OrderConfirmDialog()
            dialog.setMargin(18)
            val arg = Bundle()
            arg.putParcelable("bean", bean)
            arg.putString("seconds", seconds)
            dialog.arguments = arg
            return dialog
        }
    }

    /**
     * Kept so that onDismiss and onDestroyView can stop the timer before it fires onComplete on a
     * dialog that is gone.
     */
    private var countdownDisposable: Disposable? = null
    /**
     * onResume can run more than once, and this flag limits each dialog instance to a single
     * countdown.
     */
    private var countdownStarted = false
    /**
     * Relies on seconds having been set in convertView. A blank string returns before anything is
     * subscribed.
     */
    private fun startCountdown() {
        if (seconds.isBlank()) return
        // With total 10, interval emits 0..10 and take keeps 11 ticks. The map turns them into 10,
        // 9, ... 0, so the last label appears after 10 seconds and completion follows.
        val total = seconds.toLong()
        // The first tick fires at once, so the label shows the full count straight away. observeOn
        // moves the view updates to the main thread.
        Observable.interval(0L, 1L, TimeUnit.SECONDS)
            .take(total + 1L)
            .map { total - it }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { }
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    countdownDisposable = d
                }

                // findViewById may return null once the view is gone, and the safe call then skips
                // the update.
                override fun onNext(t: Long) {
                    findViewById<TextView>(R.id.countdownTv)?.text =
                        "${t}s后自动接单"
                }

                // A failure in the timer, for example from a view that can no longer be reached,
                // simply closes the dialog.
                override fun onError(e: Throwable) {
                    dismiss()
                }

                // When the count reaches zero, the detail screen opens with this order's number
                // and the dialog closes. No acceptOrder call is made on this path.
                override fun onComplete() {
                    startActivity(Intent(context, UserOrderIngDetailActivity::class.java).apply {
                        putExtra("no", bean.no)
                    })
                    dismiss()
                }
            })
    }


    override fun intLayoutId(): Int {
        return R.layout.dialog_order_confirmed
    }


    /**
     * Fills every view from the bean, and the order of sections matters: the distance labels come
     * first, then the listeners, the fee rows, voice, remark, and finally the per-type layout,
     * which overrides the default visibility set just before it.
     */
    override fun convertView(holder: ModuleViewHolder, dialog: BaseNiceDialog) {
        // The !! means a dialog created without newInstance, and so without these arguments,
        // crashes at this point.
        bean = requireArguments().getParcelable<OrderBean>("bean")!!
        seconds = requireArguments().getString("seconds")!!
        //获取起始地距离
        App.getLocationEvents().value?.let { location ->
            bean.first_address?.apply {
                findViewById<TextView>(R.id.startDistnceTv).text = GeoUtils.COMPANION.distance(
                    location.lat,
                    location.lon,
                    this.lat.toDouble(),
                    this.lng.toDouble()
                )
            }
            bean.last_address?.apply {
                findViewById<TextView>(R.id.endDistnceTv).text = GeoUtils.COMPANION.distance(
                    location.lat,
                    location.lon,
                    this.lat.toDouble(),
                    this.lng.toDouble()
                )
            }
        }

        // Hands the whole order to the route screen under the same "bean" key.
        findViewById<TextView>(R.id.seeMapTv).setOnClickListener {
            val intent = Intent(activity, RoutePlanActivity::class.java).apply {
                putExtra("bean", bean)
            }
            startActivity(intent)
        }
        //接单
        findViewById<TextView>(R.id.beginOrderTv).setOnClickListener(BeginOrderClickListener())
        //服务费
        if (!bean.service_fee.isNullOrEmpty() && bean.service_fee.toDouble() != 0.0) {
            // The row shows only for a non-empty fee that does not parse to zero. "0.00" hides the
            // row, while "3.5" shows "¥3.5".
            findViewById<TextView>(R.id.feeTv).text = "¥${bean.service_fee}"
            findViewById<LinearLayout>(R.id.feeLl).show()
        } else {
            findViewById<LinearLayout>(R.id.feeLl).hide()
        }
        //物品价
        if (!bean.good_price.isNullOrEmpty() && bean.good_price.toDouble() != 0.0) {
            // Follows the same rule as the fee row: an empty price or one that parses to zero
            // hides the row.
            findViewById<TextView>(R.id.goodsTv).text = "¥${bean.good_price}"
            findViewById<LinearLayout>(R.id.goodsLl).show()
        } else {
            findViewById<LinearLayout>(R.id.goodsLl).hide()
        }
        //语音播报
        val enabled = PrefUtils.isOrderVoiceEnabled()
        // spend_time is multiplied by 60 before formatting, so 30 passes 1800. The same string is
        // used for speech and for the type-4 servers row.
        val durationString = PrefUtils.formatDuration(bean.spend_time * 60)
        // The time label is set on both branches. On this one it is also added to the spoken text,
        // which then holds the time, the addresses, the fee, the goods type and, if present, the
        // remark.
        if (enabled) {
            val intent = Intent(activity, SpeakService::class.java).apply {
                val buffer = StringBuilder()
                // A start_time of zero or less means no scheduled time, so the immediate-departure
                // text is shown and spoken. Otherwise start_time is scaled by 1000 before
                // formatting.
                if (bean.start_time > 0) {
                    val futureText =
                        DateUtils.getFriendlyTimeFuture(bean.start_time * 1000)
                    findViewById<TextView>(R.id.orderTimeTv).text = futureText
                    buffer.append(futureText)
                } else {
                    findViewById<TextView>(R.id.orderTimeTv).text = "立即出发"
                    buffer.append("立即出发")
                }
                // Types 4 and 5 speak one location, and type 4 also speaks the service duration.
                // Every other type speaks a start and an end, with a fallback phrase when there is
                // no first address.
                when (bean.type) {
                    4 -> {
                        buffer.append("地点")
                            .append(bean.first_address?.address)
                            .append("服务时长")
                            .append(durationString)
                    }
                    5 -> {
                        buffer.append("地点")
                            .append(bean.first_address?.address)
                    }
                    else -> {
                        buffer.append("起点")
                            .append(bean.first_address?.address ?: "就近购买")
                            .append("终点")
                            .append(bean.last_address?.address)
                    }
                }
                // The running fee and goods type are spoken for every type. The remark is added
                // only when it is not empty.
                buffer.append("跑腿费")
                    .append(bean.money)
                    .append("元")
                    .append("物品类型")
                    .append(bean.goods_type_name)
                if (!empty(bean.remark)) {
                    buffer.append("备注").append(bean.remark)
                }
                putExtra("text", buffer.toString())
            }
            // From Android O onward a background start must go through startForegroundService. The
            // text extra carries the whole spoken summary.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity?.startForegroundService(intent)
            } else {
                activity?.startService(intent)
            }
            findViewById<TextView>(R.id.voiceTv).text = "关闭\n语音"
        } else {
            // With voice off, the time label follows the same rule as the spoken branch, but
            // nothing is started.
            findViewById<TextView>(R.id.orderTimeTv).text =
                if (bean.start_time > 0) DateUtils.getFriendlyTimeFuture(bean.start_time * 1000) else "立即出发"
            findViewById<TextView>(R.id.voiceTv).text = "开启\n语音"
        }

        // The remark row is hidden when the remark is empty, so its "备注:" prefix never appears
        // alone.
        findViewById<TextView>(R.id.orderNoticeTv).text = "备注:${bean.remark}"
        findViewById<TextView>(R.id.orderNoticeTv).visibility =
            if (empty(bean.remark)) View.GONE else View.VISIBLE

        findViewById<View>(R.id.endOrderTv).setOnClickListener {
            dismiss()
        }

        // Flips the stored preference and updates the label. It neither starts nor stops a
        // SpeakService that is already running.
        findViewById<TextView>(R.id.voiceTv).setOnClickListener {
            val opened = PrefUtils.isOrderVoiceEnabled()
            PrefUtils.setOrderVoiceEnabled(!opened)
            if (!opened) {
                showToast("已开启语音播报")
                findViewById<TextView>(R.id.voiceTv).text = "关闭\n语音"
            } else {
                showToast("已关闭语音播报")
                findViewById<TextView>(R.id.voiceTv).text = "开启\n语音"
            }
        }

        //数据
        findViewById<ImageView>(R.id.orderEndAddressIv).setImageResource(R.mipmap.icon_message_0)
        // These set the default state before the switch below: end row, arrow and servers row
        // hidden, start row visible. Each type then turns on only what it needs, and an unknown
        // type keeps these defaults and leaves orderTypeTv unchanged.
        findViewById<LinearLayout>(R.id.orderEndAddressLl).gone()
        findViewById<LinearLayout>(R.id.orderStartAddressLl).visible()
        findViewById<ImageView>(R.id.orderArrowIv).gone()
        findViewById<LinearLayout>(R.id.orderServersLl).gone()
        findViewById<TextView>(R.id.orderTileTv).text = bean.goods_type_name
        findViewById<TextView>(R.id.orderStartAddressTv).text = bean.first_address?.address
        findViewById<TextView>(R.id.orderEndAddressTv).text = bean.last_address?.address
        findViewById<TextView>(R.id.orderPriceTv).text = bean.money
        // Types 1, 2 and 3 show the end row. Type 4 shows only the start row and the duration, and
        // type 5 shows only the start row.
        when (bean.type) {
            2 -> {
                // With no first address the start row is hidden and the arrow stays off. The arrow
                // joins the two rows only when both are shown.
                if (null == bean.first_address) {
                    findViewById<LinearLayout>(R.id.orderStartAddressLl).gone()
                } else {
                    findViewById<ImageView>(R.id.orderArrowIv).visible()
                }
                findViewById<TextView>(R.id.orderTypeTv).text = "帮我送"
                findViewById<ImageView>(R.id.orderStartAddressIv)
                    .setImageResource(R.mipmap.icon_home_qu_green)
                findViewById<LinearLayout>(R.id.orderEndAddressLl).visible()
            }
            1 -> {
                findViewById<TextView>(R.id.orderTypeTv).text = "帮我取"
                findViewById<ImageView>(R.id.orderStartAddressIv)
                    .setImageResource(R.mipmap.icon_home_qu_green)
                findViewById<LinearLayout>(R.id.orderEndAddressLl).visible()
                findViewById<ImageView>(R.id.orderArrowIv).visible()
            }
            3 -> {
                if (null == bean.first_address) {
                    findViewById<LinearLayout>(R.id.orderStartAddressLl).gone()
                } else {
                    findViewById<ImageView>(R.id.orderArrowIv).visible()
                }
                // storeShowTv is made visible only when store_id is positive.
                if (bean.store_id > 0) {
                    findViewById<TextView>(R.id.storeShowTv).show()
                } else {
                    findViewById<TextView>(R.id.storeShowTv).hide()
                }
                findViewById<TextView>(R.id.orderTypeTv).text = "帮我买"
                findViewById<ImageView>(R.id.orderStartAddressIv)
                    .setImageResource(R.mipmap.icon_home_gou_green)
                findViewById<LinearLayout>(R.id.orderEndAddressLl).visible()
                if (bean.store_id > 0) {
                    findViewById<TextView>(R.id.storeShowTv).show()
                } else {
                    findViewById<TextView>(R.id.storeShowTv).hide()
                }
            }
            4 -> {
                findViewById<TextView>(R.id.orderTypeTv).text = "帮我排"
                findViewById<ImageView>(R.id.orderStartAddressIv)
                    .setImageResource(R.mipmap.icon_home_pai_green)
                findViewById<TextView>(R.id.orderServersTv).text = durationString
                findViewById<LinearLayout>(R.id.orderServersLl).visible()
            }
            5 -> {
                findViewById<TextView>(R.id.orderTypeTv).text = "万能帮帮"
                findViewById<ImageView>(R.id.orderStartAddressIv)
                    .setImageResource(R.mipmap.icon_home_other_green)
            }
        }
    }



    /**
     * Runs then only after all required permissions are granted, and any denial gives a toast
     * instead. Below Android M the permissions are granted at install, so then runs at once.
     */
    fun requestPermissionThen(then: () -> Unit) {
        // From Android Q onward a separate permission list is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions: List<String> =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    PermissionLists.requiredPermissionsQ()
                } else {
                    PermissionLists.requiredPermissions()
                }
            PermissionX.init(this)
                .permissions(permissions)
                .request { allGranted, _, _ ->
                    if (allGranted) {
                        then()
                    } else {
                        showToast("授权失败")
                    }
                }
        } else {
            then()
        }
    }

    /**
     * A tap checks permissions, then builds and runs the accept request by hand, using the
     * RequestLaunch callbacks, a ResultBean provider and lifecycleScope.
     */
    private inner class BeginOrderClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            requestPermissionThen {
                // Off until the accept fails, so a second tap sends no second request.
                findViewById<TextView>(R.id.beginOrderTv).isEnabled = false
                // Location updates are started before the request, and the lat and lng sent are
                // whatever value the location LiveData holds when the request block runs.
                App.instance.startLocationUpdates()
                val liveData = MutableLiveData<BaseResultProvider<*>>()
                val scope = lifecycleScope
                val request = RequestLaunch<ResultBean<Any>>()
                request.requestApi {
                    // The body carries the order number and the current coordinates. A missing
                    // location still sends lat and lng, formatted by the string() extension.
                    val map = mutableMapOf<String, String>()
                    val location = App.getLocationEvents().value
                    map["no"] = bean.no
                    map["lat"] = location?.lat.string()
                    map["lng"] = location?.lon.string()
                    service.acceptOrder(map)
                }
                // A successful accept posts to the "count" bus, opens the detail screen, posts a
                // delete event so that order lists can drop this order, and closes the dialog.
                request.onSuccess {
                    LiveEventBus.get<String>("count").post("")
                    showToast("恭喜您，抢单成功")
                    startActivity(
                        Intent(
                            activity,
                            UserOrderIngDetailActivity::class.java
                        ).apply {
                            putExtra("no", bean.no)
                        }
                    )
                    EventBus.getDefault().post(
                        EventFilterBean(
                            EventType.ORDER_ChANGE_DELETE,
                            bean.type.toString(),
                            bean.no
                        )
                    )
                    dismiss()
                }
                // Every failure re-enables the button so the rider can try again. view?. is used
                // because the dialog may already be gone.
                request.onError { _, netMsg ->
                    showToast("很遗憾。抢单失败")
                    view?.findViewById<TextView>(R.id.beginOrderTv)?.isEnabled = true
                    // For error code 40005 the same delete event as on success is posted and the
                    // dialog closes, so the order leaves the lists without being accepted.
                    if (netMsg.errorCode == 40005) {
                        EventBus.getDefault().post(
                            EventFilterBean(
                                EventType.ORDER_ChANGE_DELETE,
                                bean.type.toString(),
                                bean.no
                            )
                        )
                        dismiss()
                    }
                }
                // Each value falls back to a default when the request does not supply it: a toast
                // for errors, a loading dialog, and a "加载中..." loading text.
                val errorStatus = request.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
                val loadingStatus = request.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
                val loadingDes = request.loadingDesCallBack?.invoke() ?: "加载中..."
                // Placeholder result that carries the loading and error state
                val constructor = ResultBean::class.java.getDeclaredConstructor()
                constructor.isAccessible = true
                val provider = constructor.newInstance()
                // With LOADING_NO set, the loading state is never pushed.
                if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
                    provider.msgBean.status = loadingStatus.viewStatus
                    provider.msgBean.loadingMsg = loadingDes
                    liveData.value = provider
                }
                // onStartCallBack runs before the coroutine begins.
                request.onStartCallBack?.invoke()
                // Any exception thrown in the block, including the two ServerExceptions below,
                // ends up in this handler. There it is converted by converterError, given the
                // error status and passed to onErrorCallBack, which reaches the onError block
                // above.
                scope.launch(CoroutineExceptionHandler { _, exception ->
                    LogUtils.e("exceotion", exception.message)
                    val msgBean = exception.converterError()
                    msgBean.status = errorStatus.viewStatus
                    provider.msgBean = msgBean
                    request.onErrorCallBack?.invoke(exception, msgBean)
                    liveData.value = provider
                }) {
                    // A missing request block is treated as a server error with code 100800 rather
                    // than a null result.
                    val result = request.requestCallBack?.invoke(this)
                        ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
                    // A response whose code is not among the configured success codes is thrown as
                    // a ServerException, so onSuccessCallBack never runs for it.
                    if (!BaseApplication.application.requestConfig().successCode.contains(result.code)) {
                        throw NetExceptionHandle.ServerException(result.code, result.msg)
                    }
                    // The success callbacks run only after liveData holds the real result.
                    // onCompleteCallBack follows onSuccessCallBack.
                    provider.msgBean.status = ViewStatus.SUCCESS
                    liveData.value = result
                    request.onSuccessCallBack?.invoke(result)
                    request.onCompleteCallBack?.invoke()
                }
            }
        }

    }

    // Lifecycle trace hook, produces no output
    private fun printLog(msg: String) {
    }

    override fun onDestroy() {
        super.onDestroy()
        printLog("onDestroy")
    }

    /**
     * Stops the timer and the voice service when the view is torn down, in case onDismiss did not
     * run. Any exception from stopService is ignored.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        countdownDisposable?.dispose()
        try {
            val intent = Intent(context, SpeakService::class.java)
            context?.stopService(intent)

        } catch (e: Exception) {
        }
        printLog("onDestroyView")
    }

    /**
     * Stops speech first and then the countdown, so that a running timer cannot open the detail
     * screen after the dialog is closed.
     */
    override fun onDismiss(dialog: DialogInterface) {
        try {
            val intent = Intent(context, SpeakService::class.java) //语音服务
            context?.stopService(intent)

        } catch (e: Exception) {
        }
        countdownDisposable?.dispose()
        super.onDismiss(dialog)
    }

    override fun onPause() {
        super.onPause()
        printLog("onPause")
    }

    /**
     * The button is re-enabled on every resume, which undoes the disabled state of an accept tap.
     */
    override fun onResume() {
        super.onResume()
        printLog("onResume")
        findViewById<TextView>(R.id.beginOrderTv).isEnabled = true
        // Only the first resume starts the countdown, and later resumes leave the running timer
        // alone.
        if (!countdownStarted) {
            countdownStarted = true
            startCountdown()
        }
    }

    override fun onStart() {
        super.onStart()
        printLog("onStart")
    }

    override fun onStop() {
        super.onStop()
        printLog("onStop")
    }

}
