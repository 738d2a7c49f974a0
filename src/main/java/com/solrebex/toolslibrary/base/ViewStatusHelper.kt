/*
 * Owns one state view added over the content frame and one loading dialog built on first use. show
 * maps a NetMsgBean status to dialog, full-page loading, toast or error page and returns whether
 * it counts as success; hide and dismissLoadingDialog undo those. bindList wires a list screen's
 * refresh control, RecyclerView and adapter to a list repository.
 */
package com.solrebex.toolslibrary.base

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.solrebex.toolslibrary.R
import com.solrebex.toolslibrary.net.BaseListBeanRepository
import com.solrebex.toolslibrary.net.IListViewProvider
import com.solrebex.toolslibrary.net.NetListListenerStatus
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.net.bean.NetMsgBean
import com.solrebex.toolslibrary.utils.showToast
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout

/**
 * BaseActivity 与 BaseFragment 共用: 按 NetMsgBean.status 展示加载弹窗, 加载页, 错误吐司, 错误页;
 * 列表请求结果交给刷新控件与适配器
 */
internal class ViewStatusHelper(private val content: FrameLayout, private val onRetry: (NetMsgBean) -> Unit) {
    /**
     * Inflated unattached so init can add it last, stacking it over the screen content.
     */
    private val stateView: View = LayoutInflater.from(content.context).inflate(R.layout.lib_state_view, content, false)
    private var loadingDialog: Dialog? = null

    init {
        content.addView(stateView)
    }

    /** 返回 true 表示请求成功 */
    fun show(msgBean: NetMsgBean): Boolean {
        val status = msgBean.status
        when {
            status == ViewStatus.LOADING_DIALOG -> showLoadingDialog(msgBean.loadingMsg)
            status == ViewStatus.LOADING_VIEW -> showState(true, msgBean.loadingMsg ?: "加载中...")
            // Other loading statuses change nothing and report false.
            status.isLoadingStatus -> {}
            else -> {
                // Any finished status first clears the dialog and state view, so an earlier
                // loading display never lingers behind a result.
                dismissLoadingDialog()
                hide()
                // Failures marked special get no toast; ERROR_VIEW instead shows the page with
                // retry bound to this msgBean.
                if (status == ViewStatus.ERROR_TOAST && !msgBean.special) {
                    showToast(msgBean.errorMsg)
                } else if (status == ViewStatus.ERROR_VIEW) {
                    showState(false, msgBean.errorMsg)
                    stateView.findViewById<View>(R.id.lib_state_retry).setOnClickListener { onRetry(msgBean) }
                }
                // The only path that can return true, and only for a success status.
                return status.isSuccessStatus
            }
        }
        return false
    }

    fun hide() {
        stateView.visibility = View.GONE
    }

    private fun showState(loading: Boolean, msg: String) {
        stateView.visibility = View.VISIBLE
        stateView.findViewById<ProgressBar>(R.id.lib_state_loading).visibility = if (loading) View.VISIBLE else View.GONE
        stateView.findViewById<View>(R.id.lib_state_retry).visibility = if (loading) View.GONE else View.VISIBLE
        stateView.findViewById<TextView>(R.id.lib_state_msg).text = msg
    }

    private fun showLoadingDialog(msg: String?) {
        // Built on first use and kept; later calls reuse it and only change its text.
        val dialog = loadingDialog ?: Dialog(content.context).apply {
            setContentView(R.layout.lib_loading_dialog)
            // Not cancelable, so back does not close it; only a finished status or
            // dismissLoadingDialog does.
            setCancelable(false)
            loadingDialog = this
        }
        dialog.findViewById<TextView>(R.id.lib_loading_msg).text = msg ?: "加载中..."
        dialog.show()
    }

    fun dismissLoadingDialog() {
        // Does nothing when no dialog was built or it is already closed.
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }

    /**
     * 下拉刷新与滑到底部各发起一次 ptrRequestListener; 每次结果结束刷新, 更新适配器, 失败时吐司
     */
    fun bindList(owner: LifecycleOwner, listHelper: BaseListBeanRepository<*, *, *>, provider: IListViewProvider) {
        val adapter = provider.getRecyclerAdapter()
        provider.getRecyclerViewProvider().let {
            it.layoutManager = provider.getLayoutManager()
            it.adapter = adapter
        }
        // The footer requests the next page with false, while pull-down passes true.
        adapter.onLoadMore = { provider.ptrRequestListener(false) }
        val ptr = provider.ptrProvider
        ptr.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                provider.ptrRequestListener(true)
            }
        })
        val listener = provider.getListenerBuilder()
        listHelper.observe(owner, Observer { manager ->
            ptr.refreshComplete()
            if (manager.status == NetListListenerStatus.REQUEST_SUCCESS) {
                listener.requestSuccess?.invoke(manager.isRefresh)
            } else if (!manager.msgBean.special) {
                showToast(manager.msgBean.errorMsg)
            }
            // Load more stays on only after a success with more pages; a failure sets hasMore
            // false, so the footer shows its end text until a later success.
            adapter.loadMoreComplete(manager.status == NetListListenerStatus.REQUEST_SUCCESS && manager.hasMore)
        })
    }
}
