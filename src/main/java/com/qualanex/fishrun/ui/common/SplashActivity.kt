/*
 * Shows the splash screen and, on first launch, asks the user to accept the user agreement and
 * privacy policy, then asks for phone-state and location permissions, before opening login or the
 * main screen. The "register" preference records acceptance: once it is true, the consent and
 * permission dialogs are skipped and navigation happens after 1500 ms. Accepting saves the flag,
 * calls App.instance.initServices() and opens the permission dialog. Granting, denying or
 * declining permissions all end in navigateAfterDelay, which picks LoginActivity or MainActivity
 * from PrefUtils.isLoggedIn() and finishes this activity.
 */
package com.qualanex.fishrun.ui.common

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.qualanex.fishrun.App
import com.qualanex.fishrun.MainActivity
import com.qualanex.fishrun.PermissionLists
import com.qualanex.fishrun.R
import com.qualanex.fishrun.dialog.PrefUtils
import com.qualanex.fishrun.ui.user.LoginActivity
import com.qualanex.fishrun.widget.MessageDialog
import com.solrebex.toolslibrary.base.BaseActivity
import com.solrebex.toolslibrary.utils.PreferenceUtil
import com.solrebex.toolslibrary.utils.SpanUtils
import com.solrebex.toolslibrary.utils.StatusBarUtils
import com.solrebex.toolslibrary.widget.dialog.TipDialog
import pub.devrel.easypermissions.AfterPermissionGranted

class SplashActivity : BaseActivity() {

    private fun showPrivacyArticle() {
        ArticleActivity.start(this, "rider_privacy_policy")
    }

    /**
     * When this activity is not the root of its task but was started by a launcher MAIN intent,
     * the app's task already exists. Finishing here keeps a launcher tap from stacking a second
     * splash on top of it.
     */
    override fun addActivityToManager() {
        super.addActivityToManager()
        if (!isTaskRoot) {
            val intent = intent
            if (intent != null) {
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == intent.action) {
                    finish()
                    return
                }
            }
        }
    }

    override fun liveDataListener() {

    }

    /**
     * The status bar is made fully transparent, so ll_skip is given a top margin equal to the
     * status bar height to keep it from sitting under the bar.
     */
    override fun processLogic(savedInstanceState: Bundle?) {
        StatusBarUtils.setStatusBarAlpha(this, 0)
        StatusBarUtils.addMarginTopEqualStatusBarHeight(findViewById<LinearLayout>(R.id.ll_skip))
        showPrivacyDialog()
    }

    override fun getLayoutId(): Int {
        // splash layout resource
        return R.layout.activity_splash
    }

    /**
     * EasyPermissions calls this once every permission requested with code 1000 is granted. The
     * short 100 ms delay lets the permission UI close first.
     */
    @AfterPermissionGranted(1000)
    fun hasLocation() {
        navigateAfterDelay(100)
    }

    /**
     * The navigation is posted on the iv_splash view, so it runs on the main thread after delay
     * milliseconds. Both branches finish the splash so that Back cannot return to it.
     */
    fun navigateAfterDelay(delay: Long) {
        findViewById<ImageView>(R.id.iv_splash).postDelayed(
                {
                    if (!PrefUtils.isLoggedIn()) {
                        startActivity(
                                Intent(
                                        this@SplashActivity,
                                        LoginActivity::class.java
                                )
                        )
                        finish()
                    } else {
                        startActivity(
                                Intent(
                                        this@SplashActivity,
                                        MainActivity::class.java
                                )
                        )
                        finish()
                    }
                },
                delay
        )
    }

    fun showPrivacyDialog() {
        if (PreferenceUtil.getBoolean("register", false)) {
            navigateAfterDelay(1500)
            return
        }

        // Builds the consent dialog shown only while "register" is false; the dialog is created
        // non-cancelable.
        val dialog =
                MessageDialog.newInstance("", "温馨提示", false, "同意并使用", "不同意")
        dialog.config {
            content {
                SpanUtils().append("1.为向您提供基本服务,我们会遵守正当、合法、必要的原则手机和使用必要的信息;\n")
                        .append("2.基于您的授权,我们后续可能会收集和使用您的设备和位置(以便为您推荐周边的跑腿骑手)等进行,您有权拒绝或者取消授权;\n")
                        .append("3.我们可能会申请相册(存储)权限已实现设置、更换头像、完成应用升级等功能;\n")
                        .append("4.未经您的授权同意,我们不会将您的信息共享给第三方或用于您未授权的其他用途;\n")
                        .append("5.您可以查询、更正、删除您的个人信息\n")
                        .append("6.您可以查看完整版").append(" 《用户协议》 ").setUnderline()
                        .setClickSpan(object : ClickableSpan() {
                            // Each setUnderline/setClickSpan pair styles the title appended just
                            // before it. This link opens the "rider_agreement" article, and the
                            // privacy link opens "rider_privacy_policy" through
                            // showPrivacyArticle.
                            override fun onClick(widget: View) {
                                ArticleActivity.start(
                                        this@SplashActivity,
                                        "rider_agreement"
                                )
                            }
                        })
                        .append("和").append(" 《隐私政策》 ").setUnderline()
                        .setClickSpan(object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                showPrivacyArticle()
                            }
                        })
                        .append("请您在使用前仔细阅读并了解。\n   若您同意上用户协议和隐私政策,请点击\"同意\"并开始使用我们的产品和服务。我们必会竭尽全力保护您的隐私和信息安全。")
                        .create()
            }
            // The flag is written first so later launches skip this dialog; services are only
            // initialised after consent.
            onSureClick {
                PreferenceUtil.putBoolean("register", true)
                App.instance.initServices()
                showLocationDialog()

            }

            onCancelClick {
                // The flag is still false here, so declining closes the splash without navigating
                // anywhere.
                if (!PreferenceUtil.getBoolean("register", false)) {
                    finish()
                }

            }
        }


        dialog.show(supportFragmentManager)

    }

    /**
     * A denied permission does not block entry; the app still navigates, after 1500 ms.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        super.onPermissionsDenied(requestCode, perms)
        navigateAfterDelay(1500)

    }

    /**
     * Both buttons lead on: "去开启" requests the permission list for the running SDK level under
     * code 1000, which ties a full grant back to hasLocation, and "暂不开启" navigates after 10 ms.
     */
    fun showLocationDialog() {
        TipDialog.newInstance(
                "为了更好的使用跑腿鱼APP功能,请开启电话状态、定位权限。",
                null,
                false,
                "去开启",
                "暂不开启"
        )
                .setListener {
                    onSureClick {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            requestPermission(1000, PermissionLists.requiredPermissionsQ())
                        } else {
                            requestPermission(1000, PermissionLists.requiredPermissions())
                        }
                    }
                    onCancelClick {
                        navigateAfterDelay(10)
                    }

                }
                .show(supportFragmentManager)

    }


}
