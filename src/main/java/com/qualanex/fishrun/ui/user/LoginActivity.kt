/*
 * Handles sign-in. The login tap, if the agreement checkbox is selected, passes phone and password
 * to LoginViewModel, and the user live data hands any returned Userinfo to onLoginSuccess. A
 * Userinfo coming back in an activity result with code 400 takes the same path. onLoginSuccess
 * rebinds the push alias to the user id and, only once that succeeds, stores token, phone, id and
 * user info, opens MainActivity and closes this screen. At start it fetches the support phone
 * number and makes its label dial it.
 */
package com.qualanex.fishrun.ui.user

import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.qualanex.fishrun.MainActivity
import com.qualanex.fishrun.R
import com.qualanex.fishrun.bean.Userinfo
import com.qualanex.fishrun.dialog.PrefUtils
import com.qualanex.fishrun.ui.common.ArticleActivity
import com.qualanex.fishrun.ui.user.account.LoginViewModel
import com.solrebex.toolslibrary.base.BaseActivity
import com.solrebex.toolslibrary.utils.IntentUtils
import com.solrebex.toolslibrary.utils.KeyboardUtils
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.showToast
import kotlinx.android.synthetic.main.activity_login.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class LoginActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    val loginViewModel by viewModel<LoginViewModel>()

    /**
     * 是否可见密码
     */
    private var psdVisible = false

    /**
     * Both the alias removal and the alias addition report through callbacks, so everything after
     * them happens asynchronously and nothing is persisted until addAlias reports success.
     */
    private fun onLoginSuccess(userinfo: Userinfo) {
        // 使用云推送账号系统解绑/绑定别名
        val pushService = PushServiceFactory.getCloudPushService()
        // 解绑别名
        pushService.removeAlias(null, object : CommonCallback {
            // addAlias is tried only after removeAlias succeeds. If removal fails, no alias is
            // bound and the user stays on this screen with nothing saved, told why by a toast.
            override fun onSuccess(response: String?) {
                // 绑定别名
                val cloudPushService = PushServiceFactory.getCloudPushService()
                // The alias is the user id as a string, so a user_id of 42 becomes the alias "42".
                cloudPushService.addAlias(userinfo.user_id.toString(), object : CommonCallback {
                    override fun onSuccess(s: String?) {
                        showToast("登录成功")
                        KeyboardUtils.hideSoftInput(this@LoginActivity)
                        PrefUtils.setToken(userinfo.token)
                        PrefUtils.setPhone(userinfo.mobile)
                        PrefUtils.setUserId(userinfo.user_id.toString())
                        PrefUtils.setUserInfo(userinfo)
                        val intent = Intent(this@LoginActivity, MainActivity::class.java)
                        startActivity(intent)
                        finish()

                    }

                    // By this point the previous alias has already been removed and nothing has
                    // been stored; the user stays on this screen after the toast.
                    override fun onFailed(errorCode: String, errorMessage: String) {
                        showToast("登录失败$errorCode$errorMessage")
                        LogUtils.e(errorCode + errorMessage + "succcess2")
                    }
                })
            }

            override fun onFailed(errorCode: String, errorMessage: String) {
                showToast("登录失败$errorCode$errorMessage")
            }
        })
    }

    override fun initViewClickListeners() {
        loginTv.setOnClickListener {
            // The login request is sent only while ivAgree is selected; its click listener below
            // flips that state on each tap.
            if (ivAgree.isSelected) {
                loginViewModel.login(phoneEditText.text.toString(), psdEditText.text.toString())
            } else {
                showToast("请先阅读同意隐私协议")
            }
        }
        registerTv.setOnClickListener {
            val intent = Intent(this, RegisterActivity::class.java)
            // Request code 200 is never checked on return, because onActivityResult looks only at
            // the result code.
            startActivityForResult(intent, 200)
        }
        seePsdIv.setOnClickListener {
            psdVisible = !psdVisible
            psdEditText.transformationMethod = when (psdVisible) {
                true -> HideReturnsTransformationMethod.getInstance()
                false -> PasswordTransformationMethod.getInstance()
            }
            psdEditText.setSelection(psdEditText.text?.length ?: 0)
            seePsdIv.setImageResource(if (psdVisible) R.mipmap.icon_pic else R.mipmap.icon_hidepsd)
        }
        findpsdTv.setOnClickListener {
            startActivity(Intent(this, FindPsdActivity::class.java))
        }
        tvAgreement2.setOnClickListener {
            ArticleActivity.start(this, "rider_agreement")
        }
        dealTv.setOnClickListener {
            ArticleActivity.start(this, "rider_privacy_policy")
        }
        ivAgree.setOnClickListener {
            ivAgree.isSelected = !ivAgree.isSelected
        }
    }

    override fun liveDataListener() {
        loginViewModel.getUserLiveData().toObservable {
            // Responses without data or userinfo are ignored, leaving the user on this screen with
            // no message from here.
            it.data?.userinfo?.let { userinfo ->
                onLoginSuccess(userinfo)
            }
        }
        loginViewModel.getServicePhoneLiveData().toObservable { result ->
            result.data?.let { phone ->
                serversPhoneTv.text = "客服电话：$phone"
                // The listener is attached only once a number arrives, so the label cannot be
                // tapped before then.
                serversPhoneTv.setOnClickListener {
                    startActivity(IntentUtils.getDialIntent(result.data!!))
                }
            }
        }
    }

    override fun processLogic(savedInstanceState: Bundle?) {
        loginViewModel.fetchServicePhone()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any returning activity with result 400 counts, whatever its request code. The Userinfo
        // must be under the "bean" extra, and if it is missing nothing happens.
        if (resultCode == 400) {
            val userinfo = data?.getParcelableExtra<Userinfo>("bean")
            userinfo?.let { onLoginSuccess(it) }
        }
    }
}
