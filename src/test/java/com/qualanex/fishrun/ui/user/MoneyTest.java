/*
 * Exercises the rider's money screens against the test server. They cover the balance list, the
 * account list and the withdrawal form. They also cover adding Alipay, WeChat and bank accounts,
 * withdrawing the deposit, and binding WeChat through a simulated answer sent to the app's entry
 * activity. Each test logs in as a seed rider and checks both the toast and a freshly started
 * screen, so each change must have reached the server and not only the open screen.
 */
package com.qualanex.fishrun.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.qualanex.fishrun.AppTest;
import com.qualanex.fishrun.R;
import com.qualanex.fishrun.ui.common.WXEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class MoneyTest extends AppTest {

    /**
     * The "type" extra picks what is withdrawn; WithDrawActivity started from this intent with
     * type 2 loads the deposit of 300.0 instead of the balance.
     */
    private static Intent accountList(int type) {
        return new Intent().putExtra("type", type).putExtra("add", false);
    }

    @Test
    public void withdrawalLowersTheBalanceOnTheServerAndTheScreen() {
        login("13800000001");
        UserBalanceListActivity balance = start(UserBalanceListActivity.class);
        // 128.50 available and 860.0 in total are the first seed rider's starting figures.
        waitFor(() -> screen(balance).contains("128.50"));
        assertTrue(screen(balance).contains("¥860.0"));
        assertTrue(screen(balance).contains("去提现"));
        View header = (View) balance.findViewById(R.id.blanceLl).getParent();
        // The header row must span the full width of its parent.
        assertEquals(((View) header.getParent()).getWidth(), header.getWidth());
        tap(balance, "提现");
        WithDrawAccountListActivity accounts = startNext(balance, WithDrawAccountListActivity.class);
        waitFor(() -> screen(accounts).contains("李明"));
        tap(accounts, "提现");
        WithDrawActivity withdraw = startNext(accounts, WithDrawActivity.class);
        waitFor(() -> screen(withdraw).contains("¥128.5"));
        EditText money = withdraw.findViewById(R.id.moneyEt);
        // Typing 500 is capped to the available 128.5, so the field never holds more than the
        // balance.
        money.setText("500");
        assertEquals("128.5", money.getText().toString());
        // Withdrawing 28.50 from 128.50 leaves 100.00, which the new balance screen must show next
        // to a -28.50 line.
        money.setText("28.50");
        tap(withdraw, "确认提现");
        waitFor(() -> "申请成功".equals(lastToast()));
        assertTrue(withdraw.isFinishing());

        UserBalanceListActivity after = start(UserBalanceListActivity.class);
        waitFor(() -> screen(after).contains("提现到13800000001"));
        assertTrue(screen(after).contains("100.00"));
        assertTrue(screen(after).contains("¥-28.50"));
    }

    @Test
    public void withdrawalsTheServerOrTheFormRefuse() {
        login("13800000001");
        WithDrawAccountListActivity accounts = start(WithDrawAccountListActivity.class, accountList(1));
        waitFor(() -> screen(accounts).contains("李明"));
        tap(accounts, "提现");
        Intent intent = shadowOf(accounts).getNextStartedActivity();
        WithDrawActivity first = start(WithDrawActivity.class, intent);
        // Two forms opened from the same intent both load 128.5. After the first withdraws
        // everything, the second still shows the old figure, so its 100 must be refused by the
        // server and not by the form.
        WithDrawActivity stale = start(WithDrawActivity.class, intent);
        waitFor(() -> screen(stale).contains("¥128.5"));
        tap(first, "确认提现");
        assertEquals("请输入提现金额", lastToast());
        // An empty field gets its own message first; "0" and "." both fail as no positive amount
        // and give the same message.
        type(first, R.id.moneyEt, "0");
        tap(first, "确认提现");
        assertEquals("提现金额必须大于0", lastToast());
        type(first, R.id.moneyEt, ".");
        tap(first, "确认提现");
        assertEquals("提现金额必须大于0", lastToast());
        // Fills in the whole available amount and withdraws it, emptying the balance that the
        // stale form still shows.
        tap(first, "全部提现");
        tap(first, "确认提现");
        waitFor(() -> "申请成功".equals(lastToast()));
        type(stale, R.id.moneyEt, "100");
        tap(stale, "确认提现");
        waitFor(() -> "提现金额超过可用余额".equals(lastToast()));

        // A copy of the intent with type 2 withdraws the deposit of 300.0, which the server
        // refuses for this rider until order taking is stopped.
        WithDrawActivity deposit = start(WithDrawActivity.class, new Intent(intent).putExtra("type", 2));
        waitFor(() -> "300.0".equals(text(deposit, R.id.moneyEt)));
        tap(deposit, "确认提现");
        waitFor(() -> "请先停止接单并完成所有订单".equals(lastToast()));
    }

    @Test
    public void accountsAreSavedOnTheirScreensAndTheDepositWithdrawn() {
        // The third seed rider starts with no accounts, so all three add rows are shown.
        login("13800000003");
        UserBalanceListActivity balance = start(UserBalanceListActivity.class);
        waitFor(() -> screen(balance).contains("去提现"));
        tapRow(balance, "去提现");
        WithDrawAccountListActivity accounts = startNext(balance, WithDrawAccountListActivity.class);
        waitFor(() -> screen(accounts).contains("请添加银行卡"));

        tapRow(accounts, "请添加支付宝账户");
        WithDrawAddAliPayActivity ali = startNext(accounts, WithDrawAddAliPayActivity.class);
        type(ali, R.id.nameEt, "张强");
        tap(ali, "确认绑定");
        // Each add form refuses a missing field on its own: here the Alipay account, then the
        // WeChat name, then the bank's branch.
        assertEquals("请输入支付宝账户", lastToast());
        type(ali, R.id.accountEt, "zq@example.com");
        tap(ali, "确认绑定");
        waitFor(() -> "绑定成功".equals(lastToast()) && ali.isFinishing());

        tapRow(accounts, "请添加微信账户");
        WithDrawAddWXActivity wx = startNext(accounts, WithDrawAddWXActivity.class);
        type(wx, R.id.accountEt, "zq_wx");
        tap(wx, "确认绑定");
        assertEquals("请输入姓名", lastToast());
        type(wx, R.id.nameEt, "张强");
        tap(wx, "确认绑定");
        waitFor(() -> wx.isFinishing());

        tapRow(accounts, "请添加银行卡");
        WithDrawAddBankActivity bank = startNext(accounts, WithDrawAddBankActivity.class);
        type(bank, R.id.nameEt, "张强");
        type(bank, R.id.accountEt, "6222020000000000");
        tap(bank, "确认绑定");
        assertEquals("请输入开户行", lastToast());
        type(bank, R.id.banknameEt, "工商银行");
        tap(bank, "确认绑定");
        waitFor(() -> bank.isFinishing());

        // Restarts the list with the same intent, so the three accounts must come back from the
        // server.
        WithDrawAccountListActivity saved = start(WithDrawAccountListActivity.class, accounts.getIntent());
        waitFor(() -> screen(saved).contains("6222020000000000"));
        assertTrue(screen(saved).contains("zq@example.com"));
        assertTrue(screen(saved).contains("zq_wx"));
        tap(saved, "提现");
        // The withdrawal is started for a result; passing the deposit form's result code back must
        // make the list finish.
        ShadowActivity.IntentForResult withdrawal = shadowOf(saved).getNextStartedActivityForResult();
        WithDrawActivity deposit = start(WithDrawActivity.class, withdrawal.intent);
        waitFor(() -> screen(deposit).contains("¥300.0"));
        tap(deposit, "确认提现");
        waitFor(() -> "申请成功".equals(lastToast()));
        shadowOf(saved).receiveResult(withdrawal.intent, shadowOf(deposit).getResultCode(), null);
        assertTrue(saved.isFinishing());

        UserBalanceListActivity after = start(UserBalanceListActivity.class);
        // Once the deposit is withdrawn, the balance screen shows it as "未缴纳" again.
        waitFor(() -> screen(after).contains("未缴纳"));
    }

    @Test
    public void weChatBindingNeedsWeChatAndShowsTheBoundNickname() {
        login("13800000001");
        WithDrawAccountListActivity accounts = start(WithDrawAccountListActivity.class, accountList(1));
        tap(accounts, "实名授权");
        BindThirdAccountActivity bind = startNext(accounts, BindThirdAccountActivity.class);
        waitFor(() -> screen(bind).contains("未绑定微信"));
        tapRow(bind, "绑定微信");
        // With no WeChat app installed, the bind row only shows a toast.
        assertEquals("您未安装微信~", lastToast());

        // WeChat's answer to an authorisation request, as it would deliver it to the app's entry activity
        SendAuth.Resp resp = new SendAuth.Resp();
        // The code is what the bound account depends on; a second code later must bind a different
        // account.
        resp.code = "wx-code-1";
        resp.state = "login_state";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp", wechat = "com.tencent.mm";
        int version = 0x27000D00;
        // The checksum is computed from the same content, version and package values that are put
        // in the intent, so they must change together; the command type marks the answer as a
        // send-auth reply.
        Intent answer = new Intent().putExtras(extras)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.SDK_VERSION, version)
                .putExtra(ConstantsAPI.APP_PACKAGE, wechat)
                .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(content, version, wechat))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH);
        // Starting the entry activity delivers the answer; the bind screen, still open, must then
        // show the bound nickname.
        start(WXEntryActivity.class, answer);
        waitFor(() -> screen(bind).contains("微信用户"));
        assertTrue(screen(bind).contains("已绑定微信"));
        // another WeChat account's code binds that account
        String first = text(bind, R.id.nameTv);
        // Writes a second code into the same bundle and reuses the intent; the nickname must
        // change but still start with "微信用户".
        resp.code = "wx-code-2";
        resp.toBundle(extras);
        start(WXEntryActivity.class, answer.putExtras(extras));
        waitFor(() -> text(bind, R.id.nameTv).startsWith("微信用户") && !text(bind, R.id.nameTv).equals(first));
    }
}
