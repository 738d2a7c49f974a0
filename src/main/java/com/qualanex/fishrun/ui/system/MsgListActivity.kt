/*
 * Shows system messages as a list built on BaseListActivity, with titles, times and HTML bodies.
 * Pages are fetched through the list helper via getService().getMessageList, and each MessageBean
 * is bound into an item_message row. Tapping a row opens WebActivity with the message's title and
 * content_html. Subscribing to the list also switches the notice preference off through PrefUtils.
 */
package com.qualanex.fishrun.ui.system

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.qualanex.fishrun.R
import com.qualanex.fishrun.bean.MessageBean
import com.qualanex.fishrun.dialog.PrefUtils
import com.qualanex.fishrun.ui.common.BaseListActivity
import com.qualanex.fishrun.ui.common.WebActivity
import com.solrebex.toolslibrary.base.RecyclerViewHolder
import com.solrebex.toolslibrary.utils.DateUtils
import com.solrebex.toolslibrary.utils.extension.loadImage
import java.util.Date
import kotlinx.android.extensions.CacheImplementation
import kotlinx.android.extensions.ContainerOptions

/**
 * NO_CACHE turns off the synthetic view cache, which is why bindItem looks up each view explicitly
 * with findViewById.
 */
@ContainerOptions(CacheImplementation.NO_CACHE)
class MsgListActivity : BaseListActivity<MessageBean>() {

    override fun processLogic(savedInstanceState: Bundle?) {
        super.processLogic(savedInstanceState)
        setTopTitle("系统消息")

    }

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_message
    }

    override fun ptrRequestListener(isClean: Boolean) {
        // isClean is passed on to the list helper, and the request lambda ignores its Boolean
        // argument, forwarding only the params map to the service.
        getListHelper().request(isClean) {
            requestApi { _: Boolean, params: Map<String, String> -> getService().getMessageList(params) }
        }
    }

    override fun subscribeList() {
        super.subscribeList()
        // Subscribing to the list clears the notice flag, so it is switched off every time this
        // screen sets up its list.
        PrefUtils.setNoticeEnabled(false)
        requireAdapter().setListener {
            // Only the message and its title and content_html are used; the position and view
            // arguments are ignored.
            onItemClickListener { messageBean: MessageBean, _: Int, _: View ->
                WebActivity.launcher.launch(this@MsgListActivity, messageBean.title, messageBean.content_html, 1)
            }
        }
    }

    override fun bindItem(holder: RecyclerViewHolder, item: MessageBean, position: Int): Unit = with(holder) {
        val ivIcon: ImageView = findViewById(R.id.ivIcon)
        val tvContent: TextView = findViewById(R.id.tvContent)
        val tvTime: TextView = findViewById(R.id.tvTime)
        val tvDetail: TextView = findViewById(R.id.tvDetail)
        ivIcon.loadImage(item.image, R.drawable.logo)
        tvContent.text = item.title
        // createtime is multiplied by 1000 because Date expects milliseconds; for example,
        // 1600000000 becomes 1600000000000.
        tvTime.text = DateUtils.date2String(Date(item.createtime * 1000))
        // The row renders content as HTML, while a tap opens content_html instead.
        tvDetail.text = Html.fromHtml(item.content)
    }

}
