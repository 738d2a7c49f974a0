/*
 * Gives fragments the same request-status handling as BaseActivity, bound to the view lifecycle
 * instead. onCreateView builds the content frame and its ViewStatusHelper, onViewCreated runs
 * processLogic then liveDataListener, and onDestroyView closes any loading dialog. There is no
 * title bar; permission and activity results go to EasyPermissions and PictureHelper as in the
 * activity.
 */
package com.solrebex.toolslibrary.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.solrebex.toolslibrary.R
import com.solrebex.toolslibrary.library.picture.PictureHelper
import com.solrebex.toolslibrary.net.BaseListBeanRepository
import com.solrebex.toolslibrary.net.IListViewProvider
import com.solrebex.toolslibrary.net.bean.BaseResultProvider
import com.solrebex.toolslibrary.net.bean.NetMsgBean
import pub.devrel.easypermissions.EasyPermissions

/**
 * Fragment 基类: 与 BaseActivity 相同的加载, 错误, 权限与选图
 */
abstract class BaseFragment : Fragment(), EasyPermissions.PermissionCallbacks {

    lateinit var rootView: View
    var topView: FrameLayout? = null
    private lateinit var statusHelper: ViewStatusHelper

    /**
     * Needs the fragment to be attached, since requireContext throws otherwise.
     */
    val appContext: Context
        get() = requireContext().applicationContext

    val pictureHelper: PictureHelper by lazy {
        // Lazy, so first use must come after attach, because requireActivity throws before it.
        PictureHelper(requireActivity(), this).apply { onPickComplete = { photos, tag -> picturePickComplete(photos, tag) } }
    }

    protected abstract fun getLayoutId(): Int

    protected abstract fun processLogic()

    protected abstract fun liveDataListener()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The inflated frame is the content itself: the subclass layout goes inside, and the state
        // view is stacked over it as the last child.
        val content = inflater.inflate(R.layout.lib_base_fragment, container, false) as FrameLayout
        inflater.inflate(getLayoutId(), content, true)
        // Rebuilt on every onCreateView, replacing the helper of any earlier view; onDestroyView
        // has already dismissed that one's dialog.
        statusHelper = ViewStatusHelper(content) { onRetryLoad(it) }
        rootView = content
        return content
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs once the view exists, so subclasses can use rootView here; subscriptions come
        // second in liveDataListener.
        processLogic()
        liveDataListener()
    }

    override fun onDestroyView() {
        statusHelper.dismissLoadingDialog()
        super.onDestroyView()
    }

    /** 错误页点击重试, 子类重新请求 */
    open fun onRetryLoad(errorMsgBean: NetMsgBean) {
        // Only hides the state view; the new request is left to the override.
        statusHelper.hide()
    }

    fun requestPermission(requestCode: Int, perms: List<String>) {
        EasyPermissions.requestPermissions(this, "需要以下权限才能继续使用", requestCode, *perms.toTypedArray())
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding lets EasyPermissions call the empty granted and denied hooks below, which
        // subclasses override.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {}

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {}

    /** 选图或拍照完成, tag 为 PictureHelper 的 identification */
    open fun picturePickComplete(photos: MutableList<String>, tag: String?) {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Also passed to PictureHelper, so an override must call super for picking to complete.
        pictureHelper.onActivityResult(requestCode, resultCode, data)
    }

    /** 按 msgBean.status 展示加载与错误 */
    fun <T : BaseResultProvider<*>> subscribe(liveData: LiveData<T>) = subscribe(liveData) {}

    /** 按 msgBean.status 展示加载与错误, 成功时交给 onSuccess */
    fun <T : BaseResultProvider<*>> subscribe(liveData: LiveData<T>, onSuccess: (T) -> Unit) {
        // viewLifecycleOwner drops the observer with the view, so a result never reaches a
        // destroyed state view and a recreated view does not collect duplicate observers.
        liveData.observe(viewLifecycleOwner, Observer { result ->
            if (statusHelper.show(result.msgBean)) onSuccess(result)
        })
    }

    fun subscribe(listHelper: BaseListBeanRepository<*, *, *>, provider: IListViewProvider) {
        statusHelper.bindList(viewLifecycleOwner, listHelper, provider)
    }

    @JvmName("subscribeThis")
    fun <T : BaseResultProvider<*>> LiveData<T>.subscribe(block: (T) -> Unit = {}) = subscribe(this, block)

    fun <T : BaseResultProvider<*>> LiveData<T>.toObservable(block: (T) -> Unit) = subscribe(this, block)
}
