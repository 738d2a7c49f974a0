package com.solrebex.toolslibrary.utils.extension

import android.accounts.AccountManager
import android.annotation.TargetApi
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.AppOpsManager
import android.app.DownloadManager
import android.app.KeyguardManager
import android.app.NotificationManager
import android.app.SearchManager
import android.app.UiModeManager
import android.app.WallpaperManager
import android.app.admin.DevicePolicyManager
import android.app.job.JobScheduler
import android.appwidget.AppWidgetManager
import android.bluetooth.BluetoothManager
import android.content.ClipboardManager
import android.content.Context
import android.content.RestrictionsManager
import android.content.pm.LauncherApps
import android.hardware.ConsumerIrManager
import android.hardware.SensorManager
import android.hardware.camera2.CameraManager
import android.hardware.display.DisplayManager
import android.hardware.input.InputManager
import android.hardware.usb.UsbManager
import android.location.LocationManager
import android.media.AudioManager
import android.media.MediaRouter
import android.media.projection.MediaProjectionManager
import android.media.session.MediaSessionManager
import android.media.tv.TvInputManager
import android.net.ConnectivityManager
import android.net.nsd.NsdManager
import android.net.wifi.WifiManager
import android.net.wifi.p2p.WifiP2pManager
import android.nfc.NfcManager
import android.os.BatteryManager
import android.os.Build
import android.os.DropBoxManager
import android.os.PowerManager
import android.os.UserManager
import android.os.Vibrator
import android.os.storage.StorageManager
import android.print.PrintManager
import android.telecom.TelecomManager
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.CaptioningManager
import android.view.inputmethod.InputMethodManager
import android.view.textservice.TextServicesManager

/**
 * description:  系统服务扩展方法
 *
 */

/**
 * 辅助功能管理
 */
val Context.accessibilityManager: AccessibilityManager
    get() =
        this.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager

/**
 * 用户账号管理
 */
val Context.accountManager: AccountManager
    get() =
        this.getSystemService(Context.ACCOUNT_SERVICE) as AccountManager

/**
 * 应用进程管理
 */
val Context.activityManager: ActivityManager
    get() =
        this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

/**
 * 应用闹钟管理
 */
val Context.alarmManager: AlarmManager
    get() =
        this.getSystemService(Context.ALARM_SERVICE) as AlarmManager

/**
 * 音频管理
 */
val Context.audioManager: AudioManager
    get() =
        this.getSystemService(Context.AUDIO_SERVICE) as AudioManager

/**
 * 剪贴板管理
 */
val Context.clipboardManager: ClipboardManager
    get() =
        this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

/**
 * 网络连接管理
 */
val Context.connectivityManager: ConnectivityManager
    get() =
        this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

/**
 * 设备安全策略
 */
val Context.devicePolicyManager: DevicePolicyManager
    get() =
        this.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager

/**
 * 下载管理
 */
val Context.downloadManager: DownloadManager
    get() =
        this.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

/**
 * 系统日志管理
 */
val Context.dropBoxManager: DropBoxManager
    get() =
        this.getSystemService(Context.DROPBOX_SERVICE) as DropBoxManager

/**
 * 输入法管理
 */
val Context.inputMethodManager: InputMethodManager
    get() =
        this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

/**
 * 键盘锁管理
 */
val Context.keyguardManager: KeyguardManager
    get() =
        this.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

/**
 * 布局文件管理
 */
val Context.layoutInflater: LayoutInflater
    get() =
        this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

/**
 * 位置服务管理
 */
val Context.locationManager: LocationManager
    get() =
        this.getSystemService(Context.LOCATION_SERVICE) as LocationManager

/**
 * NFC（近场通信技术）管理
 */
val Context.nfcManager: NfcManager
    get() =
        this.getSystemService(Context.NFC_SERVICE) as NfcManager

/**
 * 通知管理
 */
val Context.notificationManager: NotificationManager
    get() =
        this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

/**
 * 电源管理
 */
val Context.powerManager: PowerManager
    get() =
        this.getSystemService(Context.POWER_SERVICE) as PowerManager

/**
 * 搜索管理
 */
val Context.searchManager: SearchManager
    get() =
        this.getSystemService(Context.SEARCH_SERVICE) as SearchManager

/**
 * 传感器管理
 */
val Context.sensorManager: SensorManager
    get() =
        this.getSystemService(Context.SENSOR_SERVICE) as SensorManager

/**
 * 存储卷管理
 */
val Context.storageManager: StorageManager
    get() =
        this.getSystemService(Context.STORAGE_SERVICE) as StorageManager

/**
 * 电话服务管理
 */
val Context.telephonyManager: TelephonyManager
    get() =
        this.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

/**
 * 文本服务管理
 */
val Context.textServicesManager: TextServicesManager
    get() =
        this.getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE) as TextServicesManager

/**
 * UI模式管理
 */
val Context.uiModeManager: UiModeManager
    get() =
        this.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager

/**
 * USB 状态管理
 */
val Context.usbManager: UsbManager
    get() =
        this.getSystemService(Context.USB_SERVICE) as UsbManager

/**
 * 震动管理
 */
val Context.vibrator: Vibrator
    get() =
        this.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

/**
 * 壁纸管理
 */
val Context.wallpaperService: WallpaperManager
    get() =
        this.getSystemService(Context.WALLPAPER_SERVICE) as WallpaperManager

/**
 * WIFI管理
 */
val Context.wifiManager: WifiManager
    get() =
        this.getSystemService(Context.WIFI_SERVICE) as WifiManager

/**
 * Wifip2p管理
 */
val Context.wifiP2pManager: WifiP2pManager
    get() =
        this.getSystemService(Context.WIFI_P2P_SERVICE) as WifiP2pManager

/**
 * 窗口管理
 */
val Context.windowService: WindowManager
    get() =
        this.getSystemService(Context.WINDOW_SERVICE) as WindowManager


/**
 * 电池管理
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
fun Context.batteryManager(): BatteryManager =
    this.getSystemService(Context.BATTERY_SERVICE) as BatteryManager


/**
 * 蓝牙适配管理
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
fun Context.bluetoothManager(): BluetoothManager =
    this.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager


/**
 * 相机管理
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
fun Context.cameraManager(): CameraManager =
    this.getSystemService(Context.CAMERA_SERVICE) as CameraManager

/**
 * 字幕管理
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
fun Context.captioningManager(): CaptioningManager =
    this.getSystemService(Context.CAPTIONING_SERVICE) as CaptioningManager


/**
 * 红外线管理
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
fun Context.consumerIrManager(): ConsumerIrManager =
    this.getSystemService(Context.CONSUMER_IR_SERVICE) as ConsumerIrManager


/**
 * 显示管理
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
fun Context.displayManager(): DisplayManager =
    this.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager


/**
 * APPWidgets管理
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
fun Context.appWidgetManager(): AppWidgetManager =
    this.getSystemService(Context.APPWIDGET_SERVICE) as AppWidgetManager

/**
 * App Ops 管理
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
fun Context.appOpsManager(): AppOpsManager =
    this.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager


/**
 *输入设备管理
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
fun Context.inputManager(): InputManager =
    this.getSystemService(Context.INPUT_SERVICE) as InputManager


/**
 *后台任务管理
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
fun Context.jobScheduler(): JobScheduler =
    this.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler



/**
 *Launcher 管理
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
fun Context.launcherApps(): LauncherApps =
    this.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps

/**
 *投影管理
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
fun Context.mediaProjectionManager(): MediaProjectionManager =
    this.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager


/**
 * 管理API提供了用于管理媒体路由，如控制音频流的路由等功能手机内部或外部连接
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
fun Context.mediaRouter(): MediaRouter =
    this.getSystemService(Context.MEDIA_ROUTER_SERVICE) as MediaRouter

/**
 * MediaSession 管理
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
fun Context.mediaSessionManager(): MediaSessionManager =
    this.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager

/**
 * 网络服务发现管理,提供zeroconf网络的服务发现的功能
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
fun Context.nsdManager(): NsdManager =
    this.getSystemService(Context.NSD_SERVICE) as NsdManager

/**
 * 打印管理
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
fun Context.printManager(): PrintManager =
    this.getSystemService(Context.PRINT_SERVICE) as PrintManager

/**
 * 允许管理员管理的应用程序的角度限制
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
fun Context.restrictionsManager(): RestrictionsManager =
    this.getSystemService(Context.RESTRICTIONS_SERVICE) as RestrictionsManager

/**
 * Telecom 管理
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
fun Context.telecomManager(): TelecomManager =
    this.getSystemService(Context.TELECOM_SERVICE) as TelecomManager

/**
 * 电视输入管理
 */
fun Context.tvInputManager(): TvInputManager =
    this.getSystemService(Context.TV_INPUT_SERVICE) as TvInputManager

/**
 * 获取关于用户信息的消息在 multi 用户环境
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
fun Context.userManager(): UserManager =
    this.getSystemService(Context.USER_SERVICE) as UserManager
