/*
 * Keeps the photo paths in images and rebuilds every child view from that list on each change
 * through showImages. The UploadManager is asked to pick when the add cell is tapped, and the
 * picked paths come back through updateImages; it is told of removals after they happen.
 */
package com.qualanex.fishrun.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.qualanex.fishrun.R
import com.solrebex.toolslibrary.utils.extension.loadImage
import kotlinx.android.synthetic.main.item_upload_image.view.*

/**
 * A row of photo thumbnails (local file paths) with an "add" cell while fewer than [maxCount]
 * photos are shown. Tapping "add" asks the [UploadManager] to pick; the cross on a photo removes it.
 */
class UploadImageLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface UploadManager {
        /** @param position where the picked photo goes; @param remain how many more may be added */
        fun onSelect(position: Int, remain: Int)

        /** @param position of the removed photo; @param count photos left */
        fun onDelete(position: Int, count: Int)
    }

    private val maxCount = 3
    private val images = mutableListOf<String>()
    private var uploadManager: UploadManager? = null

    fun setUploadManager(manager: UploadManager) {
        uploadManager = manager
    }

    // Returns the same list the view edits, not a copy, so later adds and removals show in it.
    fun getImageList(): List<String> = images

    /**
     * Adds the picked photos after those already shown, up to [maxCount].
     */
    fun updateImages(list: List<String>) {
        // take trims the overflow: with two photos shown and three picked, take(1) keeps only the
        // first, so the list never passes maxCount.
        images.addAll(list.take(maxCount - images.size))
        showImages()
    }

    private fun showImages() {
        removeAllViews()
        val inflater = LayoutInflater.from(context)
        images.forEachIndexed { index, path ->
            val item = inflater.inflate(R.layout.item_upload_image, this, false)
            item.addTv.visibility = View.GONE
            item.imageIv.loadImage(path)
            item.deleteTv.setOnClickListener {
                images.removeAt(index)
                showImages()
                // The rebuild runs before onDelete, so count is already the size after removal,
                // e.g. 2 when one of three is deleted.
                uploadManager?.onDelete(index, images.size)
            }
            addView(item)
        }
        if (images.size < maxCount) {
            val item = inflater.inflate(R.layout.item_upload_image, this, false)
            item.deleteTv.visibility = View.GONE
            item.setOnClickListener {
                // position is the next free slot and remain the room left: with one photo shown
                // this calls onSelect(1, 2).
                uploadManager?.onSelect(images.size, maxCount - images.size)
            }
            addView(item)
        }
    }
}
