/*
 * Holds the account screen's register and reset-password flows, each of which checks its form
 * input and then sends one network request through RiderApi. A failed check calls retrunToast on
 * the method's LiveData and returns at once, so no request is made. A valid input is put into a
 * parameter map and wrapped in a RequestLaunch. The same LiveData then receives a loading state,
 * and later either the server response or an error bean from the coroutine exception handler.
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
import com.solrebex.toolslibrary.utils.retrunToast
import java.util.LinkedHashMap
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

/**
 * The two LiveData fields are created once per instance, and every call of a method returns the
 * same object, so observers see the states of all calls in order.
 */
class AccountViewModel(val api: RiderApi) : BaseViewModel() {
    private var userLiveData = NetLiveData<UserParent>()
    private var resultLiveData = NetLiveData<Any>()
    /**
     * Checks run in this order: phone empty, phone format, captcha empty, password empty, password
     * length, password characters; only the first failure is reported.
     */
    fun register(phone: String, captcha: String, password: String, inviteCode: String? = "", platform: String? = "", code: String? = "", json: String? = ""): NetLiveData<UserParent> {
        if(TextUtils.isEmpty(phone)){
            retrunToast(userLiveData, "请输入手机号")
            return userLiveData
        }
        if(!RegexUtils.isMobileExact(phone)){
            retrunToast(userLiveData, "手机号格式不正确")
            return userLiveData
        }
        if(TextUtils.isEmpty(captcha)){
            retrunToast(userLiveData, "请输入短信验证码")
            return userLiveData
        }
        if(TextUtils.isEmpty(password)){
            retrunToast(userLiveData, "密码不能为空")
            return userLiveData
        }

        // Length is checked before characters, so "abc12" fails here (5 characters) and "abc-123"
        // passes here but fails the regex below because of the hyphen.
        if (password.length<6||password.length>20){
            retrunToast(userLiveData,"请输入6到20位密码")
            return userLiveData

        }
        //验证规则
        val pattern = Pattern.compile("^[0-9a-zA-Z_]{1,}\$")
        val matcher = pattern.matcher(password)

        if (!matcher.matches()){
            retrunToast(userLiveData,"密码格式不正确(数字、字母或下划线)")
            return userLiveData
        }

        // The phone number is sent under both the mobile and username keys.
        val map = mutableMapOf<String,String>()
        map["mobile"]=phone
        map["username"]=phone
        map["code"] = captcha
        map["password"] = password
        // Optional arguments default to "" and are added only when non-null and non-empty, so an
        // absent value is omitted rather than sent blank.
        if (!inviteCode.isNullOrEmpty()) {
            map.put("invite_code", inviteCode)
        }
        if (!platform.isNullOrEmpty()) {
            map.put("platform", platform)
        }
        if (!code.isNullOrEmpty()) {
            map.put("code", code)
        }
        if (!json.isNullOrEmpty()) {
            map.put("json", json)
        }
        val request = RequestLaunch<ResultBean<UserParent>>()
        request.requestApi { api.register(map) }
        // When a callback is unset or returns null, errors show as a toast and loading as a dialog
        // with the default text.
        val errorStatus = request.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
        val loadingStatus = request.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
        val loadingDes = request.loadingDesCallBack?.invoke() ?: "加载中..."
        // the result holder is created through its declared no-arg constructor
        val constructor = ResultBean::class.java.getDeclaredConstructor()
        constructor.isAccessible = true
        val result = constructor.newInstance() as ResultBean<UserParent>
        if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
            result.msgBean.status = loadingStatus.viewStatus
            result.msgBean.loadingMsg = loadingDes
            userLiveData.value = result
        }
        request.onStartCallBack?.invoke()
        // Gets any exception thrown in the coroutine below, including the two ServerExceptions. It
        // converts the exception into an error bean with the chosen error status and publishes the
        // same result object.
        val exceptionHandler = CoroutineExceptionHandler { _, exception ->
            LogUtils.e("exceotion", exception.message)
            val bean = exception.converterError()
            bean.status = errorStatus.viewStatus
            result.msgBean = bean
            request.onErrorCallBack?.invoke(exception, bean)
            userLiveData.value = result
        }
        // viewModelScope runs on the main dispatcher, so setting value directly here and in the
        // handler is allowed. The job is cancelled when the ViewModel is cleared.
        viewModelScope.launch(exceptionHandler) {
            // A null response is turned into ServerException 100800 so that it takes the same
            // error path as a server failure.
            val response = request.requestCallBack?.invoke(this)
                ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
            // The response counts as success only if its code is one of the app-wide successCode
            // values. Any other code is thrown with the server's own msg. Success and complete
            // callbacks run only after the response has been published.
            if (!BaseApplication.application.requestConfig().successCode.contains(response.code)) {
                throw NetExceptionHandle.ServerException(response.code, response.msg)
            }
            result.msgBean.status = ViewStatus.SUCCESS
            userLiveData.value = response
            request.onSuccessCallBack?.invoke(response)
            request.onCompleteCallBack?.invoke()
        }
        return userLiveData
    }

    /**
     * Uses the same validation order and request lifecycle as register, but publishes to
     * resultLiveData with an untyped payload.
     */
    fun resetPassword(phone: String, captcha: String, password: String): NetLiveData<Any> {
        if(TextUtils.isEmpty(phone)){
            retrunToast(resultLiveData, "请输入手机号")
            return resultLiveData
        }
        if(!RegexUtils.isMobileExact(phone)){
            retrunToast(resultLiveData, "手机号格式不正确")
            return resultLiveData
        }
        if(TextUtils.isEmpty(captcha)){
            retrunToast(resultLiveData, "请输入短信验证码")
            return resultLiveData
        }
        if(TextUtils.isEmpty(password)){
            retrunToast(resultLiveData, "密码不能为空")
            return resultLiveData
        }

        if (password.length<6||password.length>20){
            retrunToast(resultLiveData,"请输入6到20位密码")
            return resultLiveData

        }
        val pattern = Pattern.compile("^[0-9a-zA-Z_]{1,}\$")
        val matcher = pattern.matcher(password)

        if (!matcher.matches()){
            retrunToast(resultLiveData,"密码格式不正确(数字、字母或下划线)")
            return resultLiveData
        }

        // Only mobile, captcha and newpassword are sent, and the LinkedHashMap keeps them in
        // insertion order.
        val map = LinkedHashMap<String, String>()
        map["mobile"] = phone
        map["captcha"] = captcha
        map["newpassword"] = password
        val request = RequestLaunch<ResultBean<Any>>()
        request.requestApi { api.resetPassword(map) }
        val errorStatus = request.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
        val loadingStatus = request.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
        val loadingDes = request.loadingDesCallBack?.invoke() ?: "加载中..."
        // the result holder is created through its declared no-arg constructor
        val constructor = ResultBean::class.java.getDeclaredConstructor()
        constructor.isAccessible = true
        val result = constructor.newInstance() as ResultBean<Any>
        if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
            result.msgBean.status = loadingStatus.viewStatus
            result.msgBean.loadingMsg = loadingDes
            resultLiveData.value = result
        }
        // onStartCallBack runs after the loading state is published and before the request
        // coroutine starts.
        request.onStartCallBack?.invoke()
        val exceptionHandler = CoroutineExceptionHandler { _, exception ->
            LogUtils.e("exceotion", exception.message)
            val bean = exception.converterError()
            bean.status = errorStatus.viewStatus
            result.msgBean = bean
            request.onErrorCallBack?.invoke(exception, bean)
            resultLiveData.value = result
        }
        viewModelScope.launch(exceptionHandler) {
            val response = request.requestCallBack?.invoke(this)
                ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
            // For example, a response code missing from successCode goes to the exception handler,
            // and the observer gets the error bean instead of the response.
            if (!BaseApplication.application.requestConfig().successCode.contains(response.code)) {
                throw NetExceptionHandle.ServerException(response.code, response.msg)
            }
            result.msgBean.status = ViewStatus.SUCCESS
            resultLiveData.value = response
            request.onSuccessCallBack?.invoke(response)
            request.onCompleteCallBack?.invoke()
        }
        return resultLiveData
    }
}
