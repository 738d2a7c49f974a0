/*
 * Holds one message, with defaults giving a no-argument constructor; createtime is a Long here.
 */
package com.qualanex.fishrun.bean

data class MessageBean(var content: String="",
var content_html: String="",
var createtime: Long = 0L,
var id: Int = 0,
var image: String="",
var status: Int = 0,
var title: String="",
var type: Int = 0)
