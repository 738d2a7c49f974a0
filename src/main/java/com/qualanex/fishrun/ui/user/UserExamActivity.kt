/*
 * Runs a sequential single-choice exam: processLogic wires a vertical ViewPager2 to
 * ExamItemAdapter, and loadExam fetches an ExmBean whose questions fill the shared examItems list.
 * Each answer tap writes the option into the question object, which is the same instance held in
 * bean.list, so canStillPass and submitExam can score by walking bean.list. Both requests post
 * loading, error and result states through a MutableLiveData passed to subscribe, then run the
 * call on lifecycleScope. A passing score is sent to the server, then the pass screen opens with
 * request code 200, and the activity finishes with result 400 once that screen returns.
 */
package com.qualanex.fishrun.ui.user

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.qualanex.fishrun.R
import com.qualanex.fishrun.api.RiderApi
import com.qualanex.fishrun.bean.ExmBean
import com.qualanex.fishrun.bean.ExmItemBean
import com.qualanex.fishrun.bean.Option
import com.qualanex.fishrun.bean.Userinfo
import com.qualanex.fishrun.widget.DialogFactory
import com.solrebex.net.ResultBean
import com.solrebex.toolslibrary.base.BaseActivity
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.base.RecyclerAdapter
import com.solrebex.toolslibrary.base.RecyclerViewHolder
import com.solrebex.toolslibrary.library.nestfulllistview.NestFullListView
import com.solrebex.toolslibrary.library.nestfulllistview.NestFullViewAdapter
import com.solrebex.toolslibrary.library.nestfulllistview.NestFullViewHolder
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewErrorStatus
import com.solrebex.toolslibrary.net.ViewLoadingStatus
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.net.bean.BaseResultProvider
import com.solrebex.toolslibrary.net.bean.NetMsgBean
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.extension.converterError
import com.solrebex.toolslibrary.utils.showToast
import kotlinx.android.synthetic.main.activity_exam.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class UserExamActivity : BaseActivity() {

    /**
     * Taken from the "bean" extra and only forwarded to the pass screen.
     */
    private var userinfo: Userinfo? = null
    private lateinit var adapter: RecyclerAdapter<ExmItemBean>

    private val apiLazy: Lazy<RiderApi> = inject()

    /**
     * Set only in loadExam's success path, so canStillPass and submitExam throw
     * UninitializedPropertyAccessException if they run before the first successful load.
     */
    private lateinit var bean: ExmBean

    /**
     * The adapter keeps this exact list, so loadExam refills it in place instead of replacing it.
     */
    private val examItems = mutableListOf<ExmItemBean>()

    override fun getLayoutId() = R.layout.activity_exam

    override fun liveDataListener() {

    }

    /**
     * The base retry hook refetches the whole exam.
     */
    override fun onRetryLoad(errorMsgBean: NetMsgBean) {
        super.onRetryLoad(errorMsgBean)
        loadExam()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any return from the pass screen, whatever its resultCode, ends this screen with result
        // 400.
        if (requestCode == 200) {
            setResult(400)
            finish()
        }
    }

    override fun processLogic(savedInstanceState: Bundle?) {
        setTopTitle("快马课堂")
        userinfo = intent.getParcelableExtra("bean")
        adapter = ExamItemAdapter(examItems)
        // Swiping is off, so only the confirm button in each page moves to the next question.
        viewpager.isUserInputEnabled = false
        viewpager.adapter = adapter
        viewpager.orientation = ViewPager2.ORIENTATION_VERTICAL

        loadExam()
    }


    /**
     * Shows the fail dialog and returns false once the wrong answers so far
     * make reaching the pass score impossible.
     */
    fun canStillPass(): Boolean {
        // Example: 10 questions at 10 points with pass_score 60 give a total of 100 and allow 40
        // lost points.
        val totalScore = bean.exam_count.toDouble() * bean.per_score.toDouble()
        val maxFailScore = totalScore - bean.pass_score.toDouble()
        var failScore = 0.0
        bean.list.forEach {
            if (it.select.isNotEmpty()) {
                if (it.select != it.answer) {
                    failScore += bean.per_score.toDouble()
                    // The check is strict, so in that example four wrong answers (40) still leave
                    // 60 reachable, and the fifth (50) shows the dialog and stops the scan.
                    if (maxFailScore < failScore) {
                        showFailDialog()
                        return false
                    }
                }
            }
        }
        return true
    }

    fun loadExam() {
        val liveData = MutableLiveData<BaseResultProvider<*>>()
        if (!liveData.hasActiveObservers()) {
            subscribe(liveData)
        }
        val requestLaunch = RequestLaunch<ResultBean<ExmBean>>()
        // A full-view loader and error view are used here, not the dialog and toast fallbacks
        // below.
        requestLaunch.loadingStatus { ViewLoadingStatus.LOADING_VIEW }
        requestLaunch.errorStatus { ViewErrorStatus.ERROR_VIEW }
        requestLaunch.requestApi {
            getApi().getExam()
        }

        requestLaunch.onSuccess {
            // A null data payload leaves the current exam and page untouched; otherwise the list
            // is swapped and the view jumps back to the first question without animation.
            data?.let { exam ->
                bean = exam
                examItems.clear()
                examItems.addAll(exam.list)
                adapter.notifyDataSetChanged()
                viewpager.setCurrentItem(0, false)
            }
        }

        // Fallbacks apply when no status callback was registered.
        val errorStatus = requestLaunch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
        val loadingStatus = requestLaunch.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
        val loadingDes = requestLaunch.loadingDesCallBack?.invoke() ?: "加载中..."
        // empty result object that carries the loading and error states to the observer
        val constructor = ResultBean::class.java.getDeclaredConstructor()
        // A ResultBean built through its no-arg constructor carries the loading and error states
        // before any real result exists.
        constructor.isAccessible = true
        val provider: BaseResultProvider<*> = constructor.newInstance()
        // With LOADING_NO the observer sees no loading state, only the result or error.
        if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
            provider.msgBean.status = loadingStatus.viewStatus
            provider.msgBean.loadingMsg = loadingDes
            liveData.value = provider
        }
        requestLaunch.onStartCallBack?.invoke()
        // Any exception from the coroutine, including the two thrown below, is converted into a
        // NetMsgBean with the chosen error status and posted through the same provider, so the
        // observer can offer a retry.
        val handler = CoroutineExceptionHandler { _, exception ->
            LogUtils.e("exceotion", exception.message)
            val msgBean = exception.converterError()
            msgBean.status = errorStatus.viewStatus
            provider.msgBean = msgBean
            requestLaunch.onErrorCallBack?.invoke(exception, msgBean)
            liveData.value = provider
        }
        lifecycleScope.launch(handler) {
            // No registered request means a ServerException with code 100800 instead of a silent
            // no-op.
            val result = requestLaunch.requestCallBack?.invoke(this)
                ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
            // A response is only a success when its code is one of the application's configured
            // success codes; any other code is rethrown with the server's own code and message.
            if (!BaseApplication.application.requestConfig().successCode.contains(result.code)) {
                throw NetExceptionHandle.ServerException(result.code, result.msg)
            }
            provider.msgBean.status = ViewStatus.SUCCESS
            // The observer receives the real result, then the success and completion callbacks run
            // in that order.
            liveData.value = result
            requestLaunch.onSuccessCallBack?.invoke(result)
            requestLaunch.onCompleteCallBack?.invoke()
        }
    }

    fun submitExam() {
        var score = 0.0
        // Each question whose select equals its answer adds per_score; unanswered questions cannot
        // reach this screen because the submit button requires a selection.
        bean.list.forEach {
            if (it.select == it.answer) {
                score += bean.per_score.toDouble()
            }
        }

        // Example: 7 correct at 10 points gives 70.0, which meets a pass_score of 60 and sends
        // "70.0" to checkAnswer.
        if (score < bean.pass_score.toDouble()) {
            showFailDialog()
        } else {
            val liveData = MutableLiveData<BaseResultProvider<*>>()
            if (!liveData.hasActiveObservers()) {
                subscribe(liveData)
            }
            // Same request flow as loadExam, but with no status callbacks set, so the loading
            // dialog and error toast fallbacks apply.
            val requestLaunch = RequestLaunch<ResultBean<Any>>()
            requestLaunch.requestApi {
                getApi().checkAnswer(score.toString())
            }

            requestLaunch.onSuccess {
                val intent = Intent(this@UserExamActivity, UserExamPassActivity::class.java)
                // The key is spelled "socre" and the pass screen has to read it under that name.
                intent.putExtra("socre", score.toString())
                intent.putExtra("bean", userinfo)
                // Request code 200 is what onActivityResult waits for to finish this screen.
                startActivityForResult(intent, 200)
            }

            val errorStatus = requestLaunch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
            val loadingStatus = requestLaunch.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
            val loadingDes = requestLaunch.loadingDesCallBack?.invoke() ?: "加载中..."
            // empty result object that carries the loading and error states to the observer
            val constructor = ResultBean::class.java.getDeclaredConstructor()
            constructor.isAccessible = true
            val provider: BaseResultProvider<*> = constructor.newInstance()
            if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
                provider.msgBean.status = loadingStatus.viewStatus
                provider.msgBean.loadingMsg = loadingDes
                liveData.value = provider
            }
            requestLaunch.onStartCallBack?.invoke()
            val handler = CoroutineExceptionHandler { _, exception ->
                LogUtils.e("exceotion", exception.message)
                val msgBean = exception.converterError()
                msgBean.status = errorStatus.viewStatus
                provider.msgBean = msgBean
                requestLaunch.onErrorCallBack?.invoke(exception, msgBean)
                liveData.value = provider
            }
            lifecycleScope.launch(handler) {
                val result = requestLaunch.requestCallBack?.invoke(this)
                    ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
                if (!BaseApplication.application.requestConfig().successCode.contains(result.code)) {
                    throw NetExceptionHandle.ServerException(result.code, result.msg)
                }
                provider.msgBean.status = ViewStatus.SUCCESS
                liveData.value = result
                requestLaunch.onSuccessCallBack?.invoke(result)
                requestLaunch.onCompleteCallBack?.invoke()
            }
        }
    }

    /**
     * The dialog cannot be dismissed, so the user must either retake the exam, which reloads it
     * and resets to the first question, or leave the screen.
     */
    fun showFailDialog() {
        DialogFactory.createConfirmDialog("很遗憾，\n您没有通过此次考试", confirmText = "再做一次", cancelText = "重新学习", cancelable = false).apply {
            setEvents {
                onConfirm {
                    loadExam()
                }
                onCancel { finish() }
            }
        }.show(supportFragmentManager)
    }

    /**
     * Binds one question per page; it reads examItems, viewpager and submitExam from the outer
     * activity.
     */
    inner class ExamItemAdapter(list: MutableList<ExmItemBean>) : RecyclerAdapter<ExmItemBean>(list) {
        override fun bindData(holder: RecyclerViewHolder, item: ExmItemBean, position: Int): Unit = with(holder) {
            val tv_index = findViewById<TextView>(R.id.tv_index)
            val tv_descr = findViewById<TextView>(R.id.tv_descr)
            val lv_options = findViewById<NestFullListView>(R.id.lv_options)
            val tv_my_select = findViewById<TextView>(R.id.tv_my_select)
            val ll_ans = findViewById<LinearLayout>(R.id.ll_ans)
            val btn_confirm = findViewById<TextView>(R.id.btn_confirm)
            // Only the last page submits; every other page advances, and both refuse to act until
            // an option is chosen.
            if (position == examItems.size - 1) {
                btn_confirm.text = "提交"
                btn_confirm.setOnClickListener {
                    if (item.select.isEmpty()) {
                        showToast("请选择答案")
                    } else {
                        submitExam()
                    }
                }
            } else {
                btn_confirm.text = "下一题"
                btn_confirm.setOnClickListener {
                    if (item.select.isEmpty()) {
                        showToast("请选择答案")
                    } else {
                        viewpager.currentItem = position + 1
                    }
                }
            }
            // Positions 0 to 8 are zero-padded, so position 0 shows "01" and position 9 shows
            // "10".
            val index = if (position < 9) "0${position + 1}" else "${position + 1}"
            tv_index.text = "$index/$itemCount  单选题"
            tv_descr.text = item.description
            // The answer panel stays hidden until the question has a selection, and it then shows
            // the correct answer.
            ll_ans.visibility = if (item.select.isEmpty()) View.GONE else View.VISIBLE
            tv_my_select.text = item.answer

            lv_options.setAdapter(object : NestFullViewAdapter<Option>(R.layout.item_option, item.option) {
                override fun onBind(pos: Int, bean: Option, holder: NestFullViewHolder) {
                    val questOptionTv = holder.findViewById<TextView>(R.id.tv_option)
                    val statusIv = holder.findViewById<ImageView>(R.id.iv_result)
                    questOptionTv.text = "${bean.option}.${bean.content}"
                    // Only the chosen option is styled, as correct or wrong by comparing it with
                    // the answer, and all other options stay neutral.
                    if (item.select.isNotEmpty() && bean.option == item.select) {
                        if (bean.option == item.answer) {
                            /*正确*/
                            holder.convertView.setBackgroundResource(R.drawable.bg_corner5_option_success)
                            questOptionTv.setTextColor(Color.parseColor("#EE7E30"))
                            statusIv.visibility = View.VISIBLE
                            statusIv.setImageResource(R.mipmap.success)
                        } else {
                            /*错误*/
                            holder.convertView.setBackgroundResource(R.drawable.bg_corner5_option_fail)
                            questOptionTv.setTextColor(Color.parseColor("#FA7B6F"))
                            statusIv.visibility = View.VISIBLE
                            statusIv.setImageResource(R.mipmap.error)
                        }
                    } else {
                        holder.convertView.setBackgroundResource(R.drawable.bg_corner5_option_normal)
                        questOptionTv.setTextColor(Color.parseColor("#444444"))
                        statusIv.visibility = View.GONE
                    }
                }
            })

            lv_options.setOnItemClickListener(object : NestFullListView.OnItemClickListener {
                override fun onItemClick(parent: NestFullListView?, view: View?, position1: Int) {
                    // A question can be answered once; later taps are ignored, so a selection
                    // cannot be changed.
                    if (item.select.isEmpty()) {
                        item.select = item.option[position1].option
                        // Rebinding this page shows the coloring and answer panel, and
                        // canStillPass may then end the attempt with the fail dialog.
                        notifyItemChanged(position)
                        canStillPass()
                    }
                }

                override fun onLongItemClick(parent: NestFullListView?, view: View?, position1: Int) {

                }
            })
        }

        override fun getLayoutIdByType(type: Int): Int = R.layout.item_exam

    }

    override fun initViewClickListeners() {

    }


    /**
     * The RiderApi instance is resolved by Koin on first access and reused for every later call.
     */
    private fun getApi() = apiLazy.value


}
