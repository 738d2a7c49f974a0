package com.solrebex.toolslibrary.utils.extension

import android.text.TextUtils

/**
 * toString(), or "" for null.
 */
fun Any?.string(): String = this?.toString() ?: ""

/**
 * The text, or "" for null.
 */
fun string(text: String?): String = text.string()

/**
 * True for null and "".
 */
fun empty(text: String?): Boolean = TextUtils.isEmpty(text)

/**
 * True for null and "".
 */
fun CharSequence?.empty(): Boolean = TextUtils.isEmpty(this)
