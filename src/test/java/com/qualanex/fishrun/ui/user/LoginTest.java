package com.qualanex.fishrun.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.qualanex.fishrun.AppTest;
import com.qualanex.fishrun.MainActivity;
import com.qualanex.fishrun.R;
import com.qualanex.fishrun.dialog.PrefUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTest {

    private LoginActivity typeAndLogin(String phone, String password) {
        LoginActivity activity = start(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.phoneEditText)).setText(phone);
        ((EditText) activity.findViewById(R.id.psdEditText)).setText(password);
        activity.findViewById(R.id.ivAgree).performClick();
        tap(activity, "登录");
        return activity;
    }

    @Test
    public void riderLogsInAndReachesTheMainScreen() {
        LoginActivity activity = typeAndLogin("13800000001", "123456");
        waitFor(() -> "登录成功".equals(lastToast()));
        assertTrue(PrefUtils.isLoggedIn());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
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
        typeAndLogin("1380000", "123456");
        assertEquals("手机号格式不正确", lastToast());
        typeAndLogin("13800000001", "123");
        assertEquals("请输入6到20位密码", lastToast());
    }

    @Test
    public void staleTokenLogsTheRiderOut() {
        login("13800000001");
        PrefUtils.setToken("stale");
        start(UserCenterActivity.class);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("logout", true));
        assertFalse(PrefUtils.isLoggedIn());
    }

    @Test
    public void loginScreenShowsTheServicePhone() {
        LoginActivity activity = start(LoginActivity.class);
        waitFor(() -> ((TextView) activity.findViewById(R.id.serversPhoneTv)).getText().toString().endsWith("400-800-1234"));
    }
}
