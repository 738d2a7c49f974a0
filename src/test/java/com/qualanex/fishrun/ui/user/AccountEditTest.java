/*
 * Tests of the rider's own account screens: renaming, changing the password, cancelling the
 * membership, and being logged out by a stale token. openUserInfo reaches the info screen the way
 * the user centre does. loggedOut waits for the login flag to clear, then checks that the app went
 * to the login screen with a logout extra and an emptied token. Robolectric only records the
 * activities the app starts, so each test starts them itself from the recorded intents and hands
 * results back by hand.
 */
package com.qualanex.fishrun.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.qualanex.fishrun.AppTest;
import com.qualanex.fishrun.R;
import com.qualanex.fishrun.dialog.PrefUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class AccountEditTest extends AppTest {

    /** Opens the rider's own info screen as the user centre's edit icon does. */
    private static UserInfoActivity openUserInfo() {
        UserCenterActivity center = start(UserCenterActivity.class);
        center.findViewById(R.id.topRightIv).performClick();
        return startNext(center, UserInfoActivity.class);
    }

    private static Intent loggedOut() {
        waitFor(() -> !PrefUtils.isLoggedIn());
        // Read from the application-wide queue, not from a single activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.hasExtra("logout"));
        assertEquals("", PrefUtils.getToken());
        return intent;
    }

    @Test
    public void riderRenamesThemselfFromTheInfoScreen() {
        login("13800000001");
        UserInfoActivity info = openUserInfo();
        assertTrue(screen(info).contains("昵称\n李骑手\n手机号\n13800000001"));

        info.findViewById(R.id.nickNameLl).performClick();
        Intent editIntent = shadowOf(info).getNextStartedActivity();
        UserEditNickNameActivity edit = start(UserEditNickNameActivity.class, editIntent);
        type(edit, R.id.noteEt, "飞毛腿");
        tap(edit, "保存");
        waitFor(edit::isFinishing);
        // The edit screen finishes with result 400, which is passed back to the info screen by
        // hand.
        assertEquals(400, shadowOf(edit).getResultCode());
        shadowOf(info).receiveResult(editIntent, 400, shadowOf(edit).getResultIntent());
        assertTrue(screen(info).contains("飞毛腿"));

        // A fresh user centre loads the name again, so this shows the change was saved beyond the
        // info screen.
        UserCenterActivity center = start(UserCenterActivity.class);
        waitFor(() -> screen(center).contains("飞毛腿"));
    }

    @Test
    public void riderChangesThePasswordAfterTheChecks() {
        login("13800000001");
        UserInfoActivity info = openUserInfo();
        tap(info, "修改密码");
        EditPsdActivity edit = start(EditPsdActivity.class, shadowOf(info).getNextStartedActivity());
        // Each row holds the old password, the new one, the repeat and the expected toast. The
        // first three rows fail on the repeat, the length and the old password in turn; only the
        // last succeeds and finishes the screen.
        String[][] cases = {
                {"123456", "abc_123", "abc_124", "两次密码输入不一致"},
                {"123456", "abc", "abc", "请输入6到20位密码"},
                {"654321", "abc_123", "abc_123", "原密码错误"},
                {"123456", "abc_123", "abc_123", "修改成功!"},
        };
        for (String[] c : cases) {
            type(edit, R.id.oldPsdEt, c[0]);
            type(edit, R.id.newPsdEt, c[1]);
            type(edit, R.id.surePsdEt, c[2]);
            tap(edit, "确认修改");
            // Each row waits for its own toast, so a row cannot pass on an earlier row's message.
            waitFor(() -> c[3].equals(lastToast()));
        }
        assertTrue(edit.isFinishing());
        // A real login with the new password proves the server stored it.
        assertEquals("登录成功", FindPsdTest.logIn("13800000001", "abc_123"));
    }

    @Test
    public void cancellingTheMembershipLogsOutUnlessOrdersAreOpen() {
        login("13800000001");
        UserInfoActivity busy = openUserInfo();
        tap(busy, "注销账号");
        tap(busy, "确认注销");
        // This rider still has open orders, so cancellation is refused and the login stays.
        waitFor(() -> "您还有未完成的订单，暂不能注销".equals(lastToast()));
        assertTrue(PrefUtils.isLoggedIn());
        Dialog loading = ShadowDialog.getLatestDialog(); // shown while the request ran, closed by its answer
        TextView loadingMsg = loading.findViewById(com.solrebex.toolslibrary.R.id.lib_loading_msg);
        // A missing message view yields null, which fails this comparison with a readable message.
        assertEquals("加载中...", loadingMsg == null ? null : loadingMsg.getText().toString());
        assertFalse(loading.isShowing());

        login("13800000002");
        UserInfoActivity info = openUserInfo();
        tap(info, "注销账号");
        tap(info, "确认注销");
        // The default of true means this passes only when the extra is present and set to false.
        assertFalse(loggedOut().getBooleanExtra("logout", true));
    }

    @Test
    public void aStaleTokenLogsTheRiderOut() {
        login("13800000003");
        String first = PrefUtils.getToken();
        login("13800000003"); // the rider logs in on another phone; this one keeps the first token
        PrefUtils.setToken(first);
        // Starting the user centre calls the server with the old token, which ends in logout.
        start(UserCenterActivity.class);
        assertFalse(loggedOut().getBooleanExtra("logout", true));
    }
}
