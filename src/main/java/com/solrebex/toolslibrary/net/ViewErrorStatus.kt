/*
 * Each choice maps one-to-one onto the ViewStatus value with the same name.
 */
package com.solrebex.toolslibrary.net

/**
 * 请求失败时的展示: 不展示, 吐司, 错误页
 */
enum class ViewErrorStatus(val viewStatus: ViewStatus) {
    ERROR_NO(ViewStatus.ERROR_NO),
    ERROR_TOAST(ViewStatus.ERROR_TOAST),
    ERROR_VIEW(ViewStatus.ERROR_VIEW)
}
