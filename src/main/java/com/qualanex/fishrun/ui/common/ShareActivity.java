/*
 * Full-window share sheet that sends a web page link to a WeChat chat or to moments, or copies the
 * link. launch and launchWithType pack title, content, image, url and type into the intent.
 * onCreate sets the layout, registers for EventBus, finds the views and wires the clicks;
 * initShareData then replaces the default text, thumbnail and link with any non-empty extras and
 * registers the WeChat API. A share builds the message off the main thread, downloading the
 * thumbnail, and sends it on the main thread. A WEIXIN_SHARE event with value "0" closes the
 * screen.
 */
package com.qualanex.fishrun.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualanex.fishrun.R;
import com.qualanex.fishrun.bean.EventFilterBean;
import com.qualanex.fishrun.dialog.BitmapUtils;
import com.qualanex.fishrun.dialog.EventType;
import com.solrebex.toolslibrary.base.BaseApplication;
import com.solrebex.toolslibrary.utils.ClipboardUtils;
import com.solrebex.toolslibrary.utils.StatusBarUtils;
import com.solrebex.toolslibrary.utils.ToastUtilsKt;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.InputStream;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareActivity extends Activity implements View.OnClickListener {


    private TextView cancelView;
    private RelativeLayout copyLinkLayout, momentsLayout, friendLayout;
    private IWXAPI wxApi;
    private Context context;

    /**
     * Defaults only: initShareData always overwrites shareDescription and defaultTitle, while
     * thumbnailUrl and shareUrl keep these values when the matching extra is empty.
     */
    private String shareDescription = "加入捷送蜂，足不出户，上门服务，成为骑手，月入百万";
    private String title;
    private String defaultTitle = "捷送蜂";  // 参数title传了就用传的title，没有默认的
    private String appName = "捷送蜂";

    private String thumbnailUrl = "https://app.example/api/uploads/20200423/d482822fadc5e6137c935ef45002d310.jpg";

    private View backgroundView;
    private String shareUrl = "https://app.example/api/register?invite_code=ABC123";

    private void closeActivity() {
        finish();
    }

    private void shareToWeChat(boolean moments) {

        // Without the WeChat client installed only a toast appears, and no request is built.
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        // Runs on the io scheduler because opening the thumbnail URL is network I/O, which Android
        // forbids on the main thread; the finished request is delivered to the main thread for
        // sendReq.
        Observable
                .create((ObservableOnSubscribe<SendMessageToWX.Req>) emitter -> {

                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = shareUrl;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    // Moments uses the description as its title, while a chat share uses
                    // defaultTitle; both set the description below.
                    if (moments) {
                        msg.title = shareDescription;
                    } else {
                        msg.title = defaultTitle;
                    }
                    msg.description = shareDescription;
                    Bitmap bitmap;
                    try (InputStream thumbnail = new URL(thumbnailUrl).openStream()) {
                        bitmap = BitmapFactory.decodeStream(thumbnail);
                    }
                    // The downloaded image is scaled to a 60 by 60 thumbnail and the full bitmap
                    // is recycled at once; only the thumbnail's PNG bytes go into the message.
                    Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 60, 60, true);
                    bitmap.recycle();
                    msg.thumbData = BitmapUtils.bitmapToPngBytes(thumbBitmap, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time in milliseconds serves as the transaction id identifying
                    // this request.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    req.scene = moments ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                    emitter.onNext(req);

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SendMessageToWX.Req>() {
                    @Override
                    public void accept(SendMessageToWX.Req req) throws Exception {
                        wxApi.sendReq(req);
                    }
                    // The thumbnail could not be fetched or read: nothing is sent.
                }, throwable -> ToastUtilsKt.showToast("分享失败"));

    }

    public static void launch(Context context,
                              String title,
                              String content,
                              String image,
                              String url) {
        launchWithType(context, title, content, image, url, 0);
    }

    public static void launchWithType(Context context,
                                      String title,
                                      String content,
                                      String image,
                                      String url,
                                      int type) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("image", image);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        // Type 0 starts the activity normally. Any other type needs context to be an Activity,
        // since it is cast, and uses request code 200 for the result.
        if (type == 0) {
            context.startActivity(intent);
        } else {
            ((Activity) context).startActivityForResult(intent, 200);
        }
    }

    protected void bindViews() {
        backgroundView = this.findViewById(R.id.outside_view);

        copyLinkLayout = this.findViewById(R.id.copy_url_layout);
        momentsLayout = this.findViewById(R.id.moments_layout);
        friendLayout = this.findViewById(R.id.friend_layout);

        cancelView = this.findViewById(R.id.cancel_share_view);

    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the closing transition with the fast-disappear animation, after super.finish()
        // has been called.
        overridePendingTransition(R.anim.make_dialog_fast_disappear, 0);
    }

    protected void initContent() {
        setContentView(R.layout.activity_share);

        // Registered here and unregistered in onDestroy, so onEvent runs only while the screen
        // exists.
        EventBus.getDefault().register(this);

    }


    protected void initShareData() {
        context = this;

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Stretches the window to the app's stored screen width and to its height minus the status
        // bar.
        lp.width = BaseApplication.Companion.getApplication().getMWidth();
        lp.height = BaseApplication.Companion.getApplication().getMHeight() - StatusBarUtils.getStatusBarHeight();
        this.setFinishOnTouchOutside(true);
        window.setAttributes(lp);

        appName = getResources().getString(com.wang.avi.R.string.app_name);
        String content = getIntent().getStringExtra("content");
        this.title = getIntent().getStringExtra("title");
        String image = getIntent().getStringExtra("image");
        String url = getIntent().getStringExtra("url");

        // Worked example: with no content extra and an app_name of "A", the description becomes
        // "来自AAPP的分享"; the title falls back the same way.
        if (!TextUtils.isEmpty(content)) {
            shareDescription = content;
        } else {
            shareDescription = "来自" + appName + "APP的分享";
        }

        if (!TextUtils.isEmpty(title)) {
            defaultTitle = title;
        } else {
            defaultTitle = "来自" + appName + "APP的分享";
        }

        if (!TextUtils.isEmpty(image)) {
            thumbnailUrl = image;
        }
        if (!TextUtils.isEmpty(url)) {
            shareUrl = url;
        }

        // The API is registered here before any sendReq; shareToWeChat relies on wxApi having been
        // set by this method.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

    }

    private void initPlaceholder() {

    }


    protected void bindClickListeners() {
        backgroundView.setOnClickListener(this);
        copyLinkLayout.setOnClickListener(this);
        momentsLayout.setOnClickListener(this);
        friendLayout.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Copying keeps the sheet open. Moments calls finish right after starting the share, whose
        // request is still built and sent afterwards; a chat share leaves the sheet open until
        // cancel or the share event. The background view is wired but falls to the default branch.
        switch (v.getId()) {
            case R.id.copy_url_layout:
                ClipboardUtils.copyText(shareUrl);
                ToastUtilsKt.showToast("已复制到粘贴板");
                break;
            case R.id.moments_layout:
                shareToWeChat(true);
                finish();
                break;
            case R.id.friend_layout:
                shareToWeChat(false);
                break;
            case R.id.cancel_share_view:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView must come before the view lookups, and the lookups must come before the
        // listeners are attached.
        initContent();
        bindViews();
        bindClickListeners();
        initShareData();
        initPlaceholder();

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventFilterBean event) {
        // Only a WEIXIN_SHARE event whose value is the string "0" closes the sheet; the value is
        // cast to String before the comparison.
        if (EventType.WEIXIN_SHARE.equals(event.type) && "0".equals((String) event.value)) {
            closeActivity();
        }
    }
}
