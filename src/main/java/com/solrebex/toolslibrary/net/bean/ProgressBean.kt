package com.solrebex.toolslibrary.net.bean

/**
 * 文件传输进度, path 为文件地址
 */
data class ProgressBean(val path: String, val current: Long, val total: Long)
