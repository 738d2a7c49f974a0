/*
 * Covers identity verification: the form with a name, an ID number and four camera photos, then
 * the agreement screen with its hand-drawn signature. It also checks how the user centre and the
 * form show a check that is under review, rejected or approved. submit runs the whole happy path
 * and returns the finished agreement screen, so each test can check what that screen shows
 * afterwards. The agreement's result is handed back to the form by hand, because Robolectric does
 * not pass activity results between activities by itself.
 */
package com.qualanex.fishrun.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.qualanex.fishrun.AppTest;
import com.qualanex.fishrun.R;
import com.qualanex.fishrun.bean.Userinfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class IdentityTest extends AppTest {

    /** Answers the camera that the photo slot opened with a real small picture, as the camera app would. */
    private static void takePhoto(AuthActivity activity, int slot) throws Exception {
        activity.findViewById(slot).performClick();
        answerCamera(activity);
    }

    /**
     * Draws one stroke: a down at (10, 10), eight moves stepping 12 px right and 5 px down every
     * 20 ms (ending at 106, 50), and an up at (110, 50) after 200 ms, so the pad holds a visible
     * line.
     */
    private static void sign(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 8; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 10 + 12 * i, 10 + 5 * i, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 110, 50, 0));
    }

    private static AuthActivity fill(AuthActivity activity, String name, String id) {
        ((EditText) activity.findViewById(R.id.nameEditText)).setText(name);
        ((EditText) activity.findViewById(R.id.idEditText)).setText(id);
        return activity;
    }

    /** Fills the form, takes the four photos, reads and signs the agreement and submits it. */
    private static AuthDealActivity submit(Intent from) throws Exception {
        // Camera and storage permissions are granted up front so the permission checks pass when a
        // photo slot is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        AuthActivity auth = fill(start(AuthActivity.class, from), "王新手", "110101199505050011");
        // All four slots are filled in the order avatar, hand, front, back;
        // formRefusesBadInputInFieldOrder shows that an empty photo slot is refused once the name
        // and ID checks pass.
        for (int slot : new int[]{R.id.authAvatarIv, R.id.authHandIv, R.id.authFontIv, R.id.authBackIv}) {
            takePhoto(auth, slot);
        }
        tap(auth, "下一步");
        AuthDealActivity deal = startNext(auth, AuthDealActivity.class);
        // The agreement text must be on screen before submitting, so the submit acts on a loaded
        // page.
        waitFor(() -> screen(deal).contains("骑手应如实提交身份信息"));
        tap(deal, "提交");
        // Submitting without a signature must be refused, which proves the later success depends
        // on the stroke drawn by sign.
        assertEquals("请输入签名", lastToast());
        sign(deal.findViewById(R.id.signView));
        tap(deal, "提交");
        waitFor(() -> "提交成功".equals(lastToast()));
        // Passes the agreement's result code back to the form by hand; the form is expected to
        // finish on receiving it.
        shadowOf(auth).receiveResult(deal.getIntent(), shadowOf(deal).getResultCode(), null);
        assertTrue(auth.isFinishing());
        return deal;
    }

    @Test
    public void newRiderSubmitsIdentityAndItIsUnderReview() throws Exception {
        login("13800000002");
        // A plain Intent without a "bean" extra is the route from the user centre, and on this
        // route the agreement screen finishes itself after a successful submit.
        assertTrue(submit(new Intent()).isFinishing());

        UserCenterActivity center = start(UserCenterActivity.class);
        waitFor(() -> screen(center).contains("审核中"));
        center.findViewById(R.id.userAuthLl).performClick();
        AuthActivity review = startNext(center, AuthActivity.class);
        assertTrue(screen(review).contains("正在审核中"));
        assertFalse(screen(review).contains("下一步"));
    }

    @Test
    public void riderSentFromWorkIsAskedToTakeTheExamNext() throws Exception {
        Userinfo rider = login("13800000002");
        AuthDealActivity deal = submit(new Intent().putExtra("bean", rider));
        // With the rider passed as "bean", the agreement screen offers the exam next instead of
        // only closing.
        assertTrue(screen(deal).contains("您还未通过考试"));
        tap(deal, "立即考试");
        started(deal, UserClassActivity.class);
    }

    @Test
    public void formRefusesBadInputInFieldOrder() {
        login("13800000002");
        AuthActivity activity = fill(start(AuthActivity.class), "", "110101199505050011");
        tap(activity, "下一步");
        assertEquals("请输入真实姓名", lastToast());
        // This ID number has 17 digits, one short of 18, so the ID check fails.
        tap(fill(start(AuthActivity.class), "王新手", "11010119950505001"), "下一步");
        assertEquals("身份证号码不合法!", lastToast());
        // A 15-digit number passes the ID check, so the form moves on to the first photo check and
        // still starts no activity.
        AuthActivity fifteen = fill(start(AuthActivity.class), "王新手", "110101950505001");
        tap(fifteen, "下一步");
        assertEquals("请上传本人半身照", lastToast());
        assertNull(shadowOf(fifteen).getNextStartedActivity());
    }

    @Test
    public void rejectedCheckShowsTheReasonAndOffersTheFormAgain() {
        login("13800000002");
        // State 9 with a "text" extra opens the form in its rejected view, which shows the reason
        // after "原因: ".
        Intent intent = new Intent().putExtra("state", 9).putExtra("text", "照片不清晰");
        AuthActivity activity = start(AuthActivity.class, intent);
        assertTrue(screen(activity).contains("原因: 照片不清晰"));
        tap(activity, "重新认证");
        assertTrue(screen(activity).contains("下一步"));
    }

    @Test
    public void approvedRiderSeesNameAndMaskedIdNumber() {
        login("13800000001");
        UserAuthShowActivity activity = start(UserAuthShowActivity.class);
        waitFor(() -> screen(activity).contains("李明"));
        // The approved rider's ID number is expected in masked form, with only its first four and
        // last four digits visible.
        assertTrue(screen(activity).contains("3101*****1234"));
    }
}
