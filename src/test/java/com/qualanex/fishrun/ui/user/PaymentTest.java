/*
 * Checks that the deposit payment screen never leaves the deposit paid when payment cannot go
 * through. With no payment app installed, it reports the missing Alipay or WeChat app. With a
 * wallet registered for the alipays scheme, the order goes to the Alipay SDK, which ends with a
 * cancel. A rider who has already paid gets the server's refusal. Each case keeps the screen open;
 * the first also checks a fresh balance screen, where the deposit must still be unpaid.
 */
package com.qualanex.fishrun.ui.user;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.qualanex.fishrun.AppTest;
import com.qualanex.fishrun.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public class PaymentTest extends AppTest {

    @Test
    public void depositOrderStaysUnpaidWithoutAPaymentApp() {
        login("13800000002");
        UserDepositActivity activity = start(UserDepositActivity.class);
        waitFor(() -> screen(activity).contains("300.00元保障金"));
        tap(activity, "立即支付");
        waitFor(() -> "您未安装支付宝~".equals(lastToast()));
        // Alipay is the preselected method, as the first tap's message shows; this row switches
        // the method to WeChat.
        activity.findViewById(R.id.pay_weixin_ll).performClick();
        tap(activity, "立即支付");
        waitFor(() -> "您未安装微信~".equals(lastToast()));
        assertFalse(activity.isFinishing());

        UserBalanceListActivity balance = start(UserBalanceListActivity.class);
        waitFor(() -> screen(balance).contains("未缴纳"));
    }

    @Test
    public void alipaySdkWithTheWalletPresentLeavesTheDepositUnpaid() {
        // an app that answers the alipays: scheme, so the screen hands the unpaid order to the real Alipay SDK
        ComponentName wallet = new ComponentName("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.Launcher");
        // The filter must match ACTION_VIEW with the default category and the alipays scheme for
        // the package manager to resolve the wallet.
        IntentFilter scheme = new IntentFilter(Intent.ACTION_VIEW);
        scheme.addCategory(Intent.CATEGORY_DEFAULT);
        scheme.addDataScheme("alipays");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(wallet);
        packages.addIntentFilterForActivity(wallet, scheme);
        // The wallet is registered before login and before the screen starts, so it is already
        // present when the screen checks for it.
        login("13800000002");
        UserDepositActivity activity = start(UserDepositActivity.class);
        tap(activity, "立即支付");
        waitFor(() -> "取消支付".equals(lastToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void riderWhoPaidGetsTheServersRefusal() {
        login("13800000001");
        UserDepositActivity activity = start(UserDepositActivity.class);
        tap(activity, "立即支付");
        waitFor(() -> "您已交纳保障金".equals(lastToast()));
        assertFalse(activity.isFinishing());
    }
}
