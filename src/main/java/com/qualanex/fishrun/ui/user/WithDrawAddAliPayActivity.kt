/*
 * Saves a name and Alipay account for the rider through RiderApi.saveAccount. If the intent
 * carries a bean with a non-zero id, that bean fills the fields and its id is sent with the
 * request. The click handler checks the input and builds the request parameters. It then runs the
 * RequestLaunch callbacks by hand inside lifecycleScope, pushing loading, error or success state
 * into a local LiveData.
 */
package com.qualanex.fishrun.ui.user

import android.os.Bundle
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.qualanex.fishrun.R
import com.qualanex.fishrun.api.RiderApi
import com.qualanex.fishrun.bean.CashAccountBean
import com.solrebex.net.ResultBean
import com.solrebex.toolslibrary.base.BaseActivity
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewErrorStatus
import com.solrebex.toolslibrary.net.ViewLoadingStatus
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.showToast
import com.solrebex.toolslibrary.utils.extension.converterError
import com.solrebex.toolslibrary.utils.extension.string
import kotlinx.android.synthetic.main.activity_add_ali_pay.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get

class WithDrawAddAliPayActivity : BaseActivity() {

    /**
     * Resolved from Koin on first use, which is a click on the main thread, so the lazy block
     * needs no locking.
     */
    private val api: RiderApi by lazy(LazyThreadSafetyMode.NONE) {
        get<RiderApi>()
    }


    /**
     * Set in processLogic before the click listener is attached, so the listener can always read
     * it.
     */
    private lateinit var cashAccountBean: CashAccountBean

    override fun getLayoutId() = R.layout.activity_add_ali_pay

    override fun processLogic(savedInstanceState: Bundle?) {
        setTopTitle("添加支付宝")
        // The "bean" extra is required: if it is missing, the `!!` throws and the screen crashes.
        cashAccountBean = intent.getParcelableExtra<CashAccountBean>("bean")!!
        // An id of 0 means a new account; any other id fills the fields in.
        if (cashAccountBean.id != 0) {
            nameEt.setText(cashAccountBean.name)
            accountEt.setText(cashAccountBean.account)
        }
        bindTv.setOnClickListener(BindClickListener())
    }

    override fun initViewClickListeners() {
    }

    override fun liveDataListener() {
    }

    inner class BindClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // For example, a bean with id 5 gives id=5, pay_type=1, name and account; a new
            // account leaves out id.
            val params = mutableMapOf<String, String>()
            if (cashAccountBean.id != 0) {
                params["id"] = cashAccountBean.id.toString()
            }
            params["pay_type"] = "1"
            val name = nameEt.text.string()
            val account = accountEt.text.string()
            if (name.isEmpty()) {
                showToast("请输入姓名")
                return
            }
            params["name"] = name
            if (account.isEmpty()) {
                showToast("请输入支付宝账户")
                return
            }
            params["account"] = account

            val liveData = MutableLiveData<ResultBean<Any>>()
            // The LiveData is created fresh on each click, so this check always passes and
            // subscribe runs.
            if (!liveData.hasActiveObservers()) {
                liveData.subscribe()
            }
            val scope = lifecycleScope
            val requestLaunch = RequestLaunch<ResultBean<Any>>()
            // These calls only store callbacks; nothing runs until the launch below calls
            // requestCallBack.
            requestLaunch.requestApi {
                api.saveAccount(params)
            }
            requestLaunch.onSuccess {
                showToast("绑定成功")
                finish()

            }
            // Because no error, loading or description callbacks were set, the defaults apply: an
            // error toast, a loading dialog and "加载中...".
            val errorStatus = requestLaunch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
            val loadingStatus = requestLaunch.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
            val loadingDes = requestLaunch.loadingDesCallBack?.invoke() ?: "加载中..."

            // Placeholder result that carries the loading and error state to the observer
            val constructor = ResultBean::class.java.getDeclaredConstructor()
            // The no-arg constructor is opened by reflection. The same result instance carries the
            // loading state and later the error or success status.
            constructor.isAccessible = true
            @Suppress("UNCHECKED_CAST")
            val result = constructor.newInstance() as ResultBean<Any>
            // With LOADING_NO, nothing is posted before the request starts.
            if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
                result.msgBean.status = loadingStatus.viewStatus
                result.msgBean.loadingMsg = loadingDes
                liveData.value = result
            }
            requestLaunch.onStartCallBack?.invoke()

            // Every failure, including the two ServerExceptions thrown below, ends here. The
            // exception is turned into a msgBean with the chosen error status and posted.
            val exceptionHandler = CoroutineExceptionHandler { _, exception ->
                LogUtils.e("exceotion", exception.message)
                val msgBean = exception.converterError()
                msgBean.status = errorStatus.viewStatus
                result.msgBean = msgBean
                requestLaunch.onErrorCallBack?.invoke(exception, msgBean)
                liveData.value = result
            }
            scope.launch(exceptionHandler) {
                val response = requestLaunch.requestCallBack?.invoke(this)
                    ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
                // A response is a failure unless its code is in the app's configured successCode
                // list.
                if (!BaseApplication.application.requestConfig().successCode.contains(response.code)) {
                    throw NetExceptionHandle.ServerException(response.code, response.msg)
                }
                result.msgBean.status = ViewStatus.SUCCESS
                // The observer receives the response itself, not result, so the status set just
                // above is not what gets posted.
                liveData.value = response
                requestLaunch.onSuccessCallBack?.invoke(response)
                requestLaunch.onCompleteCallBack?.invoke()
            }
        }
    }
}
