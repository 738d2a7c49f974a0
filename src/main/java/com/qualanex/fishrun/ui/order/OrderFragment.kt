/*
 * Runs the rider's order-center screen, which shows the current location, the scrolling notices,
 * the work or frozen state, a single order tab and a voice-announcement toggle. processLogic wires
 * the whole screen once: it shares HomeViewModel with the activity, observes location, loads the
 * user's info and the work status, and registers for EventBus events until onDestroyView. Starting
 * work goes through a fixed chain: battery-whitelist prompt, runtime permissions, fetchData,
 * UserInfoCallback, the eligibility checks and then the startWork request, whose success calls
 * updateWorkUi(true). Stopping work runs the stopWork request and, on success, calls
 * updateWorkUi(false). Several handlers repeat one request pipeline by hand: an optional loading
 * placeholder, a coroutine on lifecycleScope, and an exception handler that posts an error status.
 */
package com.qualanex.fishrun.ui.order

import android.content.ComponentCallbacks
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.speech.tts.TextToSpeech
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import com.permissionx.guolindev.PermissionX
import com.qualanex.fishrun.App
import com.qualanex.fishrun.PermissionLists
import com.qualanex.fishrun.R
import com.qualanex.fishrun.api.RiderApi
import com.qualanex.fishrun.bean.EventFilterBean
import com.qualanex.fishrun.bean.LocationBean
import com.qualanex.fishrun.bean.OrderBean
import com.qualanex.fishrun.bean.Userinfo
import com.qualanex.fishrun.dialog.BatteryUtils
import com.qualanex.fishrun.dialog.EventType
import com.qualanex.fishrun.dialog.PrefUtils
import com.qualanex.fishrun.ui.goods.BuyGoodsActivity
import com.qualanex.fishrun.ui.order.request.HomeViewModel
import com.qualanex.fishrun.ui.system.MsgListActivity
import com.qualanex.fishrun.ui.user.AuthActivity
import com.qualanex.fishrun.ui.user.UserClassActivity
import com.qualanex.fishrun.ui.user.UserDepositActivity
import com.qualanex.fishrun.widget.DialogFactory
import com.solrebex.net.ResultBean
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.base.BaseFragment
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewErrorStatus
import com.solrebex.toolslibrary.net.ViewLoadingStatus
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.net.bean.BaseResultProvider
import com.solrebex.toolslibrary.net.bean.NetMsgBean
import com.solrebex.toolslibrary.utils.DateUtils
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.extension.converterError
import com.solrebex.toolslibrary.utils.extension.hide
import com.solrebex.toolslibrary.utils.extension.show
import com.solrebex.toolslibrary.utils.livedata.bindLifecycle
import com.solrebex.toolslibrary.utils.livedata.bindScheduler
import com.solrebex.toolslibrary.utils.showToast
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.frag_ordercenter.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import pub.devrel.easypermissions.AfterPermissionGranted

class OrderFragment : BaseFragment() {
    /**
     * Resolved lazily from Koin on first access; the nested listener and callbacks reach the
     * network through this field.
     */
    val api: RiderApi by inject()
    override fun liveDataListener() {

    }
    /**
     * Set in processLogic before refreshWorkStatus runs; any method that touches it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: HomeViewModel
    private val titles = listOf("全部订单")
    /**
     * Holds at most one OrderCenterItemFragment, matching the single entry in titles;
     * setupViewPager replaces its contents rather than adding to them.
     */
    private val fragments = ArrayList<Fragment>()
    private var pagerAdapter: OrderPagerAdapter? = null
    /**
     * Non-null only while initTts is probing an engine; the init callback and onDestroyView both
     * shut it down and clear it.
     */
    var tts: TextToSpeech? = null
    override fun getLayoutId(): Int {
        return R.layout.frag_ordercenter
    }

    override fun processLogic() {
        EventBus.getDefault().register(this)
        // Scoped to the activity, so this fragment shares the message, work-status and user-info
        // LiveData with anything else in that activity.
        viewModel = ViewModelProviders.of(requireActivity()).get(HomeViewModel::class.java)
        // 处理消息通知滚动数据
        viewModel.messageListLiveData.subscribe {
            it.data?.list?.run {
                if (this.isNotEmpty()) {
                    // Only a non-empty list replaces the notices; an empty or missing list leaves
                    // the previous messages flipping.
                    noticeView.setMessages(this.map { it.title })
                }
            }
        }
        // 实时定位
        App.getLastLocation().observe(this, Observer<LocationBean> { t ->
            updateLocation(t)
        })
        // 加载位置
        reContentTv.setOnClickListener {
            // Both location buttons use request code 1001, which hasReLocation's
            // @AfterPermissionGranted(1001) handles once everything is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                requestPermission(1001, PermissionLists.requiredPermissionsQ())
            } else {
                requestPermission(1001, PermissionLists.requiredPermissions())
            }
        }
        reLocationTv.setOnClickListener {
            // A missing location or a latitude of exactly 0.0 counts as no fix; only then does
            // tapping re-request permissions, otherwise the tap does nothing.
            if ((App.getLastLocation().value?.lat ?: 0.0) == 0.0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    requestPermission(1001, PermissionLists.requiredPermissionsQ())
                } else {
                    requestPermission(1001, PermissionLists.requiredPermissions())
                }
            }
        }
        refreshWorkStatus()
        beginOrderTv.setOnClickListener {
            // endOrderTv is hidden both when not working and when frozen, so a tap here only
            // starts the flow in those states; while working the button is inert.
            if (endOrderTv.visibility == View.GONE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Without the battery-optimization exemption, the whitelist dialog is shown
                    // first; its cancel button still continues to startOrderWithPermission.
                    if (!BatteryUtils.isIgnoringBatteryOptimizations(requireContext())) {
                        showPermissionDialog()
                    } else {
                        startOrderWithPermission()
                    }
                } else {
                    startOrderWithPermission()
                }
            }
        }
        endOrderTv.setOnClickListener(StopWorkClickListener(this))
        voiceTv.setOnClickListener {
            // Turning voice off takes effect at once. Turning it on goes through initTts, which
            // enables it only after the Chinese language check passes, so the label may stay
            // unchanged.
            if (PrefUtils.isVoiceEnabled()) {
                PrefUtils.setVoiceEnabled(false)
                showToast("关闭语音播报")
                voiceTv.text =
                    if (PrefUtils.isVoiceEnabled()) "关闭\n语音" else "开启\n语音"
            } else {
                initTts()
            }
        }
        // 获取用户信息并检查接单资格
        val liveData = MutableLiveData<BaseResultProvider<*>>()
        // A fresh LiveData never has observers, so subscribe() always runs here.
        if (!liveData.hasActiveObservers()) {
            liveData.subscribe()
        }
        val scope = lifecycleScope
        val requestLaunch = RequestLaunch<ResultBean<Userinfo>>()
        // LOADING_NO means no placeholder is posted before the request, so this call runs without
        // a loading dialog.
        requestLaunch.loadingStatus { ViewLoadingStatus.LOADING_NO }
        requestLaunch.requestApi { api.getUserInfo() }
        requestLaunch.onSuccess {
            // The boolean is ignored here; the call is made only so the first failing requirement
            // shows its dialog when the screen opens.
            checkOrderEligibility(data)
            data?.run {
                PrefUtils.setRiderImageCheck(is_check.toString())
                // is_check is stored as a string preference, and a value of 1 shows the
                // non-cancellable image-check dialog.
                if (is_check == 1) {
                    RiderImageCheckDialog.FACTORY.newInstance().setOutCancel(false).show(childFragmentManager)
                }
            }
        }
        // Each setting falls back to a default when no callback was registered. Here loadingStatus
        // is LOADING_NO because it was set above, while errorStatus falls back to ERROR_TOAST.
        val errorStatus = requestLaunch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
        val loadingStatus = requestLaunch.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
        val loadingDes = requestLaunch.loadingDesCallBack?.invoke() ?: "加载中..."
        // Builds an empty ResultBean through its no-arg constructor, even a non-public one, to use
        // as a status carrier whose msgBean describes loading or error to the observer.
        val constructor = ResultBean::class.java.getDeclaredConstructor()
        constructor.isAccessible = true
        val provider = constructor.newInstance() as BaseResultProvider<*>
        if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
            provider.msgBean.status = loadingStatus.viewStatus
            provider.msgBean.loadingMsg = loadingDes
            liveData.value = provider
        }
        requestLaunch.onStartCallBack?.invoke()
        // Any exception in the request marks the placeholder with the error status and posts it,
        // so the observer can show the default toast.
        scope.launch(CoroutineExceptionHandler { _, _ ->
            provider.msgBean.status = errorStatus.viewStatus
            liveData.value = provider
        }) {
            // With no request registered the coroutine ends silently; otherwise the result is
            // posted and handed to onSuccess as is.
            val result = requestLaunch.requestCallBack?.invoke(this) ?: return@launch
            liveData.value = result
            requestLaunch.onSuccessCallBack?.invoke(result)
        }

        allNoticeTv!!.setOnClickListener {
            startActivity(Intent(appContext, MsgListActivity::class.java))
        }
    }

    /**
     * EasyPermissions calls this once every permission requested under code 1000 has been granted.
     */
    @AfterPermissionGranted(1000)
    fun hasLocation() {
        App.instance.startLocationUpdates()
    }

    /**
     * The engine serves only as a probe: on successful init it tries Locale.CHINA, then shuts down
     * and clears tts before acting on the answer, and the outcome is recorded only in PrefUtils'
     * voice flag.
     */
    fun initTts() {
        //实例化自带语音对象
        tts = TextToSpeech(appContext) { status ->
            if (status == TextToSpeech.SUCCESS) {
                val result = tts!!.setLanguage(Locale.CHINA)
                tts?.shutdown()
                tts = null
                // Missing data or an unsupported language leaves voice disabled and offers the TTS
                // settings.
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    //手机不支持中文设置，去设置
                    val dialog = DialogFactory.createConfirmDialog("您的手机不支持中文播放,请进入手机设置选择中文引擎", singleButton = true)
                    dialog.setEvents {
                        onConfirm {
                            // If no activity handles the TTS settings action, startActivity throws
                            // and the accessibility settings open instead.
                            try {
                                // 调用系统的TTS设置
                                val intent = Intent("com.android.settings.TTS_SETTINGS")
                                startActivity(intent)
                            } catch (e: Exception) {
                                startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
                            }
                        }
                    }
                    dialog.show(childFragmentManager)
                } else {
                    PrefUtils.setVoiceEnabled(true)
                    showToast("开启语音播报")
                    voiceTv.text =
                        if (PrefUtils.isVoiceEnabled()) "关闭\n语音" else "开启\n语音"
                }
            } else {
                // Any init status other than SUCCESS is treated as having no TTS engine.
                val dialog = DialogFactory.createConfirmDialog("检测到您的手机没有TTS引擎,请下载安装", singleButton = true)
                dialog.setEvents {
                    onConfirm {
                        try {
                            // 调用系统的TTS设置
                            val intent = Intent("com.android.settings.TTS_SETTINGS")
                            startActivity(intent)
                        } catch (e: Exception) {
                            startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
                        }
                    }
                }
                dialog.show(childFragmentManager)
            }
        }
    }

    /**
     * Undoes the setup done in processLogic and initTts; the EventBus registration made in
     * processLogic is removed here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        tts?.shutdown()
        tts = null
        EventBus.getDefault().unregister(this)
    }

    /**
     * The active countdown subscription, or null: it is set in onSubscribe and cleared by
     * doOnDispose, so a non-null value means a countdown may still be ticking.
     */
    var freezeTimer: Disposable? = null
    /**
     * Frozen means is_freeze == 1 and unfreeze_at, in seconds, times 1000 is still later than the
     * current time in ms. For example, if unfreeze_at*1000 is 90,000 ms ahead of now, the work
     * controls are hidden and the countdown starts; once that time passes, updateWorkUi follows
     * work_status.
     */
    fun refreshWorkStatus() {
        viewModel.loadWorkStatus().toObservable {
            it.data?.run {
                viewModel.waitOrderCountEvent.value = wait_order
                if (is_freeze == 1 && unfreeze_at * 1000 > System.currentTimeMillis()) {
                    beginOrderTv.text = "开始接单"
                    voiceTv.visibility = View.GONE
                    endOrderTv.visibility = View.GONE
                    ingOrderLv.visibility = View.GONE
                    waitOrderLv.visibility = View.GONE
                    freezeTv.show()
                    startCountdown()
                } else {
                    freezeTv.hide()
                    updateWorkUi(work_status == 1)
                }
            }
        }
    }

    /**
     * Before subscribing, any running timer is disposed so two countdowns never update freezeTv at
     * once.
     */
    fun startCountdown() {
        freezeTimer?.run {
            if (!isDisposed) {
                dispose()
                freezeTimer?.dispose()
            }
        }
        // The first tick fires immediately and then one tick per second. The subscription is
        // disposed at ON_DESTROY through bindLifecycle.
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .bindScheduler()
            .bindLifecycle(this, Lifecycle.Event.ON_DESTROY)
            .doOnDispose { freezeTimer = null }
            .subscribe(object : io.reactivex.Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    freezeTimer = d
                }

                override fun onNext(t: Long) {
                    // Each tick reads the latest work status from the view model rather than a
                    // captured copy, so a refresh during the countdown changes the deadline used.
                    val data = viewModel.workStatusLiveData.value?.data
                    if (data != null && data.is_freeze == 1 && System.currentTimeMillis() < data.unfreeze_at * 1000) {
                        // The remaining time is unfreeze_at*1000 minus now. For example, a
                        // deadline 90,000 ms away is formatted through DateUtils into the freeze
                        // text.
                        val timeGap = data.unfreeze_at * 1000 - System.currentTimeMillis()
                        freezeTv.text = "账号已被冻结\n 剩余时长:${DateUtils.millis2FitTimeFormat(timeGap, 4)}"
                        return
                    }
                    // Once the freeze has ended or the data is gone, the timer stops itself and
                    // reloads the status. refreshWorkStatus then shows the normal controls, or
                    // starts a new countdown if the server still reports a future unfreeze time.
                    if (freezeTimer?.isDisposed?.not() == true) {
                        freezeTimer?.dispose()
                    }
                    refreshWorkStatus()
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }

            })
    }

    /**
     * Persists the state as 1 or 0 before touching the UI. Both branches show ingOrderLv, hide
     * waitOrderLv and rebuild the order page, so the list reloads on every state change.
     */
    fun updateWorkUi(isWorking: Boolean) {
        if (isWorking) {
            PrefUtils.setWorkStatus(1)
            beginOrderTv.text = "接单中"
            voiceTv.visibility = View.VISIBLE
            endOrderTv.visibility = View.VISIBLE
            voiceTv.text = if (PrefUtils.isVoiceEnabled()) "关闭\n语音" else "开启\n语音"
        } else {
            PrefUtils.setWorkStatus(0)
            beginOrderTv.text = "开始接单"
            voiceTv.visibility = View.GONE
            endOrderTv.visibility = View.GONE
        }
        waitOrderLv.visibility = View.GONE
        ingOrderLv.visibility = View.VISIBLE
        setupViewPager()
    }

    /**
     * A retry from the base fragment's error view reloads only the work status.
     */
    override fun onRetryLoad(errorMsgBean: NetMsgBean) {
        super.onRetryLoad(errorMsgBean)
        refreshWorkStatus()
    }

    /**
     * The notices flip only while the fragment is started; onStop pauses them.
     */
    override fun onStart() {
        super.onStart()
        noticeView.startFlipping()
    }

    override fun onStop() {
        super.onStop()
        noticeView.stopFlipping()
    }

    /**
     * The first call builds the adapter, attaches the tabs and gives each tab the custom layout.
     * Later calls swap in a new OrderCenterItemFragment and notify the existing adapter, leaving
     * the tab setup in place.
     */
    fun setupViewPager() {
        if (fragments.isEmpty()) {
            fragments.add(OrderCenterItemFragment.FACTORY.create(""))
            pagerAdapter = OrderPagerAdapter(childFragmentManager, 1, fragments, titles)
            viewPager.adapter = pagerAdapter
            viewPager.offscreenPageLimit = 1
            tabLayout.setupWithViewPager(viewPager)
            fragments.forEachIndexed { index, fragment ->
                tabLayout.getTabAt(index)?.setCustomView(R.layout.orderfragment_tablayout)

            }
        } else {
            fragments.clear()
            fragments.add(OrderCenterItemFragment.FACTORY.create(""))
            pagerAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 检查权限并接单
     */
    fun checkPermissions(block: () -> Unit) {
        // Below Android M, runtime permissions do not apply, so the block runs straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                PermissionLists.requiredPermissionsQ()
            } else {
                PermissionLists.requiredPermissions()
            }
            // The block runs only if every permission is granted; any denial ends the flow with no
            // message from here.
            PermissionX.init(this).permissions(permissions)
                .request { allGranted, _, _ ->
                    if (allGranted) {
                        block.invoke()
                    }
                }

        } else {
            block.invoke()
        }
    }

    /**
     * 更新定位UI
     */
    fun updateLocation(location: LocationBean) {
        // Only a positive latitude counts as a fix. A value of 0.0 from an empty location, or any
        // non-positive latitude, shows the no-location panel.
        if (location.lat > 0) {
            hasLocationLl.visibility = View.VISIBLE
            noLocationLl.visibility = View.GONE
            locationTv.text = location.name
        } else {
            noLocationLl.visibility = View.VISIBLE
            hasLocationLl.visibility = View.GONE
        }
    }

    /**
     * Runs once the permissions requested with code 1001 from the two location buttons are all
     * granted.
     */
    @AfterPermissionGranted(1001)
    fun hasReLocation() {
        App.instance.restartLocation()
    }

    /**
     * 启动接单
     */
    fun startOrderWithPermission() {
        // fetchData runs only after permissions succeed, so location updates never start without
        // them.
        checkPermissions { fetchData() }
    }


    /**
     * 检查用户状态，是否实名，装备等
     */
    fun checkOrderEligibility(userInfo: Userinfo?): Boolean {
        // The checks run in a fixed order and only the first failing one shows its dialog. For
        // example, auth_status=1 with buy_equip=2 shows the shipping notice and returns false,
        // even if exam_pass is 0. A null userInfo returns false with no dialog.
        userInfo?.run {
            when {
                auth_status == 0 -> {
                    val dialog = DialogFactory.createConfirmDialog("您还未实名认证，暂不能接单",
                        confirmText = "立即认证", cancelText = "稍后再说")
                    dialog.setEvents {
                        onConfirm {
                            startActivity(Intent(appContext, AuthActivity::class.java).putExtra("bean", userInfo))
                        }
                    }
                    dialog.show(childFragmentManager)
                }
                buy_equip == 0 -> {
                    val dialog = DialogFactory.createConfirmDialog("请购买装备后接单",
                        confirmText = "立即购买", cancelText = "暂不购买")
                    dialog.setEvents {
                        onConfirm {
                            startActivity(Intent(appContext, BuyGoodsActivity::class.java))
                        }
                    }
                    dialog.show(childFragmentManager)
                }
                // buy_equip values other than 0 and 2 pass this step.
                buy_equip == 2 -> DialogFactory.createConfirmDialog("请耐心等待平台审核发货并确认收货后进行接单",
                    singleButton = true, confirmText = "我知道了").show(childFragmentManager)
                exam_pass == 0 -> {
                    val dialog = DialogFactory.createConfirmDialog("您还未通过考试，\n请考试合格后再开始接单哦~",
                        confirmText = "立即考试", cancelText = "稍后再说")
                    dialog.setEvents {
                        onConfirm {
                            startActivity(Intent(appContext, UserClassActivity::class.java).putExtra("bean", userInfo))
                        }
                    }
                    dialog.show(childFragmentManager)
                }
                // The deposit counts as unpaid only when it converts to exactly 0.0.
                deposit.toDouble() == 0.00 -> {
                    val dialog = DialogFactory.createConfirmDialog("为保障您与客户的权益，\n请您交纳保障金后开始接单",
                        confirmText = "立即交纳", cancelText = "暂不交纳")
                    dialog.setEvents {
                        onConfirm {
                            startActivity(Intent(appContext, UserDepositActivity::class.java).putExtra("bean", userInfo))
                        }
                    }
                    dialog.show(childFragmentManager)
                }
                else -> {
                    // Reached only when every check passes; this is the one path that returns
                    // true.
                    return true
                }
            }
        }
        return false
    }

    /**
     * 开始定位并加载用户信息
     */
    fun fetchData() {
        // Location updates start before the user info request, so they begin even when eligibility
        // later fails.
        App.instance.startLocationUpdates()
        val userInfo = viewModel.loadUserInfo()
        // If the returned LiveData is already observed, no second observer is added, so repeated
        // taps do not run UserInfoCallback more than once per emission.
        if (!userInfo.hasObservers()) userInfo.subscribe {
            UserInfoCallback(this).invoke(it)
        }
    }

    /**
     * Confirming only requests the battery exemption and does not start work, so the rider must
     * tap start again. Cancelling skips the exemption and continues to startOrderWithPermission.
     */
    fun showPermissionDialog() {
        val dialog = DialogFactory.createConfirmDialog("检测到您未开启白名单开启后可\n保持应用后台运行,方便完成配送",
            confirmText = "立即开启", cancelText = "以后再说")
        dialog.setEvents {
            onConfirm {
                BatteryUtils.requestIgnoreBatteryOptimizations(requireContext())
            }
            onCancel {
                startOrderWithPermission()
            }
        }
        dialog.show(childFragmentManager)
    }

    /**
     * Delivered on the main thread, so it can touch views and post LiveData values directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(filter: EventFilterBean) {
        if (EventType.ORDER_ChANGE == filter.type) {
            // Events that arrive while the fragment is not resumed are dropped, not queued.
            if (lifecycle.currentState !== Lifecycle.State.RESUMED) return
            val id = filter.value.toString()
            // An empty id, for example from a null value converted to a string of its own, skips
            // the refresh.
            if (id.isNotEmpty()) {
                // 刷新变动的订单
                val liveData = MutableLiveData<BaseResultProvider<*>>()
                if (!liveData.hasActiveObservers()) {
                    liveData.subscribe()
                }
                val scope = lifecycleScope
                val requestLaunch = RequestLaunch<ResultBean<OrderBean>>()
                // Both loading and error UI are disabled here, so a failed detail request goes
                // unnoticed, and the empty onSuccess does nothing with the result.
                requestLaunch.loadingStatus { ViewLoadingStatus.LOADING_NO }
                requestLaunch.errorStatus { ViewErrorStatus.ERROR_NO }
                requestLaunch.requestApi { api.getOrderDetail(id) }
                requestLaunch.onSuccess { }
                val errorStatus = requestLaunch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
                val loadingStatus = requestLaunch.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
                val loadingDes = requestLaunch.loadingDesCallBack?.invoke() ?: "加载中..."
                val constructor = ResultBean::class.java.getDeclaredConstructor()
                constructor.isAccessible = true
                val provider = constructor.newInstance() as BaseResultProvider<*>
                if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
                    provider.msgBean.status = loadingStatus.viewStatus
                    provider.msgBean.loadingMsg = loadingDes
                    liveData.value = provider
                }
                requestLaunch.onStartCallBack?.invoke()
                scope.launch(CoroutineExceptionHandler { _, _ ->
                    provider.msgBean.status = errorStatus.viewStatus
                    liveData.value = provider
                }) {
                    val result = requestLaunch.requestCallBack?.invoke(this) ?: return@launch
                    liveData.value = result
                    requestLaunch.onSuccessCallBack?.invoke(result)
                }
            }
            // An order-change event ends here, so the work-state branch is never checked for it.
            return
        }
        if (EventType.UPDATE_WORK_STATE == filter.type) {
            if (lifecycle.currentState !== Lifecycle.State.RESUMED) return
            val userId = filter.value.toString()
            // The work status reloads only when the event's value matches the stored user id, so
            // events meant for other users are ignored.
            if (userId == PrefUtils.getUserId()) {
                refreshWorkStatus()
            }
        }
    }
    /**
     * Each invocation resolves RiderApi from the Koin container of the given callbacks, using the
     * stored qualifier and parameters.
     */
    internal class ApiServiceProvider(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: ParametersDefinition?
    ) : Function0<RiderApi> {
        override operator fun invoke(): RiderApi {
            return callbacks.getKoin().get<RiderApi>(qualifier, parameters)
        }
    }
    /**
     * Unlike the initial user-info request, this pipeline shows the default loading dialog and
     * checks result.code against the configured success codes.
     */
    internal class StopWorkClickListener(val fragment: OrderFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            val data = MutableLiveData<BaseResultProvider<*>>()
            if (!data.hasActiveObservers()) {
                fragment.subscribe(data)
            }
            val scope = fragment.lifecycleScope
            val launch = RequestLaunch<ResultBean<Any>>()
            launch.requestApi { fragment.api.stopWork() }
            launch.onSuccessCallBack = StopWorkSuccessCallback(fragment)
            val status = launch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
            val loadingStatus = launch.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
            val loadingDes = launch.loadingDesCallBack?.invoke() ?: "加载中..."
            // the placeholder result is created through its no-arg constructor
            val constructor = ResultBean::class.java.getDeclaredConstructor()
            constructor.isAccessible = true
            val provider: BaseResultProvider<*> = constructor.newInstance()
            if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
                provider.msgBean.status = loadingStatus.viewStatus
                provider.msgBean.loadingMsg = loadingDes
                data.value = provider
            }
            launch.onStartCallBack?.invoke()
            scope.launch(StopWorkErrorHandler(launch, status, provider, data)) {
                // Having no registered request is turned into a ServerException, so it reaches
                // StopWorkErrorHandler instead of finishing silently.
                val result = launch.requestCallBack?.invoke(this) ?: throw NetExceptionHandle.ServerException(
                    100800,"请求异常")
                // A response whose code is not in requestConfig().successCode is raised as a
                // ServerException carrying the server's code and msg, so a business failure takes
                // the same error path as a network failure.
                if (!BaseApplication.application.requestConfig().successCode.contains(result.code))
                    throw NetExceptionHandle.ServerException(result.code, result.msg)
                // The status is set to SUCCESS on the placeholder, but the value posted is the
                // real result; updateWorkUi(false) then runs through onSuccess, followed by
                // onComplete.
                provider.msgBean.status = ViewStatus.SUCCESS
                data.value = result
                launch.onSuccessCallBack?.invoke(result)
                launch.onCompleteCallBack?.invoke()
            }
        }

        /**
         * Runs only after a response with a success code, so the UI switches to not-working only
         * once the server accepts the stop.
         */
        internal class StopWorkSuccessCallback(val fragment: OrderFragment) :
            Function1<ResultBean<Any>, Unit> {
            override operator fun invoke(result: ResultBean<Any>): Unit {
                fragment.updateWorkUi(false)
            }
        }

        /**
         * Is both the exception handler and the context element keyed by
         * CoroutineExceptionHandler, so launch routes uncaught exceptions from the stop request
         * here.
         */
        internal class StopWorkErrorHandler(
            private val launch: RequestLaunch<ResultBean<Any>>,
            private val status: ViewErrorStatus,
            private val provider: BaseResultProvider<*>,
            private val data: MutableLiveData<BaseResultProvider<*>>
        ) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            /**
             * Turns the exception into a NetMsgBean, stamps it with the chosen error status
             * (ERROR_TOAST, since none was set), replaces the placeholder's msgBean, runs any
             * onError callback and posts the placeholder for the observer.
             */
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                LogUtils.e("exceotion", exception.message)
                val msg = exception.converterError()
                msg.status = status.viewStatus
                provider.msgBean = msg
                launch.onErrorCallBack?.invoke(exception, msg)
                data.value = provider
            }
        }
    }
    /**
     * Always supplies LOADING_NO; the companion instance lets callers share a single object.
     */
    internal class LoadingNoStatusProvider : Function0<ViewLoadingStatus> {
        override operator fun invoke(): ViewLoadingStatus {
            return ViewLoadingStatus.LOADING_NO
        }
        companion object {
            val instance = LoadingNoStatusProvider()
        }
    }
    /**
     * Starts work only when the user info has data and checkOrderEligibility returns true. A
     * failed check has already shown its dialog, and null data does nothing.
     */
    internal class UserInfoCallback(private val fragment: OrderFragment) : (ResultBean<Userinfo>) -> Unit {
        override fun invoke(bean: ResultBean<Userinfo>) {
            if(bean.data?.let { fragment.checkOrderEligibility(it) } == true){
                val data = MutableLiveData<BaseResultProvider<*>>()
                if (!data.hasActiveObservers()) {
                    fragment.subscribe(data)
                }
                val scope = fragment.lifecycleScope
                val launch = RequestLaunch<ResultBean<Any>>()
                launch.requestApi { fragment.api.startWork() }
                launch.onSuccessCallBack = StartWorkSuccessCallback(fragment)
                val status = launch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
                val loadingStatus = launch.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
                val loadingDes = launch.loadingDesCallBack?.invoke() ?: "加载中..."
                // the placeholder result is created through its no-arg constructor
                val constructor = ResultBean::class.java.getDeclaredConstructor()
                constructor.isAccessible = true
                val provider: BaseResultProvider<*> = constructor.newInstance()
                if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
                    provider.msgBean.status = loadingStatus.viewStatus
                    provider.msgBean.loadingMsg = loadingDes
                    data.value = provider
                }
                launch.onStartCallBack?.invoke()
                // Same pipeline as the stop request: a missing request or a code outside
                // successCode becomes a ServerException handled by StartWorkErrorHandler, and
                // success posts the result and runs onSuccess, then onComplete.
                scope.launch(StartWorkErrorHandler(launch, status, provider, data)) {
                    val result = launch.requestCallBack?.invoke(this) ?: throw NetExceptionHandle.ServerException(
                        100800,"请求异常")
                    if (!BaseApplication.application.requestConfig().successCode.contains(result.code))
                        throw NetExceptionHandle.ServerException(result.code, result.msg)
                    provider.msgBean.status = ViewStatus.SUCCESS
                    data.value = result
                    launch.onSuccessCallBack?.invoke(result)
                    launch.onCompleteCallBack?.invoke()
                }
            }
        }

        /**
         * Runs only after startWork returns a success code; updateWorkUi(true) then saves the
         * working state and shows the voice and stop buttons.
         */
        internal class StartWorkSuccessCallback(private val fragment: OrderFragment) :
            Function1<ResultBean<Any>, Unit> {
            override operator fun invoke(result: ResultBean<Any>): Unit {
                fragment.updateWorkUi(true)
            }
        }

        /**
         * Installed as the launch's exception handler for the start request. Its handling matches
         * StopWorkErrorHandler: the converted error message is posted through the placeholder with
         * the chosen error status.
         */
        internal class StartWorkErrorHandler(
            private val launch: RequestLaunch<ResultBean<Any>>,
            private val status: ViewErrorStatus,
            private val provider: BaseResultProvider<*>,
            private val data: MutableLiveData<BaseResultProvider<*>>
        ) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                LogUtils.e("exceotion", exception.message)
                val msg = exception.converterError()
                msg.status = status.viewStatus
                provider.msgBean = msg
                launch.onErrorCallBack?.invoke(exception, msg)
                data.value = provider
            }
        }
    }
}
