/*
 * Covers registration. A phone number gets an SMS code only after the slider check, whose page is
 * simulated by calling its JS bridge. Then the code, the password and the agreement are checked,
 * and the new rider is handed back to login, which logs in. sendCodeThroughSlider is shared with
 * the password-recovery tests. It passes the slider's result back by hand, because Robolectric
 * does not deliver activity results itself, and then settles so the code request completes.
 */
package com.qualanex.fishrun.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.qualanex.fishrun.AppTest;
import com.qualanex.fishrun.MainActivity;
import com.qualanex.fishrun.R;
import com.qualanex.fishrun.bean.Userinfo;
import com.qualanex.fishrun.dialog.PrefUtils;
import com.qualanex.fishrun.ui.common.AliCloudSliderActivity;

import org.junit.Test;

public class RegisterTest extends AppTest {

    /**
     * Types the phone, taps "发送", and on the slider page that opens hands the slide result to the
     * page's JS bridge as the page's script does; the slider's answer goes back to the screen.
     */
    static void sendCodeThroughSlider(Activity screen, String phone) {
        type(screen, R.id.phoneEditText, phone);
        tap(screen, "发送");
        Intent sliderIntent = shadowOf(screen).getNextStartedActivity();
        // Slides with a non-empty token; the other use of slide, with an empty token, makes the
        // check fail.
        AliCloudSliderActivity slider = slide(sliderIntent, "FFFF0N0000000000");
        waitFor(slider::isFinishing);
        // 400 is the code the slider finishes with here, and the same code is passed on to the
        // screen together with the slider's result intent.
        assertEquals(400, shadowOf(slider).getResultCode());
        shadowOf(screen).receiveResult(sliderIntent, 400, shadowOf(slider).getResultIntent());
        settle();
    }

    private static AliCloudSliderActivity slide(Intent sliderIntent, String token) {
        AliCloudSliderActivity slider = start(AliCloudSliderActivity.class, sliderIntent);
        WebView page = slider.findViewById(R.id.webview);
        AliCloudSliderActivity.SlideJsBridge bridge =
                (AliCloudSliderActivity.SlideJsBridge) shadowOf(page).getJavascriptInterface("testInterface");
        // Hands the bridge a JSON object with nc_token, sessionid and sig, as the page's script
        // would; only the token differs between callers.
        bridge.getSlideData("{\"nc_token\":\"" + token + "\",\"sessionid\":\"01abc\",\"sig\":\"05xyz\"}");
        return slider;
    }

    /**
     * Types the code and the same password into both fields, taps register and settles. The
     * agreement tick is left as it is, so callers set it themselves.
     */
    private static void fill(RegisterActivity register, String code, String password) {
        type(register, R.id.signCodeEdit, code);
        type(register, R.id.psdEditText, password);
        type(register, R.id.psdReEditText, password);
        register.findViewById(R.id.registerTv).performClick();
        settle();
    }

    @Test
    public void newRiderRegistersWithTheSmsCodeAndEntersMain() {
        LoginActivity login = start(LoginActivity.class);
        tap(login, "注册");
        Intent registerIntent = shadowOf(login).getNextStartedActivity();
        RegisterActivity register = start(RegisterActivity.class, registerIntent);

        sendCodeThroughSlider(register, "13900000009");
        assertEquals("验证码发送成功", lastToast());
        TextView getCode = register.findViewById(R.id.getCode);
        // After sending, the button shows a countdown of seconds such as "60s" and cannot be
        // tapped again.
        assertTrue(getCode.getText().toString().matches("\\d+s"));
        assertFalse(getCode.isClickable());

        // Ticks the agreement before the form is filled in.
        register.findViewById(R.id.dealLl).performClick();
        fill(register, server.lastSmsCode("13900000009"), "abc_123");
        waitFor(register::isFinishing);
        assertEquals(400, shadowOf(register).getResultCode());
        Intent result = shadowOf(register).getResultIntent();
        assertEquals("13900000009", ((Userinfo) result.getParcelableExtra("bean")).getMobile());

        // Passes the new rider back to login with code 400; login must then log the rider in and
        // open the main screen by itself.
        shadowOf(login).receiveResult(registerIntent, 400, result);
        waitFor(() -> "登录成功".equals(lastToast()));
        assertTrue(PrefUtils.isLoggedIn());
        started(login, MainActivity.class);
    }

    @Test
    public void registrationRefusesTakenNumbersBadPasswordsAndWrongCodes() {
        RegisterActivity register = start(RegisterActivity.class);
        tap(register, "发送");
        assertEquals("请输入手机号", lastToast());
        type(register, R.id.phoneEditText, "13900000008");
        tap(register, "发送");
        // An empty token fails the check, and the slider stays open.
        AliCloudSliderActivity failed = slide(shadowOf(register).getNextStartedActivity(), "");
        waitFor(() -> "人机验证失败，请重试".equals(lastToast()));
        assertFalse(failed.isFinishing());

        // A number that is already registered is refused when its code is requested.
        sendCodeThroughSlider(register, "13800000001");
        assertEquals("手机号已注册", lastToast());

        sendCodeThroughSlider(register, "13900000008");
        String code = server.lastSmsCode("13900000008");
        fill(register, code, "abc_123");
        // The agreement is not ticked yet, so this attempt is refused before any password check.
        // After ticking, the checks run in order: allowed characters, then length, then match,
        // then the code.
        assertEquals("请同意用户协议", lastToast());
        register.findViewById(R.id.dealLl).performClick();
        fill(register, code, "abc-123");
        // "abc-123" contains a hyphen, which is outside digits, letters and underscore; "abc" next
        // is three characters, below six.
        assertEquals("密码格式不正确(数字、字母或下划线)", lastToast());
        fill(register, code, "abc");
        assertEquals("请输入6到20位密码", lastToast());
        // Typed field by field, because fill always types the same password twice.
        type(register, R.id.psdEditText, "abc_123");
        type(register, R.id.psdReEditText, "abc_132");
        register.findViewById(R.id.registerTv).performClick();
        settle();
        assertEquals("两次密码输入不一致", lastToast());
        assertFalse(register.isFinishing());
        // Picks a code sure to differ from the real one: "111111" if the real code is "000000",
        // otherwise "000000".
        fill(register, code.equals("000000") ? "111111" : "000000", "abc_123");
        waitFor(() -> "验证码错误".equals(lastToast()));
        assertFalse(register.isFinishing());
    }
}
