/*
 * Runs each image request through startActivityForResult, so the host must forward its
 * onActivityResult here; the helper has no other way to get results. The camera path writes into a
 * file created beforehand and remembered in photoFile. The gallery path copies each picked content
 * URI into a new file of its own. Either way, onActivityResult gathers local file paths,
 * optionally compresses them, and passes them to onPickComplete.
 */
package com.solrebex.toolslibrary.library.picture

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.solrebex.toolslibrary.utils.FileUtils
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Takes a photo with the camera (setHasCamera(true)) or picks images from the gallery, and hands
 * their file paths with the identification to onPickComplete. With setHasZip(true) each image is
 * scaled down to at most 1280 px a side and saved again as JPEG. setHasCrop and setHasZipDialog
 * have no effect: nothing is cropped and no dialog is shown.
 */
class PictureHelper(private val activity: FragmentActivity, private val fragment: Fragment? = null) {
    /**
     * Receives the final file paths, never an empty list, together with the identification set
     * beforehand.
     */
    var onPickComplete: ((MutableList<String>, String?) -> Unit)? = null

    private var hasCamera = false
    private var hasZip = false
    private var identification: String? = null
    private var maxSize: Int? = null

    /** The file the camera was asked to write, until its result arrives. */
    private var photoFile: File? = null

    fun setHasCrop(hasCrop: Boolean): PictureHelper = this

    fun setHasCamera(hasCamera: Boolean): PictureHelper {
        this.hasCamera = hasCamera
        return this
    }

    fun setHasZip(hasZip: Boolean): PictureHelper {
        this.hasZip = hasZip
        return this
    }

    fun setHasZipDialog(hasZipDialog: Boolean): PictureHelper = this

    fun setIdentification(identification: String?): PictureHelper {
        this.identification = identification
        return this
    }

    /**
     * The most images one gallery pick hands on; null for no limit.
     */
    fun setMaxSize(maxSize: Int?): PictureHelper {
        this.maxSize = maxSize
        return this
    }

    fun takePhoto() {
        if (hasCamera) {
            val file = createImageFile()
            photoFile = file
            // The authority is the package name plus .fileProvider, and getUriForFile needs a
            // FileProvider registered under exactly that authority.
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileProvider", file)
            // The grant flags let the camera app write the photo through the content URI.
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startForResult(intent, REQUEST_TAKE_PHOTO)
        } else {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, (maxSize ?: 2) > 1)
            startForResult(intent, REQUEST_PICK_PHOTO)
        }
    }

    /**
     * A new empty JPEG_<time>_*.jpg file in the app's external Pictures folder.
     */
    fun createImageFile(): File {
        // createTempFile adds a random part after the prefix, so two calls in the same second
        // still get different files.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        // When this returns null, createTempFile falls back to the system temporary folder.
        val storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile("JPEG_${timeStamp}_", ".jpg", storageDir)
    }

    /**
     * Handles only the results of takePhoto(); a cancelled or empty result hands on nothing.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val photos = mutableListOf<String>()
        when (requestCode) {
            REQUEST_TAKE_PHOTO -> {
                // With no remembered file there is nothing to report, so the result is dropped.
                val file = photoFile ?: return
                // Cleared before the result code is checked, so a later camera result can never
                // reuse this file.
                photoFile = null
                if (resultCode == Activity.RESULT_OK) {
                    photos.add(file.absolutePath)
                }
            }
            REQUEST_PICK_PHOTO -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Each picked image is copied into a local file, so the callback always gets
                    // file paths rather than content URIs.
                    photos.addAll(pickedUris(data).map { copyToFile(it) })
                }
            }
            else -> return
        }
        if (photos.isEmpty()) {
            return
        }
        // Compression writes new files and leaves the originals in place.
        val paths = if (hasZip) photos.mapTo(mutableListOf()) { zip(it) } else photos
        onPickComplete?.invoke(paths, identification)
    }

    private fun startForResult(intent: Intent, requestCode: Int) {
        if (fragment != null) {
            // Starting from the fragment delivers the result to the fragment's onActivityResult,
            // which then has to forward it here.
            fragment.startActivityForResult(intent, requestCode)
        } else {
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private fun pickedUris(data: Intent): List<Uri> {
        val clipData = data.clipData
        val uris = if (clipData != null) {
            (0 until clipData.itemCount).map { clipData.getItemAt(it).uri }
        } else {
            // A single pick arrives in data rather than in clipData.
            listOfNotNull(data.data)
        }
        // For example, 5 picked images with maxSize 3 pass on only the first 3; with no limit all
        // of them pass.
        return uris.take(maxSize ?: uris.size)
    }

    private fun copyToFile(uri: Uri): String {
        val file = createImageFile()
        FileUtils.write(activity.contentResolver.openInputStream(uri)!!, file.absolutePath, false)
        return file.absolutePath
    }

    /**
     * A scaled-down JPEG copy of the image at path, or path itself when it can't be decoded.
     */
    private fun zip(path: String): String {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // Reads only the image size; no pixels are loaded.
        BitmapFactory.decodeFile(path, bounds)
        // Doubles the sample size until the longer side fits. For example, 4000x3000 ends at 4:
        // 4000/2 = 2000 is still above 1280, while 4000/4 = 1000 is not.
        var sampleSize = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sampleSize > ZIP_MAX_SIDE) {
            sampleSize *= 2
        }
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sampleSize })
            ?: return path
        val file = createImageFile()
        // Written as JPEG at quality 80 into a new file, so the source file is kept.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, ZIP_QUALITY, it) }
        // The bitmap is needed only for the compress call, so its memory is freed right away.
        bitmap.recycle()
        return file.absolutePath
    }

    companion object {
        /**
         * Visible outside the class, unlike the gallery request code.
         */
        const val REQUEST_TAKE_PHOTO = 2001
        private const val REQUEST_PICK_PHOTO = 2002
        private const val ZIP_MAX_SIDE = 1280
        private const val ZIP_QUALITY = 80
    }
}
