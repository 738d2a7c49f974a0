/*
 * Checks the invite screen. Once the poster image has loaded, sharing sends a title, a text and an
 * invite link with the rider's code to the share screen. There, copying the link fills the
 * clipboard, the WeChat row refuses without the WeChat app, and cancel closes the screen.
 */
package com.qualanex.fishrun.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.qualanex.fishrun.AppTest;
import com.qualanex.fishrun.R;
import com.qualanex.fishrun.ui.common.ShareActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public class RecommendTest extends AppTest {

    @Test
    public void posterFromTheServerIsSharedByLinkButNotToWeChat() {
        login("13800000001");
        UserRecommandActivity activity = start(UserRecommandActivity.class);
        // Waits for the poster drawable, so the screen has its server data before sharing.
        waitFor(() -> ((ImageView) activity.findViewById(R.id.imageIv)).getDrawable() != null);
        tap(activity, "分享");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("邀请好友成为骑手", intent.getStringExtra("title"));
        assertEquals("加入我们，自由接单，多劳多得。", intent.getStringExtra("content"));
        assertEquals("https://errand.example/invite?invite_code=R10001", intent.getStringExtra("url"));
        ShareActivity share = start(ShareActivity.class, intent);

        tapRow(share, "复制链接");
        assertEquals("已复制到粘贴板", lastToast());
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the clipboard itself to prove the copy happened, not only that the toast was
        // shown.
        assertEquals("https://errand.example/invite?invite_code=R10001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tapRow(share, "微信好友");
        assertEquals("您还未安装微信客户端", lastToast());
        // Cancel must finish the share screen.
        tap(share, "取消");
        assertTrue(share.isFinishing());
    }
}
