/*
 * Groups ExmItemBean entries with exam_count, pass_score and per_score kept as strings.
 */
package com.qualanex.fishrun.bean

data class ExmBean(
    var exam_count: String = "",
    var list: List<ExmItemBean> = emptyList(),
    var pass_score: String = "",
    var per_score: String = ""
)
