/*
 * Runs the identity verification screen: it collects a real name, an ID number and four photos,
 * then passes them on to AuthDealActivity. Each image view asks for camera and storage permissions
 * under its own request code. When the permissions are granted, the matching annotated method
 * opens the photo helper and tags the photo with that same code. picturePickComplete uses the tag
 * to store the returned path. processLogic reads the review state from the intent and decides
 * whether the form or the status panel is shown.
 */
package com.qualanex.fishrun.ui.user

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.qualanex.fishrun.R
import com.qualanex.fishrun.bean.Userinfo
import com.qualanex.fishrun.ui.user.account.IdentityVerifyViewModel
import com.solrebex.toolslibrary.base.BaseActivity
import com.solrebex.toolslibrary.utils.RegexUtils
import com.solrebex.toolslibrary.utils.retrunToast
import com.solrebex.toolslibrary.utils.extension.empty
import com.solrebex.toolslibrary.utils.extension.loadImage

import kotlinx.android.synthetic.main.activity_auth.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import pub.devrel.easypermissions.AfterPermissionGranted

class AuthActivity : BaseActivity() {

    private var userInfo: Userinfo? = null
    /**
     * Stays -1 when the launching intent carries no "state" extra, so that case shows the form
     * just like state 0.
     */
    private var state = -1
    private var rejectReason = ""
    private val viewModel: IdentityVerifyViewModel by viewModel()

    /**
     * All four image views request this same list; only the request code differs between them.
     */
    val permissions = listOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Each path stays empty until picturePickComplete stores a photo for it, and the submit check
     * treats empty as not yet uploaded.
     */
    var avatarPath = ""
        private set
    var handPath = ""
        private set
    var frontPath = ""
        private set
    var backPath = ""
        private set

    /**
     * The request code becomes the photo's identification string, so picturePickComplete can tell
     * which image view the result belongs to.
     */
    private fun takePicture(requestCode: Int) {
        pictureHelper.setHasCrop(true)
            .setHasCamera(true)
            .setHasZip(true)
            .setHasZipDialog(true)
            .setIdentification(requestCode.toString())
            .takePhoto()
    }

    /**
     * This code must equal the one passed to requestPermission for the avatar view. The method
     * runs again once all three permissions are granted for that code.
     */
    @AfterPermissionGranted(1001)
    private fun onAvatarPermissionGranted() {
        takePicture(1001)
    }

    @AfterPermissionGranted(1002)
    private fun onHandPermissionGranted() {
        takePicture(1002)
    }

    @AfterPermissionGranted(1003)
    private fun onFrontPermissionGranted() {
        takePicture(1003)
    }

    @AfterPermissionGranted(1004)
    private fun onBackPermissionGranted() {
        takePicture(1004)
    }

    override fun liveDataListener() {

    }

    override fun initViewClickListeners() {
        authAvatarIv.setOnClickListener {
            requestPermission(1001, permissions)
        }
        authHandIv.setOnClickListener {
            requestPermission(1002, permissions)
        }
        authFontIv.setOnClickListener {
            requestPermission(1003, permissions)
        }
        authBackIv.setOnClickListener {
            requestPermission(1004, permissions)
        }
        // The checks run in a fixed order: name, ID presence, ID format, then the body, hand,
        // front and back photos. The first one that fails shows a toast and stops the submit, so
        // only one message appears at a time.
        submitTv.setOnClickListener {

            val realName = nameEditText.text?.toString()
            val idCard = idEditText.text.toString()
            val bodyPic = avatarPath
            val handPic = handPath
            val frontPic = frontPath
            val backPic = backPath

            if (empty(realName)) {
                retrunToast("请输入真实姓名")
                return@setOnClickListener
            }
            if (empty(idCard)) {
                retrunToast("请输入身份证号")
                return@setOnClickListener
            }

            // The ID is accepted if it matches either the 18-character or the 15-character
            // pattern.
            if ((!RegexUtils.isIDCard18(idCard)) && (!RegexUtils.isIDCard15(idCard))) {
                retrunToast("身份证号码不合法!")
                return@setOnClickListener
            }

            if (empty(bodyPic)) {
                retrunToast("请上传本人半身照")
                return@setOnClickListener
            }
            if (empty(handPic)) {
                retrunToast("请上传手持证件照")
                return@setOnClickListener
            }
            if (empty(frontPic)) {
                retrunToast("请上传身份证正面")
                return@setOnClickListener
            }
            if (empty(backPic)) {
                retrunToast("请上传身份证反面")
                return@setOnClickListener
            }

            val intent = Intent(this, AuthDealActivity::class.java)
            intent.putExtra("real_name", realName)
            intent.putExtra("back_pic", backPic)
            intent.putExtra("front_pic", frontPic)
            intent.putExtra("body_pic", bodyPic)
            intent.putExtra("handle_pic", handPic)
            intent.putExtra("id_card", idCard)
            // The user object read from the "bean" extra is forwarded here under the "user" key.
            intent.putExtra("user", userInfo)
            startActivityForResult(intent, 200)
        }
        // authTv is only made visible in state 9, so this lets a rejected user reopen the form and
        // submit again.
        authTv.setOnClickListener {
            contentSv.visibility = View.VISIBLE
            authStateLl.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so any child activity that finishes with 400 also
        // closes this screen with 400.
        if (resultCode == 400) {
            setResult(400)
            finish()
        }
    }


    override fun picturePickComplete(list: MutableList<String>, identification: String?) {
        // An empty result is ignored, and only the first path is used when several come back.
        if (list.isEmpty()) {
            return
        }
        val realPath = list[0]

        // The identification is the permission request code the photo was taken for
        with(identification) {
            // The hand and front cases are listed out of code order. An identification that
            // matches none of the four cases leaves every path unchanged.
            when (identification) {
                "1001" -> {
                    avatarPath = realPath
                    authAvatarIv.loadImage(avatarPath, R.mipmap.pic_authbg1)
                }
                "1003" -> {
                    frontPath = realPath
                    authFontIv.loadImage(frontPath, R.mipmap.pic_authbg4)
                }
                "1002" -> {
                    handPath = realPath
                    authHandIv.loadImage(handPath, R.mipmap.pic_authbg2)
                }
                "1004" -> {
                    backPath = realPath
                    authBackIv.loadImage(backPath, R.mipmap.pic_authbg3)
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_auth

    override fun processLogic(savedInstanceState: Bundle?) {
        setTopTitle("实名认证")

        // A missing "text" extra becomes an empty string, so the rejection line would then show
        // only its label.
        userInfo = intent.getParcelableExtra<Userinfo>("bean")
        state = intent.getIntExtra("state", -1)
        rejectReason = intent.getStringExtra("text") ?: ""

        // 1: under review, 9: rejected, -1 and 0: not yet submitted
        when (state) {
            // Under review, both the failure reason and the retry entry are hidden.
            1 -> {
                contentSv.visibility = View.GONE
                authStateLl.visibility = View.VISIBLE
                authStatusTv.text = "正在审核中，请耐心等待~"
                authFailedTv.visibility = View.GONE
                authTv.visibility = View.GONE
                authIv.setImageResource(R.mipmap.ic_enter)
            }
            // Only this state shows the rejection reason and the authTv entry that reopens the
            // form.
            9 -> {
                contentSv.visibility = View.GONE
                authStateLl.visibility = View.VISIBLE
                authStatusTv.text = "审核失败"
                authIv.setImageResource(R.mipmap.ic_fail)
                authFailedTv.visibility = View.VISIBLE
                authFailedTv.text = "原因: $rejectReason"
                authTv.visibility = View.VISIBLE
            }
            // Any state not listed here leaves the visibility set by the layout.
            0 -> {
                contentSv.visibility = View.VISIBLE
                authStateLl.visibility = View.GONE
            }
            -1 -> {
                contentSv.visibility = View.VISIBLE
                authStateLl.visibility = View.GONE
            }
        }
    }

}
