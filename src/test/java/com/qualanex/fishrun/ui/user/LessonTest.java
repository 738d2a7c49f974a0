/*
 * Tests the training centre and the lesson list. The centre's rows open the lesson list, the exam,
 * or a web page chosen by article id, and a rider who already passed is kept out of the exam.
 * Lessons open either as an HTML page or in a video player, and are then counted as studied.
 * showLessons, play and pullDown drive the list through its pull-to-refresh layout. Each wait
 * requires both the expected text and a finished refresh, so later checks see a settled list.
 */
package com.qualanex.fishrun.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualanex.fishrun.AppTest;
import com.qualanex.fishrun.R;
import com.qualanex.fishrun.ui.common.WebActivity;
import com.solrebex.toolslibrary.library.refresh.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.jzvd.JzvdStd;

public class LessonTest extends AppTest {

    /**
     * Waits until the user centre's live data holds the rider's info, so the row is tapped on a
     * screen that has finished loading.
     */
    private static UserClassCenterActivity openClassCenter(String mobile) {
        login(mobile);
        UserCenterActivity user = start(UserCenterActivity.class);
        waitFor(() -> user.getUserInfoLiveData().getValue() != null && user.getUserInfoLiveData().getValue().getData() != null);
        tapRow(user, "帮手课堂");
        return startNext(user, UserClassCenterActivity.class);
    }

    @Test
    public void trainingCenterOpensLessonsExamAndHelpPages() {
        UserClassCenterActivity center = openClassCenter("13800000002");
        tapRow(center, "视频课程");
        started(center, UserClassActivity.class);
        tapRow(center, "在线考试");
        started(center, UserExamActivity.class);
        // Each help row pairs a title with the article id expected at the end of the page address:
        // "操作说明" gives 9, "代买说明" 10 and "处罚规则" 11.
        String[][] pages = {{"操作说明", "9"}, {"代买说明", "10"}, {"处罚规则", "11"}};
        for (String[] page : pages) {
            tapRow(center, page[0]);
            Intent web = started(center, WebActivity.class);
            assertEquals(page[0], web.getStringExtra("title"));
            assertTrue(web.getStringExtra("content").endsWith("/index/article/index?id=" + page[1]));
            // The default of -1 makes a missing "type" extra fail the check rather than pass as 0.
            assertEquals(0, web.getIntExtra("type", -1));
        }
    }

    @Test
    public void aPassedRiderIsNotLetIntoTheExamAgain() {
        UserClassCenterActivity center = openClassCenter("13800000001");
        tapRow(center, "在线考试");
        assertEquals("您已通过考试", lastToast());
        tapRow(center, "视频课程");
        UserClassActivity lessons = showLessons(started(center, UserClassActivity.class), "1.平台规则与接单流程");
        // Clears the earlier toast, so the same message must be shown again, this time by the
        // lessons screen itself.
        ShadowToast.reset();
        tap(lessons, "去考试");
        assertEquals("您已通过考试", lastToast());
        assertNull(shadowOf(lessons).getNextStartedActivity());
    }

    /** Starts the lessons list and runs it until it shows the text and its pull-to-refresh is over. */
    static UserClassActivity showLessons(Intent intent, String text) {
        // setup() carries the activity through create, start, resume and visible before the list
        // is polled.
        UserClassActivity lessons = Robolectric.buildActivity(UserClassActivity.class, intent).setup().get();
        // Both conditions are needed because the text can appear while the refresh header is still
        // open.
        stepUntil(() -> screen(lessons).contains(text) && !refreshing(lessons));
        return lessons;
    }

    private static boolean refreshing(UserClassActivity lessons) {
        return ((PtrFrameLayout) lessons.findViewById(R.id.ptrLayout)).isRefreshing();
    }

    private static void play(UserClassActivity lessons, int position) {
        RecyclerView list = lessons.findViewById(R.id.recyclerView);
        // The row must already be laid out, because findViewHolderForAdapterPosition returns null
        // for a row that is not attached.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.playFl).performClick();
        settle();
    }

    /**
     * Drags from y=50 to y=450 in 10 px steps, one every 10 ms of event time, and releases at 500
     * ms; the drag is long enough to pull the header into a refresh.
     */
    private static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 450; y += 10) view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
    }

    @Test
    public void lessonsOpenAsPageOrVideoAndCountAsStudied() {
        login("13800000002");
        // Each row's screen text joins the title, its number and its studied state with newlines;
        // row 0 starts at 120 and not studied.
        UserClassActivity lessons = showLessons(new Intent(), "1.平台规则与接单流程\n120\n未学习");

        // Position 0 is a lesson shown as a page, so playing it opens the web screen with the
        // lesson's HTML loaded as data.
        play(lessons, 0);
        WebActivity page = startNext(lessons, WebActivity.class);
        assertTrue(screen(page).contains("平台规则与接单流程"));
        WebView web = page.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("开始接单 → 抢单"));

        // Position 1 is a video; the loop finds the player among the window's decor view children,
        // and the last match wins.
        play(lessons, 1);
        JzvdStd player = null;
        ViewGroup decor = (ViewGroup) lessons.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof JzvdStd) player = (JzvdStd) decor.getChildAt(i);
        }
        assertEquals("https://errand.example/video/safety.mp4", player.jzDataSource.getCurrentUrl().toString());
        assertEquals("安全骑行", player.titleTextView.getText().toString());
        // Closes the player before the list is refreshed.
        lessons.onBackPressed();
        settle();

        // After the pull, row 0's number must go from 120 to 121 and read as studied, which shows
        // that opening the lesson was recorded on the server.
        pullDown(lessons.findViewById(R.id.ptrLayout));
        stepUntil(() -> screen(lessons).contains("1.平台规则与接单流程\n121\n已学习") && !refreshing(lessons));
        // A top of 0 means the refresh header has closed again.
        assertEquals("the list is back under the closed header", 0, lessons.findViewById(R.id.recyclerView).getTop());
        assertTrue(screen(lessons).contains("2.安全骑行\n87\n已学习"));
    }
}
