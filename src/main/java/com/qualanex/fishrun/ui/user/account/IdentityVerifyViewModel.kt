/*
 * Checks a real-name identity form, uploads its five images at the same time, and then submits the
 * name, ID number and returned image URLs. Every outcome goes through one shared NetLiveData. A
 * failed check posts a toast message and returns at once. Otherwise a loading placeholder is
 * posted first, and later either the server result or the same placeholder carrying an error.
 */
package com.qualanex.fishrun.ui.user.account

import androidx.lifecycle.viewModelScope
import com.qualanex.fishrun.api.RiderApi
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
import com.solrebex.toolslibrary.net.file.getMultipartBody
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.RegexUtils
import com.solrebex.toolslibrary.utils.extension.converterError
import com.solrebex.toolslibrary.utils.extension.empty
import com.solrebex.toolslibrary.utils.retrunToast
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class IdentityVerifyViewModel(private val api: RiderApi) : BaseViewModel() {
    /**
     * This one instance is returned by every call, so observers of an earlier call also see later
     * validation toasts and request states.
     */
    private var resultData = NetLiveData<Any>()

    fun submitIdentity(realName:String?,idCard:String?,body_pic:String,handle_pic:String,front_pic:String,back_pic:String,sign_pic:String): NetLiveData<Any> {
        if (empty(realName)){
            retrunToast(resultData,"请输入真实姓名")
            return resultData
        }
        if (empty(idCard)){
            retrunToast(resultData,"请输入身份证号")
            return resultData
        }
        // The 18-digit format is checked first and the 15-digit format second, so an ID is
        // rejected only when both checks fail.
        if (!RegexUtils.isIDCard18(idCard)){
            if (!RegexUtils.isIDCard15(idCard)){
                retrunToast(resultData,"身份证号码不合法!")
                return resultData
            }
        }
        if (empty(body_pic)){
            retrunToast(resultData,"请上传本人半身照")
            return resultData
        }
        if (empty(handle_pic)){
            retrunToast(resultData,"请上传手持证件照")
            return resultData
        }
        if (empty(front_pic)){
            retrunToast(resultData,"请上传身份证正面")
            return resultData
        }
        if (empty(back_pic)){
            retrunToast(resultData,"请上传身份证反面")
            return resultData
        }
        if (empty(sign_pic)){
            retrunToast(resultData,"请输入签名")
            return resultData
        }
        // Only the text fields go in now; the image URL keys are added inside the request block
        // once the uploads finish.
        val map = mutableMapOf<String,Any?>()
        map["real_name"] = realName
        map["id_card"] = idCard
        val scope = viewModelScope
        val request = RequestLaunch<ResultBean<Any>>()
        request.loadingDes(SubmitLoadingDes)
        request.requestApi {
            // Each upload starts with async, so all five run at the same time; the results are
            // then awaited in a fixed order.
            val bodyPic = async { api.uploadFile(getMultipartBody(body_pic)) }
            val handlePic = async { api.uploadFile(getMultipartBody(handle_pic)) }
            val frontPic = async { api.uploadFile(getMultipartBody(front_pic)) }
            val backPic = async { api.uploadFile(getMultipartBody(back_pic)) }
            val signPic = async { api.uploadFile(getMultipartBody(sign_pic)) }
            map["body_pic"] = bodyPic.await().data?.url
            map["handle_pic"] = handlePic.await().data?.url
            map["front_pic"] = frontPic.await().data?.url
            map["back_pic"] = backPic.await().data?.url
            map["sign_pic"] = signPic.await().data?.url
            @Suppress("UNCHECKED_CAST")
            api.authenticate(map as Map<String, String>) }
        // These fall back to defaults when the request has no callback; loadingDes was set above,
        // so SubmitLoadingDes supplies the text.
        val errorStatus = request.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
        val loadingStatus = request.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
        val loadingDes = request.loadingDesCallBack?.invoke() ?: "加载中..."
        // placeholder result that carries the loading and error states to the observers
        val declaredConstructor = ResultBean::class.java.getDeclaredConstructor()
        // This lets newInstance call the no-argument constructor even if it is not public.
        declaredConstructor.isAccessible = true
        val provider = declaredConstructor.newInstance() as ResultBean<Any>
        // With LOADING_NO no placeholder is posted; otherwise observers get the loading state
        // before the request starts.
        if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
            provider.msgBean.status = loadingStatus.viewStatus
            provider.msgBean.loadingMsg = loadingDes
            resultData.value = provider
        }
        request.onStartCallBack?.invoke()
        val liveData = resultData
        // Failures are turned into a message bean with the error status and put on the same
        // placeholder object, which is then posted again.
        scope.launch(CoroutineExceptionHandler { _, exception ->
            LogUtils.e("exceotion", exception.message)
            val bean = exception.converterError()
            bean.status = errorStatus.viewStatus
            provider.msgBean = bean
            request.onErrorCallBack?.invoke(exception, bean)
            liveData.value = provider
        }) {
            // The launched coroutine is passed as the scope, so the async uploads are its
            // children; a missing request block throws code 100800.
            val result = request.requestCallBack?.invoke(this)
                ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
            // Any code outside the configured success codes goes to the exception handler with the
            // server's own code and message.
            if (!BaseApplication.application.requestConfig().successCode.contains(result.code)) {
                throw NetExceptionHandle.ServerException(result.code, result.msg)
            }
            provider.msgBean.status = ViewStatus.SUCCESS
            // On success observers receive the server result itself, not the placeholder.
            liveData.value = result
            request.onSuccessCallBack?.invoke(result)
            request.onCompleteCallBack?.invoke()
        }
        return liveData
    }
}
