/*
 * Wraps each screen's layout in a shared frame with a title bar, then hands control to the
 * subclass hooks in a fixed order. A ViewStatusHelper over the content frame turns each request's
 * msgBean into loading, error or retry views, and subscribe and launch connect LiveData to it.
 * Permission and activity results are passed on to EasyPermissions and PictureHelper, whose picks
 * come back through picturePickComplete.
 */
package com.solrebex.toolslibrary.base

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.solrebex.net.ResultBean
import com.solrebex.toolslibrary.R
import com.solrebex.toolslibrary.library.picture.PictureHelper
import com.solrebex.toolslibrary.net.BaseListBeanRepository
import com.solrebex.toolslibrary.net.IListViewProvider
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.requestCoroutine
import com.solrebex.toolslibrary.net.bean.BaseResultProvider
import com.solrebex.toolslibrary.net.bean.NetMsgBean
import com.solrebex.toolslibrary.utils.ActivityManagerUtils
import pub.devrel.easypermissions.EasyPermissions

/**
 * 页面基类: 标题栏, 加载弹窗/加载页, 错误提示/错误页与重试, 权限, 选图
 */
abstract class BaseActivity : AppCompatActivity(), View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private lateinit var titleBar: View
    private lateinit var statusHelper: ViewStatusHelper

    /**
     * Lazy lookups, so they are valid only after setContentView in onCreate; topLeftIv is typed
     * nullable for layouts without a back icon.
     */
    val topTitleTv: TextView by lazy { findViewById<TextView>(R.id.topTitleTv) }
    val topLeftIv: ImageView? by lazy { findViewById<ImageView>(R.id.topLeftIv) }

    /**
     * Built on first use; its completion callback routes to picturePickComplete, so subclasses
     * override just that method.
     */
    val pictureHelper: PictureHelper by lazy {
        PictureHelper(this).apply { onPickComplete = { photos, tag -> picturePickComplete(photos, tag) } }
    }

    protected abstract fun getLayoutId(): Int

    protected abstract fun processLogic(savedInstanceState: Bundle?)

    protected abstract fun liveDataListener()

    open fun initViewClickListeners() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addActivityToManager()
        // The subclass layout goes inside lib_content, and ViewStatusHelper then adds its state
        // view as the last child of that frame, so it draws over the screen.
        val root = LayoutInflater.from(this).inflate(R.layout.lib_base_activity, null)
        val content = root.findViewById<FrameLayout>(R.id.lib_content)
        LayoutInflater.from(this).inflate(getLayoutId(), content, true)
        // Must follow the subclass inflation, because the helper adds its state view in its init
        // and must land on top of the content.
        statusHelper = ViewStatusHelper(content) { onRetryLoad(it) }
        titleBar = root.findViewById(R.id.lib_title_bar)
        setContentView(root)
        topLeftIv?.setOnClickListener { finish() }
        // Order matters: listeners first, then processLogic, then liveDataListener, so
        // subscriptions are made after the screen is set up.
        initViewClickListeners()
        processLogic(savedInstanceState)
        liveDataListener()
    }

    override fun onDestroy() {
        // Closes a loading dialog still showing so it does not outlive the activity window.
        statusHelper.dismissLoadingDialog()
        ActivityManagerUtils.getActivityManager().removeActivity(this)
        super.onDestroy()
    }

    open fun addActivityToManager() {
        ActivityManagerUtils.getActivityManager().addActivity(this)
    }

    override fun onClick(v: View?) {}

    /** 错误页点击重试, 子类重新请求 */
    open fun onRetryLoad(errorMsgBean: NetMsgBean) {
        // Only hides the state view; starting the new request is up to the override.
        statusHelper.hide()
    }

    fun setTopTitle(title: String) {
        titleBar.visibility = View.VISIBLE
        topTitleTv.text = title
    }

    fun setTopTitle(titleTxt: String, rightTxt: String, rightClick: () -> Unit) {
        setTopTitle(titleTxt)
        findViewById<TextView>(R.id.topRightTv).apply {
            visibility = View.VISIBLE
            text = rightTxt
            setOnClickListener { rightClick() }
        }
    }

    fun setTopTitle(title: String, rightIconRes: Int, click: () -> Unit) {
        setTopTitle(title)
        findViewById<ImageView>(R.id.topRightIv).apply {
            visibility = View.VISIBLE
            setImageResource(rightIconRes)
            setOnClickListener { click() }
        }
    }

    /** 本基类没有侧滑返回, 无需关闭 */
    fun setSwipeBackEnable(enable: Boolean) {}

    fun requestPermission(requestCode: Int, perms: List<String>) {
        EasyPermissions.requestPermissions(this, "需要以下权限才能继续使用", requestCode, *perms.toTypedArray())
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding lets EasyPermissions call onPermissionsGranted or onPermissionsDenied, which
        // stay empty here for subclasses to fill.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {}

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {}

    /** 选图或拍照完成, tag 为 PictureHelper 的 identification */
    open fun picturePickComplete(photos: MutableList<String>, tag: String?) {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result also goes to PictureHelper, so an override must call super for picking to
        // complete.
        pictureHelper.onActivityResult(requestCode, resultCode, data)
    }

    /** 按 msgBean.status 展示加载与错误 */
    fun <T : BaseResultProvider<*>> subscribe(liveData: LiveData<T>) = subscribe(liveData) {}

    /** 按 msgBean.status 展示加载与错误, 成功时交给 onSuccess */
    fun <T : BaseResultProvider<*>> subscribe(liveData: LiveData<T>, onSuccess: (T) -> Unit) {
        // The activity is the owner, so delivery stops once it is destroyed; onSuccess runs only
        // when show reports success, never for loading or error states.
        liveData.observe(this, Observer { result ->
            if (statusHelper.show(result.msgBean)) onSuccess(result)
        })
    }

    fun subscribe(listHelper: BaseListBeanRepository<*, *, *>, provider: IListViewProvider) {
        statusHelper.bindList(this, listHelper, provider)
    }

    @JvmName("subscribeThis")
    fun <T : BaseResultProvider<*>> LiveData<T>.subscribe(block: (T) -> Unit = {}) = subscribe(this, block)

    fun <T : BaseResultProvider<*>> LiveData<T>.toObservable(block: (T) -> Unit) = subscribe(this, block)

    /** 发起请求, 结果按 subscribe 展示 */
    inline fun <reified T : Any> launch(noinline block: RequestLaunch<ResultBean<T>>.() -> Unit) {
        // A fresh LiveData per call is subscribed before the request starts, so each status it
        // posts drives the views; the request lives in lifecycleScope.
        val liveData = MutableLiveData<ResultBean<T>>()
        subscribe(liveData)
        requestCoroutine(liveData, lifecycleScope, block)
    }
}
