/*
 * Checks the two web screens: WebActivity showing HTML that a caller passes or an article page,
 * and ArticleActivity given either a full URL or an article name. Each started intent is taken
 * from the shadow of whatever started it and is used to build the target activity.
 */
package com.qualanex.fishrun.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.qualanex.fishrun.AppTest;
import com.qualanex.fishrun.R;
import com.qualanex.fishrun.ui.user.RegisterActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WebPagesTest extends AppTest {

    @Test
    public void webActivityShowsTheCallersHtmlOrTheArticlePage() {
        // The launcher starts from the application context, so the started intent is read from the
        // application's shadow, not from an activity's.
        WebActivity.launcher.launch(RuntimeEnvironment.getApplication(), "消息详情", "<p>今晚有雨</p>", 1);
        WebActivity html = start(WebActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(screen(html).contains("消息详情"));
        assertEquals("<p>今晚有雨</p>", shadowOf((WebView) html.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);

        RegisterActivity register = start(RegisterActivity.class);
        tap(register, "《服务协议》");
        WebActivity page = start(WebActivity.class, shadowOf(register).getNextStartedActivity());
        assertTrue(screen(page).contains("服务协议"));
        // The agreement link on the register screen loads the article page by its id, not as HTML.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/index/article/index?id=16"));
    }

    @Test
    public void articleLoadsAUrlAsIsAndReportsAnUnknownName() {
        // A value that is already a URL is loaded unchanged.
        ArticleActivity url = start(ArticleActivity.class, new Intent().putExtra("ArticleName", "https://errand.example/help"));
        assertEquals("https://errand.example/help", shadowOf((WebView) url.findViewById(R.id.web)).getLastLoadedUrl());

        start(ArticleActivity.class, new Intent().putExtra("ArticleName", "no_such_article"));
        // An unknown name is reported by a toast after the lookup.
        waitFor(() -> "文章不存在".equals(lastToast()));
    }
}
