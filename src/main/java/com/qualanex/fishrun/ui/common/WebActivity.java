/*
 * Screen that shows either a remote address or an HTML string in a WebView, with an optional
 * title. Callers go through Launcher, which packs title, content and type into the intent.
 * processLogic reads these back, configures the WebView, and loads content as a URL when type is 0
 * or as inline HTML otherwise. The activity forwards pause, resume and destroy to the WebView,
 * which it finds through a per-activity id cache.
 */
package com.qualanex.fishrun.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.qualanex.fishrun.R;
import com.solrebex.toolslibrary.base.BaseActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class WebActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the WebView so its resources are released along with the activity.
        WebView webview = (WebView) _$_findCachedViewById(R.id.webview);
        webview.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        WebView webview = (WebView) _$_findCachedViewById(R.id.webview);
        // Keeps the WebView's paused and resumed state in step with the activity's.
        webview.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        WebView webview = (WebView) _$_findCachedViewById(R.id.webview);
        webview.onResume();
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        String title = getIntent().getStringExtra("title");
        // Null and empty titles both leave the default top title untouched.
        if (!TextUtils.isEmpty(title)) {
            setTopTitle(title);
        }
        // A missing type extra reads as 0, so the content is then treated as a URL.
        int type = getIntent().getIntExtra("type", 0);
        String content = getIntent().getStringExtra("content");

        WebView webview = (WebView) _$_findCachedViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The mixed-content setter exists only from API 21, hence the version check.
            // Compatibility mode lets a secure page load some insecure resources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //设置缓存
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //设置不可访问本地文件
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        //设置支持由js打开的新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        if (type == 0){
            webview.loadUrl(content);
        }else {
            // The base URL is null, so relative links inside the HTML have no base address to
            // resolve against.
            webview.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }

    }

    @Override
    protected void liveDataListener() {

    }

    private HashMap _$_findViewCache;

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap cache = _$_findViewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int id) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap<>();
        }
        // A null lookup result is cached too, but it still counts as a miss, so an absent id is
        // searched again on each call.
        View view = (View) _$_findViewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            _$_findViewCache.put(id, view);
        }
        return view;
    }

    public static final Launcher launcher = new Launcher();

    public static final class Launcher {

        private Launcher() {
        }

        // 默认参数版本：mask 第 8 位为 1 时 type 取 0
        public static void launch$default(Launcher self, Context context, String title, String content, int type, int mask, Object marker) {
            self.launch(context, title, content, (mask & 8) != 0 ? 0 : type);
        }

        /**
         * context, title and content must be non-null or the checks throw. FLAG_ACTIVITY_NEW_TASK
         * lets this start from a non-activity context.
         */
        public final void launch(Context context, String title, String content, int type) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(title, "title");
            Intrinsics.checkParameterIsNotNull(content, "content");
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("content", content);
            intent.putExtra("type", type);
            intent.putExtra("title", title);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        /**
         * Always loads as a URL: type 0 with mask 8 gives type 0 in launch$default, since 8 & 8 is
         * non-zero. Every occurrence of api in the base address is replaced, and then the article
         * path and id are appended.
         */
        public final void launchArticle(Context context, String title, String id) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(title, "title");
            Intrinsics.checkParameterIsNotNull(id, "id");
            // 文章页面地址：把接口地址中的 api 换成 index
            launch$default(this, context, title,
                    "https://errand.example/api/".replace("api", "index") + "article/index?id=" + id, 0, 8, null);

        }
    }
}
