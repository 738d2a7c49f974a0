/*
 * Tests of the rider exam and its result screen. page finds the current question's view inside the
 * ViewPager2's RecyclerView; question, pick and confirm read and drive that view, and each settles
 * the looper after its click. The tests pass with exactly the pass score, fail early and retry,
 * and check how the result screen treats riders with and without a deposit. They also cover the
 * 400 result that closes the exam and lesson screens beneath it.
 */
package com.qualanex.fishrun.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.qualanex.fishrun.AppTest;
import com.qualanex.fishrun.R;
import com.qualanex.fishrun.bean.Userinfo;
import com.solrebex.toolslibrary.library.nestfulllistview.NestFullListView;

import org.junit.Test;

public class ExamTest extends AppTest {

    /** The question page the exam shows now. */
    private static View page(UserExamActivity exam) {
        ViewPager2 pager = exam.findViewById(R.id.viewpager);
        // A ViewPager2's first child is its RecyclerView, and the current item is looked up in
        // that view's layout manager. The lookup returns null until the page is laid out, so
        // callers wait for non-null first.
        return ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(pager.getCurrentItem());
    }

    private static String question(UserExamActivity exam) {
        // Joins the index and the description with one space, as the first test's expected string
        // shows.
        return ((TextView) page(exam).findViewById(R.id.tv_index)).getText() + " " + ((TextView) page(exam).findViewById(R.id.tv_descr)).getText();
    }

    /** Picks option A, B or C on the shown question. */
    private static void pick(UserExamActivity exam, char option) {
        ((NestFullListView) page(exam).findViewById(R.id.lv_options)).getChildAt(option - 'A').performClick();
        // In pick, option minus 'A' gives the child index: A is 0, B is 1, C is 2.
        settle();
    }

    private static void confirm(UserExamActivity exam) {
        page(exam).findViewById(R.id.btn_confirm).performClick();
        settle();
    }

    @Test
    public void newRiderPassesTheExamAndIsAskedToPayTheDeposit() {
        Userinfo me = login("13800000002");
        UserClassActivity lessons = LessonTest.showLessons(new Intent().putExtra("bean", me), "1.平台规则与接单流程");
        tap(lessons, "去考试");
        Intent toExam = started(lessons, UserExamActivity.class);
        UserExamActivity exam = start(UserExamActivity.class, toExam);
        waitFor(() -> page(exam) != null);
        assertEquals("01/5  单选题 接单后发现无法按时取货，应当怎么做？", question(exam));
        // right, right, right, then two wrong: 60 of 100 still reaches the pass score of 60
        for (char option : new char[]{'B', 'A', 'C', 'B', 'C'}) {
            pick(exam, option);
            confirm(exam);
        }
        Intent toResult = started(exam, UserExamPassActivity.class);
        UserExamPassActivity passed = start(UserExamPassActivity.class, toResult);
        // The score is shown as a decimal string, 60.0.
        assertTrue(screen(passed).contains("60.0"));

        tap(passed, "完成");
        tap(passed, "立即交纳");
        // The deposit screen is opened for the same rider the exam started with, compared by user
        // id.
        assertEquals(me.getUser_id(), ((Userinfo) started(passed, UserDepositActivity.class).getParcelableExtra("bean")).getUser_id());
        assertEquals(400, shadowOf(passed).getResultCode());
        assertTrue(passed.isFinishing());
        // result 400 closes the exam and the lessons under it
        shadowOf(exam).receiveResult(toResult, 400, null);
        assertEquals(400, shadowOf(exam).getResultCode());
        assertTrue(exam.isFinishing());
        // The same code closes the lesson screen when it is handed back from the exam.
        shadowOf(lessons).receiveResult(toExam, 400, null);
        assertTrue(lessons.isFinishing());

        UserCenterActivity user = start(UserCenterActivity.class);
        // Waits for both the LiveData value and its data, since the user info arrives after the
        // screen starts.
        waitFor(() -> user.getUserInfoLiveData().getValue() != null && user.getUserInfoLiveData().getValue().getData() != null);
        // exam_pass reads 1 from the server after the passing attempt.
        assertEquals(1, user.getUserInfoLiveData().getValue().getData().getExam_pass());
    }

    /** Three wrong answers of five at 20 each leave at most 40, below the pass score of 60. */
    private static void failThreeTimes(UserExamActivity exam) {
        pick(exam, 'A');
        confirm(exam);
        pick(exam, 'B');
        confirm(exam);
        // After two confirmed answers the exam has moved to question three.
        assertTrue(question(exam).startsWith("03/5"));
        // No confirm follows this third pick: callers check for the failure screen right after it.
        pick(exam, 'A');
    }

    @Test
    public void examStopsOnceAPassIsOutOfReachAndCanBeTakenAgain() {
        login("13800000002");
        UserExamActivity exam = start(UserExamActivity.class);
        waitFor(() -> page(exam) != null);
        // Confirming without a pick only shows a toast, and the exam stays on question one.
        confirm(exam);
        assertEquals("请选择答案", lastToast());
        assertTrue(question(exam).startsWith("01/5"));

        failThreeTimes(exam);
        assertTrue(screen(exam).contains("很遗憾，\n您没有通过此次考试"));
        tap(exam, "再做一次");
        waitFor(() -> question(exam).startsWith("01/5"));
        // A retry starts with the answer panel hidden again.
        assertEquals(View.GONE, page(exam).findViewById(R.id.ll_ans).getVisibility());
        failThreeTimes(exam);
        tap(exam, "重新学习");
        assertTrue(exam.isFinishing());
        // Choosing to study again only closes the exam; no screen is started.
        assertNull(shadowOf(exam).getNextStartedActivity());
    }

    @Test
    public void riderWithoutADepositMayDeclineToPayAndLeave() {
        Userinfo me = login("13800000002");
        UserExamPassActivity passed = start(UserExamPassActivity.class,
                new Intent().putExtra("socre", "60.0").putExtra("bean", me));
        tap(passed, "完成");
        tap(passed, "暂不交纳");
        assertEquals(400, shadowOf(passed).getResultCode());
        assertTrue(passed.isFinishing());
        assertNull(shadowOf(passed).getNextStartedActivity());
    }

    @Test
    public void riderWithADepositLeavesTheResultWithoutBeingAsked() {
        Userinfo me = login("13800000003");
        UserExamPassActivity passed = start(UserExamPassActivity.class,
                new Intent().putExtra("socre", "80.0").putExtra("bean", me));
        assertTrue(screen(passed).contains("80.0"));
        tap(passed, "完成");
        // A rider who already holds a deposit gets result 400 from the first tap, with no second
        // prompt.
        assertEquals(400, shadowOf(passed).getResultCode());
        assertTrue(passed.isFinishing());
        assertNull(shadowOf(passed).getNextStartedActivity());
    }
}
