/*
 * Shows a paged list of lessons, lets the user watch each one, and opens the exam screen.
 * processLogic reads the user info and exam status from the intent, then the base list class
 * requests pages through ptrRequestListener and draws each row with bindItem. Video lessons play
 * in a full-screen Jzvd player, which is released on pause and gets the first chance to handle
 * Back. The exam screen is started for a result, and a result code of 400 closes this screen too.
 */
package com.qualanex.fishrun.ui.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.qualanex.fishrun.R
import com.qualanex.fishrun.bean.ClassBean
import com.qualanex.fishrun.bean.Userinfo
import com.qualanex.fishrun.ui.common.BaseListActivity
import com.qualanex.fishrun.ui.common.WebActivity
import com.solrebex.toolslibrary.base.RecyclerViewHolder
import com.solrebex.toolslibrary.utils.showToast
import com.solrebex.toolslibrary.utils.extension.loadImage
import kotlinx.android.extensions.CacheImplementation
import kotlinx.android.extensions.ContainerOptions

@ContainerOptions(CacheImplementation.NO_CACHE)
class UserClassActivity : BaseListActivity<ClassBean>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_user_class
    }

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.adapter_class_item
    }

    /**
     * Passed unchanged to the exam screen; it is null when the intent has no "bean" extra.
     */
    private var userInfo: Userinfo? = null
    /**
     * Defaults to 0 when the extra is missing, so the exam button stays usable.
     */
    private var examStatus: Int = 0

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result code 400 closes this screen as well
        if (resultCode == 400) {
            finish()
        }
    }

    override fun onBackPressed() {
        // True when the player handled Back itself, such as by leaving full screen, so the
        // activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Stops any video still playing once the screen is no longer in front.
        Jzvd.releaseAllVideos()
    }

    override fun processLogic(savedInstanceState: Bundle?) {
        userInfo = intent.getParcelableExtra("bean")
        setTopTitle("跑腿鱼课堂")
        examStatus = intent.getIntExtra("exam", 0)
        // Both extras are read before the base setup runs, so they are already set when it uses
        // this screen's hooks.
        super.processLogic(savedInstanceState)

    }

    /**
     * Called for every refresh and every next page; the list helper supplies the paging params.
     */
    override fun ptrRequestListener(isRefresh: Boolean) {
        listHelper.request(
            isRefresh
        ) {
            requestApi { _, params ->
                service.getClassList(params)
            }
        }
        // Set again on each request, and each call replaces the previous listener.
        findViewById<TextView>(R.id.submitTv).setOnClickListener {
            // An exam status of 1 means the exam has already been passed
            if (examStatus == 1) {
                showToast("您已通过考试")
                return@setOnClickListener
            }
            val intent = Intent(this, UserExamActivity::class.java)
            intent.putExtra("bean", userInfo)
            // onActivityResult checks only the result code, so request code 200 is not compared
            // there.
            startActivityForResult(intent, 200)
        }

    }

    override fun bindItem(holder: RecyclerViewHolder, item: ClassBean, position: Int): Unit = with(holder) {
        val imageIv = findViewById<ImageView>(R.id.image)
        val playFl = findViewById<FrameLayout>(R.id.playFl)
        val contentTv = findViewById<TextView>(R.id.contentTv)
        val studiedLL = findViewById<LinearLayout>(R.id.studiedLL)
        val notstudyLL = findViewById<LinearLayout>(R.id.notstudyLL)
        val studyCountTv = findViewById<TextView>(R.id.studyCountTv)

        // For example, position 0 with the name "Intro" shows "1.Intro".
        contentTv.text = "${position + 1}.${item.teaching_name}"
        imageIv.loadImage(item.image)
        // Only 0 counts as not studied; any other value shows the studied block.
        if (item.is_study == 0) {
            studiedLL.visibility = View.GONE
            notstudyLL.visibility = View.VISIBLE
        } else {
            studiedLL.visibility = View.VISIBLE
            notstudyLL.visibility = View.GONE
        }
        studyCountTv.text = item.study_count.toString()
        playFl.setOnClickListener {
            // Content type 1 opens the lesson as a web page, otherwise it is played as a video
            if (item.content_type == 1) {
                // The detail is fetched first, and its name and content fill the web page; null
                // data opens nothing.
                launch<ClassBean> {
                    requestApi {
                        service.getClassDetail(item.id.toString())
                    }
                    onSuccess {
                        data?.let {
                            WebActivity.launcher.launch(this@UserClassActivity, it.teaching_name, it.content, 1)
                        }
                    }
                }
            } else {
                Jzvd.startFullscreenDirectly(
                    this@UserClassActivity,
                    JzvdStd::class.java,
                    item.video,
                    item.teaching_name
                )
                // The video is already playing from the list item's URL, so this call does nothing
                // with the detail it gets back.
                launch<ClassBean> {
                    requestApi {
                        service.getClassDetail(item.id.toString())
                    }
                }
            }

        }

    }
}
