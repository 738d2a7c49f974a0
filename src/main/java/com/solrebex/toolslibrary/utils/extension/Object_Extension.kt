package com.solrebex.toolslibrary.utils.extension

import android.text.TextUtils

/**
 * toString(), or "" for null.
 */
fun Any?.string(): String = this?.toString() ?: ""

/**
 * True for null and "".
 */
fun empty(text: String?): Boolean = TextUtils.isEmpty(text)

/**
 * True for null and "".
 */
fun CharSequence?.empty(): Boolean = TextUtils.isEmpty(this)
