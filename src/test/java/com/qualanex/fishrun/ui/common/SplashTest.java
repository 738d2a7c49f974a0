/*
 * Checks the first-run consent flow of SplashActivity and where it leads. Each test starts the
 * splash, taps through the consent dialog and the permission prompt, and checks which activity the
 * splash opens next. The helper next waits for that launch, checks that the splash is finishing,
 * and takes the intent. Whether the notification channel with id "1" exists shows whether services
 * have started, which must happen only after consent. The last test follows the two links in the
 * consent text to ArticleActivity and compares the title and HTML it loads.
 */
package com.qualanex.fishrun.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qualanex.fishrun.AppTest;
import com.qualanex.fishrun.MainActivity;
import com.qualanex.fishrun.R;
import com.qualanex.fishrun.ui.user.LoginActivity;
import com.qualanex.fishrun.widget.MessageDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

public class SplashTest extends AppTest {

    private static Intent next(SplashActivity splash) {
        // The launch can follow asynchronous work, so the helper polls with peek, which leaves the
        // intent queued, before getNextStartedActivity takes it.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    private static boolean pushChannelMade() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return manager.getNotificationChannel("1") != null;
    }

    @Test
    public void firstStartAsksConsentThenPermissionsThenOpensLogin() {
        SplashActivity splash = start(SplashActivity.class);
        assertTrue(screen(splash).contains("温馨提示"));
        // The channel must be missing before any tap, so its creation is tied to the consent
        // button.
        assertFalse("services wait for consent", pushChannelMade());
        tap(splash, "同意并使用");
        assertTrue(pushChannelMade());
        assertTrue(screen(splash).contains("请开启电话状态、定位权限"));
        // Declining the permission prompt still moves on; with no rider logged in, the next screen
        // is login.
        tap(splash, "暂不开启");
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void declineClosesAndAGrantLeadsALoggedInRiderToMainWithoutAskingAgain() {
        SplashActivity declined = start(SplashActivity.class);
        // Refusing consent ends the splash without opening any other screen.
        tap(declined, "不同意");
        assertTrue(declined.isFinishing());
        assertNull(shadowOf(declined).getNextStartedActivity());

        // A rider is logged in here so that the grant path reaches MainActivity rather than login.
        login("13800000001");
        SplashActivity splash = start(SplashActivity.class);
        tap(splash, "同意并使用");
        tap(splash, "去开启");
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Robolectric records the request instead of showing a system dialog, so the test grants
        // the same permissions and delivers the result itself with request code 1000.
        assertEquals(1000, request.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(1000, request.requestedPermissions, granted);
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());

        // A third start checks that consent is remembered: no consent dialog, and the splash goes
        // straight to main.
        SplashActivity later = start(SplashActivity.class);
        assertFalse(screen(later).contains("温馨提示"));
        assertEquals(MainActivity.class.getName(), next(later).getComponent().getClassName());
    }

    @Test
    public void consentLinksOpenTheArticlesTheServerHolds() {
        SplashActivity splash = start(SplashActivity.class);
        TextView content = null;
        // The consent dialog is found among the fragments as the MessageDialog; its contentTv
        // holds the spanned text with the links, and if several such dialogs exist the last one
        // wins.
        for (Fragment f : splash.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageDialog) content = ((MessageDialog) f).getDialog().findViewById(R.id.contentTv);
        }
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        String[][] expected = {{"骑手服务协议", "欢迎成为骑手"}, {"隐私政策", "我们仅为提供配送服务收集必要的个人信息"}};
        // The links are expected in text order, with the rider agreement first and the privacy
        // policy second.
        for (int i = 0; i < 2; i++) {
            links[i].onClick(content);
            Intent intent = shadowOf(splash).getNextStartedActivity();
            ArticleActivity article = start(ArticleActivity.class, intent);
            // The title is filled only after the article is fetched, so the test waits for
            // non-empty text before comparing.
            waitFor(() -> article.getTopTitleTv().getText().length() > 0);
            assertEquals(expected[i][0], article.getTopTitleTv().getText().toString());
            String html = shadowOf((WebView) article.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data;
            assertTrue(html, html.contains(expected[i][1]));
        }
    }
}
