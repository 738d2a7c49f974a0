/*
 * Drives password recovery end to end against the test server. The rider reaches the screen from
 * login, gets an SMS code through the slider check and sets a new password. Afterwards the old
 * password must fail and the new one must succeed. A second case expects an unregistered number to
 * be refused and no code to be recorded for it.
 */
package com.qualanex.fishrun.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.qualanex.fishrun.AppTest;
import com.qualanex.fishrun.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FindPsdTest extends AppTest {

    /**
     * Clears earlier toasts before logging in, so the toast read afterwards is this attempt's
     * answer and not one left over from a previous step.
     */
    static String logIn(String phone, String password) {
        ShadowToast.reset();
        LoginTest.typeAndLogin(phone, password);
        waitFor(() -> lastToast() != null);
        return lastToast();
    }

    @Test
    public void riderResetsThePasswordWithTheSmsCode() {
        LoginActivity login = start(LoginActivity.class);
        tap(login, "忘记密码");
        FindPsdActivity find = start(FindPsdActivity.class, shadowOf(login).getNextStartedActivity());
        RegisterTest.sendCodeThroughSlider(find, "13800000002");
        assertEquals("验证码发送成功", lastToast());

        type(find, R.id.signCodeEdit, server.lastSmsCode("13800000002"));
        type(find, R.id.psdEditText, "new_pass1");
        // A confirmation that differs from the password must be refused on the screen itself, and
        // the screen must stay open.
        type(find, R.id.psdReEditText, "new_pass2");
        tap(find, "确认");
        assertEquals("两次密码输入不一致", lastToast());
        assertFalse(find.isFinishing());
        type(find, R.id.psdReEditText, "new_pass1");
        tap(find, "确认");
        waitFor(find::isFinishing);
        assertEquals("找回成功", lastToast());
        // 500 is the result code the finished recovery screen is expected to return.
        assertEquals(500, shadowOf(find).getResultCode());

        // Logging in with both passwords after the reset shows that the change reached the server
        // and not only the screen.
        assertEquals("账号或密码错误", logIn("13800000002", "123456"));
        assertEquals("登录成功", logIn("13800000002", "new_pass1"));
    }

    @Test
    public void resetRefusesAnUnknownNumber() {
        FindPsdActivity find = start(FindPsdActivity.class);
        RegisterTest.sendCodeThroughSlider(find, "13900000007");
        waitFor(() -> "手机号未注册".equals(lastToast()));
        // No SMS code is stored for the number, so the refusal came before any message was sent.
        assertTrue(server.lastSmsCode("13900000007") == null);
    }
}
