/*
 * Holds one teaching item's text, image, video and study counts. Every field defaults to empty or
 * zero.
 */
package com.qualanex.fishrun.bean

data class ClassBean (
        var content :String = "",
        var content_type :Int = 0,
        var id :Int = 0,
        var image :String = "",
        var synopsis :String = "",
        var teaching_name :String = "",
        var is_study : Int = 0,
        var study_count : Long = 0L,
        var video :String = ""
)
