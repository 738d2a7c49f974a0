/*
 * Immutable article record with title, content, image, sender, status, type and an integer
 * creation time.
 */
package com.qualanex.fishrun.bean

data class Article(
    val content: String,
    val createtime: Int,
    val id: Int,
    val image: String,
    val name: String,
    val sender: Int,
    val status: Int,
    val title: String,
    val type: Int
)
