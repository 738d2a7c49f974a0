/*
 * Adds or edits a WeChat withdrawal account. The screen reads a CashAccountBean from the "bean"
 * intent extra and pre-fills the name and account fields when its id is nonzero. Tapping bindTv
 * validates the fields and builds a parameter map with pay_type "2". It then runs
 * RiderApi.saveAccount on the activity's lifecycleScope and pushes loading, error and response
 * states into a LiveData that the activity subscribes to. On success it shows a toast and
 * finishes.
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
import com.solrebex.toolslibrary.net.bean.BaseResultProvider
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.showToast
import com.solrebex.toolslibrary.utils.extension.converterError
import com.solrebex.toolslibrary.utils.extension.string
import kotlinx.android.synthetic.main.activity_withdraw_addwx.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class WithDrawAddWXActivity : BaseActivity() {
    /**
     * Koin resolves this lazily on first access.
     */
    private val api: RiderApi by inject()
    private lateinit var cashAccountBean: CashAccountBean
    override fun getLayoutId() = R.layout.activity_withdraw_addwx
    override fun initViewClickListeners() {

    }

    override fun processLogic(savedInstanceState: Bundle?) {
        setTopTitle("添加微信")
        // A missing "bean" extra throws here. The listener reads this lateinit field, so it must
        // be set before bindTv gets its listener.
        cashAccountBean = intent.getParcelableExtra("bean")!!
        // An id of 0 marks a new account, so the fields stay empty.
        if(cashAccountBean.id!=0){
            nameEt.setText(cashAccountBean.name)
            accountEt.setText(cashAccountBean.account)
        }
        bindTv.setOnClickListener(BindClickListener(this))
    }

    override fun liveDataListener() {

    }
    private class BindClickListener(private val activity: WithDrawAddWXActivity):View.OnClickListener{
        override fun onClick(v: View) {
            val params = mutableMapOf<String,String>()
            // Only an existing account sends its id; a new account posts no id key.
            if(activity.cashAccountBean.id!=0){
                params["id"] = activity.cashAccountBean.id.toString()
            }
            params["pay_type"] = "2"
            val name = activity.nameEt.text.string()
            val account = activity.accountEt.text.string()
            // The name is checked before the account. Each failure shows a toast and returns
            // before any request is made.
            if(name.isEmpty()){
                showToast("请输入姓名")
                return
            }
            params["name"] = name
            if(account.isEmpty()){
                showToast("请输入微信账号")
                return
            }
            params["account"] = account

            val liveData = MutableLiveData<BaseResultProvider<*>>()
            // A fresh LiveData is created on every click and has no observers yet, so subscribe
            // always runs.
            if (!liveData.hasActiveObservers()) {
                activity.subscribe(liveData)
            }
            val scope = activity.lifecycleScope
            val request = RequestLaunch<ResultBean<Any>>()
            request.requestApi{
                activity.api.saveAccount(params)
            }
            request.onSuccess{
                showToast("绑定成功")
                activity.finish()
            }
            // Each value falls back to a default when the request sets no callback: an error
            // toast, a loading dialog and "加载中...".
            val errorStatus = request.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
            val loadingStatus = request.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
            val loadingDes = request.loadingDesCallBack?.invoke() ?: "加载中..."
            // Placeholder result carrying the loading / error state shown before the response arrives
            val constructor = ResultBean::class.java.getDeclaredConstructor()
            // Setting isAccessible lets newInstance call the no-argument constructor even if it is
            // not public.
            constructor.isAccessible = true
            val result: BaseResultProvider<*> = constructor.newInstance()
            // With LOADING_NO, no placeholder is posted and the observer first sees the outcome.
            if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
                result.msgBean.status = loadingStatus.viewStatus
                result.msgBean.loadingMsg = loadingDes
                liveData.value = result
            }
            request.onStartCallBack?.invoke()
            // Any thrown exception becomes a msgBean tagged with errorStatus. It is stored in the
            // same placeholder result and reposted, so the observer replaces the loading state
            // with the error.
            scope.launch(CoroutineExceptionHandler { _, exception ->
                LogUtils.e("exceotion", exception.message)
                val msgBean = exception.converterError()
                msgBean.status = errorStatus.viewStatus
                result.msgBean = msgBean
                request.onErrorCallBack?.invoke(exception, msgBean)
                liveData.value = result
            }) {
                // With no requestCallBack, a ServerException with code 100800 is raised and goes
                // through the handler above.
                val response = request.requestCallBack?.invoke(this)
                    ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
                // A response whose code is not in the configured successCode set is rethrown as a
                // ServerException, so business failures take the same error path as network ones.
                if (!BaseApplication.application.requestConfig().successCode.contains(response.code)) {
                    throw NetExceptionHandle.ServerException(response.code, response.msg)
                }
                result.msgBean.status = ViewStatus.SUCCESS
                liveData.value = response
                // onSuccess runs after the LiveData update, so the toast and finish come after
                // observers get the response.
                request.onSuccessCallBack?.invoke(response)
                request.onCompleteCallBack?.invoke()
            }
        }

    }
}
