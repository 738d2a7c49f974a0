/*
 * Holds one page behind the BaseListResultProvider getter and setter, with nullable total and
 * myRank beside it.
 */
package com.solrebex.net

import com.solrebex.toolslibrary.net.bean.BaseListResultProvider

/**
 * 分页列表数据: list 与总数 total, 排行榜另带 myRank
 */
class ResultList<T> : BaseListResultProvider<T> {
    private var list: List<T>? = null
    var total: Int? = null
    var myRank: Int? = null

    override fun getList(): List<T>? = list

    override fun setList(list: List<T>?) {
        this.list = list
    }
}
