/*
 * Carries page count, current page and total count in read-only fields, each defaulting to zero.
 */
package com.qualanex.fishrun.bean

data class PageBean(
    val page_count: Int=0,
    val page_current: Int=0,
    val total_count: Int=0
)
