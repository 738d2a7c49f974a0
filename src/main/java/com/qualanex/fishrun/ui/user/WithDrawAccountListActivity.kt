/*
 * Shows the rider's three withdrawal account slots (Alipay, WeChat, bank card) and routes taps to
 * add or withdraw screens. processLogic reads the intent extras and binds an adapter to the shared
 * accountList. Each onResume fetches the bound accounts, tracks loading and error states through a
 * LiveData, and rebuilds the list in place. Whether each row offers a withdraw button depends on
 * addMode.
 */
package com.qualanex.fishrun.ui.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qualanex.fishrun.R
import com.qualanex.fishrun.api.RiderApi
import com.qualanex.fishrun.bean.CashAccountBean
import com.solrebex.net.ResultBean
import com.solrebex.toolslibrary.base.BaseActivity
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.base.RecyclerAdapter
import com.solrebex.toolslibrary.base.RecyclerViewHolder
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewErrorStatus
import com.solrebex.toolslibrary.net.ViewLoadingStatus
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.net.bean.BaseResultProvider
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.extension.converterError
import com.solrebex.toolslibrary.utils.extension.gone
import com.solrebex.toolslibrary.utils.extension.visible
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class WithDrawAccountListActivity : BaseActivity() {
    /**
     * Read from the "type" extra (default 1) and only passed on to WithDrawActivity.
     */
    var accountType: Int = 1
    /**
     * When false, rows with a bound account show the confirm button that opens the withdraw
     * screen.
     */
    var addMode: Boolean = true
    private lateinit var adapter: RecyclerAdapter<CashAccountBean>
    /**
     * Backs the adapter by reference, so it is cleared and refilled in place rather than replaced,
     * followed by notifyDataSetChanged.
     */
    val accountList: MutableList<CashAccountBean> = mutableListOf()
    private val api: RiderApi by inject()

    override fun getLayoutId(): Int {
        return R.layout.activity_withdraw_account_list
    }

    override fun initViewClickListeners() {

    }

    override fun liveDataListener() {

    }

    /**
     * Only result code 400 closes this screen; any other result leaves it open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 400) {
            finish()
        }
    }

    /**
     * Runs on every resume, so the list is refetched after returning from any add or withdraw
     * screen.
     */
    override fun onResume() {
        super.onResume()
        // A new LiveData is built on each resume and passed to subscribe before any value is
        // posted.
        val liveData = MutableLiveData<BaseResultProvider<*>>()
        if (!liveData.hasActiveObservers()) {
            subscribe(liveData)
        }
        val scope = lifecycleScope
        val requestLaunch = RequestLaunch<ResultBean<List<CashAccountBean>>>()
        requestLaunch.requestApi {
            api.getWithdrawAccounts()
        }
        // After a successful response the list always holds exactly three rows in the order
        // Alipay, WeChat, bank.
        requestLaunch.onSuccess {
            // one entry per pay type; bound accounts replace the placeholders
            var ali = CashAccountBean(pay_type = 1,
                    icon = R.mipmap.account_alipay,
                    des = "请添加支付宝账户")
            var wx = CashAccountBean(pay_type = 2,
                    icon = R.mipmap.account_wechat,
                    des = "请添加微信账户")
            var bank = CashAccountBean(pay_type = 3,
                    icon = R.mipmap.account_bank,
                    des = "请添加银行卡")

            // A server item with pay_type 1 to 3 replaces its placeholder, keeping its own fields
            // but taking a fixed icon and description; other pay types are ignored, and a later
            // duplicate wins. For example, a response holding only a pay_type 3 item yields two
            // placeholders plus that bank account.
            data?.apply {
                for (item in this) {
                    when (item.pay_type) {
                        1 -> ali = item.copy(des = "请添加支付宝账户",
                                icon = R.mipmap.account_alipay)
                        2 -> wx = item.copy(des = "请授权绑定微信账户",
                                icon = R.mipmap.account_wechat)
                        3 -> bank = item.copy(des = "请添加银行卡",
                                icon = R.mipmap.account_bank)
                    }
                }
            }

            accountList.clear()
            accountList.add(ali)
            accountList.add(wx)
            accountList.add(bank)
            adapter.notifyDataSetChanged()
        }
        // Fall back to toast errors, a loading dialog and a default loading text when no callback
        // supplies these.
        val errorStatus = requestLaunch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
        val loadingStatus = requestLaunch.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
        val loadingDes = requestLaunch.loadingDesCallBack?.invoke() ?: "加载中..."
        // empty result used to carry the loading and error states
        val constructor = ResultBean::class.java.getDeclaredConstructor()
        constructor.isAccessible = true
        val provider = constructor.newInstance()
        // With LOADING_NO, no loading state is posted before the request.
        if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
            provider.msgBean.status = loadingStatus.viewStatus
            provider.msgBean.loadingMsg = loadingDes
            liveData.value = provider
        }
        requestLaunch.onStartCallBack?.invoke()
        // Any exception thrown in the block, including the two ServerExceptions below, ends up
        // here: it is converted to a message bean marked with the chosen error status, then
        // reported through the error callback and the LiveData.
        scope.launch(CoroutineExceptionHandler { _, exception ->
            LogUtils.e("exceotion", exception.message)
            val msgBean = exception.converterError()
            msgBean.status = errorStatus.viewStatus
            provider.msgBean = msgBean
            requestLaunch.onErrorCallBack?.invoke(exception, msgBean)
            liveData.value = provider
        }) {
            // The request callback runs with the coroutine scope as receiver; if none is set, the
            // request fails with code 100800.
            val result = requestLaunch.requestCallBack?.invoke(this)
                    ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
            // A response whose code is not in the configured success codes is turned into an error
            // carrying the server's code and message.
            if (!BaseApplication.application.requestConfig().successCode.contains(result.code)) {
                throw NetExceptionHandle.ServerException(result.code, result.msg)
            }
            provider.msgBean.status = ViewStatus.SUCCESS
            // On success, the response itself is posted rather than the status holder, and the
            // success callback that rebuilds the list runs afterwards.
            liveData.value = result
            requestLaunch.onSuccessCallBack?.invoke(result)
            requestLaunch.onCompleteCallBack?.invoke()
        }
    }

    override fun processLogic(savedInstanceState: Bundle?) {
        // The title's right-hand action opens the third-party binding screen.
        setTopTitle("提现账户", "实名授权") {
            startActivity(Intent(this, BindThirdAccountActivity::class.java))
        }

        accountType = intent.getIntExtra("type", 1)
        addMode = intent.getBooleanExtra("add", true)
        adapter = object : RecyclerAdapter<CashAccountBean>(accountList) {
            override fun bindData(holder: RecyclerViewHolder, item: CashAccountBean, position: Int): Unit = with(holder) {
                val ivImg = findViewById<ImageView>(R.id.ivImg)
                val tvName = findViewById<TextView>(R.id.tvName)
                val tvNumber = findViewById<TextView>(R.id.tvNumber)
                val llInfo = findViewById<LinearLayout>(R.id.llInfo)
                val tvDes = findViewById<TextView>(R.id.tvDes)
                val btnConfirm = findViewById<TextView>(R.id.btnConfirm)
                // Hidden first on every bind so a recycled row never keeps the button from an
                // earlier item.
                btnConfirm.visibility = View.GONE
                ivImg.setImageResource(item.icon)
                // An empty name marks an unbound slot, which shows only its description.
                if (item.name.isEmpty()) {
                    llInfo.gone()
                    tvDes.visible()
                    tvDes.text = item.des
                } else {
                    llInfo.visible()
                    tvDes.gone()
                    tvName.text = item.name
                    tvNumber.text = item.account

                    if (!addMode) {
                        btnConfirm.visible()
                    } else {
                        btnConfirm.gone()
                    }
                }

                // Set on every row, but the button is visible only for bound accounts when addMode
                // is false; the result is handled by onActivityResult.
                btnConfirm.setOnClickListener {
                    startActivityForResult(Intent(this@WithDrawAccountListActivity, WithDrawActivity::class.java).apply {
                        putExtra("bean", item)
                        putExtra("type", accountType)
                    }, 200)
                }
            }

            override fun getLayoutIdByType(viewType: Int): Int {
                return R.layout.item_withdraw_account
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // A row tap opens the add screen for its pay type: 1 Alipay, 2 WeChat, and anything else
        // the bank card screen. Each screen receives the tapped bean.
        adapter.setListener {
            onItemClickListener({ cashAccountBean, _, _ ->
                LogUtils.e(cashAccountBean)
                when (cashAccountBean.pay_type) {
                    1 -> {
                        startActivity(Intent(this@WithDrawAccountListActivity, WithDrawAddAliPayActivity::class.java).apply {
                            putExtra("bean", cashAccountBean)
                        })
                    }

                    2 -> {
                        startActivity(Intent(this@WithDrawAccountListActivity, WithDrawAddWXActivity::class.java).apply {
                            putExtra("bean", cashAccountBean)
                        })
                    }
                    else -> {
                        startActivity(Intent(this@WithDrawAccountListActivity, WithDrawAddBankActivity::class.java).apply {
                            putExtra("bean", cashAccountBean)
                        })
                    }
                }
            })
        }
    }
}
