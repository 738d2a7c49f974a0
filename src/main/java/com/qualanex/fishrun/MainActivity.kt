/*
 * Runs the app's main screen. It builds a two-page ViewPager2 with a tab bar, checks GPS and
 * location permissions, wires the user-center and message buttons, and asks the server whether a
 * newer version exists. The version check and the wait-count refresh follow the same steps: build
 * a LiveData of BaseResultProvider, subscribe the activity to it, post a placeholder bean, then
 * launch a lifecycleScope coroutine that checks the response code against the configured success
 * codes. The pending-order count travels from the "count" event bus channel through
 * WaitCountObserver into viewModel.waitOrderCountEvent, whose observer rewrites the second tab's
 * title.
 */
package com.qualanex.fishrun

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.azhon.appupdate.config.UpdateConfiguration
import com.azhon.appupdate.manager.DownloadManager
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.jeremyliao.liveeventbus.LiveEventBus
import com.permissionx.guolindev.PermissionX
import com.qualanex.fishrun.api.RiderApi
import com.qualanex.fishrun.bean.VersionBean
import com.qualanex.fishrun.bean.Versiondata
import com.qualanex.fishrun.bean.WorkStatusBean
import com.qualanex.fishrun.dialog.PrefUtils
import com.qualanex.fishrun.ui.order.OrderFragment
import com.qualanex.fishrun.ui.order.OrderSingleTabFragment
import com.qualanex.fishrun.ui.order.request.HomeViewModel
import com.qualanex.fishrun.ui.system.MsgListActivity
import com.qualanex.fishrun.ui.user.UserCenterActivity
import com.qualanex.fishrun.widget.DialogFactory
import com.solrebex.net.ResultBean
import com.solrebex.toolslibrary.base.BaseActivity
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewErrorStatus
import com.solrebex.toolslibrary.net.ViewLoadingStatus
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.net.bean.BaseResultProvider
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.PhoneUtils
import com.solrebex.toolslibrary.utils.extension.converterError
import com.solrebex.toolslibrary.utils.showToast
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import pub.devrel.easypermissions.EasyPermissions

class MainActivity : BaseActivity() {

    /**
     * Injected lazily through Koin. Both checkVersion and WaitCountObserver send their requests
     * through it.
     */
    private val repository: RiderApi by inject()
    override fun getLayoutId(): Int = R.layout.activity_main

    /**
     * Only seeds the initial "待完成" title. Later count changes rewrite the tab view directly and
     * never update this field.
     */
    private var waitOrderCount = 0
    /**
     * processLogic checks only these two permissions before starting location updates at launch.
     * checkLocationPermission checks a wider set that also includes phone state.
     */
    private val locationPermissions = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    )
    override fun liveDataListener() {

    }

    /**
     * Works in two stages. If the GPS provider is off, it only offers the system location settings
     * and checks no permissions. If GPS is on and every permission in the checked set is held, no
     * dialog is shown.
     */
    private fun checkLocationPermission() {
        val locationManager =
            getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            val dialog = DialogFactory.createConfirmDialog(
                "检测到您未开启GSP,请开启",
                confirmText = "立即开启",
                cancelText = "暂不开启"
            )
            dialog.setEvents {
                onConfirm {
                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
            }
            dialog.show(supportFragmentManager)
        } else {
            // Android 10 及以上还需要后台定位权限
            val missingPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // READ_PHONE_STATE is in both branches, so a missing phone-state grant also brings
                // up the location-permission dialog.
                !EasyPermissions.hasPermissions(
                    this,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.READ_PHONE_STATE
                )
            } else {
                !EasyPermissions.hasPermissions(
                    this,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE
                )
            }
            if (missingPermission) {
                val dialog =
                    DialogFactory.createConfirmDialog(
                        "检测到您未开启定位相关权限\n可能会获取不到附近订单",
                        confirmText = "立即开启",
                        cancelText = "暂不开启"
                    )
                dialog.setEvents {
                    onConfirm {
                        // Once every permission is granted, location updates start.
                        requestPermission {
                            App.instance.startLocationUpdates()
                        }
                    }

                }
                dialog.show(supportFragmentManager)
            }
        }
    }

    /**
     * Forced upgrade applies only when enforce equals 1; any other value leaves the update
     * optional. The DownloadManager instance is stored in appUpdateManager so that onDestroy can
     * cancel a download that is still running.
     */
    private fun startAppUpdate(versiondata: Versiondata) {
        val configuration = UpdateConfiguration().apply {
            setEnableLog(true)
            setJumpInstallPage(true)
            setDialogButtonTextColor(Color.WHITE)
            setShowNotification(true)
            setShowBgdToast(false)
            //设置强制更新
            setForcedUpgrade(versiondata.enforce == 1)
        }

        appUpdateManager = DownloadManager.getInstance(this)
        appUpdateManager!!.apply {
            setApkName("paotuiyu.apk")
            setApkUrl(versiondata.downloadurl)
            setSmallIcon(R.drawable.phone_im_icon)
            setShowNewerToast(true)
            setConfiguration(configuration)
            //设置版本号
            setApkVersionCode(PhoneUtils.getAppVersionCode().toInt() + 1)
            //设置版本名
            setApkVersionName(versiondata.newversion)
            //设置文件大小
            setApkSize(versiondata.packagesize)
            //设置更新信息
            setApkDescription(versiondata.upgradetext)
            // The version code passed above is the installed code plus one, so an installed 12 is
            // reported as 13 and the library sees the download as newer. download() then starts
            // with all the settings made above.
            download()
        }
    }

    private var appUpdateManager: DownloadManager? = null

    /**
     * Sends the installed version name to initApp. An update starts only when the response carries
     * versiondata with is_have equal to 1. A missing versiondata or any other is_have value does
     * nothing.
     */
    private fun checkVersion() {
        val data: MutableLiveData<BaseResultProvider<*>> = MutableLiveData<BaseResultProvider<*>>()
        // The LiveData was created on the line above, so it has no observers yet and the activity
        // is always subscribed to it here.
        if (!data.hasActiveObservers()) {
            subscribe(data)
        }
        val request = RequestLaunch<ResultBean<VersionBean>>()
        request.requestApi { repository.initApp(PhoneUtils.getAppVersionName()) }
        request.onSuccess {
            this.data?.versiondata?.let { version ->
                if (version.is_have == 1) {
                    startAppUpdate(version)
                }
            }
        }
        // When a status or message callback is not set on the request, these defaults apply:
        // errors show a toast, and loading shows a dialog with "加载中...".
        val errorStatus = request.errorStatusCallBack?.invoke()
            ?: ViewErrorStatus.ERROR_TOAST
        val loadingStatus = request.loadingStatusCallBack?.invoke()
            ?: ViewLoadingStatus.LOADING_DIALOG
        val loadingMsg = request.loadingDesCallBack?.invoke()
            ?: "加载中..."
        // Builds an empty ResultBean through its declared no-arg constructor, with accessibility
        // forced so a non-public constructor still works. This placeholder carries the loading and
        // error states to the subscriber.
        val constructor = ResultBean::class.java.getDeclaredConstructor()
        constructor.isAccessible = true
        val realResultBean = constructor.newInstance() as BaseResultProvider<*> // 生成一个初始化bean实例
        // With LOADING_NO, nothing is posted before the request, so the subscriber shows no
        // loading state.
        if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
            realResultBean.msgBean.status = loadingStatus.viewStatus
            realResultBean.msgBean.loadingMsg = loadingMsg
            data.value = realResultBean
        }
        request.onStartCallBack?.invoke()

        // Handles any exception thrown in the launched coroutine, including the two
        // ServerExceptions below. It turns the exception into a message bean, tags that bean with
        // the error status, swaps it into the placeholder, calls onError and posts the
        // placeholder.
        val errorHandler = CoroutineExceptionHandler { _, e ->
            LogUtils.e("exceotion", e.message)
            val messageBean = e.converterError()
            messageBean.status = errorStatus.viewStatus
            realResultBean.msgBean = messageBean
            request.onErrorCallBack?.invoke(e, messageBean)
            data.value = realResultBean
        }

        lifecycleScope.launch(errorHandler) {
            val httpResult = request.requestCallBack?.invoke(this)

            // A null result becomes a ServerException with code 100800, so it goes through the
            // same error handler as a failed call.
            if (httpResult == null) {
                throw NetExceptionHandle.ServerException(100800, "请求异常")
            }
            // A code outside the configured success codes is rethrown with the server's own code
            // and message. For example, if the success codes hold 200 and the response code is
            // 401, this throws ServerException(401, msg).
            if (!BaseApplication.application.requestConfig().successCode.contains(
                    httpResult.code
                )
            ) {
                throw NetExceptionHandle.ServerException(httpResult.code, httpResult.msg)
            }
            // On success the subscriber receives the real response, not the placeholder.
            // onSuccess, where is_have is checked, runs before onComplete.
            realResultBean.msgBean.status = ViewStatus.SUCCESS
            data.value = httpResult
            request.onSuccessCallBack?.invoke(httpResult)
            request.onCompleteCallBack?.invoke()
        }
    }

    /**
     * From API 23 the PermissionLists set is requested, using the Q variant on API 29 and above.
     * The block runs only when every permission is granted; otherwise a toast is shown. Below API
     * 23 the block runs at once without a request.
     */
    fun requestPermission(block: () -> Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) PermissionLists.requiredPermissionsQ() else PermissionLists.requiredPermissions()
            PermissionX.init(this)
                .permissions(permissions)
                .request { allGranted, grantedList, deniedList ->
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

    override fun processLogic(savedInstanceState: Bundle?) {
        setSwipeBackEnable(false)
        // Location updates start here only if both location permissions are already held.
        // Otherwise they start only through the dialog path in checkLocationPermission.
        if (EasyPermissions.hasPermissions(this, *locationPermissions)) {
            App.instance.startLocationUpdates()
        }
        // The view model must exist before the observers below and before waitOrderCountEvent is read for
        // the initial tab title.
        viewModel =
            ViewModelProvider(this)[HomeViewModel::class.java]
        viewModel.loadMessages()
        viewModel.startCountdown()
        // "count" events go to WaitCountObserver. An empty string triggers a fetch, and any other
        // string is written into the tab title as it is.
        LiveEventBus.get(
            "count",
            String::class.java
        )
            .observe(this, WaitCountObserver(this))
        // Index 1 is the pending-orders tab. If that tab, its custom view or its text1 view is
        // missing, the safe calls skip the update.
        viewModel.waitOrderCountEvent.observe(this, Observer<Int> {
            val pendingTab = tabLayout.getTabAt(1)
            val customView = pendingTab?.customView
            customView?.findViewById<TextView>(android.R.id.text1)?.text = "待完成($it)"
        })
        // If waitOrderCountEvent has no value yet, the initial title shows 0.
        waitOrderCount = viewModel.waitOrderCountEvent.value?:0
        // 初始化 ViewPager2
        val tabTitles = listOf("抢单中心", "待完成($waitOrderCount)")
        // Position 0 is OrderFragment and every other position is OrderSingleTabFragment. The item
        // count of 2 matches the size of tabTitles, so tabTitles[position] stays in range.
        viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment {
                return if (position == 0) {
                    OrderFragment()
                } else {
                    OrderSingleTabFragment()
                }
            }

            override fun getItemCount(): Int = 2
        }
        // 设置 Tab 监听来改变文字大小
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Selecting or reselecting a tab sets its text to 18f, and unselecting sets it back to
            // 15f.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val customView = tab?.customView
                customView?.findViewById<TextView>(android.R.id.text1)?.textSize = 18f
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                val customView = tab?.customView
                customView?.findViewById<TextView>(android.R.id.text1)?.textSize = 18f
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // 当 Tab 未被选中时，恢复默认设置
                val customView = tab?.customView
                customView?.findViewById<TextView>(android.R.id.text1)
                    ?.textSize = 15f // 设置未选中时字体大小
            }
        })
        // 关联 TabLayout 和 ViewPager2
        TabLayoutMediator(tabLayout, viewPager, true) { tab, position ->
            tab.setCustomView(R.layout.item_main_tab) // 设置自定义标签视图
            // TabLayout shows tab.text in the custom view's android.R.id.text1. This is the same
            // view that the selection listener and the count observers change.
            tab.text = tabTitles[position]
        }.attach()
        // Runs after the tabs are attached, so any GPS or permission dialog opens over the built
        // screen.
        checkLocationPermission()
        viewPager.isUserInputEnabled=true
        userIv.setOnClickListener {
            val intent = Intent(this, UserCenterActivity::class.java)
            startActivity(intent)
        }
        // Sets the notice icon once now, then again on every "notice" event, whatever that event
        // carries.
        refreshNoticeIcon()
        LiveEventBus.get<String>("notice").observe(this, Observer {
            refreshNoticeIcon()
        })
        msgRl.setOnClickListener {
            val intent = Intent(this, MsgListActivity::class.java)
            startActivity(intent)
        }
        checkVersion()


    }

    lateinit var viewModel: HomeViewModel


    /**
     * Reads the stored notice flag and shows noticeIv only when it is enabled. GONE removes the
     * icon from the layout rather than only hiding it.
     */
    fun refreshNoticeIcon() {
        val enabled = PrefUtils.isNoticeEnabled()
        this.noticeIv.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    /**
     * Starts at 0, so the first back press always falls in the toast branch.
     */
    private var lastBackPressTime: Long = 0

    /**
     * Two presses within 2000 ms leave the screen. For example, a press at 10000 shows the toast;
     * a press at 11500 is 1500 ms later and exits; a press at 12500 instead would show the toast
     * again and restart the window.
     */
    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastBackPressTime > 2000) {
            showToast("再按一次退出")
            lastBackPressTime = System.currentTimeMillis()
        } else {
            super.onBackPressed()
            super.onBackPressed()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // This runs only if an update was started, which is the only place appUpdateManager gets
        // assigned, and isDownloading() returns true.
        if (appUpdateManager != null && appUpdateManager?.isDownloading() == true) {
            appUpdateManager?.cancel()
        }
    }
    /**
     * A new intent with no "name" extra, or a null intent, returns the pager to the first page
     * without animation. Any exception from that jump is ignored.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val name = intent?.getStringExtra("name")
        if(name==null){
            try {
                viewPager.setCurrentItem(0,false)

            }catch (e:Exception){

            }

        }
    }
    override fun onResume() {
        super.onResume()
    }
    /**
     * An empty "count" event fetches the work status, and the fetched wait_order goes into
     * waitOrderCountEvent, whose observer rewrites the pending tab title. A non-empty value is written into
     * the title directly.
     */
    private class WaitCountObserver(private val activity: MainActivity) : Observer<String> {
        /**
         * Both branches change the second tab. The empty branch does it indirectly through
         * waitOrderCountEvent, and the non-empty branch writes the text itself.
         */
        override fun onChanged(value: String) {
            if(value.isEmpty()){

                val data: MutableLiveData<BaseResultProvider<*>> = MutableLiveData<BaseResultProvider<*>>()
                if (!data.hasActiveObservers()) {
                    activity.subscribe(data)
                }
                val request = RequestLaunch<ResultBean<WorkStatusBean>>()
                // LOADING_NO and ERROR_NO make this background refresh silent: no loading dialog
                // and no error toast.
                request.loadingStatus { ViewLoadingStatus.LOADING_NO }
                request.errorStatus { ViewErrorStatus.ERROR_NO }
                request.requestApi { activity.repository.getWorkStatus() }
                request.onSuccess {
                    // If wait_order is missing, 0 is stored. The waitOrderCountEvent observer in
                    // processLogic then writes "待完成(0)".
                    activity.viewModel.waitOrderCountEvent.value = this.data?.wait_order?:0
                }
                val errorStatus = request.errorStatusCallBack?.invoke()
                    ?: ViewErrorStatus.ERROR_TOAST
                val loadingStatus = request.loadingStatusCallBack?.invoke()
                    ?: ViewLoadingStatus.LOADING_DIALOG
                val loadingMsg = request.loadingDesCallBack?.invoke()
                    ?: "加载中..."
                val constructor = ResultBean::class.java.getDeclaredConstructor()
                constructor.isAccessible = true
                val realResultBean = constructor.newInstance() as BaseResultProvider<*> // 生成一个初始化bean实例
                if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
                    realResultBean.msgBean.status = loadingStatus.viewStatus
                    realResultBean.msgBean.loadingMsg = loadingMsg
                    data.value = realResultBean
                }
                request.onStartCallBack?.invoke()

                val errorHandler = CoroutineExceptionHandler { _, e ->
                    LogUtils.e("exceotion", e.message)
                    val messageBean = e.converterError()
                    messageBean.status = errorStatus.viewStatus
                    realResultBean.msgBean = messageBean
                    request.onErrorCallBack?.invoke(e, messageBean)
                    data.value = realResultBean
                }

                // Launched in the activity's lifecycleScope, so the request is cancelled when the
                // activity is destroyed.
                activity.lifecycleScope.launch(errorHandler) {
                    val httpResult  = request.requestCallBack?.invoke(this)

                    if (httpResult == null) {
                        throw NetExceptionHandle.ServerException(100800, "请求异常")
                    }
                    if (!BaseApplication.application.requestConfig().successCode.contains(
                            httpResult.code
                        )
                    ) {
                        throw NetExceptionHandle.ServerException(httpResult.code, httpResult.msg)
                    } else {
                        realResultBean.msgBean.status = ViewStatus.SUCCESS
                        data.value = httpResult
                        request.onSuccessCallBack?.invoke(httpResult)
                        request.onCompleteCallBack?.invoke()
                    }
                }

            }else{
                // The string is written straight into the title and is not stored in
                // waitOrderCountEvent, so the view model still holds its previous count.
                val pendingTab = activity.tabLayout.getTabAt(1)
                val customView = pendingTab?.customView
                customView?.findViewById<TextView>(android.R.id.text1)?.text = "待完成($value)"

            }

        }
    }






}
