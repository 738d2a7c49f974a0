/*
 * Lets a user reset a forgotten password using a phone number, an SMS code and a new password
 * typed twice. The code button first opens the slider activity as request 101. Only a return with
 * result 400 and a non-empty requestId makes onActivityResult ask the SMS view model for a reset
 * code, and smsLiveData then drives the button's countdown. The reset tap checks that the
 * passwords match, calls resetPassword and finishes with result 500.
 */
package com.qualanex.fishrun.ui.user

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import androidx.lifecycle.Observer
import com.qualanex.fishrun.R
import com.qualanex.fishrun.bean.SmsSendStatus
import com.qualanex.fishrun.ui.common.AliCloudSliderActivity
import com.qualanex.fishrun.ui.user.account.AccountViewModel
import com.qualanex.fishrun.ui.user.account.SmsCodeViewModel
import com.solrebex.toolslibrary.base.BaseActivity
import com.solrebex.toolslibrary.utils.showToast
import kotlinx.android.synthetic.main.activity_find_psd.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class FindPsdActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_find_psd
    }
    private val smsViewModel by viewModel<SmsCodeViewModel>()
    private val resetViewModel by viewModel<AccountViewModel>()
    private var psdVisible = false
    private var rePsdVisible = false

    override fun initViewClickListeners() {
        seePsdIv.setOnClickListener {
            psdVisible = !psdVisible
            psdEditText.transformationMethod = when (psdVisible) {
                true -> HideReturnsTransformationMethod.getInstance()
                false -> PasswordTransformationMethod.getInstance()
            }
            // Places the cursor after the last character once the display mode changes; the null
            // fallback puts it at 0 for an empty field.
            psdEditText.setSelection(psdEditText.text?.length ?: 0)
            seePsdIv.setImageResource(if (psdVisible) R.mipmap.icon_pic else R.mipmap.icon_hidepsd)
        }
        seeRePsdIv.setOnClickListener {
            rePsdVisible = !rePsdVisible
            psdReEditText.transformationMethod = when (rePsdVisible) {
                true -> HideReturnsTransformationMethod.getInstance()
                false -> PasswordTransformationMethod.getInstance()
            }
            psdReEditText.setSelection(psdReEditText.text?.length ?: 0)
            seeRePsdIv.setImageResource(if (rePsdVisible) R.mipmap.icon_pic else R.mipmap.icon_hidepsd)
        }
        getCode.setOnClickListener {
            // An empty phone number stops here with a toast, before any slider or SMS request is
            // made.
            if (TextUtils.isEmpty(phoneEditText.text.toString())) {
                showToast("请输入手机号")
                return@setOnClickListener
            }
            when ("1") {
                "0" -> smsViewModel.sendSmsCode(this, phoneEditText.text.toString(), "resetpwd", false)
                "1" -> {
                    val intent = Intent(this, AliCloudSliderActivity::class.java)
                    startActivityForResult(intent, 101)
                }
            }
        }
        registerTv.setOnClickListener {
            // Only equality is checked, so two empty fields pass straight through to
            // resetPassword.
            if (psdEditText.text.toString() != psdReEditText.text.toString()) {
                showToast("两次密码输入不一致")
                return@setOnClickListener
            }
            resetViewModel.resetPassword(
                phoneEditText.text.toString(),
                signCodeEdit.text.toString(), psdEditText.text.toString()
            ).subscribe {
                showToast("找回成功")
                // LoginActivity opens this screen with plain startActivity, so it receives no
                // result from here, and its handler reacts only to 400 anyway.
                setResult(500)
                finish()
            }
        }
    }

    override fun liveDataListener() {
        smsViewModel.resultLiveData.subscribe()
        smsViewModel.smsLiveData.observe(this, Observer {
            when (it.status) {
                // Disables the button and shows 60s at once; later onTimeCountChange events
                // overwrite the text with the remaining seconds.
                SmsSendStatus.onSendCodeBegin -> {
                    with(getCode) {
                        requestFocus()
                        isClickable = false
                        isSelected = true
                        text = "60s"
                    }
                }
                // A failed send and an ended countdown both re-enable the button so another code
                // can be requested.
                SmsSendStatus.onSendFailed, SmsSendStatus.onTimeComplete -> {
                    with(getCode) {
                        isSelected = false
                        isClickable = true
                        text = "发送"
                    }
                }
                SmsSendStatus.onTimeCountChange -> {
                    with(getCode) {
                        text = "${it.time}s"
                    }
                }
            }
        })
    }

    override fun processLogic(savedInstanceState: Bundle?) {
        setTopTitle("忘记密码")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 101, result 400, non-null data and a non-empty requestId must all hold;
        // otherwise nothing is sent and the button stays clickable for another try.
        if (requestCode == 101 && resultCode == 400 && data != null) {
            val requestId = data.getStringExtra("requestId") ?: ""
            if (requestId.isNotEmpty()) {
                // The slider's requestId goes along as the requestId argument.
                smsViewModel.sendSmsCode(this, phoneEditText.text.toString(), "resetpwd", true, requestId = requestId)
            }

        }
    }
}
