/*
 * Glide loaders tied to the ImageView: plain, circle-cropped, or centre-cropped with rounded
 * corners.
 */
package com.solrebex.toolslibrary.utils.extension

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

/**
 * Loads a url or file path; placeholder (a drawable id, 0 for none) shows while loading and on
 * failure.
 */
fun ImageView.loadImage(url: String?, placeholder: Int = 0) {
    Glide.with(this).load(url).placeholder(placeholder).error(placeholder).into(this)
}

fun ImageView.loadCircleAvatar(url: String?) {
    Glide.with(this).load(url).circleCrop().into(this)
}

/**
 * Centre-cropped with corners of radius dp.
 */
fun ImageView.loadRoundCenterImage(url: String?, placeholderRes: Int, radius: Int) {
    // Converts dp to px and truncates. For example, radius 8 at density 2.75 gives 22 px.
    val radiusPx = (radius * resources.displayMetrics.density).toInt()
    // CenterCrop runs first, so the corners are cut from the already cropped image.
    Glide.with(this).load(url).placeholder(placeholderRes).error(placeholderRes)
        .transform(CenterCrop(), RoundedCorners(radiusPx)).into(this)
}
