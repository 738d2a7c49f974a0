/*
 * A screen for entering a cardholder name, card number and opening bank to save a withdrawal bank
 * account. If the account passed in has a nonzero id, its fields are filled in first. Tapping the
 * bind view checks the three fields, builds a parameter map with pay_type 3, and sends it through
 * the injected API in the activity's lifecycle coroutine scope. Loading, error and success states
 * are posted to a new LiveData passed to subscribe, and a successful save shows a toast and closes
 * the screen.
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
import kotlinx.android.synthetic.main.activity_bind_bank.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class WithDrawAddBankActivity : BaseActivity() {
    private val api: RiderApi by inject()
    private lateinit var cashAccountBean: CashAccountBean
    override fun getLayoutId() = R.layout.activity_bind_bank

    override fun initViewClickListeners() {

    }

    override fun processLogic(savedInstanceState: Bundle?) {
        setTopTitle("添加银行卡")
        // Throws if the intent has no "bean" extra. An id of 0 means a new account, so the fields
        // stay empty.
        cashAccountBean = intent.getParcelableExtra("bean")!!
        if (cashAccountBean.id != 0) {
            nameEt.setText(cashAccountBean.name)
            accountEt.setText(cashAccountBean.account)
            banknameEt.setText(cashAccountBean.bank_name)
        }
        bindTv.setOnClickListener(
            BindClickListener()
        )
    }

    override fun liveDataListener() {

    }

    inner class BindClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            val params = mutableMapOf<String, String>()
            // The id key is sent only when editing an existing account. An id of 0 leaves it out.
            if (cashAccountBean.id != 0) {
                params["id"] = "${cashAccountBean.id}"
            }
            params["pay_type"] = "3"
            val realname = nameEt.text.string()
            val account = accountEt.text.string()
            val bankName = banknameEt.text.string()
            // The checks run in order, and only the first empty field gets a toast. The request is
            // sent only when all three fields are non-empty.
            when {
                realname.isEmpty() -> {
                    showToast("请输入持卡人姓名")
                }
                account.isEmpty() -> {
                    showToast("请输入银行卡号")
                }
                bankName.isEmpty() -> {
                    showToast("请输入开户行")
                }
                else -> {
                    params["name"] = realname
                    params["account"] = account
                    params["bank_name"] = bankName
                    val liveData = MutableLiveData<ResultBean<Any>>()
                    // A freshly created LiveData has no observers, so subscribe runs on every tap
                    // that reaches this branch.
                    if (!liveData.hasActiveObservers()) {
                        subscribe(liveData)
                    }
                    val scope = lifecycleScope
                    val requestLaunch = RequestLaunch<ResultBean<Any>>()
                    requestLaunch.requestApi {
                        api.saveAccount(params)
                    }
                    requestLaunch.onSuccess {
                        showToast("绑定成功")
                        finish()
                    }
                    // Each setting falls back to a default when its callback is not set: a toast
                    // for errors, a loading dialog, and "加载中..." as the loading text.
                    val errorStatus = requestLaunch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
                    val loadingStatus = requestLaunch.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
                    val loadingDes = requestLaunch.loadingDesCallBack?.invoke() ?: "加载中..."
                    // Empty result object that carries the loading and error state to the observer
                    // The no-arg constructor is called by reflection, with access forced so it
                    // also works if it is not public.
                    val constructor = ResultBean::class.java.getDeclaredConstructor()
                    constructor.isAccessible = true
                    val provider = constructor.newInstance() as ResultBean<Any>
                    // LOADING_NO skips posting the loading state, so the observer sees nothing
                    // until the request succeeds or fails.
                    if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
                        provider.msgBean.status = loadingStatus.viewStatus
                        provider.msgBean.loadingMsg = loadingDes
                        liveData.value = provider
                    }
                    requestLaunch.onStartCallBack?.invoke()
                    // Every exception thrown in the block, including the two ServerExceptions
                    // below, ends up here. It is turned into a message bean with the chosen error
                    // status, stored on the same provider, and posted.
                    scope.launch(CoroutineExceptionHandler { _, exception ->
                        LogUtils.e("exceotion", exception.message)
                        val msgBean = exception.converterError()
                        msgBean.status = errorStatus.viewStatus
                        provider.msgBean = msgBean
                        requestLaunch.onErrorCallBack?.invoke(exception, msgBean)
                        liveData.value = provider
                    }) {
                        // With no request callback, the call fails with code 100800 and goes to
                        // the handler above.
                        val result = requestLaunch.requestCallBack?.invoke(this)
                            ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
                        // Any code missing from the app's configured success codes becomes an
                        // error carrying the server's own code and message.
                        if (!BaseApplication.application.requestConfig().successCode.contains(result.code)) {
                            throw NetExceptionHandle.ServerException(result.code, result.msg)
                        }
                        // The status is set on the provider object, but the LiveData is given the
                        // server result itself.
                        provider.msgBean.status = ViewStatus.SUCCESS
                        liveData.value = result
                        // The success callback runs first, so the toast is shown and finish is
                        // called before the complete callback.
                        requestLaunch.onSuccessCallBack?.invoke(result)
                        requestLaunch.onCompleteCallBack?.invoke()
                    }
                }
            }

        }
    }
}
