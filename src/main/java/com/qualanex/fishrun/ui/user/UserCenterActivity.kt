/*
 * Builds a profile screen whose data is refreshed on every resume and on retry. User info and work
 * status are fetched at the same time, and the work status is attached to the user bean. The
 * merged result is published to a NetLiveData, and the observer registered in liveDataListener
 * draws it into the views. That observer also sets up the purchase and authentication clicks from
 * the current values. startRequest is the shared request path: it posts a loading placeholder
 * bean, runs the request in lifecycleScope, checks the code against the configured success codes,
 * and posts either the result or an error bean. The service number is fetched on the first tap and
 * reused once a fetch has succeeded.
 */
package com.qualanex.fishrun.ui.user

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.qualanex.fishrun.R
import com.qualanex.fishrun.api.RiderApi
import com.qualanex.fishrun.bean.Userinfo
import com.qualanex.fishrun.ui.goods.BuyGoodsActivity
import com.qualanex.fishrun.ui.system.RankActivity
import com.qualanex.fishrun.ui.user.order.MyOrderActivity
import com.solrebex.net.NetLiveData
import com.solrebex.net.ResultBean
import com.solrebex.toolslibrary.base.BaseActivity
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewErrorStatus
import com.solrebex.toolslibrary.net.ViewLoadingStatus
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.net.bean.NetMsgBean
import com.solrebex.toolslibrary.utils.IntentUtils
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.extension.converterError
import com.solrebex.toolslibrary.utils.extension.empty
import com.solrebex.toolslibrary.utils.extension.gone
import com.solrebex.toolslibrary.utils.extension.loadCircleAvatar
import com.solrebex.toolslibrary.utils.extension.string
import com.solrebex.toolslibrary.utils.extension.visible
import com.solrebex.toolslibrary.utils.showToast
import kotlinx.android.synthetic.main.activity_user.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class UserCenterActivity : BaseActivity() {

    /**
     * Holds the latest user result. Its value decides the loading and error styles of a refresh,
     * and it supplies the bean for the edit button and the class-center click.
     */
    val userInfoLiveData = NetLiveData<Userinfo>()
    /**
     * Caches the service-number result; the tap handler reads its status to decide whether to
     * request again.
     */
    private val servicePhoneLiveData = NetLiveData<String>()

    private fun loadUserInfo() {
        // Skips subscribing when an observer is already active, so reloading on each resume does
        // not add one observer per call.
        if (!userInfoLiveData.hasActiveObservers()) {
            subscribe(userInfoLiveData)
        }
        startRequest(userInfoLiveData, RequestLaunch<ResultBean<Userinfo>>().apply {
            // The first load shows a full loading view. Later refreshes keep the shown data on
            // screen and use a dialog instead; they fail with a toast once data has been shown.
            loadingStatus { if (userInfoLiveData.value == null) ViewLoadingStatus.LOADING_VIEW else ViewLoadingStatus.LOADING_DIALOG }
            // Tests data rather than the bean, so a stored error bean that carries no data still
            // leads to the error view on the next failure.
            errorStatus { if (userInfoLiveData.value?.data == null) ViewErrorStatus.ERROR_VIEW else ViewErrorStatus.ERROR_TOAST }
            requestApi {
                // Both calls run at the same time inside the request coroutine. A failure in
                // either await goes to the exception handler in startRequest.
                val user = async { userService.getUserInfo() }
                val workStatus = async { userService.getWorkStatus() }
                val result = user.await()
                // When the user data is null, the work status is dropped.
                result.data?.stausBean = workStatus.await().data

                result
            }
        })
    }

    /**
     * Shows the loading state, runs the request and publishes its result or error to [liveData].
     */
    private fun <T> startRequest(liveData: NetLiveData<T>, requestLaunch: RequestLaunch<ResultBean<T>>) {
        // The callbacks are read here, before the placeholder is posted, so their checks see the
        // LiveData as it was before this request.
        val errorStatus = requestLaunch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
        val loadingStatus = requestLaunch.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
        val loadingDes = requestLaunch.loadingDesCallBack?.invoke() ?: "加载中..."
        // The bean is made through its no-argument declared constructor by reflection. This one
        // provider carries both the loading state and any error state.
        val constructor = ResultBean::class.java.getDeclaredConstructor()
        constructor.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        val provider = constructor.newInstance() as ResultBean<T>
        // With LOADING_NO, nothing is posted until the result or the error arrives.
        if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
            provider.msgBean.status = loadingStatus.viewStatus
            provider.msgBean.loadingMsg = loadingDes
            liveData.value = provider
        }
        requestLaunch.onStartCallBack?.invoke()
        // Catches what the launched coroutine throws, including the two ServerExceptions below. It
        // converts the exception to a NetMsgBean, gives it the chosen error style, and reposts the
        // provider.
        val handler = CoroutineExceptionHandler { _, exception ->
            LogUtils.e("exceotion", exception.message)
            val bean = exception.converterError()
            bean.status = errorStatus.viewStatus
            provider.msgBean = bean
            requestLaunch.onErrorCallBack?.invoke(exception, bean)
            liveData.value = provider
        }
        lifecycleScope.launch(handler) {
            // A request without a callback counts as a server error with code 100800.
            val result = requestLaunch.requestCallBack?.invoke(this)
                ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
            // If the returned code is not in the configured successCode list, the request fails
            // with that code and msg. The handler runs instead of onSuccess.
            if (!BaseApplication.application.requestConfig().successCode.contains(result.code)) {
                throw NetExceptionHandle.ServerException(result.code, result.msg)
            }
            provider.msgBean.status = ViewStatus.SUCCESS
            // The result is posted before onSuccess and onComplete run, so observers already hold
            // the new data when those callbacks fire.
            liveData.value = result
            requestLaunch.onSuccessCallBack?.invoke(result)
            requestLaunch.onCompleteCallBack?.invoke()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_user

    /**
     * Clicks are set up in processLogic and inside the render callback instead.
     */
    override fun initViewClickListeners() {
    }

    override fun liveDataListener() {
        // The click listeners are set up again on each render, so they use the latest buy_equip
        // and auth_status.
        subscribe(userInfoLiveData) {
            val bean = it.data
            bean?.run {
                userAvatarIv.loadCircleAvatar(avatar.string())
                IDNameTv.text = "ID: $id "
                userNameTv.text = nickname.toString()
                userStarBar.rating = star.toFloat()
                banlceTv.text = "¥$money"
                socreTv.text = "¥$score"
                userFinishOrderTv.text = "$finish_order" + "笔"
                userRunDistanceTv.text = "$mileage" + "km"
                userIncomeTv.text = "¥$fee"
                // A missing work status counts as zero waiting orders, which hides the badge.
                val waitOrderCount = bean.stausBean?.wait_order ?: 0
                if (waitOrderCount == 0) {
                    orderIngTv.gone()
                } else {
                    orderIngTv.visible()
                    orderIngTv.text = "$waitOrderCount"
                }

                buyTv.text = if (buy_equip == 0) "未购买" else "已购买"

                // Only 0, 1 and 9 are separate cases; any other auth_status is shown as
                // authenticated.
                when (auth_status) {
                    0 -> {
                        userAtuhTv.text = "未认证"
                        userAuthIv.setImageResource(R.mipmap.user_icon_no)
                    }
                    1 -> {
                        userAtuhTv.text = "审核中"
                        userAuthIv.setImageResource(R.mipmap.user_icon_wait)
                    }
                    9 -> {
                        userAtuhTv.text = "审核失败"
                        userAuthIv.setImageResource(R.mipmap.user_icon_err)
                    }
                    else -> {
                        userAtuhTv.text = "已认证"
                        userAuthIv.setImageResource(R.mipmap.user_icon_yes)
                    }
                }

                // The purchase page opens only while buy_equip is 0; otherwise a tap does nothing.
                buyLl.setOnClickListener {
                    if (buy_equip == 0) {
                        val intent = Intent(this@UserCenterActivity, BuyGoodsActivity::class.java)
                        startActivity(intent)
                    }
                }

                // Uses the same status mapping as the label above. The state extra passes 1 or 9,
                // and the 9 case also passes auth_msg as text.
                userAuthLl.setOnClickListener {
                    when (auth_status) {
                        0 -> {
                            val intent = Intent(this@UserCenterActivity, AuthActivity::class.java)
                            startActivity(intent)
                        }
                        1 -> {
                            val intent = Intent(this@UserCenterActivity, AuthActivity::class.java)
                            intent.putExtra("state", 1)
                            startActivity(intent)
                        }
                        9 -> {
                            val intent = Intent(this@UserCenterActivity, AuthActivity::class.java)
                            intent.putExtra("state", 9)
                            intent.putExtra("text", auth_msg)
                            startActivity(intent)
                        }
                        else -> {
                            val intent = Intent(this@UserCenterActivity, UserAuthShowActivity::class.java)
                            startActivity(intent)
                        }
                    }
                }
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // Reloads each time the screen returns, so changes made in the pages it opened show up.
        loadUserInfo()
    }

    override fun onRetryLoad(errorMsgBean: NetMsgBean) {
        super.onRetryLoad(errorMsgBean)
        // Retry runs the full load again, which picks the loading and error styles from the
        // current value.
        loadUserInfo()
    }

    override fun processLogic(state: Bundle?) {
        setTopTitle("", R.mipmap.edit_image) {
            //编辑操作
            userInfoLiveData.value?.data?.run {
                val intent = Intent(this@UserCenterActivity, UserInfoActivity::class.java)
                intent.putExtra("bean", this)
                startActivity(intent)
            }
        }

        userRecomandLl.setOnClickListener {
            val intent = Intent(this@UserCenterActivity, UserRecommandActivity::class.java)
            startActivity(intent)
        }

        userClassLl.setOnClickListener {
            val intent = Intent(this@UserCenterActivity, UserClassCenterActivity::class.java)
            // If user data has not loaded yet, the page is given exam value 0.
            intent.putExtra("exam", userInfoLiveData.value?.data?.exam_pass ?: 0)
            startActivity(intent)
        }

        userServerTv.setOnClickListener {
            // Once a number has been fetched, the request is skipped; a loading or failed request
            // is asked again. An empty number shows a toast instead of dialing.
            val cached = servicePhoneLiveData.value
            if (cached != null && cached.msgBean.status.isSuccessStatus) {
                if (!cached.data.empty()) {
                    startActivity(IntentUtils.getDialIntent(cached.data))
                } else {
                    showToast("暂无客服电话")
                }
                return@setOnClickListener
            }
            // Uses the same guard as loadUserInfo, so repeated taps after a failure do not stack
            // observers.
            if (!servicePhoneLiveData.hasActiveObservers()) {
                subscribe(servicePhoneLiveData)
            }
            startRequest(servicePhoneLiveData, RequestLaunch<ResultBean<String>>().apply {
                requestApi {
                    userService.getService()
                }
                // Dials only on the tap that finished the fetch; later taps use the cached branch
                // above.
                onSuccess {
                    if (!data.empty()) {
                        startActivity(IntentUtils.getDialIntent(data))
                    } else {
                        showToast("暂无客服电话")
                    }
                }
            })
        }

        blanceLl.setOnClickListener {
            val intent = Intent(this@UserCenterActivity, UserBalanceListActivity::class.java)
            startActivity(intent)
        }

        socreLl.setOnClickListener {
            val intent = Intent(this@UserCenterActivity, UserScoreListActivity::class.java)
            startActivity(intent)
        }

        orderIngSl.setOnClickListener {
            val intent = Intent(this@UserCenterActivity, MyOrderActivity::class.java)
            // The two order entries differ only in the from extra, 0 here and 1 below.
            intent.putExtra("from", 0)
            startActivity(intent)
        }
        orderEndSl.setOnClickListener {
            val intent = Intent(this@UserCenterActivity, MyOrderActivity::class.java)
            intent.putExtra("from", 1)
            startActivity(intent)
        }

        rankLl.setOnClickListener {
            val intent = Intent(this@UserCenterActivity, RankActivity::class.java)
            intent.putExtra("from", 1)
            startActivity(intent)
        }
    }

    /**
     * 用户服务
     */
    private val userService: RiderApi by inject()

}
