/*
 * Shows one in-progress order to its user, with transfer controls, step labels and a detail
 * fragment chosen by order status. processLogic reads the order number from the "no" extra, wires
 * the buttons and subscribes to the order load. Each delivered order is stored in orderBean and
 * passed to bindOrder, which redraws the screen from it. Events from the view model either reload
 * the order or switch to the finished layout. The service phone, transfer and cancel-transfer
 * actions each run a request inline: they post a loading ResultBean, launch on lifecycleScope,
 * then post the response or an error-tagged ResultBean to a LiveData the activity observes.
 */
package com.qualanex.fishrun.ui.order

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.qualanex.fishrun.MainActivity
import com.qualanex.fishrun.R
import com.qualanex.fishrun.api.RiderApi
import com.qualanex.fishrun.bean.OrderBean
import com.qualanex.fishrun.ui.common.WebActivity
import com.qualanex.fishrun.ui.order.request.OrderViewModel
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
import com.solrebex.toolslibrary.utils.ClipboardUtils
import com.solrebex.toolslibrary.utils.IntentUtils
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.extension.converterError
import com.solrebex.toolslibrary.utils.extension.empty
import com.solrebex.toolslibrary.utils.extension.gone
import com.solrebex.toolslibrary.utils.extension.hide
import com.solrebex.toolslibrary.utils.extension.show
import com.solrebex.toolslibrary.utils.extension.visible
import com.solrebex.toolslibrary.utils.location.GpsUtils
import com.solrebex.toolslibrary.utils.location.NavUtils
import com.solrebex.toolslibrary.utils.showToast
import com.solrebex.toolslibrary.widget.dialog.ListDialogInstance
import com.solrebex.toolslibrary.widget.dialog.TipDialog
import kotlinx.android.synthetic.main.activity_my_order_detail_ing.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * orderNo and orderBean are lateinit. orderNo is set first thing in processLogic, but orderBean is
 * set only when the order load delivers data, so code that reads orderBean relies on that load
 * having succeeded.
 */
@SuppressLint("SetTextI18n", "MissingPermission")
class UserOrderIngDetailActivity : BaseActivity(){
    /**
     * Supplied by Koin. Its loadOrder is both the first load and the reload after every step.
     */
    val viewModel:OrderViewModel by viewModel()
    /**
     * Lives as long as the activity, so a phone number fetched once is reused by later taps
     * without another request.
     */
    private val servicePhoneLiveData = NetLiveData<String>()
    /**
     * Injected by Koin and called directly for the service phone and the two transfer requests.
     */
    private val api: RiderApi by inject()


    override fun getLayoutId(): Int {
        return R.layout.activity_my_order_detail_ing
    }

    override fun liveDataListener() {
        // After a step (arrive, photos, send the code, platform request) the order is reloaded so
        // the screen shows its next step.
        subscribe(viewModel.messageLiveData){
            // Reads orderBean.no, so this needs an order to have loaded once already.
            viewModel.loadOrder(orderBean.no)
        }
        // Once the code is accepted, empty posts on the "count" and "completetask" bus keys notify
        // any observers of those keys. The screen then switches to the finished layout without
        // reloading.
        subscribe(viewModel.codeLiveData){
            // The posted value is empty; only the event itself is delivered.
            LiveEventBus.get<String>("count").post("")
            LiveEventBus.get<String>("completetask").post("")
            stepIngll.gone()
            stepEndLl.visible()
        }
    }

    /**
     * Uses orderNo rather than orderBean, because a failed first load leaves orderBean unset.
     */
    override fun onRetryLoad(errorMsgBean: NetMsgBean) {
        super.onRetryLoad(errorMsgBean=errorMsgBean)
        viewModel.loadOrder(orderNo, ViewLoadingStatus.LOADING_VIEW)
    }
    private lateinit var orderNo: String
    private lateinit var orderBean:OrderBean
    override fun processLogic(savedInstanceState: Bundle?) {


        // The right-hand title text opens the rule article through WebActivity.
        setTopTitle(titleTxt = "详情",rightTxt = "规则"){
            WebActivity.launcher.launchArticle(this, "处罚规则", "12")
        }
        // The "no" extra is required; if it is missing, !! throws and the screen cannot open.
        orderNo = intent.getStringExtra("no")!!
        manageBtLeft.setOnClickListener {
            // Dial the service phone right away if it has been loaded before
            val phoneResult = servicePhoneLiveData.value
            // Only a loaded phone counts: a pending or failed request asks again.
            if (phoneResult != null && phoneResult.msgBean.status.isSuccessStatus) {
                // A successful load with an empty number shows a toast instead of dialing.
                if (!phoneResult.data.empty()) {
                    startActivity(IntentUtils.getDialIntent(phoneResult.data))
                } else {
                    showToast("暂无客服电话")
                }
                return@setOnClickListener
            }
            val liveData = servicePhoneLiveData
            // servicePhoneLiveData outlives a single tap, so this check keeps repeated taps from
            // stacking observers.
            if (!liveData.hasActiveObservers()) {
                subscribe(liveData)
            }
            val scope = lifecycleScope
            // The request only sets requestApi and onSuccess; the values read below fall back to
            // defaults when the other callbacks are null.
            val requestLaunch = RequestLaunch<ResultBean<String>>()
            requestLaunch.requestApi { api.getService() }
            requestLaunch.onSuccess {
                // data is read from the response handed to the success callback.
                if (!data.empty()) {
                    startActivity(IntentUtils.getDialIntent(data))
                } else {
                    showToast("暂无客服电话")
                }
            }
            // Without callbacks this resolves to a toast on error and a loading dialog with
            // "加载中...".
            val errorStatus = requestLaunch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
            val loadingStatus = requestLaunch.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
            val loadingDes = requestLaunch.loadingDesCallBack?.invoke() ?: "加载中..."
            // ResultBean is built through its declared no-arg constructor. Setting it accessible
            // lets this work even if the constructor is not public. This instance carries only the
            // loading and error states; a successful response is posted in its place.
            val constructor = ResultBean::class.java.getDeclaredConstructor()
            constructor.isAccessible = true
            @Suppress("UNCHECKED_CAST")
            val result = constructor.newInstance() as ResultBean<String>
            // With LOADING_NO, nothing is posted before the request runs.
            if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
                result.msgBean.status = loadingStatus.viewStatus
                result.msgBean.loadingMsg = loadingDes
                liveData.value = result
            }
            requestLaunch.onStartCallBack?.invoke()
            // Any exception thrown in the block ends up here, including the two ServerExceptions
            // below. It is converted to a NetMsgBean, tagged with errorStatus, attached to result
            // and posted, so the observer shows the error the configured way.
            scope.launch(CoroutineExceptionHandler { _, exception ->
                LogUtils.e("exceotion", exception.message)
                val msgBean = exception.converterError()
                msgBean.status = errorStatus.viewStatus
                result.msgBean = msgBean
                requestLaunch.onErrorCallBack?.invoke(exception, msgBean)
                liveData.value = result
            }) {
                // The request runs with the coroutine scope as receiver. A missing request
                // callback becomes a ServerException with code 100800.
                val response = requestLaunch.requestCallBack?.invoke(this)
                        ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
                // The code is checked against the app-wide success codes. For example, if those
                // contain 200 and the server answers 401, a ServerException(401, msg) reaches the
                // handler above.
                if (!BaseApplication.application.requestConfig().successCode.contains(response.code)) {
                    throw NetExceptionHandle.ServerException(response.code, response.msg)
                }
                result.msgBean.status = ViewStatus.SUCCESS
                // The response itself is posted, so servicePhoneLiveData.value becomes the
                // response that the early-return check reads on later taps.
                liveData.value = response
                requestLaunch.onSuccessCallBack?.invoke(response)
                // onComplete runs only after success; failures stop at onErrorCallBack.
                requestLaunch.onCompleteCallBack?.invoke()
            }
        }
        manageBtRight.setOnClickListener {
            // A fresh array on every tap means the Baidu conversion below, which overwrites
            // location, is never applied on top of an earlier conversion.
            location= DoubleArray(2)
            // Status 3 aims at first_address first; every other status prefers last_address, and
            // each falls back to the other address.
            if (orderBean.status == 3){
                if (orderBean.first_address!=null){
                    this.location[0] = orderBean.first_address!!.lat.toDouble()
                    this.location[1] = orderBean.first_address!!.lng.toDouble()
                }else if (orderBean.last_address!=null){
                    this.location[0] = orderBean.last_address!!.lat.toDouble()
                    this.location[1] = orderBean.last_address!!.lng.toDouble()
                }
            }else{
                if (orderBean.last_address!=null){
                    this.location[0] = orderBean.last_address!!.lat.toDouble()
                    this.location[1] = orderBean.last_address!!.lng.toDouble()
                }else if (orderBean.first_address!=null){
                    this.location[0] = orderBean.first_address!!.lat.toDouble()
                    this.location[1] = orderBean.first_address!!.lng.toDouble()
                }
            }

            // With neither address present, location stays at zeros, so no map is offered and only
            // a toast is shown.
            if (orderBean.first_address != null || orderBean.last_address != null){
                val items = ArrayList<String>()
                items.add("百度地图")
                items.add("高德地图")
                items.add("腾讯地图")

                // The dialog positions 0, 1 and 2 match the three map entries in the order they
                // are added.
                ListDialogInstance(items, "").setListener {
                    setListItemClick { position, selectText ->
                        when (position) {
                            0 -> {
                                // The stored coordinates are treated as GCJ-02 and converted to
                                // BD-09 for Baidu only. Gaode and Tencent get them unchanged.
                                this@UserOrderIngDetailActivity.location = GpsUtils.gcj02_To_Bd09(this@UserOrderIngDetailActivity.location[0], this@UserOrderIngDetailActivity.location[1])
                                NavUtils.baiduGuide(this@UserOrderIngDetailActivity, this@UserOrderIngDetailActivity.location)
                            }
                            1 -> {
                                //跳转高德地图
                                NavUtils.gaodeGuide(this@UserOrderIngDetailActivity, this@UserOrderIngDetailActivity.location)

                            }
                            2 -> {
                                NavUtils.tencentGuide(this@UserOrderIngDetailActivity, this@UserOrderIngDetailActivity.location)
                            }
                        }

                    }
                }.show(supportFragmentManager)
            }else{
                showToast("未获取到位置信息")
            }

        }

        // Opens MyOrderActivity with from=0 and closes this screen. The home button below leaves
        // it on the back stack.
        backMyOrderTv.setOnClickListener {
            val  intent = Intent(this, MyOrderActivity::class.java)
            intent.putExtra("from", 0)
            startActivity(intent)
            finish()
        }
        backCenterTV.setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
        }
        // Each emission carrying an order replaces orderBean and redraws the screen. it.data!!
        // assumes every delivered result carries an order.
        subscribe(viewModel.loadOrder(orderNo, ViewLoadingStatus.LOADING_VIEW)) {
            orderBean = it.data!!
            bindOrder()
        }
    }
    /**
     * Holds lat at index 0 and lng at index 1. It is shared by bindOrder and the navigation
     * button, which rebuilds it on each tap.
     */
    var location = DoubleArray(2)
    @SuppressLint("SetTextI18n")
    fun bindOrder(){
        orderNumberTv.setOnLongClickListener {
            ClipboardUtils.copyText(orderNo)
            showToast("已复制到粘贴板")
            true
        }
        // is_turn 1 offers a transfer, 2 offers to cancel a pending one, and any other value shows
        // the transfer-unavailable label.
        when(orderBean.is_turn){
            1->{
                trunCancelTv.hide()
                trunUnableTv.hide()
                trunEnableTv.show()
                trunEnableTv.setOnClickListener {
                    TipDialog.newInstance("转单失败后,需您继续派送订单\n是否转出", sureTxt = "立即转单",cancelTxt = "取消")
                            .setListener {
                                onSureClick {
                                    // A new LiveData is made for each confirmation, so
                                    // hasActiveObservers is false and exactly one observer is
                                    // attached for this request.
                                    val liveData = MutableLiveData<ResultBean<Any>>()
                                    if (!liveData.hasActiveObservers()) {
                                        subscribe(liveData)
                                    }
                                    val scope = lifecycleScope
                                    val requestLaunch = RequestLaunch<ResultBean<Any>>()
                                    // orderBean is read when the request runs, so it uses the
                                    // order bound at that moment.
                                    requestLaunch.requestApi { api.turnOrder(orderBean.no) }
                                    requestLaunch.onSuccess {
                                        // On success the order is reloaded, so the next bind shows
                                        // the is_turn 2 controls if the server reports the order
                                        // as pending transfer.
                                        viewModel.loadOrder(orderBean.no)
                                        TipDialog.newInstance("转单成功\n等待其他帮手接单").show(supportFragmentManager)
                                    }
                                    val errorStatus = requestLaunch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
                                    val loadingStatus = requestLaunch.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
                                    val loadingDes = requestLaunch.loadingDesCallBack?.invoke() ?: "加载中..."
                                    val constructor = ResultBean::class.java.getDeclaredConstructor()
                                    constructor.isAccessible = true
                                    @Suppress("UNCHECKED_CAST")
                                    val result = constructor.newInstance() as ResultBean<Any>
                                    if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
                                        result.msgBean.status = loadingStatus.viewStatus
                                        result.msgBean.loadingMsg = loadingDes
                                        liveData.value = result
                                    }
                                    requestLaunch.onStartCallBack?.invoke()
                                    // The handler and block below follow the same steps as the
                                    // service phone request: error-tagged result on failure,
                                    // response posted on success.
                                    scope.launch(CoroutineExceptionHandler { _, exception ->
                                        LogUtils.e("exceotion", exception.message)
                                        val msgBean = exception.converterError()
                                        msgBean.status = errorStatus.viewStatus
                                        result.msgBean = msgBean
                                        requestLaunch.onErrorCallBack?.invoke(exception, msgBean)
                                        liveData.value = result
                                    }) {
                                        val response = requestLaunch.requestCallBack?.invoke(this)
                                                ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
                                        if (!BaseApplication.application.requestConfig().successCode.contains(response.code)) {
                                            throw NetExceptionHandle.ServerException(response.code, response.msg)
                                        }
                                        result.msgBean.status = ViewStatus.SUCCESS
                                        liveData.value = response
                                        requestLaunch.onSuccessCallBack?.invoke(response)
                                        requestLaunch.onCompleteCallBack?.invoke()
                                    }
                                }
                            }.show(supportFragmentManager)
                }
            }
            2->{
                trunCancelTv.show()
                trunUnableTv.hide()
                trunEnableTv.hide()
                trunCancelTv.setOnClickListener {
                    TipDialog.newInstance("是否取消转单").setListener {
                        onSureClick {
                            // A fresh LiveData per confirmation, as in the transfer request above.
                            val liveData = MutableLiveData<ResultBean<Any>>()
                            if (!liveData.hasActiveObservers()) {
                                subscribe(liveData)
                            }
                            val scope = lifecycleScope
                            val requestLaunch = RequestLaunch<ResultBean<Any>>()
                            requestLaunch.requestApi { api.cancelTurnOrder(orderBean.no) }
                            requestLaunch.onSuccess {
                                // Reloading redraws the transfer controls from the server's new
                                // is_turn value.
                                viewModel.loadOrder(orderBean.no)
                                TipDialog.newInstance("取消成功").show(supportFragmentManager)
                            }
                            val errorStatus = requestLaunch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
                            val loadingStatus = requestLaunch.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
                            val loadingDes = requestLaunch.loadingDesCallBack?.invoke() ?: "加载中..."
                            val constructor = ResultBean::class.java.getDeclaredConstructor()
                            constructor.isAccessible = true
                            @Suppress("UNCHECKED_CAST")
                            val result = constructor.newInstance() as ResultBean<Any>
                            if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
                                result.msgBean.status = loadingStatus.viewStatus
                                result.msgBean.loadingMsg = loadingDes
                                liveData.value = result
                            }
                            requestLaunch.onStartCallBack?.invoke()
                            // The failure and success paths match the transfer request.
                            scope.launch(CoroutineExceptionHandler { _, exception ->
                                LogUtils.e("exceotion", exception.message)
                                val msgBean = exception.converterError()
                                msgBean.status = errorStatus.viewStatus
                                result.msgBean = msgBean
                                requestLaunch.onErrorCallBack?.invoke(exception, msgBean)
                                liveData.value = result
                            }) {
                                val response = requestLaunch.requestCallBack?.invoke(this)
                                        ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
                                if (!BaseApplication.application.requestConfig().successCode.contains(response.code)) {
                                    throw NetExceptionHandle.ServerException(response.code, response.msg)
                                }
                                result.msgBean.status = ViewStatus.SUCCESS
                                liveData.value = response
                                requestLaunch.onSuccessCallBack?.invoke(response)
                                requestLaunch.onCompleteCallBack?.invoke()
                            }
                        }
                    }.show(supportFragmentManager)
                }
            }
            else->{
                trunCancelTv.hide()
                trunUnableTv.show()
                trunEnableTv.hide()

            }
        }

        orderNumberTv.text = orderBean.no

        var fragment: Fragment? = null
        // The status picks the page: 2 and 3 share one fragment, while 4, 5, 6 and 9 each have
        // their own. Status 7 has no page and swaps straight to the finished layout. Any other
        // status leaves the pager as it was.
        when(orderBean.status){
            2->{
                // Statuses 2 and 3 both prefer first_address here. The navigation button
                // recomputes location anyway, with its own preference order.
                if (orderBean.first_address!=null){
                    this.location[0] = orderBean.first_address!!.lat.toDouble()
                    this.location[1] = orderBean.first_address!!.lng.toDouble()
                }else if (orderBean.last_address!=null){
                    this.location[0] = orderBean.last_address!!.lat.toDouble()
                    this.location[1] = orderBean.last_address!!.lng.toDouble()
                }
                fragment = OrderDetailFragment.newInstance()
            }
            3->{
                if (orderBean.first_address!=null){
                    this.location[0] = orderBean.first_address!!.lat.toDouble()
                    this.location[1] = orderBean.first_address!!.lng.toDouble()
                }else if (orderBean.last_address!=null){
                    this.location[0] = orderBean.last_address!!.lat.toDouble()
                    this.location[1] = orderBean.last_address!!.lng.toDouble()
                }
                fragment = OrderDetailFragment.newInstance()
            }
            4->{
                fragment = OrderDetailFragment2.Companion.create()
            }
            5->{
                fragment = OrderDetailFragment3.factory.create()
            }
            6->{
                fragment = OrderDetailFragment4.newInstance()
            }
            7->{
                stepIngll.gone()
                stepEndLl.visible()
            }
            9->{
                fragment = OrderDetailFragment5.newInstance()
            }
            else->{

            }


        }


        // Sets the step label and title prefix by order type. step2nameTv is changed only for
        // types 4 and 5, and other types leave the labels as they were.
        when(orderBean.type){
            1->{
                step1nameTv.text = "取货"
                topTitleTv.text = "帮我取·${orderBean.goods_type_name}"
            }
            2->{
                step1nameTv.text = "取货"
                topTitleTv.text = "帮我送·${orderBean.goods_type_name}"
            }
            3->{
                step1nameTv.text = "买货"
                // A positive store_id adds the "·商" suffix to the buy title.
                if (orderBean.store_id>0){
                    topTitleTv.text = "帮我买·${orderBean.goods_type_name}·商"

                }else{
                    topTitleTv.text = "帮我买·${orderBean.goods_type_name}"

                }
            }
            4->{
                step1nameTv.text = "到达排队地点"
                step2nameTv.text = "排队中"
                topTitleTv.text = "帮我排·${orderBean.goods_type_name}"
            }
            5->{
                step1nameTv.text = "到达任务地点"
                step2nameTv.text = "任务进行中"
                topTitleTv.text = "万能帮帮·${orderBean.goods_type_name}"
            }
        }
        // A new adapter is set on each bind, so a reload that changes the status swaps in that
        // status's fragment.
        if (fragment!=null){
            viewPager.apply {
                adapter = object : FragmentStateAdapter(this@UserOrderIngDetailActivity){
                    override fun getItemCount(): Int {
                        // There is always exactly one page: the fragment chosen above, which
                        // createFragment returns.
                        return   1
                    }

                    override fun createFragment(position: Int): Fragment {
                        return fragment!!
                    }

                }
                // Swiping is disabled, and with a single page offscreenPageLimit keeps only that
                // page around.
                isUserInputEnabled = false
                offscreenPageLimit = 1
            }
        }

    }
}
