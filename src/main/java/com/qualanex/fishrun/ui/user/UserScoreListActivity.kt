/*
 * Shows the user's credit score in a list header above a paged history of score changes, and
 * refreshes that score on every resume. startAutoRefresh inflates the header, binds the three
 * score views, attaches the header to the adapter, then starts the base refresh. loadScore runs
 * its own request pipeline: it posts a loading placeholder to a local LiveData, then runs the
 * request in lifecycleScope. It checks the result code against the configured success codes, and
 * on success repaints the header. History pages come through ptrRequestListener, and bindItem
 * fills each row.
 */
package com.qualanex.fishrun.ui.user

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.qualanex.fishrun.R
import com.qualanex.fishrun.bean.MoneyHistoryListBean
import com.qualanex.fishrun.bean.ScoreBean
import com.qualanex.fishrun.ui.common.BaseListActivity
import com.qualanex.fishrun.ui.common.WebActivity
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
import com.solrebex.toolslibrary.utils.extension.gone
import com.solrebex.toolslibrary.utils.extension.visible
import com.solrebex.toolslibrary.utils.showToast
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.android.extensions.CacheImplementation
import kotlinx.android.extensions.ContainerOptions

/**
 * Turns off the Kotlin Android Extensions view cache for this class.
 */
@ContainerOptions(CacheImplementation.NO_CACHE)
class UserScoreListActivity : BaseListActivity<MoneyHistoryListBean>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_user_gold_list
    }

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.activity_user_gold_list_item
    }

    /*用户积分*/
    private lateinit var scoreTv: TextView

    private lateinit var scoreIv: ImageView

    /*提示信息*/
    private lateinit var scoreTipTv: TextView

    /**
     * Stays null until startAutoRefresh inflates it; loadScore checks it before touching the
     * lateinit score views.
     */
    private var headerView: View? = null

    /**
     * Runs the request steps one by one: defaults, loading placeholder, start callback, coroutine,
     * code check, then the success and complete callbacks. Failures go to the exception handler
     * instead.
     */
    private fun loadScore() {
        // The LiveData is new on every call, so the observer check below is always false and
        // subscribe runs each time.
        val liveData = MutableLiveData<BaseResultProvider<*>>()
        if (!liveData.hasActiveObservers()) {
            liveData.subscribe()
        }
        val scope = lifecycleScope
        val requestLaunch = RequestLaunch<ResultBean<ScoreBean>>()
        requestLaunch.requestApi {
            getService().getScore()
        }
        requestLaunch.onSuccess {
            val scoreData = data
            // The score views are lateinit and are assigned only when startAutoRefresh inflates the
            // header; reading them before a header exists would throw.
            if (scoreData != null && getHeaderView() != null) {
                scoreTv.text = scoreData.score.toString()
                // Any state other than 1 shows the tip message, the warning icon, red score text
                // and the leanTv button. State 1 hides them and uses white text.
                if (scoreData.state != 1) {
                    scoreTipTv.visibility = View.VISIBLE
                    scoreTipTv.text = scoreData.msg
                    scoreIv.visible()
                    scoreTv.setTextColor(Color.parseColor("#FF1600"))
                    findViewById<TextView>(R.id.leanTv).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.leanTv).setOnClickListener {
                        // With state 3 the button only shows a toast; other non-1 states open
                        // UserClassActivity.
                        if (scoreData.state == 3) {
                            showToast("您的冻结次数过多,请联系客服")
                        } else startActivity(
                            Intent(
                                this@UserScoreListActivity,
                                UserClassActivity::class.java
                            )
                        )
                    }
                } else {
                    scoreTv.setTextColor(Color.parseColor("#FFFFFF"))
                    scoreIv.gone()
                    scoreTipTv.visibility = View.GONE
                    findViewById<TextView>(R.id.leanTv).visibility = View.GONE
                }
            }
        }
        // When the launcher sets no callback, these fall back to a toast for errors, a loading
        // dialog and a fixed loading text.
        val errorStatus = requestLaunch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
        val loadingStatus = requestLaunch.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
        val loadingDes = requestLaunch.loadingDesCallBack?.invoke() ?: "加载中..."
        // Placeholder result that carries the loading and error state to the observers
        val constructor = ResultBean::class.java.getDeclaredConstructor()
        constructor.isAccessible = true
        val provider: BaseResultProvider<*> = constructor.newInstance()
        // With LOADING_NO no placeholder is posted, so observers first hear of the request when it
        // finishes.
        if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
            provider.msgBean.status = loadingStatus.viewStatus
            provider.msgBean.loadingMsg = loadingDes
            liveData.value = provider
        }
        requestLaunch.onStartCallBack?.invoke()
        // The exception is turned into a message bean stamped with the chosen error status. That
        // bean replaces the placeholder's, and the placeholder is posted again. onCompleteCallBack
        // is not called on this path.
        val exceptionHandler = CoroutineExceptionHandler { _, exception ->
            LogUtils.e("exceotion", exception.message)
            val msgBean = exception.converterError()
            msgBean.status = errorStatus.viewStatus
            provider.msgBean = msgBean
            requestLaunch.onErrorCallBack?.invoke(exception, msgBean)
            liveData.value = provider
        }
        scope.launch(exceptionHandler) {
            // If no request block was set, the coroutine fails with server code 100800 and reaches
            // the handler above.
            val result = requestLaunch.requestCallBack?.invoke(this)
                ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
            // Any code outside the configured success codes is treated as a server error
            if (!BaseApplication.application.requestConfig().successCode.contains(result.code)) {
                throw NetExceptionHandle.ServerException(result.code, result.msg)
            }
            // The placeholder is marked successful, but the LiveData receives the real result.
            // Success runs before complete.
            provider.msgBean.status = ViewStatus.SUCCESS
            liveData.value = result
            requestLaunch.onSuccessCallBack?.invoke(result)
            requestLaunch.onCompleteCallBack?.invoke()
        }
    }

    /**
     * Reloading here picks up score changes made on screens opened from this one, such as
     * UserClassActivity.
     */
    override fun onResume() {
        super.onResume()
        loadScore()
    }

    override fun startAutoRefresh() {
        // Inflated with no parent, so the adapter's header container supplies the layout params.
        headerView = layoutInflater.inflate(R.layout.activity_user_gold_list_head, null, false)
        headerView?.run {
            scoreTipTv = findViewById(R.id.socreTipTv)
            scoreTv = findViewById(R.id.socreTv)
            scoreIv = findViewById(R.id.socreIv)
        }
        getHeaderView()?.let {
            requireAdapter().setHeaderView(it)
        }
        // Set before super.startAutoRefresh so the header setup is in place before the first page
        // loads.
        requireAdapter().isHeaderAndEmpty = true
        super.startAutoRefresh()
    }

    override fun ptrRequestListener(isRefreshing: Boolean) {
        // The refresh flag and page params come from listHelper; the request body only forwards
        // params to getScoreList.
        listHelper.request(isRefreshing) {
            requestApi { _, params ->
                getService().getScoreList(params)
            }
        }
    }

    override fun subscribeList() {
        setTopTitle("信用积分", "积分说明") {
            WebActivity.launcher.launchArticle(this, "积分说明", "15")
        }
        recyclerView.addItemDecoration(
            SpacesItemDecoration(
                this,
                leftPadding = 15.0f,
                rightPadding = 15.0f,
                headerCount = 1
            )
        )
        super.subscribeList()
    }

    override fun bindItem(
        holder: RecyclerViewHolder, item: MoneyHistoryListBean,
        position: Int
    ): Unit = with(holder) {
        val memoTv = findViewById<TextView>(R.id.typeTipTv)
        val timeTv = findViewById<TextView>(R.id.timeTv)
        val amountTv = findViewById<TextView>(R.id.amountTv)
        timeTv.text = item.createtime
        memoTv.text = item.memo
        amountTv.text = item.score.toString()
        // A score of 5 gives 5.0 > 0 and uses c_FFF3D7. Zero or a negative score uses
        // colorPrimary.
        amountTv.setTextColor(
            resources.getColor(
                if (item.score.toDouble() > 0) R.color.c_FFF3D7 else R.color.colorPrimary
            )
        )
    }

    fun getHeaderView(): View? {
        return headerView
    }

    /**
     * Only swaps the field; it does not rebind the score views or update the adapter's header.
     */
    fun setHeaderView(headerView: View?) {
        this.headerView = headerView
    }

}
