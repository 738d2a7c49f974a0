/*
 * Lays out positions as an optional header, then either the items or a single empty cell, then an
 * optional load-more footer. getItemCount and getItemViewType share headerCount, so positions and
 * types always agree. Binding the footer fires onLoadMore once per page, and loadMoreComplete
 * clears that flag and allows the empty view.
 */
package com.solrebex.toolslibrary.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solrebex.toolslibrary.R

/**
 * 列表适配器: 可加头部, 数据为空时显示空视图, loadMore 为 true 时滑到底部加载下一页
 */
abstract class RecyclerAdapter<T>(private val list: List<T>, private val loadMore: Boolean) :
    RecyclerView.Adapter<RecyclerViewHolder>() {

    /**
     * Without load more no footer is ever added.
     */
    constructor(list: MutableList<T>) : this(list, false)

    private var headerView: View? = null
    private var listener: ListenerBuilder? = null
    /** 数据为空时是否仍显示头部 */
    var isHeaderAndEmpty = false
    /** 首次请求结束前不显示空视图 */
    private var showEmpty = false
    private var hasMore = true
    private var loading = false
    internal var onLoadMore: (() -> Unit)? = null

    protected abstract fun getLayoutIdByType(viewType: Int): Int

    protected abstract fun bindData(holder: RecyclerViewHolder, item: T, pos: Int)

    fun setHeaderView(view: View) {
        headerView = view
        notifyDataSetChanged()
    }

    fun setListener(block: ListenerBuilder.() -> Unit) {
        listener = ListenerBuilder().apply(block)
    }

    /** 一页加载结束 */
    fun loadMoreComplete(hasMore: Boolean) {
        this.hasMore = hasMore
        loading = false
        showEmpty = true
        notifyDataSetChanged()
    }

    /**
     * The header counts only when set and either items exist or isHeaderAndEmpty is true; a header
     * with an empty list and the flag false gives 0.
     */
    private fun headerCount() = if (headerView != null && (list.isNotEmpty() || isHeaderAndEmpty)) 1 else 0

    private fun isEmptyShown() = list.isEmpty() && showEmpty

    private fun footerCount() = if (loadMore && list.isNotEmpty()) 1 else 0

    /**
     * Example: header, 5 items and loadMore give 1 + 5 + 1 = 7; an empty list after the first load
     * with no header gives 0 + 1 + 0 = 1.
     */
    override fun getItemCount() =
        headerCount() + (if (isEmptyShown()) 1 else list.size) + footerCount()

    override fun getItemViewType(position: Int): Int {
        // With a header, position 0 gives index -1 and so the header type.
        val index = position - headerCount()
        return when {
            index < 0 -> TYPE_HEADER
            isEmptyShown() -> TYPE_EMPTY
            // Items all get type 0, which is what getLayoutIdByType receives.
            index >= list.size -> TYPE_FOOTER
            else -> 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = when (viewType) {
            // The same header view is reused for every header holder, so it is detached from any
            // earlier parent first, since a view can have only one parent.
            TYPE_HEADER -> headerView!!.also {
                (it.parent as? ViewGroup)?.removeView(it)
                it.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            TYPE_EMPTY -> inflater.inflate(R.layout.lib_empty_view, parent, false)
            TYPE_FOOTER -> inflater.inflate(R.layout.lib_load_more, parent, false)
            else -> inflater.inflate(getLayoutIdByType(viewType), parent, false)
        }
        return RecyclerViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        when (holder.itemViewType) {
            TYPE_HEADER, TYPE_EMPTY -> return
            TYPE_FOOTER -> {
                holder.findViewById<TextView>(R.id.lib_load_more_tv).text = if (hasMore) "加载中..." else "没有更多了"
                // loading stops repeated binds of the footer from requesting the same page twice;
                // only loadMoreComplete clears it.
                if (hasMore && !loading) {
                    loading = true
                    onLoadMore?.invoke()
                }
            }
            else -> {
                val index = position - headerCount()
                val item = list[index]
                bindData(holder, item, index)
                // item and index are captured at bind time and refreshed whenever
                // notifyDataSetChanged rebinds.
                holder.itemView.setOnClickListener { view ->
                    listener?.itemClick?.invoke(item, index, view)
                }
            }
        }
    }

    inner class ListenerBuilder {
        var itemClick: ((T, Int, View) -> Unit)? = null

        fun onItemClickListener(action: (item: T, position: Int, view: View) -> Unit) {
            itemClick = action
        }
    }

    companion object {
        const val TYPE_HEADER = -1
        const val TYPE_EMPTY = -2
        const val TYPE_FOOTER = -3
    }
}
