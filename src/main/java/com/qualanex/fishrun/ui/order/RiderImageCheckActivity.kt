/*
 * Runs a mandatory rider photo check. It fetches HTML instructions from RiderApi, lets the rider
 * take a camera photo (or pick one through the base activity's picture flow), uploads it and
 * submits the returned URL. Data moves from takePhoto through onActivityResult and
 * compressAndUpload into imageUrl, and confirmTv requires imageUrl before submit can run. Every
 * network call goes through launchRequest, which drives loading, error and success states through
 * a LiveData the base activity subscribes to. Back and the top-left button only show a toast, so a
 * successful submit is the only place this screen calls finish().
 */
package com.qualanex.fishrun.ui.order

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Html
import android.view.View
import androidx.core.content.FileProvider
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.qualanex.fishrun.R
import com.qualanex.fishrun.api.RiderApi
import com.qualanex.fishrun.bean.UploadFileBean
import com.qualanex.fishrun.dialog.PrefUtils
import com.solrebex.net.ResultBean
import com.solrebex.toolslibrary.base.BaseActivity
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.library.picture.PictureHelper
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewErrorStatus
import com.solrebex.toolslibrary.net.ViewLoadingStatus
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.net.bean.BaseResultProvider
import com.solrebex.toolslibrary.net.file.toMultipartBody
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.showToast
import com.solrebex.toolslibrary.utils.extension.converterError
import com.solrebex.toolslibrary.utils.extension.loadRoundCenterImage
import kotlinx.android.synthetic.main.activity_rider_image_check.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import news.jaywei.com.compresslib.CompressTools
import org.koin.android.ext.android.inject
import pub.devrel.easypermissions.AfterPermissionGranted
import java.io.File
import java.io.IOException

class RiderImageCheckActivity : BaseActivity() {

    private val api: RiderApi by inject()

    /**
     * Called by EasyPermissions once all permissions requested with code 10001 are granted. The
     * code must match the one passed to requestPermission in onClick.
     */
    @AfterPermissionGranted(10001)
    private fun hasPermission() {
        takePhoto()
    }

    /**
     * Camera target file created by takePhoto. onActivityResult reads it again, and it is deleted
     * once the compressed copy has uploaded.
     */
    private var photoFile: File? = null
    /**
     * Content URI for photoFile, handed to the camera app through EXTRA_OUTPUT.
     */
    private var imageUri: Uri? = null
    /**
     * Server URL of the last uploaded photo. It stays empty until an upload succeeds, which keeps
     * confirmTv from submitting.
     */
    private var imageUrl = ""

    override fun getLayoutId() = R.layout.activity_rider_image_check

    override fun processLogic(savedInstanceState: Bundle?) {
        setTopTitle("形象考核")
        topLeftIv?.setOnClickListener { showToast("请帮手进行形象考核") }
        riderImageView.loadRoundCenterImage("", R.drawable.icon_up_bg, 5)
        loadCheckContent()
    }

    override fun liveDataListener() {
    }

    private fun loadCheckContent() {
        launchRequest<ResultBean<String>> {
            requestApi { api.getEquipCheckContent() }
            onSuccess {
                checkContentTv.text = Html.fromHtml(data.toString())
            }
        }
    }

    override fun initViewClickListeners() {
        riderImageView.setOnClickListener(this)
        confirmTv.setOnClickListener(this)
    }

    /**
     * Back is swallowed with a toast and super is not called, so the activity cannot be left this
     * way.
     */
    override fun onBackPressed() {
        showToast("请帮手进行形象考核")
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v) {
            riderImageView -> {
                // Camera and storage permissions are requested under code 10001. When they are
                // granted, hasPermission starts the capture.
                requestPermission(
                    10001,
                    listOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                )
            }
            confirmTv -> {
                if (imageUrl.isBlank()) {
                    showToast("请上传照片")
                    return
                }
                submit()
            }
        }
    }


    @SuppressLint("QueryPermissionsNeeded")
    private fun takePhoto() {
        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Proceeds only when some activity can handle the capture intent; otherwise the tap does
        // nothing.
        if (captureIntent.resolveActivity(packageManager) != null) {

            try {
                // Create the File where the photo should go
                photoFile = pictureHelper.createImageFile()

            } catch (ex: IOException) {
                // Error occurred while creating the File
                ex.printStackTrace()
                // A failed file creation leaves photoFile null, so the block below is skipped and
                // no camera is launched.
                photoFile = null
            }

            photoFile?.apply {
                // Continue only if the File was successfully created
                imageUri = FileProvider.getUriForFile(this@RiderImageCheckActivity,
                    "$packageName.fileProvider",
                    photoFile!!)
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

                // Below Lollipop, write and read access to imageUri is granted explicitly to every
                // activity that can handle the capture intent.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    val resInfoList = packageManager.queryIntentActivities(captureIntent, PackageManager.MATCH_DEFAULT_ONLY)
                    for (resolveInfo in resInfoList) {
                        val packageName = resolveInfo.activityInfo.packageName
                        grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                }
                // The result arrives in onActivityResult, which reads photoFile again, so
                // photoFile must not be reset between here and there.
                startActivityForResult(captureIntent, PictureHelper.REQUEST_TAKE_PHOTO)
            }
        }
    }

    /**
     * Alternative path from the base activity's picture picker. Only the first path is shown and
     * uploaded, without compression, and imageUrl is set on success.
     */
    override fun picturePickComplete(photos: MutableList<String>, tag: String?) {
        super.picturePickComplete(photos, tag)
        photos.apply {
            if (isNotEmpty()) {
                riderImageView.loadRoundCenterImage(get(0), R.drawable.icon_up_bg, 5)
                launchRequest<ResultBean<UploadFileBean>> {
                    requestApi { api.uploadFile(photos[0].toMultipartBody()) }
                    onSuccess {
                        imageUrl = data!!.url
                    }
                }
            }
        }
    }

    /**
     * Only resultCode is checked, so any RESULT_OK result previews and uploads photoFile. A
     * cancelled capture leaves the previous imageUrl in place.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                riderImageView.loadRoundCenterImage(photoFile.toString(), R.drawable.icon_up_bg, 5)
                photoFile?.apply { compressAndUpload(this) }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Compresses the original file and uploads the compressed file's path. The original camera
     * file is deleted only after the upload succeeds, so a failed upload keeps it.
     */
    private fun compressAndUpload(file: File) {
        CompressTools.getDefault(this@RiderImageCheckActivity)
                .compressToFileJni(file, object : CompressTools.OnCompressListener {
                    override fun onStart() {

                    }

                    override fun onSuccess(compressFile: File) {
                        launchRequest<ResultBean<UploadFileBean>> {
                            requestApi { api.uploadFile(compressFile.toString().toMultipartBody()) }
                            onSuccess {
                                imageUrl = data!!.url
                                photoFile?.apply {
                                    if (exists()) delete()
                                }
                            }
                        }
                    }
                })
    }

    /**
     * The uploaded URL is sent under the key images. On success a flag is stored through PrefUtils
     * and the activity finishes, the only exit this screen offers.
     */
    private fun submit() {
        launchRequest<ResultBean<Any>> {
            requestApi {
                val params = mutableMapOf<String, String>()
                params["images"] = imageUrl
                api.checkEquip(params)
            }
            onSuccess {
                showToast("提交成功")
                PrefUtils.setRiderImageCheck("0")
                finish()
            }
        }
    }

    // Posts the loading state, runs the request in lifecycleScope and posts the result or the error
    // to a LiveData observed by the base activity.
    private inline fun <reified T : BaseResultProvider<*>> launchRequest(block: RequestLaunch<T>.() -> Unit) {
        // A fresh LiveData is created on each call, so hasActiveObservers is false and subscribe
        // runs every time.
        val liveData = MutableLiveData<BaseResultProvider<*>>()
        if (!liveData.hasActiveObservers()) {
            subscribe(liveData)
        }
        val scope = lifecycleScope
        val requestLaunch = RequestLaunch<T>()
        requestLaunch.block()
        val errorStatus = requestLaunch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
        val loadingStatus = requestLaunch.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
        val loadingDes = requestLaunch.loadingDesCallBack?.invoke() ?: "加载中..."
        // T needs a declared no-argument constructor. The new instance only carries the loading
        // and error status, while success posts the server's own result.
        val constructor = T::class.java.getDeclaredConstructor()
        constructor.isAccessible = true
        val provider: BaseResultProvider<*> = constructor.newInstance()
        // Example: with no loadingStatus callback, the default LOADING_DIALOG is posted with the
        // default message before the request starts. LOADING_NO skips this post.
        if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
            provider.msgBean.status = loadingStatus.viewStatus
            provider.msgBean.loadingMsg = loadingDes
            liveData.value = provider
        }
        requestLaunch.onStartCallBack?.invoke()
        // The handler catches anything thrown in the block, including the two ServerExceptions
        // below. It converts the exception to a message bean with the chosen error status and
        // posts the provider; onComplete is not called on this path.
        scope.launch(CoroutineExceptionHandler { _, exception ->
            LogUtils.e("exceotion", exception.message)
            val msgBean = exception.converterError()
            msgBean.status = errorStatus.viewStatus
            provider.msgBean = msgBean
            requestLaunch.onErrorCallBack?.invoke(exception, msgBean)
            liveData.value = provider
        }) {
            // A missing requestApi block becomes a ServerException with code 100800 instead of a
            // null result.
            val result = requestLaunch.requestCallBack?.invoke(this)
                ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
            // A response whose code is not in the configured successCode set is turned into an
            // error. For example, a server code outside that set reaches the handler carrying the
            // server's msg.
            if (!BaseApplication.application.requestConfig().successCode.contains(result.code)) {
                throw NetExceptionHandle.ServerException(result.code, result.msg)
            }
            provider.msgBean.status = ViewStatus.SUCCESS
            // The result is posted before onSuccess runs, so observers see success first.
            // onComplete follows only when onSuccess did not throw.
            liveData.value = result
            requestLaunch.onSuccessCallBack?.invoke(result)
            requestLaunch.onCompleteCallBack?.invoke()
        }
    }
}
