/*
 * A dialog fragment that shows one order offer, lets the rider grab it once a countdown ends, and
 * can read the order aloud through SpeakService. newInstance puts the order into the arguments.
 * convertView reads it back, fills distances, prices and the layout for the order type, and starts
 * the speech service if voice is on. The first onResume starts a five-second countdown that keeps
 * the grab button disabled. A grab tap asks for permissions, then runs the accept request on
 * lifecycleScope. Success or error code 40005 removes the order and dismisses. Dismissal and
 * onDestroyView stop the timer and the speech service.
 */
package com.qualanex.fishrun.ui.order

import android.annotation.SuppressLint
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
import com.qualanex.fishrun.bean.EventFilterBean
import com.qualanex.fishrun.bean.OrderBean
import com.qualanex.fishrun.server.SpeakService
import com.qualanex.fishrun.dialog.EventType
import com.qualanex.fishrun.dialog.GeoUtils
import com.qualanex.fishrun.dialog.PrefUtils
import com.qualanex.fishrun.api.RiderApi
import com.solrebex.net.ResultBean
import com.solrebex.toolslibrary.base.ModuleViewHolder
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.library.nicedialog.BaseNiceDialog
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewErrorStatus
import com.solrebex.toolslibrary.net.ViewLoadingStatus
import com.solrebex.toolslibrary.net.ViewStatus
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

/**
 * Text throughout is built with string templates and concatenation, which the SetTextI18n lint
 * check would flag.
 */
@SuppressLint("SetTextI18n")
class OrderGrabDialog : BaseNiceDialog() {

    /**
     * RiderApi is fetched from Koin on first use. NONE mode skips locking, which holds only while
     * it is read from a single thread, as the main-thread coroutine below does.
     */
    private val service: RiderApi by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get<RiderApi>()
    }

    /**
     * Holds the countdown subscription so onDestroyView and onDismiss can stop the timer. It stays
     * null until the Observer's onSubscribe runs.
     */
    private var disposable : Disposable? = null

    override fun intLayoutId(): Int = R.layout.dialog_order

    /**
     * Assigned in convertView from the arguments bundle. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bean: OrderBean
    companion object {
        /**
         * The order goes into the arguments under "bean", so it survives fragment recreation.
         * convertView reads it back under the same key.
         */
        fun newInstance(bean: OrderBean): OrderGrabDialog {
            val dialog = OrderGrabDialog()
            dialog.setMargin(18)
            val arg = Bundle()
            arg.putParcelable("bean", bean)
            dialog.arguments = arg
            return dialog
        }
    }

    /**
     * The interval emits its first tick at once, then one per second. With the mapping, the label
     * shows 5 down to 0 over about five seconds, and onComplete then re-enables the grab button.
     */
    private fun startCountdown() {
        val beginBtn = requireView().findViewById<TextView>(R.id.beginOrderTv)
        beginBtn.isEnabled = false
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(6)  // 发射6个数0,1,2,3,4,5
            .map { 5 - it }  // 变换一下，变成5,4,3,2,1,0
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
            }
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }

                override fun onNext(count: Long) {
                    // Ticks arrive asynchronously, so view? skips the update when the view is
                    // already gone instead of throwing as requireView would.
                    view?.findViewById<TextView>(R.id.countdownTv)?.text = "${count}s后方可抢单"
                }

                // Re-enables the button on error so the rider is not locked out of grabbing.
                override fun onError(e: Throwable) {
                    view?.findViewById<TextView>(R.id.beginOrderTv)?.isEnabled = true
                }

                override fun onComplete() {
                    view?.findViewById<TextView>(R.id.countdownTv)?.text = "倒计时结束，请立即抢单"
                    view?.findViewById<TextView>(R.id.beginOrderTv)?.isEnabled = true
                }
            })
    }

    /**
     * onResume fires again after any pause, such as returning from RoutePlanActivity. Without this
     * flag the countdown would restart and disable the button again. The flag is never reset, so
     * the countdown runs once per fragment instance.
     */
    private var countdownStarted = false

    override fun onResume() {
        super.onResume()
        logLifecycle("onResume")

        if (!countdownStarted) {
            countdownStarted = true
            startCountdown()
        }
    }


    override fun convertView(holder: ModuleViewHolder, dialog: BaseNiceDialog) {
        // The !! makes a dialog built without newInstance, or without a "bean" argument, crash
        // here.
        bean = requireArguments().getParcelable("bean")!!
        // Distances are filled only when a location has already been published. Otherwise both
        // distance TextViews keep their layout defaults.
        App.getLocationEvents().value?.let { userLocation ->
            // 起点距离
            bean.first_address?.let { address ->
                requireView().findViewById<TextView>(R.id.startDistnceTv).text = GeoUtils.COMPANION.distance(
                    userLocation.lat,
                    userLocation.lon,
                    address.lat.toDouble(),
                    address.lng.toDouble()
                )
            }
            // 终点距离
            bean.last_address?.let { address ->
                requireView().findViewById<TextView>(R.id.endDistnceTv).text = GeoUtils.COMPANION.distance(
                    userLocation.lat,
                    userLocation.lon,
                    address.lat.toDouble(),
                    address.lng.toDouble()
                )
            }
        }

        requireView().findViewById<TextView>(R.id.seeMapTv).setOnClickListener {
            // Passes the same order object to route planning under the "bean" extra.
            val intent = Intent(activity, RoutePlanActivity::class.java)
            intent.putExtra("bean",bean)
            startActivity(intent)

        }
        requireView().findViewById<TextView>(R.id.beginOrderTv).setOnClickListener {
            // Everything below runs only after checkPermissions reports that all requested
            // permissions are granted.
            checkPermissions {
                // Off until the grab fails, so a second tap sends no second request.
                requireView().findViewById<TextView>(R.id.beginOrderTv).isEnabled = false
                // The request body reads App.getLocationEvents().value when it runs. Its
                // coordinates therefore come from the latest known fix, not from a fix produced by
                // this call.
                App.instance.startLocationUpdates()
                val liveData = MutableLiveData<ResultBean<Any>>()
                val scope = lifecycleScope
                val requestLaunch = RequestLaunch<ResultBean<Any>>()
                // Builds the request map with the order number and the current coordinates, then
                // calls acceptOrder.
                requestLaunch.requestApi {
                    val data=LinkedHashMap<String,String>()
                    val loc = App.getLocationEvents().value
                        data["no"]=bean.no
                        data["lat"]=loc?.lat.string()
                        data["lng"]= loc?.lon.string()
                        service.acceptOrder(data)
                }
                requestLaunch.onSuccess {
                        // Posts to the LiveEventBus "count" key, opens the in-progress detail
                        // screen for this order, and broadcasts ORDER_ChANGE_DELETE so other
                        // screens drop this order.
                        LiveEventBus.get<String>("count").post("")
                        showToast("恭喜您，抢单成功")
                        val intent = Intent(activity, UserOrderIngDetailActivity::class.java)
                        intent.putExtra("no", bean.no)
                        startActivity(intent)
                        EventBus.getDefault().post(
                            EventFilterBean(
                                EventType.ORDER_ChANGE_DELETE,
                                bean.type.toString(),
                                bean.no
                            )
                        )
                        dismiss()
                    }
                // Every failure shows a toast and re-enables the button. For errorCode 40005, the
                // order is also broadcast as removed and the dialog closes.
                requestLaunch.onError { _, netMsgBean ->
                        showToast("很遗憾。抢单失败")
                        view?.findViewById<TextView>(R.id.beginOrderTv)?.isEnabled = true
                    if (netMsgBean.errorCode==40005) {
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

                // These three callbacks were never set above, so the defaults apply: error toast,
                // loading dialog and the loading text.
                val errorStatus = requestLaunch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
                val loadingStatus = requestLaunch.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
                val loadingDes = requestLaunch.loadingDesCallBack?.invoke() ?: "加载中..."
                // 通过反射创建结果对象，用于承载加载和错误状态
                val declaredConstructor = ResultBean::class.java.getDeclaredConstructor()
                // getDeclaredConstructor also returns a non-public constructor, and newInstance
                // would reject that without this flag.
                declaredConstructor.isAccessible = true
                @Suppress("UNCHECKED_CAST")
                val provider = declaredConstructor.newInstance() as ResultBean<Any>
                // With the default LOADING_DIALOG, a loading state is published before the request
                // starts. LOADING_NO skips this step.
                if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
                    provider.msgBean.status = loadingStatus.viewStatus
                    provider.msgBean.loadingMsg = loadingDes
                    liveData.value = provider
                }
                requestLaunch.onStartCallBack?.invoke()
                // Every exception thrown in the launched block lands here, including both
                // ServerExceptions below. It is converted to a message bean with the error status,
                // passed to the onError lambda above, and then published.
                val exceptionHandler = CoroutineExceptionHandler { _, exception ->
                    LogUtils.e("exceotion", exception.message)
                    val msgBean = exception.converterError()
                    msgBean.status = errorStatus.viewStatus
                    provider.msgBean = msgBean
                    requestLaunch.onErrorCallBack?.invoke(exception, msgBean)
                    liveData.value = provider
                }
                // Launched on lifecycleScope, so the request is cancelled when the fragment's
                // lifecycle is destroyed.
                scope.launch(exceptionHandler) {
                    // invoke(this) runs the requestApi lambda. If no request was registered the
                    // result is null, and it becomes ServerException 100800.
                    val result = requestLaunch.requestCallBack?.invoke(this)
                        ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
                    // A response whose code is not in the configured success codes is turned into
                    // an exception carrying the server's code and message. The handler above then
                    // passes its converted form to onError, where errorCode 40005 is checked.
                    if (!BaseApplication.application.requestConfig().successCode.contains(result.code)) {
                        throw NetExceptionHandle.ServerException(result.code, result.msg)
                    }
                    provider.msgBean.status = ViewStatus.SUCCESS
                    liveData.value = result
                    // onSuccess runs before onComplete. The success lambda calls dismiss, so
                    // onComplete runs after the dialog has been asked to close.
                    requestLaunch.onSuccessCallBack?.invoke(result)
                    requestLaunch.onCompleteCallBack?.invoke()
                }
            }

        }

        if(bean.service_fee.isNullOrEmpty()|| bean.service_fee.toDouble()==0.0) requireView().findViewById<LinearLayout>(R.id.feeLl).hide()
        else {
            requireView().findViewById<TextView>(R.id.feeTv).text="¥"+bean.service_fee
            requireView().findViewById<LinearLayout>(R.id.feeLl).show()
        }

        // Same rule for the goods price row and its label.
        if(bean.good_price.isNullOrEmpty()|| bean.good_price.toDouble()==0.0) requireView().findViewById<LinearLayout>(R.id.goodsLl).hide()
        else {
            requireView().findViewById<TextView>(R.id.goodsTv).text="¥"+bean.good_price
            requireView().findViewById<LinearLayout>(R.id.goodsLl).show()
        }

        // Read once per bind. The voice toggle below changes only the preference and the label, so
        // it neither starts nor stops the current announcement.
        var voiceFlag = PrefUtils.isOrderVoiceEnabled()
        // spend_time is multiplied by 60 before formatting; for example, 30 becomes 1800. The same
        // string feeds both the spoken text and the type-4 duration row.
        val serviceDuration=PrefUtils.formatDuration(bean.spend_time*60)
        if(voiceFlag){
            val intent = Intent(activity, SpeakService::class.java)
            // 创建语音播报文字内容
            val stringBuilder = StringBuilder()

            bean.start_time.let {
                if(it > 0) {
                    val friendlyTimeFuture =DateUtils.getFriendlyTimeFuture(it*1000)
                    stringBuilder.append(friendlyTimeFuture)
                requireView().findViewById<TextView>(R.id.orderTimeTv).text=friendlyTimeFuture
                }
                else {
                    stringBuilder.append("立即出发")
                    requireView().findViewById<TextView>(R.id.orderTimeTv).text="立即出发"
                }
            }
            // The order type chooses the spoken address parts: one location for types 4 and 5,
            // with duration added for 4, and start plus end for all others.
            when (bean.type) {
                4 -> { // 帮我排
                    stringBuilder.append("地点${bean.first_address?.address}")
                    stringBuilder.append("服务时长${serviceDuration}")
                }
                5 -> { // 万能帮帮
                    stringBuilder.append("地点${bean.first_address?.address}")
                }
                else -> {
                    // A missing start address is spoken as the nearby-purchase phrase instead of
                    // null.
                    stringBuilder.append("起点${bean.first_address?.address ?: "就近购买"}")
                    stringBuilder.append("终点${bean.last_address?.address}")
                }
            }
            stringBuilder.append("跑腿费${bean.money}元")
            // 添加公共部分
            stringBuilder.append("物品类型${bean.goods_type_name}")
            if(!bean.remark.empty()) stringBuilder.append("备注${bean.remark}")



            // The whole announcement goes to SpeakService under the "text" extra.
            intent.putExtra("text", stringBuilder.toString())
            // From Android O on, a background-started service must be started as a foreground
            // service, and the platform requires it to call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    activity?. startForegroundService(intent)
            } else {
                activity?.startService(intent)
            }
            requireView().findViewById<TextView>(R.id.voiceTv).text="关闭\n语音"

        }else{
            // Mirrors the time logic of the voice branch when voice is off.
            requireView().findViewById<TextView>(R.id.orderTimeTv).text = if (bean.start_time > 0) DateUtils.getFriendlyTimeFuture(bean.start_time * 1000) else "立即出发"
            requireView().findViewById<TextView>(R.id.voiceTv).text="开启\n语音"

        }

        // The remark line is shown only when the remark is not empty.
        requireView().findViewById<TextView>(R.id.orderNoticeTv).apply {
            text = "备注:${bean.remark}"
            visibility = if (bean.remark.empty()) View.GONE else View.VISIBLE
        }

        requireView().findViewById<TextView>(R.id.endOrderTv).setOnClickListener {
            dismiss()
        }
        // Flips the stored preference and the label, which affects whether the next dialog starts
        // speech. The service already started by this dialog keeps running.
        requireView().findViewById<TextView>(R.id.voiceTv).setOnClickListener {
            val isCurrentlyEnabled = PrefUtils.isOrderVoiceEnabled()
            PrefUtils.setOrderVoiceEnabled(!isCurrentlyEnabled)
            if (!isCurrentlyEnabled) {
                showToast("已开启语音播报")
                requireView().findViewById<TextView>(R.id.voiceTv).text="关闭\n语音"
            } else {
                showToast("已关闭语音播报")
                requireView().findViewById<TextView>(R.id.voiceTv).text="开启\n语音"
            }
        }
        // Resets the layout before the type switch: the end row, arrow and service row are hidden
        // and the start row is shown. Each branch then re-shows what it needs, and an unknown type
        // keeps these defaults.
        requireView().findViewById<ImageView>(R.id.orderEndAddressIv).setImageResource(R.mipmap.icon_address_end)
        requireView().findViewById<LinearLayout>(R.id.orderEndAddressLl).gone()
        requireView().findViewById<LinearLayout>(R.id.orderStartAddressLl).visible()
        requireView().findViewById<ImageView>(R.id.orderArrowIv).gone()
        requireView().findViewById<LinearLayout>(R.id.orderServersLl).gone()
        requireView().findViewById<TextView>(R.id.orderTileTv).text=bean.goods_type_name
        requireView().findViewById<TextView>(R.id.orderStartAddressTv).text=bean.first_address?.address
        requireView().findViewById<TextView>(R.id.orderEndAddressTv).text=bean.last_address?.address
        requireView().findViewById<TextView>(R.id.orderPriceTv).text= bean.money
        when (bean.type) {
            1 -> {//帮我取
                requireView().findViewById<TextView>(R.id.orderTypeTv).text="帮我取"
                requireView().findViewById<ImageView>(R.id.orderStartAddressIv).setImageResource(R.mipmap.icon_takeout_go)
                requireView().findViewById<LinearLayout>(R.id.orderEndAddressLl).visible()
                requireView().findViewById<ImageView>(R.id.orderArrowIv).visible()
            }
            2 -> {//帮我送
                // For type 2 without a start address, the start row is hidden; otherwise the arrow
                // links start and end.
                if (bean.first_address != null) {
                    requireView().findViewById<ImageView>(R.id.orderArrowIv).visible()
                } else {
                    requireView().findViewById<LinearLayout>(R.id.orderStartAddressLl).gone()
                }
                requireView().findViewById<TextView>(R.id.orderTypeTv).text="帮我送"
                requireView().findViewById<ImageView>(R.id.orderStartAddressIv).setImageResource(R.mipmap.icon_takeout_go)
                requireView().findViewById<LinearLayout>(R.id.orderEndAddressLl).visible()
            }
            3 -> {//帮我买
                //如果起点为空则隐藏
                if (bean.first_address != null) {
                    requireView().findViewById<ImageView>(R.id.orderArrowIv).visible()
                } else {
                    requireView().findViewById<LinearLayout>(R.id.orderStartAddressLl).gone()
                }
                // The store badge is shown only for a positive store_id.
                if (bean.store_id > 0) {

                    requireView().findViewById<TextView>(R.id.storeShowTv).show()
                } else {
                    requireView().findViewById<TextView>(R.id.storeShowTv).hide()
                }
                requireView().findViewById<TextView>(R.id.orderTypeTv).text="帮我买"
                requireView().findViewById<ImageView>(R.id.orderStartAddressIv).setImageResource(R.mipmap.icon_order_take_watting)
                requireView().findViewById<LinearLayout>(R.id.orderEndAddressLl).visible()
                if (bean.store_id > 0) {
                    requireView().findViewById<TextView>(R.id.storeShowTv).show()
                } else {
                    requireView().findViewById<TextView>(R.id.storeShowTv).hide()
                }
            }
            4 -> {//帮我排
                requireView().findViewById<TextView>(R.id.orderTypeTv).text="帮我排"
                requireView().findViewById<ImageView>(R.id.orderStartAddressIv).setImageResource(R.mipmap.icon_queue)
                requireView().findViewById<TextView>(R.id.orderServersTv).text= serviceDuration
                requireView().findViewById<LinearLayout>(R.id.orderServersLl).visible()
            }
            5 -> { // 万能帮帮
                requireView().findViewById<TextView>(R.id.orderTypeTv).text="万能帮帮"
                requireView().findViewById<ImageView>(R.id.orderStartAddressIv).setImageResource(R.mipmap.icon_all_have_help)
            }
        }
    }

    /**
     * From Android M on, PermissionX requests the list for the running version, using the Q list
     * on Q and later, and block runs only when all are granted. Below M, permissions are granted
     * at install, so block runs directly.
     */
    fun checkPermissions(block: () -> Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionX.init(this@OrderGrabDialog)
                .permissions(
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        PermissionLists.requiredPermissionsQ()
                    else PermissionLists.requiredPermissions()
                )
                .request { allGranted, _, _ ->
                    if (allGranted) {
                        block.invoke()
                    } else {
                        showToast("授权失败")
                    }
                }
        } else {
        block.invoke()
        }
    }

    // 生命周期跟踪钩子，当前不做任何处理
    private fun logLifecycle(event: String) {
    }

    override fun onStart() {
        super.onStart()
        logLifecycle("onStart")
    }

    override fun onPause() {
        super.onPause()
        logLifecycle("onPause")
    }

    override fun onStop() {
        super.onStop()
        logLifecycle("onStop")
    }

    /**
     * Stops the countdown and the speech service when the view is torn down. onDismiss does the
     * same, so whichever runs first stops them, and repeating dispose or stopService has no
     * further effect.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposable?.dispose()
        // Any exception from stopping the service is swallowed so the rest of teardown still runs.
        try {
            val intent = Intent(context, SpeakService::class.java)
            context?.stopService(intent)
        } catch (e: Exception) {
        }
        logLifecycle("onDestroyView")
    }

    override fun onDestroy() {
        super.onDestroy()
        logLifecycle("onDestroy")
    }

    /**
     * Stops speech and the timer before the base class handles the dismissal.
     */
    override fun onDismiss(dialog: DialogInterface) {
        try {
            val intent = Intent(context, SpeakService::class.java)
            context?.stopService(intent)
        } catch (e: Exception) {
        }
        disposable?.dispose()
        super.onDismiss(dialog)
    }


}
