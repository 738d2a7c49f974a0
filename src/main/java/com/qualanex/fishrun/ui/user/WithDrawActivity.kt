/*
 * Lets the user withdraw either their balance or their deposit to the cash account passed in the
 * intent. processLogic reads the mode and account, fills the account labels, wires the submit
 * button and then calls loadUserInfo, which sets money from the user's balance or deposit. Both
 * network calls follow one pattern: a fresh LiveData is handed to subscribe, a RequestLaunch holds
 * the callbacks, a placeholder ResultBean carries the loading state, and a lifecycleScope
 * coroutine runs the request. In that coroutine, failures and non-success codes reach a
 * CoroutineExceptionHandler that posts the converted error on the placeholder.
 */
package com.qualanex.fishrun.ui.user

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.qualanex.fishrun.R
import com.qualanex.fishrun.api.RiderApi
import com.qualanex.fishrun.bean.CashAccountBean
import com.qualanex.fishrun.bean.Userinfo
import com.solrebex.net.ResultBean
import com.solrebex.toolslibrary.base.BaseActivity
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewErrorStatus
import com.solrebex.toolslibrary.net.ViewLoadingStatus
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.net.bean.BaseResultProvider
import com.solrebex.toolslibrary.net.bean.NetMsgBean
import com.solrebex.toolslibrary.utils.BaseTextWatcher
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.showToast
import com.solrebex.toolslibrary.utils.extension.converterError
import com.solrebex.toolslibrary.utils.extension.gone
import com.solrebex.toolslibrary.utils.extension.string
import com.solrebex.toolslibrary.widget.ClearEditText
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class WithDrawActivity : BaseActivity() {
    /**
     * Filled in processLogic from the "bean" extra; being lateinit, any read before that throws.
     */
    lateinit var cashAccountBean: CashAccountBean
    /**
     * Amount available for withdrawal, taken from the last successful user-info response; 0.0
     * until it arrives.
     */
    var money: Double = 0.0
    /**
     * Set from the "type" extra (default 1). The value 1 selects the balance path and any other
     * value the deposit path; it is also sent as the "type" request parameter.
     */
    var type=1


    private val service: RiderApi by inject()

    /**
     * Fetches user info and prepares the amount field for the current type. It is called at the
     * end of processLogic and again from onRetryLoad.
     */
    private fun loadUserInfo(){
        // A new LiveData on each call has no observers yet, so subscribe runs every time.
        val liveData = MutableLiveData<BaseResultProvider<*>>()
        if (!liveData.hasActiveObservers()) {
            subscribe(liveData)
        }
        val scope = lifecycleScope
        val requestLaunch = RequestLaunch<ResultBean<Userinfo>>()
        // The withdraw request falls back to ERROR_TOAST and LOADING_DIALOG, but this one asks for
        // the view-level error and loading states.
        requestLaunch.errorStatus { ViewErrorStatus.ERROR_VIEW }
        requestLaunch.loadingStatus { ViewLoadingStatus.LOADING_VIEW }
        requestLaunch.requestApi {
            service.getUserInfo()
        }
        requestLaunch.onSuccess {
            // A null data payload leaves money and the views unchanged.
            data?.let {
                if(type==1) {
                    money=it.money.toDouble()
                    // Limits input to two decimals and to the loaded balance.
                    findViewById<ClearEditText>(R.id.moneyEt).addTextChangedListener(BaseTextWatcher().setDigits(2).setMax(money))
                    findViewById<TextView>(R.id.blanceTv).text="¥$money"
                    // Fills in the full balance. For example, money 12.5 puts "12.5" in the field.
                    findViewById<TextView>(R.id.withDrawAllTv).setOnClickListener {
                        findViewById<ClearEditText>(R.id.moneyEt).setText("$money")
                    }
                }else{
                    // Deposit mode hides the tip and locks the field to the full deposit, so only
                    // the whole amount can be submitted.
                    money=it.deposit.toDouble()
                    findViewById<TextView>(R.id.blanceTv).text="¥$money"
                    findViewById<LinearLayout>(R.id.tipLl).gone()
                    // The int form of focusable only exists from API 26, so older devices rely on
                    // the next two lines alone.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        findViewById<ClearEditText>(R.id.moneyEt).focusable = View.NOT_FOCUSABLE
                    }
                    findViewById<ClearEditText>(R.id.moneyEt).isFocusableInTouchMode=false
                    findViewById<ClearEditText>(R.id.moneyEt).isEnabled=false
                    findViewById<ClearEditText>(R.id.moneyEt).setText("$money")
                }
            }
        }
        val errorStatus = requestLaunch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
        val loadingStatus = requestLaunch.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
        // No description callback is set, so the default loading text is used.
        val loadingDes = requestLaunch.loadingDesCallBack?.invoke() ?: "加载中..."
        // placeholder result that carries the loading and error state to the observer
        // Builds an empty ResultBean through its no-arg constructor, made accessible even if it is
        // not public, to carry only loading and error state.
        val constructor = ResultBean::class.java.getDeclaredConstructor()
        constructor.isAccessible = true
        val provider = constructor.newInstance()
        // With LOADING_NO no placeholder is posted before the request starts.
        if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
            provider.msgBean.status = loadingStatus.viewStatus
            provider.msgBean.loadingMsg = loadingDes
            liveData.value = provider
        }
        requestLaunch.onStartCallBack?.invoke()
        // Catches both network exceptions and the ServerExceptions thrown below. It converts them
        // to a NetMsgBean with the chosen error status and posts that bean on the same
        // placeholder.
        scope.launch(CoroutineExceptionHandler { _, exception ->
            LogUtils.e("exceotion", exception.message)
            val bean = exception.converterError()
            bean.status = errorStatus.viewStatus
            provider.msgBean = bean
            requestLaunch.onErrorCallBack?.invoke(exception, bean)
            liveData.value = provider
        }) {
            // The lambda from requestApi runs with the coroutine as receiver. Without one, the
            // request fails with code 100800.
            val result = requestLaunch.requestCallBack?.invoke(this)
                ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
            // Any code missing from the configured successCode list becomes a ServerException
            // carrying the server's code and message, so it takes the error path.
            if (!BaseApplication.application.requestConfig().successCode.contains(result.code)) {
                throw NetExceptionHandle.ServerException(result.code, result.msg)
            }
            provider.msgBean.status = ViewStatus.SUCCESS
            // The real result is posted before onSuccess runs, so observers see success before the
            // views are filled.
            liveData.value = result
            requestLaunch.onSuccessCallBack?.invoke(result)
            requestLaunch.onCompleteCallBack?.invoke()
        }
    }

    /**
     * Left empty; each request subscribes its own LiveData instead.
     */
    override fun liveDataListener() {

    }

    override fun onRetryLoad(errorMsgBean: NetMsgBean) {
        super.onRetryLoad(errorMsgBean)
        // Only the user info is reloaded; a failed withdrawal is not repeated.
        loadUserInfo()
    }

    override fun processLogic(savedInstanceState: Bundle?) {
        type=intent.getIntExtra("type",1)
        if(type==1){
            setTopTitle("余额提现")
        }else{
            setTopTitle("保障金提现")
        }
        // Callers must supply a parcelable "bean"; without it the !! throws while the screen
        // starts.
        cashAccountBean=intent.getParcelableExtra("bean")!!
        findViewById<TextView>(R.id.nameTv).text=cashAccountBean.name
        findViewById<TextView>(R.id.accountTv).text=cashAccountBean.account
        // Only pay_type 1 and 3 set a label; other values keep the layout's text.
        if(cashAccountBean.pay_type==1){
            findViewById<TextView>(R.id.typeTv).text="支付宝账号"
        }else if(cashAccountBean.pay_type==3){
            findViewById<TextView>(R.id.typeTv).text="银行卡账号"
        }
        findViewById<TextView>(R.id.submitTv).setOnClickListener {
            val moneyStr=findViewById<ClearEditText>(R.id.moneyEt).text.string()
            if(moneyStr.isEmpty()){
                showToast("请输入提现金额")
                return@setOnClickListener
            }
            // Rejects zero, negative and unreadable amounts (a lone "."). The upper limit comes
            // only from the text watcher, which is set up for type 1.
            if((moneyStr.toDoubleOrNull() ?: 0.0)<=0){
                showToast("提现金额必须大于0")
                return@setOnClickListener
            }
            // For example, type 1, pay_type 3, input "50.00" and account id 7 give type=1,
            // pay_type=3, money=50.00, aid=7.
            val params= mutableMapOf<String,String>()
            params["type"]=type.toString()
            params["pay_type"]=cashAccountBean.pay_type.toString()
            // The amount is sent exactly as typed, not reformatted from the parsed number.
            params["money"]=moneyStr
            params["aid"]=cashAccountBean.id.toString()
            val liveData = MutableLiveData<BaseResultProvider<*>>()
            if (!liveData.hasActiveObservers()) {
                subscribe(liveData)
            }
            val scope = lifecycleScope
            // The response body is not read; only its code matters.
            val requestLaunch = RequestLaunch<ResultBean<Any>>()
            requestLaunch.requestApi {
                service.withdraw(params)
            }
            requestLaunch.onSuccess {
                showToast("申请成功")
                // Deposit withdrawals return result code 400 to the caller before closing; balance
                // withdrawals close without setting a result.
                if(type==2){
                    setResult(400)
                }
                finish()
            }
            // No status callbacks are set here, so failures show as a toast and loading as a
            // dialog.
            val errorStatus = requestLaunch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
            val loadingStatus = requestLaunch.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
            val loadingDes = requestLaunch.loadingDesCallBack?.invoke() ?: "加载中..."
            // placeholder result that carries the loading and error state to the observer
            val constructor = ResultBean::class.java.getDeclaredConstructor()
            constructor.isAccessible = true
            val provider = constructor.newInstance()
            if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
                provider.msgBean.status = loadingStatus.viewStatus
                provider.msgBean.loadingMsg = loadingDes
                liveData.value = provider
            }
            requestLaunch.onStartCallBack?.invoke()
            scope.launch(CoroutineExceptionHandler { _, exception ->
                LogUtils.e("exceotion", exception.message)
                val bean = exception.converterError()
                bean.status = errorStatus.viewStatus
                provider.msgBean = bean
                requestLaunch.onErrorCallBack?.invoke(exception, bean)
                liveData.value = provider
            }) {
                val result = requestLaunch.requestCallBack?.invoke(this)
                    ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
                if (!BaseApplication.application.requestConfig().successCode.contains(result.code)) {
                    throw NetExceptionHandle.ServerException(result.code, result.msg)
                }
                provider.msgBean.status = ViewStatus.SUCCESS
                liveData.value = result
                requestLaunch.onSuccessCallBack?.invoke(result)
                requestLaunch.onCompleteCallBack?.invoke()
            }
        }
        // Runs after the button is wired, so submit can be tapped before money and the field
        // limits are in place.
        loadUserInfo()
    }

    override fun getLayoutId(): Int
        = R.layout.activity_withdraw


}
