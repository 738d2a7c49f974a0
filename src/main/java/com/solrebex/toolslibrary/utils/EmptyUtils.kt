/*
 * Collections and other objects count as empty only when they are null.
 */
package com.solrebex.toolslibrary.utils

object EmptyUtils {
    /**
     * True for null and for empty text.
     */
    fun isEmpty(obj: Any?): Boolean = obj == null || (obj is CharSequence && obj.isEmpty())
}
