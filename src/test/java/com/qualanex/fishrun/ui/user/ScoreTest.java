/*
 * Tests the credit-score screen. A good score shows no study tip and links the rules page. A score
 * below 80 shows a tip leading to lessons, and a frozen account turns that link into a message to
 * contact service. The low-score case changes the seed rider and adds a score-log line directly in
 * the test server's state through reflection, so the screen reads both as server data.
 */
package com.qualanex.fishrun.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qualanex.fishrun.AppTest;
import com.qualanex.fishrun.ui.common.WebActivity;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.List;

public class ScoreTest extends AppTest {

    /** Adds a line to the first seed rider's score log with the server's own bookkeeping. */
    private void logScore(String memo, String score) throws Exception {
        // Reads the server's private field "s", then calls its private "log" method on the first
        // rider's "score_log" list, so the entry has the same shape as one the server writes
        // itself.
        Object state = field(server, "s");
        Method log = state.getClass().getDeclaredMethod("log", List.class, String.class, String.class, String.class);
        log.setAccessible(true);
        log.invoke(state, field(((List<?>) field(state, "riders")).get(0), "score_log"), memo, "0", score);
    }

    @Test
    public void goodScoreShowsWithoutTipAndLinksTheRules() {
        login("13800000001");
        UserScoreListActivity activity = start(UserScoreListActivity.class);
        // 100 is the first seed rider's starting score, not below the 80 named in the tip, so no
        // tip is shown.
        waitFor(() -> screen(activity).contains("100\n"));
        assertFalse(screen(activity).contains("去学习"));
        tap(activity, "积分说明");
        started(activity, WebActivity.class);
    }

    @Test
    public void lowScoreTipLeadsToLessonsAndFrozenAccountToService() throws Exception {
        login("13800000001");
        // A score of 70 and a -30 log line together match a drop from the starting 100.
        setRider(0, "score", 70);
        logScore("超时送达扣分", "-30");
        UserScoreListActivity low = start(UserScoreListActivity.class);
        waitFor(() -> screen(low).contains("信用积分低于80分，请学习课程恢复积分"));
        waitFor(() -> screen(low).contains("超时送达扣分\n"));
        assertTrue(screen(low).contains("70\n"));
        assertTrue(screen(low).contains("-30\n"));
        tap(low, "去学习");
        started(low, UserClassActivity.class);

        // Freezing the same rider changes the tip, and "去学习" then only shows the contact-service
        // toast.
        setRider(0, "is_freeze", 1);
        UserScoreListActivity frozen = start(UserScoreListActivity.class);
        waitFor(() -> screen(frozen).contains("账号已冻结，请学习课程后申请解冻"));
        tap(frozen, "去学习");
        assertEquals("您的冻结次数过多,请联系客服", lastToast());
    }
}
