/*
 * Runs a password change: a click on bindTv reads three password fields, checks them locally and,
 * only if all checks pass, sends the old and new password through the injected RiderApi inside the
 * activity's lifecycleScope. Loading, error and success states go out through a MutableLiveData
 * that the activity subscribes to, while toasts report validation failures. On success the
 * activity shows a toast and finishes itself.
 */
package com.qualanex.fishrun.ui.user

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.qualanex.fishrun.R
import com.qualanex.fishrun.api.RiderApi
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
import com.solrebex.toolslibrary.utils.retrunToast
import com.solrebex.toolslibrary.utils.showToast
import com.solrebex.toolslibrary.utils.extension.converterError
import com.solrebex.toolslibrary.utils.extension.string
import com.solrebex.toolslibrary.widget.ClearEditText
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import java.util.regex.Pattern

class EditPsdActivity : BaseActivity() {

    /**
     * Koin resolves the API lazily, so the instance is only obtained when getService is first
     * called from a click.
     */
    private val service: Lazy<RiderApi> = inject<RiderApi>()

    private fun getService() = service.value

    override fun getLayoutId() = R.layout.activity_edit_psd

    override fun initViewClickListeners() {

    }

    override fun liveDataListener() {
        // The password click handler is attached here, not in initViewClickListeners.
        findViewById<TextView>(R.id.bindTv).setOnClickListener(ChangePsdClickListener(this))
    }

    override fun processLogic(bundle: Bundle?) {
        setTopTitle("修改密码")

    }

    /**
     * A nested class, not inner, so it reaches the activity only through this reference and reads
     * the fields on each click.
     */
    class ChangePsdClickListener(private val activity: EditPsdActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            val oldPsd = activity.findViewById<ClearEditText>(R.id.oldPsdEt).text.string()
            val newPsd = activity.findViewById<ClearEditText>(R.id.newPsdEt).text.string()
            val surePsd = activity.findViewById<ClearEditText>(R.id.surePsdEt).text.string()
            // Checks run in order and the first failing one shows its toast. With new "abc" and
            // confirm "abd", the mismatch message wins over the length message.
            when {
                oldPsd.isEmpty() -> {
                    showToast("请输入旧密码")
                }
                newPsd.isEmpty() -> {
                    showToast("请输入新密码")
                }
                surePsd.isEmpty() -> {
                    showToast("请输入确认密码")
                }
                surePsd != newPsd -> {
                    showToast("两次密码输入不一致")
                }
                // The allowed length is 6 to 20 inclusive: "12345" is rejected and a 20-character
                // password passes.
                newPsd.length < 6 || newPsd.length > 20 -> {
                    activity.retrunToast("请输入6到20位密码")
                }
                // Only ASCII digits, letters and underscore are accepted, so "abc-123" fails here.
                !Pattern.compile("^[0-9a-zA-Z_]{1,}$").matcher(newPsd).matches() -> {
                    activity.retrunToast("密码格式不正确(数字、字母或下划线)")
                }
                else -> {

                    // A new LiveData is made per click and has no observers yet, so subscribe is
                    // always called for it.
                    val liveData = MutableLiveData<BaseResultProvider<*>>()
                    if (!liveData.hasActiveObservers()) {
                        with(activity) { liveData.subscribe() }
                    }
                    val scope = activity.lifecycleScope
                    val request = RequestLaunch<ResultBean<Any>>()

                    request.requestApi {
                        // The body is sent as a map with keys "old" and "new".
                        mapOf("old" to oldPsd, "new" to newPsd).let {
                            activity.getService().modifyPassword(it)
                        }
                    }
                    request.onSuccess {
                        showToast("修改成功!")
                        activity.finish()


                    }

                    // When no callback is set, the defaults apply: errors as a toast, loading as a
                    // dialog with the text "加载中...".
                    val errorStatus = request.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
                    val loadingStatus = request.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
                    val loadingDes = request.loadingDesCallBack?.invoke() ?: "加载中..."

                    // Placeholder result that carries the loading and error state to the observers
                    val declaredConstructor = ResultBean::class.java.getDeclaredConstructor()
                    // Reflection allows the no-argument constructor to be used even if it is not
                    // public.
                    declaredConstructor.isAccessible = true
                    val provider: BaseResultProvider<*> = declaredConstructor.newInstance()
                    // With LOADING_NO, no initial loading state is posted.
                    if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
                        provider.msgBean.status = loadingStatus.viewStatus
                        provider.msgBean.loadingMsg = loadingDes
                        liveData.value = provider
                    }
                    request.onStartCallBack?.invoke()

                    // Any exception thrown in the coroutine below ends here. It is converted to a
                    // message bean marked with the error status, passed to onError and published
                    // through the same provider.
                    val handler = CoroutineExceptionHandler { _, exception ->
                        LogUtils.e("exceotion", exception.message)
                        val msgBean = exception.converterError()
                        msgBean.status = errorStatus.viewStatus
                        provider.msgBean = msgBean
                        request.onErrorCallBack?.invoke(exception, msgBean)
                        liveData.value = provider
                    }

                    scope.launch(handler) {
                        // A missing request block yields a ServerException with code 100800.
                        val result = request.requestCallBack?.invoke(this)
                            ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
                        // A response whose code is not in the configured success codes is thrown
                        // with the server's own code and message, so it reaches the handler above.
                        if (!BaseApplication.application.requestConfig().successCode.contains(result.code)) {
                            throw NetExceptionHandle.ServerException(result.code, result.msg)
                        }
                        provider.msgBean.status = ViewStatus.SUCCESS
                        // Observers get the real result here, not the provider; onSuccess then
                        // shows the toast and finishes the activity before onComplete runs.
                        liveData.value = result
                        request.onSuccessCallBack?.invoke(result)
                        request.onCompleteCallBack?.invoke()
                    }
                }
            }
        }
    }
}
