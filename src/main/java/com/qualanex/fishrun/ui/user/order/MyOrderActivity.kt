/*
 * Shows a two-page order screen: a ViewPager2 holding an OrderSingleTabFragment and an
 * OrderTabsFragment, with a tab strip whose first title carries a count. That count reaches the
 * first tab along two routes: HomeViewModel's waitOrderCountEvent, observed here, and "count"
 * strings from LiveEventBus. A non-empty string is written straight into the title, while an empty
 * one starts a getWorkStatus request whose success sets waitOrderCountEvent. A button opens
 * OrderChoseTimeActivity with the current chosen-time bean, and a returned bean is written back
 * into choseTimeLiveData. viewModel is lateinit and assigned only in processLogic, so the
 * observers and onActivityResult rely on that having run.
 */
package com.qualanex.fishrun.ui.user.order

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.jeremyliao.liveeventbus.LiveEventBus
import com.qualanex.fishrun.App
import com.qualanex.fishrun.R
import com.qualanex.fishrun.api.RiderApi
import com.qualanex.fishrun.bean.ChoseTimeBean
import com.qualanex.fishrun.bean.WorkStatusBean
import com.qualanex.fishrun.ui.order.OrderSingleTabFragment
import com.qualanex.fishrun.ui.order.OrderTabsFragment
import com.qualanex.fishrun.ui.order.request.HomeViewModel
import com.solrebex.net.ResultBean
import com.solrebex.toolslibrary.base.BaseActivity
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewErrorStatus
import com.solrebex.toolslibrary.net.ViewLoadingStatus
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.extension.converterError
import kotlinx.android.synthetic.main.activity_my_order.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import pub.devrel.easypermissions.AfterPermissionGranted

class MyOrderActivity : BaseActivity() {

    /**
     * Page to open first, read from the "from" extra; it is 0, the first page, when the extra is
     * absent.
     */
    private var initialTab: Int = 0

    /**
     * Resolved from Koin on first use, which happens inside the request lambda on lifecycleScope's
     * main dispatcher, so the unsynchronized lazy mode is not shared across threads.
     */
    private val repository by lazy(mode = LazyThreadSafetyMode.NONE) {
        get<RiderApi>()
    }
    lateinit var viewModel: HomeViewModel

    override fun getLayoutId(): Int {
        return R.layout.activity_my_order
    }

    override fun processLogic(savedInstanceState: Bundle?) {
        initialTab = intent.getIntExtra("from", 0)

        viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        viewModel.refreshEnabled = false
        viewModel.loadMessages()
        // Each string posted to "count" is handled by CountObserver while this activity is at
        // least started.
        LiveEventBus.get("count", String::class.java).observe(this, CountObserver())
        // TabLayout binds a custom view's android.R.id.text1 to the tab text, so the title is
        // rewritten on that TextView directly; e.g. a value of 4 gives "待完成(4)".
        viewModel.waitOrderCountEvent.observe(this, {
            tabLayout.getTabAt(0)?.customView?.findViewById<TextView>(android.R.id.text1)?.text = "待完成($it)"
        })
        // Seeds the first title with the count the view model already holds, or 0 if it holds
        // none.
        pendingCount = viewModel.waitOrderCountEvent.value?:0
        val titles = listOf("待完成($pendingCount)", "已完成")
        viewPager.apply {
            adapter = object : FragmentStateAdapter(this@MyOrderActivity) {
                // Fixed at two pages: position 0 builds OrderSingleTabFragment and any other
                // position builds OrderTabsFragment.
                override fun getItemCount(): Int = 2

                override fun createFragment(position: Int): Fragment {
                    return if (position == 0) {
                        OrderSingleTabFragment()
                    } else {
                        OrderTabsFragment()
                    }
                }
            }
        }
        tabLayout.addOnTabSelectedListener(TabSelectionListener())
        // ViewPager2 clamps the index to 0..1, and attach below selects the tab that matches the
        // pager's current item.
        viewPager.setCurrentItem(initialTab)
        // With autoRefresh on, tabs are rebuilt through TabTitleBinder when the adapter changes,
        // and their titles are taken from the list built above.
        TabLayoutMediator(tabLayout, viewPager, true, TabTitleBinder(titles)).attach()
        userIv.setOnClickListener {
            finish()
        }
        msgIv.setOnClickListener {
            // Request code 200 is sent, but onActivityResult checks only the result code.
            val intent = Intent(this@MyOrderActivity, OrderChoseTimeActivity::class.java)
            intent.putExtra("bean", viewModel.choseTimeLiveData.value)
            startActivityForResult(intent, 200)
        }
    }

    override fun liveDataListener() {

    }

    /**
     * EasyPermissions calls this once permission request 1000 is granted, and it starts the
     * app-wide location updates.
     */
    @AfterPermissionGranted(1000)
    fun hasLocation() {
        App.instance.startLocationUpdates()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 400 with an intent counts; any other code leaves choseTimeLiveData
        // unchanged, and a missing "bean" extra is skipped by let.
        if (resultCode==400&&data!=null){
            data.getParcelableExtra<ChoseTimeBean>("bean")?.let {
                viewModel.choseTimeLiveData.value = it
            }

        }
    }
    private var pendingCount = 0
    /**
     * A non-empty string is used as the count itself, e.g. "5" becomes "待完成(5)", while an empty
     * string fetches the work status. A null value throws at the !! check.
     */
    inner class CountObserver : Observer<String> {
        override fun onChanged(t: String?) {
            if (t!!.isEmpty()){
                val liveData = MutableLiveData<ResultBean<WorkStatusBean>>()
                if (!liveData.hasActiveObservers()) {
                    subscribe(liveData)
                }
                val scope = lifecycleScope
                // The apply block only stores callbacks; the code below reads each one back and
                // invokes it.
                val requestLaunch = RequestLaunch<ResultBean<WorkStatusBean>>()
                requestLaunch.apply {
                    loadingStatus { ViewLoadingStatus.LOADING_NO }

                    errorStatus { ViewErrorStatus.ERROR_NO }

                    requestApi {
                        repository.getWorkStatus()
                    }

                    onSuccess {
                        viewModel.waitOrderCountEvent.value = it.data?.wait_order ?: 0
                    }
                }
                // The defaults apply only to callbacks that were not set; here both are set,
                // giving ERROR_NO and LOADING_NO.
                val errorStatus = requestLaunch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
                val loadingStatus = requestLaunch.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
                val loadingDes = requestLaunch.loadingDesCallBack?.invoke() ?: "加载中..."
                // Placeholder result that carries the loading and error state to the subscriber
                val constructor = ResultBean::class.java.getDeclaredConstructor()
                // getDeclaredConstructor needs a no-argument constructor on ResultBean; making it
                // accessible lets it be called even when it is not public.
                constructor.isAccessible = true
                @Suppress("UNCHECKED_CAST")
                val result = constructor.newInstance() as ResultBean<WorkStatusBean>
                // Skipped on this path because loadingStatus is LOADING_NO.
                if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
                    result.msgBean.status = loadingStatus.viewStatus
                    result.msgBean.loadingMsg = loadingDes
                    liveData.value = result
                }
                requestLaunch.onStartCallBack?.invoke()
                // Handles any exception from the launched block by converting it to a message bean
                // with the error status and posting the placeholder. waitOrderCountEvent is left
                // untouched, so the title keeps its last count.
                val exceptionHandler = CoroutineExceptionHandler { _, exception ->
                    LogUtils.e("exceotion", exception.message)
                    val msgBean = exception.converterError()
                    msgBean.status = errorStatus.viewStatus
                    result.msgBean = msgBean
                    requestLaunch.onErrorCallBack?.invoke(exception, msgBean)
                    liveData.value = result
                }
                // lifecycleScope cancels the request when the activity is destroyed, and
                // cancellation does not reach the exception handler.
                scope.launch(exceptionHandler) {
                    // A missing requestApi callback fails with server code 100800.
                    val response = requestLaunch.requestCallBack?.invoke(this)
                        ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
                    // A response code outside the configured success codes is rethrown with its
                    // own code and message and ends in the handler above.
                    if (!BaseApplication.application.requestConfig().successCode.contains(response.code)) {
                        throw NetExceptionHandle.ServerException(response.code, response.msg)
                    }
                    result.msgBean.status = ViewStatus.SUCCESS
                    // The real response is posted before onSuccess runs. onSuccess updates
                    // waitOrderCountEvent, which retitles tab 0.
                    liveData.value = response
                    requestLaunch.onSuccessCallBack?.invoke(response)
                    // Runs only after success; a failure never reaches it.
                    requestLaunch.onCompleteCallBack?.invoke()
                }
            }else{
                tabLayout.getTabAt(0)?.customView?.findViewById<TextView>(android.R.id.text1)?.text = "待完成($t)"
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Each tab inflates tab_select_item_left and takes its title by position, so titles needs one
     * entry per page (two) or indexing throws.
     */
    class TabTitleBinder(private val titles: List<String>) : TabLayoutMediator.TabConfigurationStrategy {
        override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
            tab.setCustomView(R.layout.tab_select_item_left)
            tab.text = titles[position]
        }
    }

    /**
     * Only resizes text: a reselected tab goes to 18 and an unselected one to 15, while
     * onTabSelected leaves a newly selected tab's size unchanged.
     */
    class TabSelectionListener : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {
            tab?.customView?.findViewById<TextView>(android.R.id.text1)?.textSize = 18f
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            tab?.customView?.findViewById<TextView>(android.R.id.text1)?.textSize = 15f
        }
    }
}
