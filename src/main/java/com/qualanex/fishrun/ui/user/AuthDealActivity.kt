/*
 * Shows an agreement text loaded from the server, takes a handwritten signature, saves it as a PNG
 * and submits it with the identity fields and picture values that arrive as Intent extras.
 * processLogic reads those extras into fields, starts loadTreaty and wires the submit button.
 * After a successful submit it sets result code 400, then uses the passed user object to prompt
 * for an exam, prompt for a deposit, or finish. loadTreaty runs the request in lifecycleScope and
 * posts loading, error and success states to a LiveData it creates itself. Any thrown exception
 * ends in the error state, as do a missing result and a code outside the configured success codes.
 * onRetryLoad runs loadTreaty again.
 */
package com.qualanex.fishrun.ui.user

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Html
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.qualanex.fishrun.R
import com.qualanex.fishrun.api.RiderApi
import com.qualanex.fishrun.bean.GoodsOrderBean
import com.qualanex.fishrun.bean.Userinfo
import com.qualanex.fishrun.ui.user.account.IdentityVerifyViewModel
import com.qualanex.fishrun.widget.DialogFactory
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
import com.solrebex.toolslibrary.utils.ImageUtils
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.PathUtils
import com.solrebex.toolslibrary.utils.showToast
import com.solrebex.toolslibrary.utils.extension.converterError
import kotlinx.android.synthetic.main.activity_auth_deal_module.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.File

//实名认证签名协议
class AuthDealActivity : BaseActivity() {
    /**
     * Injected by Koin; its submitIdentity result is observed with subscribe in the submit
     * handler.
     */
    val viewModel: IdentityVerifyViewModel by viewModel()
    /**
     * These lateinit fields are assigned in processLogic before the click listener is set, so the
     * listener never reads them uninitialized. A missing extra becomes an empty string.
     */
    lateinit var real_name: String
    lateinit var id_card: String
    lateinit var front_pic: String
    lateinit var body_pic: String
    lateinit var handle_pic: String
    lateinit var back_pic: String
    /**
     * When null, a successful submit just finishes without any follow-up dialog.
     */
    private var userInfo: Userinfo? = null
    private val apiService: RiderApi by inject()

    override fun getLayoutId(): Int = R.layout.activity_auth_deal_module
    override fun liveDataListener() {
    }

    override fun onRetryLoad(errorMsgBean: NetMsgBean) {
        super.onRetryLoad(errorMsgBean)
        // Retrying sends a fresh request for the agreement text through the same state handling.
        loadTreaty()
    }

    override fun processLogic(bundle: Bundle?) {
        setTopTitle("信息服务协议书")
        // The request is asynchronous, so reading the extras after starting it is not delayed by
        // the network.
        loadTreaty()
        real_name = intent.getStringExtra("real_name") ?: ""
        back_pic = intent.getStringExtra("back_pic") ?: ""
        front_pic = intent.getStringExtra("front_pic") ?: ""
        body_pic = intent.getStringExtra("body_pic") ?: ""
        handle_pic = intent.getStringExtra("handle_pic") ?: ""
        id_card = intent.getStringExtra("id_card") ?: ""
        userInfo = intent.getParcelableExtra("user")
        submitTv.setOnClickListener {
            // An empty signature pad blocks submission with a toast, and nothing is saved or sent.
            if (signView.isEmpty()) {
                showToast("请输入签名")
                return@setOnClickListener
            }
            lifecycleScope.launch {
                val bitmap = signView.getSignatureBitmap()
                // For example, a clock of 1234 ms gives the name Signature_1234.png under
                // PathUtils.PATH_IMAGE.
                val signaturePath = File(
                    PathUtils.PATH_IMAGE, String.format(
                        "Signature_%d.png", System.currentTimeMillis()
                    )
                ).absolutePath
                // The signature is written to disk first because submitIdentity receives only its
                // file path.
                ImageUtils.save(
                    bitmap,
                    signaturePath,
                    Bitmap.CompressFormat.PNG,
                    true
                )
                viewModel.submitIdentity(
                    real_name,
                    id_card,
                    body_pic,
                    handle_pic,
                    front_pic,
                    back_pic,
                    signaturePath
                ).subscribe {
                    showToast("提交成功")
                    // Set before branching, so the caller receives 400 whichever way this screen
                    // later finishes.
                    setResult(400)
                    if (userInfo != null) {
                        userInfo?.apply {
                            // The exam check comes first, so a user with no passed exam and no
                            // deposit sees only the exam prompt.
                            if (exam_pass == 0) {
                                val dialog = DialogFactory.createConfirmDialog(
                                    "您还未通过考试，\n请考试合格后再开始接单哦~",
                                    confirmText = "立即考试",
                                    cancelText = "稍后再说"
                                )
                                dialog.setEvents {
                                    onConfirm {
                                        // Confirming opens the exam screen without finishing this
                                        // one, so it stays on the back stack.
                                        startActivity(Intent(this@AuthDealActivity,UserClassActivity::class.java).apply {
                                            putExtra("bean",userInfo)
                                        })
                                    }
                                    onCancel {
                                        setResult(400)
                                        finish()
                                    }
                                }
                                dialog.show(supportFragmentManager)
                            } else if (deposit.toDouble() == 0.00) {
                                val dialog = DialogFactory.createConfirmDialog(
                                    "为保障您与客户的权益，\n请您交纳保障金后开始接单",
                                    confirmText = "立即交纳",
                                    cancelText = "暂不交纳"
                                )
                                // Only confirm has a handler, so choosing the cancel text leaves
                                // this activity open.
                                dialog.setEvents {
                                    onConfirm {
                                        startActivity(Intent(this@AuthDealActivity,UserDepositActivity::class.java).apply {
                                            putExtra("bean",userInfo)
                                        })
                                        setResult(400)
                                        finish()
                                    }
                                }
                                dialog.show(supportFragmentManager)
                            } else{
                                finish()
                            }
                        }

                    } else finish()
                }
            }
        }
    }

    /**
     * Fetches the agreement text and drives the loading, error and success states through a
     * LiveData made on each call.
     */
    fun loadTreaty() {
        val liveData = MutableLiveData<BaseResultProvider<*>>()
        // A freshly created LiveData has no observers, so subscribe is always called here.
        if (!liveData.hasActiveObservers()) {
            liveData.subscribe()
        }
        val scope = lifecycleScope
        val requestLaunch = RequestLaunch<ResultBean<GoodsOrderBean>>()
        requestLaunch.loadingStatus { ViewLoadingStatus.LOADING_VIEW }
        requestLaunch.errorStatus { ViewErrorStatus.ERROR_VIEW }
        // The GoodsOrderBean in this response carries the agreement in its treaty field.
        requestLaunch.requestApi { apiService.getSizeList() }
        requestLaunch.onSuccess {
            // CRLF pairs are turned into <br /> tags so the line breaks survive HTML parsing.
            contentDesTv.text = Html.fromHtml(
                data?.treaty?.replace("\r\n", "<br />")?.replace(" ", " ")
            )
        }
        // The callbacks set above supply ERROR_VIEW and LOADING_VIEW, so only the loading text
        // falls back to its default.
        val errorStatus = requestLaunch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
        val loadingStatus = requestLaunch.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
        val loadingDes = requestLaunch.loadingDesCallBack?.invoke() ?: "加载中..."
        // placeholder result that carries the loading and error state to the observers
        val constructor = ResultBean::class.java.getDeclaredConstructor()
        // The constructor is reached by reflection, and access is forced so newInstance can call
        // it.
        constructor.isAccessible = true
        val provider = constructor.newInstance()
        // With LOADING_VIEW this is true, so the loading placeholder is posted before the request
        // starts.
        if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
            provider.msgBean.status = loadingStatus.viewStatus
            provider.msgBean.loadingMsg = loadingDes
            liveData.value = provider
        }
        requestLaunch.onStartCallBack?.invoke()
        // Exceptions thrown inside the block end up here, including the ServerExceptions below.
        // They become a message bean with the error view status, which is posted through the same
        // provider.
        scope.launch(CoroutineExceptionHandler { _, exception ->
            LogUtils.e("exceotion", exception.message)
            val msgBean = exception.converterError()
            msgBean.status = errorStatus.viewStatus
            provider.msgBean = msgBean
            requestLaunch.onErrorCallBack?.invoke(exception, msgBean)
            liveData.value = provider
        }) {
            // A missing response is turned into a ServerException with code 100800, which takes
            // the error path.
            val result = requestLaunch.requestCallBack?.invoke(this)
                ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
            // A response whose code is not among the configured success codes is also thrown, so
            // the server's msg reaches the error handler.
            if (!BaseApplication.application.requestConfig().successCode.contains(result.code)) {
                throw NetExceptionHandle.ServerException(result.code, result.msg)
            }
            provider.msgBean.status = ViewStatus.SUCCESS
            // On success the real result, not the placeholder, is posted.
            liveData.value = result
            requestLaunch.onSuccessCallBack?.invoke(result)
            // The complete callback runs only on this success path and never after an error.
            requestLaunch.onCompleteCallBack?.invoke()
        }
    }
}
