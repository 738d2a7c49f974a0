/*
 * Edits the user's nickname: the screen fills the input from the "name" extra, and on submit sends
 * the nickname to updateProfile, then hands it back to the caller and closes. The click listener
 * runs the request itself. It posts a loading state to a LiveData that the activity subscribes to,
 * then launches a coroutine in the activity's lifecycleScope. Server failures and thrown
 * exceptions go through a CoroutineExceptionHandler, which posts an error state to the same
 * LiveData.
 */
package com.qualanex.fishrun.ui.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.qualanex.fishrun.R
import com.qualanex.fishrun.api.RiderApi
import com.solrebex.net.ResultBean
import com.solrebex.toolslibrary.base.BaseActivity
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewErrorStatus
import com.solrebex.toolslibrary.net.ViewLoadingStatus
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.net.bean.BaseResultProvider
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.extension.converterError
import com.solrebex.toolslibrary.utils.showToast
import kotlinx.android.synthetic.main.activity_user_edit_nick_name.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class UserEditNickNameActivity : BaseActivity() {
    private val apiService: RiderApi by inject()

    override fun getLayoutId(): Int = R.layout.activity_user_edit_nick_name

    override fun processLogic(savedInstanceState: Bundle?) {
        setTopTitle("修改昵称")

        val name = intent.getStringExtra("name")
        name?.let {
            this.noteEt.setText(name)
            // Puts the cursor after the prefilled name, so typing adds to it instead of starting
            // at the front.
            this.noteEt.text?.let { editable -> this.noteEt.setSelection(editable.length) }
        }
        this.submitTv.setOnClickListener(NicknameSubmitClickListener(this))
    }

    override fun initViewClickListeners() {
    }

    override fun liveDataListener() {}

    companion object {
        /**
         * Each click builds its own LiveData, RequestLaunch and placeholder result, so two clicks
         * share no request state.
         */
        private class NicknameSubmitClickListener (val activity: UserEditNickNameActivity) : View.OnClickListener {
            override fun onClick(v: View?) {
                val nickname = activity.noteEt.text.toString()
                if (nickname.isEmpty()) {
                    showToast("请输入昵称")
                } else {
                    val liveData = MutableLiveData<BaseResultProvider<*>>()
                    if (!liveData.hasActiveObservers()) {
                        activity.subscribe(liveData)
                    }
                    val scope = activity.lifecycleScope
                    val requestLaunch = RequestLaunch<ResultBean<Any>>()
                    requestLaunch.requestApi {
                        val params = mutableMapOf(
                                Pair("nickname", nickname)
                        )

                        activity.apiService.updateProfile(params)
                    }

                    requestLaunch.onSuccess {
                        val intent = Intent()
                        intent.putExtra("name", nickname)
                        // The caller gets result code 400 with the new nickname under "name", the
                        // same key this screen reads its input from.
                        activity.setResult(400, intent)
                        activity.finish()
                    }

                    // These fall back to a toast on error, a loading dialog and the default
                    // loading text when RequestLaunch has no callback set for them.
                    val errorStatus = requestLaunch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
                    val loadingStatus = requestLaunch.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
                    val loadingDesc = requestLaunch.loadingDesCallBack?.invoke() ?: "加载中..."

                    // Placeholder result that carries the loading / error state to the observer
                    val constructor = ResultBean::class.java.getDeclaredConstructor()
                    constructor.isAccessible = true
                    // The error handler reuses this same instance, so an error overwrites the
                    // loading status on the object already posted.
                    val result: BaseResultProvider<*> = constructor.newInstance()
                    // With LOADING_NO nothing is posted before the request starts.
                    if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
                        result.msgBean.status = loadingStatus.viewStatus
                        result.msgBean.loadingMsg = loadingDesc
                        liveData.value = result
                    }
                    requestLaunch.onStartCallBack?.invoke()

                    // Catches whatever the launched coroutine throws, including the
                    // ServerExceptions below, and posts it as a message bean carrying the chosen
                    // error status.
                    val handler = CoroutineExceptionHandler { _, exception ->
                        LogUtils.e("exceotion", exception.message)
                        val bean = exception.converterError()
                        bean.status = errorStatus.viewStatus
                        result.msgBean = bean
                        requestLaunch.onErrorCallBack?.invoke(exception, bean)
                        liveData.value = result
                    }

                    scope.launch(handler) {
                        // If no request block was set, this fails with code 100800 instead of
                        // going on with a null response.
                        val response = requestLaunch.requestCallBack?.invoke(this)
                                ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
                        // A reply whose code is not in the configured successCode list becomes an
                        // error. For example, with successCode holding 200, a reply coded 401
                        // throws ServerException(401, msg), which the handler then posts.
                        if (!BaseApplication.application.requestConfig().successCode.contains(response.code)) {
                            throw NetExceptionHandle.ServerException(response.code, response.msg)
                        }
                        result.msgBean.status = ViewStatus.SUCCESS
                        // The observer receives the response itself, not the placeholder. The
                        // success callback then returns the nickname and finishes the activity.
                        liveData.value = response
                        requestLaunch.onSuccessCallBack?.invoke(response)
                        requestLaunch.onCompleteCallBack?.invoke()
                    }
                }
            }
        }
    }
}
