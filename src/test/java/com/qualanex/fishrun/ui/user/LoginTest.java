/*
 * Covers the login screen. A successful login stores the session and opens the main screen. A
 * wrong password shows the server's message and leaves the token empty. Bad formats are refused
 * before any request, and the screen shows the service phone. typeAndLogin types both fields,
 * ticks the agreement and taps login; other tests reuse it to log in through the real screen.
 */
package com.qualanex.fishrun.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qualanex.fishrun.AppTest;
import com.qualanex.fishrun.MainActivity;
import com.qualanex.fishrun.R;
import com.qualanex.fishrun.dialog.PrefUtils;

import org.junit.Test;

public class LoginTest extends AppTest {

    static LoginActivity typeAndLogin(String phone, String password) {
        LoginActivity activity = start(LoginActivity.class);
        type(activity, R.id.phoneEditText, phone);
        type(activity, R.id.psdEditText, password);
        // Ticks the agreement before tapping login, as a rider must do on the screen.
        activity.findViewById(R.id.ivAgree).performClick();
        tap(activity, "登录");
        return activity;
    }

    @Test
    public void riderLogsInAndReachesTheMainScreen() {
        LoginActivity activity = typeAndLogin("13800000001", "123456");
        waitFor(() -> "登录成功".equals(lastToast()));
        assertTrue(PrefUtils.isLoggedIn());
        Intent next = started(activity, MainActivity.class);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity activity = typeAndLogin("13800000001", "654321");
        waitFor(() -> lastToast() != null);
        assertEquals("账号或密码错误", lastToast());
        assertTrue(PrefUtils.getToken().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void badInputIsRefusedBeforeAnyRequest() {
        // A seven-digit phone is refused with the format message and a three-character password
        // with the length message. Both toasts are read right after the tap with no wait, because
        // the checks run before any request.
        typeAndLogin("1380000", "123456");
        assertEquals("手机号格式不正确", lastToast());
        typeAndLogin("13800000001", "123");
        assertEquals("请输入6到20位密码", lastToast());
    }

    @Test
    public void loginScreenShowsTheServicePhone() {
        LoginActivity activity = start(LoginActivity.class);
        // Waits because the number is filled into the view only after the screen has started.
        waitFor(() -> text(activity, R.id.serversPhoneTv).endsWith("400-800-1234"));
    }
}
