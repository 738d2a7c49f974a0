/*
 * Drives a phone-number registration screen where the user requests an SMS code, enters a password
 * twice, agrees to the user agreement and submits. Requesting a code starts the slider screen with
 * request code 101, and onActivityResult passes its requestId to smsViewModel. smsViewModel's
 * smsLiveData events, observed in liveDataListener, then set the countdown text and clickability
 * of the getCode button. Submitting checks agreement and matching passwords before calling
 * registerViewModel.register, and a response with user info is returned to the caller under result
 * code 400.
 */
package com.qualanex.fishrun.ui.user

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import androidx.lifecycle.Observer
import com.qualanex.fishrun.R
import com.qualanex.fishrun.bean.SmsSendStatus
import com.qualanex.fishrun.ui.common.AliCloudSliderActivity
import com.qualanex.fishrun.ui.common.WebActivity
import com.qualanex.fishrun.ui.user.account.AccountViewModel
import com.qualanex.fishrun.ui.user.account.SmsCodeViewModel
import com.solrebex.toolslibrary.base.BaseActivity
import com.solrebex.toolslibrary.utils.showToast
import kotlinx.android.synthetic.main.activity_register.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class RegisterActivity : BaseActivity() {


    /**
     * Both view models come from Koin and are scoped to this activity; smsViewModel handles code
     * sending and the countdown, registerViewModel the account call.
     */
    private val smsViewModel by viewModel<SmsCodeViewModel>()
    private val registerViewModel by viewModel<AccountViewModel>()

    /**
     * Each flag records whether its field shows plain text; both start false, so the fields begin
     * masked and the first tap reveals them.
     */
    private var isPasswordVisible = false
    private var isRePasswordVisible = false

    private fun togglePasswordView() {
        isPasswordVisible = !isPasswordVisible
        val transformationMethod: TransformationMethod =
            if (isPasswordVisible) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
        psdEditText.transformationMethod = transformationMethod
        // Changing the transformation method can move the cursor, so it is put back at the end;
        // null or empty text gives position 0.
        psdEditText.setSelection(psdEditText.text?.length ?: 0)
        // The _press icon marks the visible state and _nor the masked state; the confirmation
        // field uses the same pair.
        seePsdIv.setImageResource(if (isPasswordVisible) R.mipmap.login_ic_yincang_press else R.mipmap.login_ic_yincang_nor)
    }

    private fun toggleRePasswordView() {
        isRePasswordVisible = !isRePasswordVisible
        val transformationMethod: TransformationMethod =
            if (isRePasswordVisible) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
        psdReEditText.transformationMethod = transformationMethod
        psdReEditText.setSelection(psdReEditText.text?.length ?: 0)
        seeRePsdIv.setImageResource(if (isRePasswordVisible) R.mipmap.login_ic_yincang_press else R.mipmap.login_ic_yincang_nor)
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }

    override fun processLogic(savedInstanceState: Bundle?) {
        setTopTitle("注册")

        dealTv.setOnClickListener {
            WebActivity.launcher.launchArticle(this, "服务协议", "16")
        }
        privateTv.setOnClickListener {
            WebActivity.launcher.launchArticle(this, "隐私协议", "16")
        }
    }

    override fun liveDataListener() {
        subscribe(smsViewModel.resultLiveData)
        // Each status rewrites getCode: begin disables it and shows 60s, each tick shows the
        // remaining seconds, so 42 becomes "42s", and completion or failure re-enables it with the
        // send label.
        smsViewModel.smsLiveData.observe(this, Observer {
            when (it.status) {
                SmsSendStatus.onSendCodeBegin -> {
                    //获取验证码成功
                    getCode.requestFocus()
                    // Making the button non-clickable while the countdown runs keeps repeat taps
                    // from requesting another code.
                    getCode.isClickable = false
                    getCode.isSelected = true
                    getCode.text = "60s"
                }
                SmsSendStatus.onTimeCountChange -> {
                    getCode.text = it.time.toString() + "s"
                }
                SmsSendStatus.onTimeComplete -> {
                    getCode.isSelected = false
                    getCode.isClickable = true
                    getCode.text = "发送"
                }
                SmsSendStatus.onSendFailed -> {
                    getCode.isSelected = false
                    getCode.isClickable = true
                    getCode.text = "发送"
                }
                else -> {

                }
            }
        })
    }

    override fun initViewClickListeners() {
        seePsdIv.setOnClickListener {
            togglePasswordView()
        }
        seeRePsdIv.setOnClickListener {
            toggleRePasswordView()
        }
        getCode.setOnClickListener {
            // An empty phone number stops here with a toast, before any slider or SMS step; its
            // format is not checked in this method.
            if (TextUtils.isEmpty(phoneEditText.text.toString())) {
                showToast("请输入手机号")
                return@setOnClickListener
            }
            //验证码获取方式："0" 直接发送，"1" 先走阿里云滑块验证
            if ("1" == "0") {   //调取本地获取验证码

                smsViewModel.sendSmsCode(this, phoneEditText.text.toString(), "register", false)


            } else if ("1" == "1") {//走阿里云滑块验证后获取验证码
                val intent = Intent(this, AliCloudSliderActivity::class.java)
                // onActivityResult matches this request code 101 to collect the slider's
                // requestId.
                startActivityForResult(intent, 101)
            }
        }
        dealLl.setOnClickListener {
            // Each tap flips agreement and mirrors it onto dealIv; registerTv refuses to submit
            // while it is false.
            isDealAgreed = !isDealAgreed
            dealIv.isSelected = isDealAgreed
        }


        registerTv.setOnClickListener {
            if (!isDealAgreed) {
                showToast("请同意用户协议")
                return@setOnClickListener
            }
            // Only equality is checked here, so two empty password fields still match and pass.
            if (psdEditText.text.toString() != psdReEditText.text.toString()) {
                showToast("两次密码输入不一致")
                return@setOnClickListener
            }
            subscribe(
                registerViewModel.register(
                    phoneEditText.text.toString(),
                    signCodeEdit.text.toString(),
                    psdEditText.text.toString(),
                    inviteCodeEt.text.toString()
                )
            ) {
                // The screen closes only when the response carries userinfo; otherwise the user
                // stays on the form.
                it.data?.userinfo?.let { bean ->
                    Intent().let { intent ->
                        intent.putExtra("bean", bean)
                        // The caller receives the user info under the "bean" extra with result
                        // code 400.
                        setResult(400, intent)
                        finish()
                    }
                }
            }
        }


    }


    //是否同意用户协议选择
    var isDealAgreed = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both request code 101 and result code 400 must match; any other result sends no code and
        // leaves getCode clickable.
        if (requestCode == 101 && resultCode == 400) {

            data?.let {
                val requestId = it.getStringExtra("requestId")
                // A null or empty requestId sends nothing; otherwise it is passed as the last
                // argument after the phone number and the "register" type.
                if (!requestId.isNullOrEmpty()) {
                    //滑块验证通过后发送验证码
                    smsViewModel.sendSmsCode(
                        this@RegisterActivity,
                        phoneEditText.text.toString(),
                        "register",
                        false,
                        requestId.toString()
                    )
                }
            }
        }
    }
}
