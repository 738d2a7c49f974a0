/*
 * Shows an account balance screen: a header with balance, today's income, total income and deposit
 * status, above a paged list of money history entries. startAutoRefresh inflates the header and
 * binds its views before the list starts loading. onResume calls loadBalance, which fetches user
 * info and balance together, reports loading, error and success states through a LiveData, and on
 * success fills the header. The deposit status text written there decides where a tap on the
 * deposit area navigates. ptrRequestListener fetches list pages and bindItem renders each entry.
 */
package com.qualanex.fishrun.ui.user

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.lihang.ShadowLayout
import com.qualanex.fishrun.R
import com.qualanex.fishrun.bean.MoneyHistoryListBean
import com.qualanex.fishrun.bean.Userinfo
import com.qualanex.fishrun.ui.common.BaseListActivity
import com.solrebex.net.ResultBean
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.base.RecyclerViewHolder
import com.solrebex.toolslibrary.library.decoration.SpacesItemDecoration
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewErrorStatus
import com.solrebex.toolslibrary.net.ViewLoadingStatus
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.net.bean.BaseResultProvider
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.extension.converterError
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.android.extensions.CacheImplementation
import kotlinx.android.extensions.ContainerOptions

/**
 * 账户余额
 */
@ContainerOptions(CacheImplementation.NO_CACHE)
class UserBalanceListActivity : BaseListActivity<MoneyHistoryListBean>() {

    /**
     * These five header views are assigned only in startAutoRefresh.
     */
    private lateinit var tixianTv: TextView
    private lateinit var balanceTv: TextView
    private lateinit var todayIncomeTv: TextView
    private lateinit var allIncomeTv: TextView
    private lateinit var baozhangjinStatusTv: TextView

    /**
     * Stays null until startAutoRefresh runs; setting it back to null makes loadBalance skip every
     * header update.
     */
    private var headerView: View? = null

    fun getHeaderView(): View? {
        return headerView
    }

    fun setHeaderView(headerView: View?) {
        this.headerView = headerView
    }

    private fun loadBalance() {
        // A new LiveData is created on every call, so it never has observers yet and subscribe
        // runs each time.
        val data = MutableLiveData<BaseResultProvider<*>>()
        if (!data.hasActiveObservers()) {
            subscribe(data)
        }
        val launch = RequestLaunch<ResultBean<Userinfo>>()
        launch.requestApi {
            // user info and balance are requested in parallel
            val asyncUserInfo = async { getService().getUserInfo() }
            val asyncBalance = async { getService().getBalance() }
            // User info is awaited first; the balance is only awaited and attached when the user
            // info has data, and the user info response is what the request returns.
            val userInfo = asyncUserInfo.await()
            val info = userInfo.data
            if (info != null) {
                info.balanceBean = asyncBalance.await().data
            }
            userInfo
        }
        launch.onSuccess {
            val balanceInfo = it.data
            // headerView stays null until startAutoRefresh inflates it. This check keeps the lateinit
            // header views from being touched before they are assigned.
            if (balanceInfo != null && headerView != null) {
                val balanceBean = balanceInfo.balanceBean
                balanceTv.text = balanceBean?.money
                todayIncomeTv.text = "¥${balanceBean?.today_money}"
                allIncomeTv.text = "¥${balanceBean?.total_money}"
                // A deposit of 0 shows "未缴纳", anything else shows "去提现". The click handler in
                // startAutoRefresh compares against these exact strings, so both places must change
                // together.
                if (balanceInfo.deposit.toDouble() == 0.0) {
                    baozhangjinStatusTv.text = "未缴纳"
                } else {
                    baozhangjinStatusTv.text = "去提现"
                }
            }
        }
        // Defaults when the launcher gives nothing: errors show as a toast, loading shows a dialog
        // with "加载中...".
        val status: ViewErrorStatus = launch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
        var loadingStatus: ViewLoadingStatus? = launch.loadingStatusCallBack?.invoke()
        if (loadingStatus == null) {
            loadingStatus = ViewLoadingStatus.LOADING_DIALOG
        }
        var msg: String? = launch.loadingDesCallBack?.invoke()
        if (msg == null) {
            msg = "加载中..."
        }
        // Builds an empty ResultBean through its no-arg constructor, made accessible so a
        // non-public one also works. The same provider carries the loading state, then any error.
        val constructor = ResultBean::class.java.getDeclaredConstructor()
        constructor.isAccessible = true
        val provider = constructor.newInstance()
        // With LOADING_NO nothing is posted before the request, so no loading state reaches the
        // observer.
        if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
            provider.msgBean.status = loadingStatus.viewStatus
            provider.msgBean.loadingMsg = msg
            data.value = provider
        }
        launch.onStartCallBack?.invoke()
        // Every failure ends here, including a missing request block and a code outside the
        // success list. The exception becomes an error bean with the chosen error status, replaces
        // the provider's message, goes to onErrorCallBack, and the provider is posted.
        lifecycleScope.launch(CoroutineExceptionHandler { _, exception ->
            LogUtils.e("exceotion", exception.message)
            val errorBean = exception.converterError()

            errorBean.status = status.viewStatus

            provider.msgBean = errorBean
            launch.onErrorCallBack?.invoke(exception, errorBean)
            data.value = provider
        }) {
            // A launcher with no request block fails right away with a ServerException.
            val result = launch.requestCallBack?.invoke(this)
                ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
            // Success is decided by the app's configured successCode list, not by the HTTP result.
            if (BaseApplication.application.requestConfig()
                    .successCode.contains(result.code)
            ) {
                provider.msgBean.status = ViewStatus.SUCCESS
                //赋值给liveData回调出去
                data.value = result
                launch.onSuccessCallBack?.invoke(result)
                launch.onCompleteCallBack?.invoke()
            } else {
                throw NetExceptionHandle.ServerException(result.code, result.msg)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the header refreshes after returning from the deposit or
        // withdraw screens.
        loadBalance()
    }

    override fun startAutoRefresh() {
        // The header and its views must be set up before it is attached and before
        // super.startAutoRefresh starts loading.
        val head = layoutInflater.inflate(R.layout.user_blance_header, null, false)
        this.headerView = head
        tixianTv = head.findViewById(R.id.tixianTv)
        balanceTv = head.findViewById(R.id.balanceTv)
        todayIncomeTv = head.findViewById(R.id.todayIncomeTv)
        allIncomeTv = head.findViewById(R.id.allIncomeTv)
        baozhangjinStatusTv = head.findViewById(R.id.baozhangjinStatusTv)
        head.findViewById<ShadowLayout>(R.id.baozhanjinSl).apply {
            setOnClickListener {
                // Before loadBalance succeeds the text matches neither value, so a tap does
                // nothing.
                val status = baozhangjinStatusTv.text
                if ("未缴纳" == status) {
                    startActivity(Intent(this@UserBalanceListActivity, UserDepositActivity::class.java))
                } else if ("去提现" == status) {
                    startActivity(Intent(this@UserBalanceListActivity, WithDrawAccountListActivity::class.java).apply {
                        // The deposit path opens the account list with type 2, the withdraw button
                        // below with type 1; both pass add as false.
                        putExtra("type", 2)
                        putExtra("add", false)
                    })
                }
            }
        }
        tixianTv.setOnClickListener {
            startActivity(Intent(this@UserBalanceListActivity, WithDrawAccountListActivity::class.java).apply {
                putExtra("type", 1)
                putExtra("add", false)
            })
        }
        // The header is given to the adapter and isHeaderAndEmpty is set before
        // super.startAutoRefresh, so both are in place when the first page loads.
        headerView?.let { requireAdapter().setHeaderView(it) }
        requireAdapter().isHeaderAndEmpty = true
        super.startAutoRefresh()
    }

    override fun getItemLayoutId(viewType: Int) = R.layout.user_balance_item

    override fun bindItem(holder: RecyclerViewHolder, item: MoneyHistoryListBean, position: Int): Unit = with(holder) {
        val tvType = findViewById<TextView>(R.id.moneyTypeTv)
        val tvTime = findViewById<TextView>(R.id.moneyTimeTv)
        val tvNum = findViewById<TextView>(R.id.moneyNumTv)
        tvTime.text = item.createtime
        tvType.text = item.memo
        // The amount is shown as received with a "¥" prefix, e.g. "-5.00" shows as "¥-5.00".
        tvNum.text = "¥" + item.money
        tvNum.setTextColor(
            resources.getColor(
                if (item.money.toDouble() > 0)
                    R.color.resultGreen
                else
                    R.color.red
            )
        )
    }

    override fun ptrRequestListener(isLoadingMore: Boolean) {
        // Paging state lives in listHelper; the query map it builds is passed straight to
        // getMoneyList.
        listHelper.request(isLoadingMore) {
            requestApi { _, map: Map<String, String> -> this@UserBalanceListActivity.getService().getMoneyList(map) }
        }
    }

    override fun subscribeList() {
        setTopTitle("账户余额")
        // Adds item spacing to the list before super.subscribeList sets up the list observers.
        recyclerView.addItemDecoration(
            SpacesItemDecoration(
                this@UserBalanceListActivity,
                0,
                0,
                0f,
                15f,
                15f,
                1,
                0
            )
        )
        super.subscribeList()
    }
}
