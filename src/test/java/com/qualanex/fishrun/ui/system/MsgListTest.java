/*
 * Checks the system message list. Messages show newest first with their text, opening the list
 * clears the notice flag, and tapping a row starts the web screen with that message's HTML body.
 */
package com.qualanex.fishrun.ui.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.qualanex.fishrun.AppTest;
import com.qualanex.fishrun.dialog.PrefUtils;
import com.qualanex.fishrun.ui.common.WebActivity;

import org.junit.Test;


public class MsgListTest extends AppTest {

    @Test
    public void systemMessagesListNewestFirstAndOpenAsHtml() {
        login("13800000001");
        PrefUtils.setNoticeEnabled(true);
        MsgListActivity activity = start(MsgListActivity.class);
        waitFor(() -> screen(activity).contains("欢迎加入骑手团队"));
        String shown = screen(activity);
        assertTrue(shown.indexOf("积分规则更新") < shown.indexOf("雨天配送提示"));
        assertTrue(shown.contains("雨天路滑，请减速慢行，注意安全。"));
        // Opening the list turns off the notice flag that was set to true before it started.
        assertFalse(PrefUtils.isNoticeEnabled());

        tapRow(activity, "雨天配送提示");
        Intent web = started(activity, WebActivity.class);
        assertEquals("雨天配送提示", web.getStringExtra("title"));
        assertEquals("<p>雨天路滑，请减速慢行，注意安全。</p>", web.getStringExtra("content"));
        // The web screen receives type 1 for these messages; the default of 0 makes a missing
        // extra fail.
        assertEquals(1, web.getIntExtra("type", 0));
        assertTrue(screen(start(WebActivity.class, web)).contains("雨天配送提示"));
    }
}
