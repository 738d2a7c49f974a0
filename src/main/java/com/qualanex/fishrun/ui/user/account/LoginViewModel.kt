/*
 * Runs the login and service-phone requests behind a login screen and exposes each outcome through
 * its own NetLiveData. login validates input locally and returns at the first failed check. Both
 * request methods then hand a RequestLaunch to requestData, which posts a loading state, runs the
 * call in viewModelScope, and finally posts either the server result or an error state to the same
 * LiveData.
 */
package com.qualanex.fishrun.ui.user.account

import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import com.qualanex.fishrun.api.RiderApi
import com.qualanex.fishrun.bean.UserParent
import com.solrebex.net.NetLiveData
import com.solrebex.net.ResultBean
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.net.BaseViewModel
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewErrorStatus
import com.solrebex.toolslibrary.net.ViewLoadingStatus
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.net.bean.BaseResultProvider
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.RegexUtils
import com.solrebex.toolslibrary.utils.extension.converterError
import com.solrebex.toolslibrary.utils.toast
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

class LoginViewModel(private val api: RiderApi) : BaseViewModel() {
    private val userLiveData = NetLiveData<UserParent>()

    private val servicePhoneLiveData = NetLiveData<String>()

    fun fetchServicePhone() {
        val requestLaunch = RequestLaunch<ResultBean<String>>().apply {
            requestApi {
                api.getService()
            }
        }
        requestData(servicePhoneLiveData, requestLaunch)
    }

    fun getServicePhoneLiveData(): NetLiveData<String> {
        return servicePhoneLiveData
    }

    fun getUserLiveData(): NetLiveData<UserParent> {
        return userLiveData
    }

    /**
     * Checks run in order: non-empty phone, exact mobile-number pattern, non-empty password, then
     * length; e.g. a 5- or 21-character password stops at the length check and no request is sent.
     */
    fun login(phone: String, psd: String) {
        if (TextUtils.isEmpty(phone)) {
            toast("请输入手机号")
            return
        }
        if (!RegexUtils.isMobileExact(phone)) {
            toast("手机号格式不正确")
            return
        }
        if (TextUtils.isEmpty(psd)) {
            toast("密码不能为空")
            return
        }
        if (psd.length < 6 || psd.length > 20) {
            toast("请输入6到20位密码")
            return
        }

        val requestLaunch = RequestLaunch<ResultBean<UserParent>>().apply {
            requestApi {
                api.login(phone, psd)
            }
        }
        requestData(userLiveData, requestLaunch)

    }

    /**
     * 执行请求, 并通过 liveData 更新界面状态
     * @param liveData
     * @param requestLaunch
     */
    private fun <T> requestData(liveData: NetLiveData<T>, requestLaunch: RequestLaunch<ResultBean<T>>) {
        // Each RequestLaunch option falls back to a default when its callback is unset:
        // toast-style errors, a loading dialog, and a default loading text.
        val errorStatus = requestLaunch.errorStatusCallBack?.invoke()
            ?: ViewErrorStatus.ERROR_TOAST

        val loadingStatus = requestLaunch.loadingStatusCallBack?.invoke()
            ?: ViewLoadingStatus.LOADING_DIALOG

        val loadingDes = requestLaunch.loadingDesCallBack?.invoke() ?: "加载中..."

        // A fresh ResultBean is built through its declared no-argument constructor, made
        // accessible so a non-public constructor still works; it carries only status messages for
        // the loading and error states.
        val provider = ResultBean::class.java
            .getDeclaredConstructor()
            .apply { isAccessible = true }
            .newInstance() as ResultBean<T>

        // With LOADING_NO the loading post is skipped, so observers see nothing until the request
        // ends.
        if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
            provider.msgBean.status = loadingStatus.viewStatus
            provider.msgBean.loadingMsg = loadingDes
            //通过liveData 更改界面状态
            liveData.value = provider
        }

        requestLaunch.onStartCallBack?.invoke()

        // Anything thrown inside the block, including the success-code check below, lands here,
        // where it becomes a message bean tagged with the error status and is posted through the
        // placeholder.
        viewModelScope.launch(CoroutineExceptionHandler { _, throwable ->
            LogUtils.e("exceotion", throwable.message)
            val msgBean = throwable.converterError()
            msgBean.status = errorStatus.viewStatus
            provider.msgBean = msgBean
            requestLaunch.onErrorCallBack?.invoke(throwable, msgBean)
            //通过liveData 更改界面状态
            liveData.value = provider
        }) {
            val result =
                requestLaunch.requestCallBack?.invoke(this) ?: throw NetExceptionHandle.ServerException(
                    100800,
                    "请求异常"
                )

            // A response counts as success only if its code is in the app-wide successCode set;
            // any other code is rethrown with the server's code and message so it takes the error
            // path.
            if (!BaseApplication.application.requestConfig().successCode.contains(result.code)) {
                throw NetExceptionHandle.ServerException(result.code, result.msg)
            }

            provider.msgBean.status = ViewStatus.SUCCESS
            //通过liveData 更改界面状态
            liveData.value = result
            requestLaunch.onSuccessCallBack?.invoke(result)
            requestLaunch.onCompleteCallBack?.invoke()
        }
    }

}
