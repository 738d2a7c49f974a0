/*
 * Shows the rider passed under the bean extra and leads to nickname editing, password editing and
 * account cancellation. The nickname screen is started for a result, and its reply updates only
 * the label, not the Userinfo. Cancellation asks for confirmation first, then cancelMembership
 * posts to the server.
 */
package com.qualanex.fishrun.ui.user

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.qualanex.fishrun.App
import com.qualanex.fishrun.R
import com.qualanex.fishrun.api.RiderApi
import com.qualanex.fishrun.bean.Userinfo
import com.qualanex.fishrun.widget.DialogFactory
import com.solrebex.net.ResultBean
import com.solrebex.toolslibrary.base.BaseActivity
import com.solrebex.toolslibrary.net.requestCoroutine
import com.solrebex.toolslibrary.utils.extension.loadCircleAvatar
import com.solrebex.toolslibrary.utils.extension.string
import kotlinx.android.synthetic.main.activity_user_info.*
import org.koin.android.ext.android.inject

/**
 * 个人信息: avatar, nickname and phone of the "bean" user, with the nickname and password editors
 * and the cancellation of the account.
 */
class UserInfoActivity : BaseActivity() {
    /**
     * Resolved lazily from Koin on first use, which gives the single RiderApi from Injects.
     */
    private val api: RiderApi by inject()

    override fun getLayoutId(): Int = R.layout.activity_user_info

    override fun liveDataListener() {}

    override fun processLogic(savedInstanceState: Bundle?) {
        setTopTitle("个人信息")
        // The extra may be missing, and then run is skipped and the views keep their layout
        // defaults.
        val userinfo = intent.getParcelableExtra<Userinfo>("bean")
        userinfo?.run {
            userAvatarIv.loadCircleAvatar(avatar.string())
            nickNameTv.text = nickname.string()
            mobileTv.text = mobile
        }
        nickNameLl.setOnClickListener {
            val intent = Intent(this, UserEditNickNameActivity::class.java)
            // Passes the label's current text, so a nickname changed earlier on this screen is
            // where the editor starts.
            intent.putExtra("name", nickNameTv.text.toString())
            // onActivityResult matches on the result code 400 alone.
            startActivityForResult(intent, 100)
        }
        editPsdTv.setOnClickListener {
            startActivity(Intent(this, EditPsdActivity::class.java))
        }
        cancelMemberTv.setOnClickListener {
            val dialog = DialogFactory.createConfirmDialog("注销后账号将无法恢复,\n是否确认注销", confirmText = "确认注销")
            dialog.setEvents {
                // Only confirm has an action; cancel just closes the dialog.
                onConfirm { cancelMembership() }
            }
            dialog.show(supportFragmentManager)
        }
    }

    /**
     * Once the server has cancelled the account, the rider is logged out.
     */
    private fun cancelMembership() {
        val liveData = MutableLiveData<ResultBean<Any>>()
        subscribe(liveData)
        requestCoroutine(liveData, lifecycleScope) {
            requestApi { api.cancelMembership() }
            // App.logout(false) runs only on success; on failure the rider stays on this screen.
            onSuccess { App.logout(false) }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // UserEditNickNameActivity returns 400 with the new nickname under "name".
        if (resultCode == 400) {
            // A missing name extra leaves the label unchanged.
            data?.getStringExtra("name")?.let { nickNameTv.text = it }
        }
    }
}
