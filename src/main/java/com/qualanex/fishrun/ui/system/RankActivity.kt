/*
 * Shows a ranking screen. Pages of RankBean entries come from service.getRank through listHelper.
 * When the success callback's flag is true, the first three entries are moved out of the list into
 * the header views, and the rest are shown as rows. updateTopThreeViews then fills the header and
 * the user's own rank from the latest result.
 */
package com.qualanex.fishrun.ui.system

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.qualanex.fishrun.R
import com.qualanex.fishrun.bean.RankBean
import com.qualanex.fishrun.ui.common.BaseListActivity
import com.solrebex.toolslibrary.base.RecyclerViewHolder
import com.solrebex.toolslibrary.net.RequestListenerBuilder
import com.solrebex.toolslibrary.utils.StatusBarUtils
import com.solrebex.toolslibrary.utils.extension.loadCircleAvatar
import kotlinx.android.synthetic.main.activity_rank.*
import kotlinx.android.extensions.CacheImplementation
import kotlinx.android.extensions.ContainerOptions

/**
 * 排行榜
 */
@ContainerOptions(CacheImplementation.NO_CACHE)
class RankActivity : BaseListActivity<RankBean>() {
    /**
     * Header entries for first to third place. These stay null when the loaded list is shorter.
     */
    var firstRank: RankBean? = null
    var secondRank: RankBean? = null
    var thirdRank: RankBean? = null

    override fun getLayoutId() = R.layout.activity_rank

    override fun getItemLayoutId(viewType: Int) = R.layout.activity_rank_item

    override fun getListenerBuilder() = RequestListenerBuilder().apply {
        onRequestSuccess {
            if (it) {
                // 前三名单独显示在头部，从列表中移除; 不足三名时只取已有的
                thirdRank = listHelper.list.getOrNull(2)
                secondRank = listHelper.list.getOrNull(1)
                firstRank = listHelper.list.getOrNull(0)
                // Removes in descending index order so that earlier removals don't shift the
                // indexes still to be removed. For example, with five items, indexes 2, 1 and 0
                // go, which leaves the original fourth and fifth.
                if (listHelper.list.size > 2) listHelper.list.removeAt(2)
                if (listHelper.list.size > 1) listHelper.list.removeAt(1)
                if (listHelper.list.size > 0) listHelper.list.removeAt(0)
                updateTopThreeViews()
            }
        }
    }

    override fun processLogic(savedInstanceState: Bundle?) {
        super.processLogic(savedInstanceState)
        // Makes the status bar fully transparent. The back view is then pushed down by the status
        // bar height so it isn't drawn under it.
        StatusBarUtils.setStatusBarAlpha(this, 0)
        StatusBarUtils.addMarginTopEqualStatusBarHeight(backTv)
        backTv.setOnClickListener { finish() }
    }

    override fun ptrRequestListener(isRefresh: Boolean) {
        // No extra query parameters are added. Paging and refresh are handled through listHelper.
        listHelper.request(isRefresh, mutableMapOf<String, String>()) {
            requestApi { _, params ->
                service.getRank(params)
            }
        }
    }

    override fun bindItem(holder: RecyclerViewHolder, item: RankBean, position: Int): Unit = with(holder) {
        val rankNumberTv by lazy { findViewById<TextView>(R.id.rankNumberTv) }
        val avatarTv by lazy { findViewById<ImageView>(R.id.avatarTv) }
        val nameTv by lazy { findViewById<TextView>(R.id.nameTv) }
        val numberTv by lazy { findViewById<TextView>(R.id.numberTv) }
        // 列表从第四名开始
        rankNumberTv.text = (position + 4).toString()
        avatarTv.loadCircleAvatar(item.avatar)
        nameTv.text = item.nickname
        numberTv.text = "${item.order_count}单"
    }

    /**
     * 刷新头部信息
     */
    fun updateTopThreeViews() {
        // Posts the header updates to the UI thread so they run safely from the request callback.
        runOnUiThread {
            // A null slot leaves that header's previous contents unchanged.
            firstRank?.let {
                rank1AvatarTv.loadCircleAvatar(it.avatar)
                rank1NameTv.text = it.nickname
                rank1NumberTv.text = it.order_count.toString()
            }
            secondRank?.let {
                rank2AvatarTv.loadCircleAvatar(it.avatar)
                rank2NameTv.text = it.nickname
                rank2NumberTv.text = it.order_count.toString()
            }
            thirdRank?.let {
                rank3AvatarTv.loadCircleAvatar(it.avatar)
                rank3NameTv.text = it.nickname
                rank3NumberTv.text = it.order_count.toString()
            }
            // Reads myRank from the most recent result. It is skipped when there is no result or
            // its data is null.
            listHelper.resultLiveDataBase.value?.let {
                val data = it.data
                if (data != null) {
                    mineNumTv.text = data.myRank.toString()
                }
            }
        }
    }
}
