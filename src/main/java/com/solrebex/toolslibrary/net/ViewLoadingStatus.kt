/*
 * Each loading choice maps one-to-one onto the ViewStatus value with the same name.
 */
package com.solrebex.toolslibrary.net

/**
 * 请求时的加载展示: 不展示, 加载弹窗, 加载页
 */
enum class ViewLoadingStatus(val viewStatus: ViewStatus) {
    LOADING_NO(ViewStatus.LOADING_NO),
    LOADING_DIALOG(ViewStatus.LOADING_DIALOG),
    LOADING_VIEW(ViewStatus.LOADING_VIEW)
}
