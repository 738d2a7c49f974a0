/*
 * Lets the user order equipment and pay for it with Alipay or WeChat. loadGoodsOrder puts the
 * server's prices into viewModel.goodsOrder, and liveDataListener draws them on screen.
 * submitOrder checks the shipping fields and the size held in viewModel.sizeEvent, asks for a
 * payment method, then calls buyEquip and passes the returned payload to that payment SDK. Alipay
 * results come back through an Rx chain on the main thread, while WeChat results arrive as an
 * EventBus event, so registration in processLogic must be paired with unregistration in onDestroy.
 * Both success paths end in handlePaySuccess.
 */
package com.qualanex.fishrun.ui.goods

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import androidx.lifecycle.Observer

import com.alipay.sdk.app.PayTask
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean
import com.lljjcoder.style.cityjd.JDCityConfig
import com.lljjcoder.style.cityjd.JDCityPicker
import com.qualanex.fishrun.R
import com.qualanex.fishrun.api.RiderApi
import com.qualanex.fishrun.bean.EventFilterBean
import com.qualanex.fishrun.bean.GoodsOrderBean
import com.qualanex.fishrun.bean.PayResult
import com.qualanex.fishrun.bean.PayResultBean
import com.qualanex.fishrun.bean.WeixinPayBean
import com.qualanex.fishrun.dialog.EventType
import com.qualanex.fishrun.ui.user.UserDepositActivity
import com.solrebex.toolslibrary.base.BaseActivity
import com.solrebex.toolslibrary.net.ViewErrorStatus
import com.solrebex.toolslibrary.net.ViewLoadingStatus
import com.solrebex.toolslibrary.net.bean.NetMsgBean
import com.solrebex.toolslibrary.utils.BigDecimalUtils
import com.solrebex.toolslibrary.utils.EmptyUtils
import com.solrebex.toolslibrary.utils.KeyboardUtils
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.showToast
import com.solrebex.toolslibrary.utils.toast
import com.solrebex.toolslibrary.utils.extension.applicationContext as appContext
import com.solrebex.toolslibrary.utils.extension.loadImage
import com.solrebex.toolslibrary.widget.dialog.ListDialogInstance
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_buy_goods.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class BuyGoodsActivity : BaseActivity() {

    private val viewModel by viewModel<GoodsViewModel>()
    private val apiService by inject<RiderApi>()

    /**
     * Holds the latest order data; liveDataListener sets it whenever goodsOrder emits non-null
     * data.
     */
    private var goodsOrder: GoodsOrderBean? = null

    /**
     * 支付类型
     */
    private var payType = UserDepositActivity.ALIPAY_TYPE


    /**
     * Only WEIXIN_PAY events are handled. Their value is turned into a string and parsed as an
     * Int, so a value that is not numeric throws NumberFormatException. Zero counts as success,
     * and any other number is reported as a cancelled payment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(filter: EventFilterBean) {
        when (filter.type) {
            EventType.WEIXIN_PAY -> {
                when (filter.value.toString().toInt()) {
                    0 -> {
                        handlePaySuccess()
                    }
                    else -> {
                        showPayError("取消支付")
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Undoes the register call in processLogic so the bus stops delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun processLogic(savedInstanceState: Bundle?) {
        setTopTitle("购买装备")
        cityll.setOnClickListener {

            val cityPicker = JDCityPicker()

            val cityConfig = JDCityConfig.Builder().build()

            // Shows three levels, which is why the listener receives a province, a city and a
            // district.
            cityConfig.showType = JDCityConfig.ShowType.PRO_CITY_DIS

            cityPicker.init(this)

            cityPicker.setConfig(cityConfig)

            //监听结果
            cityPicker.setOnCityItemClickListener(object : OnCityItemClickListener() {
                override fun onSelected(
                    province: ProvinceBean,
                    city: CityBean,
                    district: DistrictBean
                ) {
                    // Joins the names with no separator into one string. submitOrder later sends
                    // that text as "area".
                    cityTv.text = province.name + city.name + district.name
                }

                // Cancelling leaves the region that was shown before.
                override fun onCancel() {

                }

            })

            cityPicker.showCityPicker()
        }
        loadGoodsOrder()
        // Must run before a WeChat payment can finish, or onEvent never gets its result.
        EventBus.getDefault().register(this)
        choseSizeTv.setOnClickListener {
            KeyboardUtils.hideSoftInput(this)
            val dialog = GoodsSizeDialog()
            dialog.setShowBottom(true)
            dialog.setHeight(407)
            dialog.show(supportFragmentManager)
        }
        // Mirrors the chosen size into the label. submitOrder reads the same LiveData value when
        // it validates.
        viewModel.sizeEvent.observe(this, Observer {
            choseSizeTv.text = it
        })
        submitTv.setOnClickListener {
            submitOrder()
        }
    }

    fun loadGoodsOrder() {
        // Shows full-view loading and error states. On success it pushes the response into
        // viewModel.goodsOrder instead of drawing it here, and onRetryLoad calls this again after
        // an error.
        launch<GoodsOrderBean> {
            loadingStatus { ViewLoadingStatus.LOADING_VIEW }
            errorStatus { ViewErrorStatus.ERROR_VIEW }
            requestApi {
                apiService.getSizeList()
            }
            onSuccess {
                viewModel.goodsOrder.value = this
            }
        }
    }

    /**
     * Checks the fields in a fixed order: name, phone, area, address, size. The first empty one
     * shows a toast and returns, so the user sees only one message per tap.
     */
    fun submitOrder() {
        val name = nameEt.text?.toString()
        val phone = phoneEt.text?.toString()
        val area = cityTv.text?.toString()
        val address = addressEt.text?.toString()
        val size = viewModel.sizeEvent.value?.toString()
        when {
            EmptyUtils.isEmpty(name) -> {
                showToast("请输入收货人姓名")
                return
            }
            EmptyUtils.isEmpty(phone) -> {
                showToast("请输入收货人电话")
                return
            }
            EmptyUtils.isEmpty(area) -> {
                showToast("请选择收货人地区")
                return
            }
            EmptyUtils.isEmpty(address) -> {
                showToast("请输入收货人详细地址")
                return
            }
            EmptyUtils.isEmpty(size) -> {
                showToast("请选择尺码")
                return
            }
            else -> {

                // Position 0 picks Alipay and any other position picks WeChat. payType is assigned
                // before the request because it is both sent as pay_type and read again in
                // onSuccess to choose the SDK.
                val dialog = ListDialogInstance(listOf("支付宝", "微信")).setListener {
                    setListItemClick { position, selectText ->
                        payType = if (position == 0) {
                            UserDepositActivity.ALIPAY_TYPE
                        } else {
                            UserDepositActivity.WEIXIN_TYPE
                        }
                        launch<PayResultBean> {
                            requestApi {
                                // The non-null assertions depend on the emptiness checks above
                                // rejecting null values.
                                apiService.buyEquip(
                                    linkedMapOf(
                                        "name" to name!!,
                                        "mobile" to phone!!,
                                        "area" to area!!,
                                        "address" to address!!,
                                        "size" to size!!,
                                        "pay_type" to payType
                                    )
                                )
                            }
                            onSuccess {
                                // If the response has no data, or lacks the alipay or wechat
                                // field, the also blocks are skipped and nothing happens.
                                if (payType == UserDepositActivity.ALIPAY_TYPE) {
                                    //支付宝支付
                                    this.data?.alipay?.also { data ->
                                        if (hasAlipayApp()) {
                                            payAlipay(data)
                                        } else {
                                            showToast("您未安装支付宝~")
                                        }
                                    }
                                } else if (payType == UserDepositActivity.WEIXIN_TYPE) {
                                    //微信支付
                                    this.data?.wechat?.also { data ->
                                        startWeixinPay(data)
                                    }
                                }
                            }
                        }
                    }
                }.setShowBottom(true)
                dialog.show(supportFragmentManager)
            }

        }


    }

    /**
     * 唤醒微信去支付
     */
    private fun startWeixinPay(bean: WeixinPayBean) {
        // Copies the server's signed prepay fields one by one into the SDK request.
        val request = PayReq().apply {
            appId = bean.appid
            partnerId = bean.partnerid
            prepayId = bean.prepayid
            nonceStr = bean.noncestr
            timeStamp = bean.timestamp
            packageValue = bean.packageX
            sign = bean.sign
            extData = "1"
        }
        // Creates the API with the server-supplied appid, which is also registered below just
        // before sending.
        val api = WXAPIFactory.createWXAPI(this, bean.appid);
        if (!api.isWXAppInstalled) {
            showToast("您未安装微信~")
            return
        }
        // Sends the request only if the installed WeChat supports payments; otherwise it only
        // shows a toast.
        if (api.wxAppSupportAPI >= Build.PAY_SUPPORTED_SDK_INT) {
            api.registerApp(bean.appid)
            api.sendReq(request)
        } else {
            toast("微信版本过低,请升级")
        }
    }

    /**
     * 唤起支付宝支付软件
     */
    private fun payAlipay(orderInfo: String) {
        // payV2 blocks while the Alipay app runs, so the task runs on the io scheduler and the
        // result is delivered on the main thread for UI work.
        Observable.create(object : ObservableOnSubscribe<Map<String, String>> {
            /**
             * Called for each Observer that subscribes.
             *
             * @param emitter the safe emitter instance, never null
             */
            override fun subscribe(emitter: ObservableEmitter<Map<String, String>>) {
                val alipay = PayTask(this@BuyGoodsActivity)
                // 调用支付接口,获取支付结果
                val result = alipay.payV2(orderInfo, true)
                // Emits a single result map and never calls onComplete, so onComplete stays empty.
                emitter.onNext(result)
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : io.reactivex.Observer<Map<String, String>> {
            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(map: Map<String, String>) {
                val payResult = PayResult(map)
                val resultInfo = payResult.result
                // Only resultStatus "9000" counts as success. Any other status shows the SDK's
                // result text, or "取消支付" when that text is empty.
                when (payResult.resultStatus) {
                    "9000" -> handlePaySuccess()
                    else -> {
                        if (!TextUtils.isEmpty(resultInfo)) {
                            showPayError(resultInfo)
                        } else {
                            showPayError("取消支付")
                        }
                    }
                }
            }

            override fun onError(e: Throwable) {
                // Exceptions thrown while calling the SDK reach here and are shown as their string
                // form.
                showPayError(e.toString())
            }

        })
    }

    /**
     * 支付成功
     */
    private fun handlePaySuccess() {
        toast("支付成功")
        // The calling screen receives result code 400 when it gets the activity result.
        setResult(400)
        finish()
    }

    /**
     * 支付失败
     */
    private fun showPayError(message: String) {
        LogUtils.e("failed", message)
        toast(message)
    }

    /**
     * 判断手机是否安装支付宝
     */
    private fun hasAlipayApp(): Boolean {
        // Checks whether any installed activity can handle the alipays scheme; resolveActivity
        // returns null when none can.
        val url = "alipays://platformapi/startApp"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        return intent.resolveActivity(appContext.packageManager) != null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_buy_goods
    }

    override fun onRetryLoad(errorMsgBean: NetMsgBean) {
        super.onRetryLoad(errorMsgBean)
        // Runs the load again after the user retries from the error view.
        loadGoodsOrder()
    }

    override fun liveDataListener() {
        viewModel.goodsOrder.toObservable {
            // A response with null data leaves the screen unchanged.
            it.data?.also {
                goodsOrder = it
                price1Tv.text = "￥ ${it.box}"
                price2Tv.text = "￥ ${it.clothes}"
                // Adds the two prices with decimal arithmetic, so box "10.5" plus clothes "20"
                // shows "30.5". Unlike the two single prices, the total has no ￥ prefix.
                allPriceTv.text = BigDecimalUtils.add(it.box, it.clothes).toPlainString()
                boxNametv.text = it.box_name
                boxImageIv.loadImage(it.box_image)
                clothingIv.loadImage(it.clothing_image)
                clothingNameTv.text = it.clothing_name
            }
        }
    }

}
