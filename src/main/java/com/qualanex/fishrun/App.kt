/*
 * Sets up push registration, a keep-alive foreground service and periodic location updates, which
 * are uploaded through RiderApi and published through two companion LiveData holders. onCreate
 * stores the singleton and initializes push and the event bus, then initServices does nothing
 * until PrefUtils reports registration. Location updates start only in the main process, with
 * location permissions and a logged-in user, and the locationStarted flag pairs start with stop so
 * the listener is registered once. Each HTTP request carries the stored token, and a network error
 * with code 4001 triggers logout, which clears user data, stops location, removes the push alias
 * and finishes all activities.
 */
package com.qualanex.fishrun

import android.Manifest
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Process
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.fanjun.keeplive.KeepLive
import com.fanjun.keeplive.config.ForegroundNotification
import com.fanjun.keeplive.config.KeepLiveService
import com.fanjun.keeplive.config.NotificationUtils
import com.fanjun.keeplive.receiver.NotificationClickReceiver
import com.jeremyliao.liveeventbus.LiveEventBus
import com.qualanex.fishrun.api.RiderApi
import com.qualanex.fishrun.bean.LocationBean
import com.qualanex.fishrun.di.Injects
import com.qualanex.fishrun.dialog.PrefUtils
import com.qualanex.fishrun.ui.user.LoginActivity
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.net.NetManager
import com.solrebex.toolslibrary.net.bean.NetMsgBean
import com.solrebex.toolslibrary.net.bean.NetRequestConfig
import com.solrebex.toolslibrary.utils.ActivityManagerUtils
import com.solrebex.toolslibrary.utils.LogUtils
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Interceptor
import org.koin.android.ext.android.getKoin
import pub.devrel.easypermissions.EasyPermissions
import java.util.concurrent.TimeUnit

class App : BaseApplication(), TencentLocationListener {

    /**
     * Resolved from Koin only when the first location fix is uploaded; mode NONE puts no locking
     * around that first resolution.
     */
    private val locationApiLazy = lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get<RiderApi>(RiderApi::class, null, null)
    }
    /**
     * Stays null until initServices runs in the main process or startLocationUpdates first passes
     * its checks.
     */
    private var locationManager: TencentLocationManager? = null
    /**
     * True from a start that passed every check until the next stop, so repeated starts return
     * early and a stop without a start does nothing.
     */
    private var locationStarted = false

    companion object {
        //定位服务经纬度
        private val locationEvents: MutableLiveData<LocationBean> = MutableLiveData()
        //缓存经纬度
        private val lastLocation: MutableLiveData<LocationBean> = MutableLiveData()

        private var app: App? = null

        /**
         * Throws NullPointerException if read before onCreate assigns app.
         */
        val instance: App
            get() = app!!

        /**
         * locationEvents receives only successful fixes, while lastLocation also receives an empty
         * LocationBean on every failure, so its observers must expect empty values.
         */
        fun getLocationEvents() = locationEvents
        fun getLastLocation() = lastLocation

        //获取进程的名称
        fun getCurrentProcessName(context: Context): String? {
            // Matches this pid against the running app processes and returns null when the list is
            // null or has no match; callers then treat the process as not the main one.
            val pid = Process.myPid()
            var processName: String? = null
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val processes = manager.runningAppProcesses
            if (processes != null) {
                for (process in processes) {
                    if (process.pid == pid) {
                        processName = process.processName
                        break
                    }
                }
            }
            return processName
        }

        /**
         * 退出登录
         * @param isTimeOut 作为 "logout" 参数传给登录页
         */
        fun logout(isTimeOut: Boolean) {
            // NEW_TASK is required to start an activity from the application context.
            BaseApplication.getApplicationContext().startActivity(Intent(BaseApplication.getApplicationContext(), LoginActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("logout", isTimeOut)
            })
            //退出账号清除用户相关数据
            PrefUtils.clearUserData()
            //停止定位上报, 再次登录后由首页重新开启
            instance.stopLocationUpdates()
            //推送解绑账号
            val pushService = PushServiceFactory.getCloudPushService()
            // Both callbacks are empty, so logout goes on whether or not the alias removal
            // succeeds.
            pushService.removeAlias(null, object : CommonCallback {
                override fun onSuccess(response: String?) {}
                override fun onFailed(errorCode: String?, errorMessage: String?) {}
            })
            //清空所有已打开的Activity
            ActivityManagerUtils.getActivityManager().finishAllActivity()
        }
    }

    /**
     * 配置注册推送
     */
    private fun createNotificationChannel() {
        //Android 8.0以后通知机制变更，需要对通道处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // IMPORTANCE_HIGH lets notifications on this channel make sound and show as heads-up.
            val channel = NotificationChannel("1", "push", NotificationManager.IMPORTANCE_HIGH)
            channel.description = "推送"
            channel.enableLights(true)
            channel.lightColor = Color.RED
            channel.enableVibration(true)
            channel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * The channel is created before registering so notifications have one on API 26 and later;
     * registration results are only logged.
     */
    private fun initPushService(applicationContext: Context) {
        //创建推送服务的通道
        createNotificationChannel()
        //初始化推送服务
        val pushService = PushServiceFactory.getCloudPushService()
        LogUtils.e("initPushService", "init")
        pushService.register(applicationContext, object : CommonCallback {
            override fun onSuccess(response: String?) {
                val pushService = PushServiceFactory.getCloudPushService()
                LogUtils.e("initPushService", "init cloudchannel success" + pushService.deviceId)
            }

            override fun onFailed(errorCode: String, errorMessage: String) {
                LogUtils.e("initPushService", "init cloudchannel failed -- errorcode:$errorCode -- errorMessage:$errorMessage")
            }
        })
    }

    /**
     * Supplies Injects.modules as the injection module list for the base application.
     */
    override fun configInjectModule() = Injects.modules

    /**
     * Used as the foreground notification for location tracking: title, description and icon come
     * from KeepLive.foregroundNotification, and a tap sends a CLICK_NOTIFICATION broadcast to
     * NotificationClickReceiver.
     */
    fun createForegroundNotification(): Notification {
        //定义通知栏跳转
        val intent = Intent(applicationContext, NotificationClickReceiver::class.java).apply {
            action = "CLICK_NOTIFICATION"
        }
        val foregroundNotification: ForegroundNotification = KeepLive.foregroundNotification
        return NotificationUtils.createNotification(
                this,
                foregroundNotification.title,
                foregroundNotification.description, foregroundNotification.iconRes,
                intent)
    }

    /**
     * The early return leaves keep-alive, push and location all off for unregistered users; the
     * method is public, so a later call can turn them on.
     */
    fun initServices() {
        if (!PrefUtils.isRegistered())
            return
        //推送保活
        startKeepAlive()
        //远程推送
        initPushService(this)
        val packageName = applicationInfo.packageName
        if (packageName == getCurrentProcessName(this)) {
            //条件 true：运行在主进程  false：运行在子进程
            locationManager = TencentLocationManager.getInstance(this)
            //腾讯地图开启加固
            locationManager?.triggerCodeGuarder(true)
        }
        // startLocationUpdates repeats the process check and also needs permissions and a login,
        // so here it may return without starting.
        startLocationUpdates()
    }

    override fun onCreate() {
        super.onCreate()

        // Assigned first so instance works inside initServices and any callback it triggers.
        app = this
        //保活通道初始化
        PushServiceFactory.init(applicationContext)

        // Turns off event bus logging and limits lifecycle observers to receiving events while
        // active.
        LiveEventBus.config()
                .enableLogger(false)
                .lifecycleObserverAlwaysActive(false)

        initServices()
    }

    /**
     * errorNo 为 0 时表示定位成功
     */
    override fun onLocationChanged(location: TencentLocation, errorNo: Int, reason: String) {
        // errorNo 0 with a blank address counts as a failure: lastLocation gets an empty
        // LocationBean, nothing is uploaded and locationEvents is not updated.
        when (errorNo) {
            0 -> {
                if (location.address.isNullOrBlank()) {
                    lastLocation.postValue(LocationBean())
                    Log.d("examplecorp", "定位失败: $reason")
                    return
                }
                val locationBean = LocationBean(location.latitude, location.longitude, location.name, location.address)
                // Uploaded on the io scheduler without keeping the subscription; the result is
                // only logged and errors are discarded.
                locationApi.uploadCurrentAddress(location.latitude, location.longitude)
                        .subscribeOn(Schedulers.io())
                        .subscribe(UploadResultConsumer, ErrorConsumer, NoOpAction)
                // postValue can be called from any thread and delivers the value to observers on
                // the main thread.
                lastLocation.postValue(locationBean)
                locationEvents.postValue(locationBean)
                LogUtils.e("location", "(纬度=" + location.latitude + ",经度=" + location.longitude + ",精度=" + location.accuracy + "), 来源=" + location.provider + ", 城市=" + location.city + ", citycode=" + location.cityCode)
            }
            else -> {
                LogUtils.e("location", "定位失败: $reason")
                lastLocation.postValue(LocationBean())
            }
        }
    }

    /**
     * Provider status updates are ignored.
     */
    override fun onStatusUpdate(name: String?, status: Int, desc: String?) {

    }

    /**
     * Builds the client configuration with NetManager's default timeouts in seconds and a header
     * interceptor.
     */
    override fun requestConfig(): NetRequestConfig {
        val okHttpBuilder = OkHttpClient.Builder()
        okHttpBuilder.connectTimeout(NetManager.DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS)
        okHttpBuilder.writeTimeout(NetManager.DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS)
        okHttpBuilder.readTimeout(NetManager.DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS)
        //每个请求都带上token
        okHttpBuilder.addInterceptor(Interceptor {
            // The token is read from PrefUtils on every request, so a token saved by a new login
            // applies without rebuilding the client.
            val builder = it.request().newBuilder()
            builder.addHeader("token", PrefUtils.getToken())
            it.proceed(builder.build())
        })
        return NetRequestConfig(
                listOf(1),
                okHttpBuilder = okHttpBuilder
        )
    }

    override fun handleNetException(netMsgBean: NetMsgBean): NetMsgBean {
        // Code 4001 marks the message special and logs out with false; any other error is returned
        // unchanged.
        if (netMsgBean.errorCode == 4001) {
            netMsgBean.special = true
            logout(false)
        }
        return netMsgBean
    }

    /**
     * 保持app长期在后台运行
     */
    fun startKeepAlive() {
        // Same main-process test as startLocationUpdates, so other processes of the app start no
        // keep-alive service.
        val packageName = applicationInfo.packageName
        if (packageName == getCurrentProcessName(this)) {
            LogUtils.e("keepp", "keepp")
            // Title, text and logo are fixed here, clicks go to a listener that does nothing, and
            // both service callbacks below are empty.
            val foregroundNotification = ForegroundNotification("跑腿鱼", "正在后台运行", R.mipmap.logo, NoOpNotificationClickListener)
            //启动保活服务
            KeepLive.startWork(this, KeepLive.RunMode.ROGUE, foregroundNotification, object : KeepLiveService {
                override fun onWorking() {
                }

                override fun onStop() {

                }
            })
        }
    }

    /**
     * Stopping first is required because startLocationUpdates returns early while locationStarted
     * is true; the restart re-runs its permission, process and login checks.
     */
    fun restartLocation() {
        stopLocationUpdates()
        startLocationUpdates()
    }

    fun startLocationUpdates() {
        // Checks run in order: already started, permissions, main process, login; any failure
        // returns without setting the flag, so a later call can try again.
        if (locationStarted) {
            return
        }
        if (!EasyPermissions.hasPermissions(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                )
        )
            return
        //只在主进程中定位
        val packageName = applicationInfo.packageName
        if (packageName != getCurrentProcessName(this))
            return
        if (!PrefUtils.isLoggedIn())
            return
        locationStarted = true
        // Creates the manager when initServices did not, for example when the user was not
        // registered at startup.
        if (locationManager == null) {
            locationManager = TencentLocationManager.getInstance(this)
            //腾讯地图开启加固
            locationManager?.triggerCodeGuarder(true)
        }
        val request = TencentLocationRequest.create()
                //设置定位返回地址
                .setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA)
                //设置定位动态更新时间间隔
                .setInterval(18000L)
        // Foreground location mode is switched on with the notification from
        // createForegroundNotification before updates are requested.
        locationManager?.enableForegroundLocation(100, createForegroundNotification())
        locationManager?.requestLocationUpdates(request, this)
    }

    fun stopLocationUpdates() {
        // Acts only after a start: it clears the flag, then removes this listener and turns
        // foreground location off.
        if (locationStarted) {
            locationStarted = false
            locationManager?.removeUpdates(this)
            locationManager?.disableForegroundLocation(true)
        }
    }

    /**
     * Resolves the lazy RiderApi on first read.
     */
    private val locationApi: RiderApi
        get() = locationApiLazy.value
}
