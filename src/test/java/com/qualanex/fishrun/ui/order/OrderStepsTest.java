package com.qualanex.fishrun.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.qualanex.fishrun.MainActivity;
import com.qualanex.fishrun.R;

import org.junit.Test;


public class OrderStepsTest extends OrderTest {

    /** Main's pending tab of a rider with a fix, once it lists the assigned order. */
    private MainActivity pendingTab() {
        riderWithFix("13800000001");
        MainActivity main = start(MainActivity.class);
        tapRow(main, "待完成(1)");
        waitFor(() -> screen(main).contains("陕西北路花店"));
        return main;
    }

    private static void typeCode(FragmentActivity activity, String code) {
        OrderStepsTest.<EditText>inDialog(activity, SmsCodeDialog.class, R.id.codeView).setText(code);
    }

    @Test
    public void assignedOrderIsAcceptedArrivedPhotographedAndCompletedWithTheReceiversCode() throws Exception {
        MainActivity main = pendingTab();
        tapRow(main, "陕西北路花店");
        assertTrue(screen(main).contains("s后自动接单"));
        tap(main, "立即接单");
        UserOrderIngDetailActivity detail = startNext(main, UserOrderIngDetailActivity.class);
        waitFor(() -> screen(detail).contains("我已到达"));
        tap(detail, "我已到达");
        waitFor(() -> screen(detail).contains("我已到达取货地点"));
        waitFor(() -> screen(detail).contains("请在50分钟内到达"));
        tap(detail, "提交");
        assertEquals("请上传照片", lastToast());
        tapRow(detail, "+");
        answerCamera(detail);
        tap(detail, "提交");
        waitFor(() -> screen(detail).contains("完成任务"));
        tap(detail, "完成任务");
        waitFor(() -> screen(detail).contains("提交验证码"));
        tap(detail, "提交验证码");
        String code = server.lastSmsCode("13900000042");
        typeCode(detail, code.equals("000000") ? "111111" : "000000");
        waitFor(() -> screen(detail).contains("验证码错误"));
        typeCode(detail, code);
        waitFor(() -> screen(detail).contains("返回我的订单"));
        assertEquals("提交成功", lastToast());
    }

    @Test
    public void refusingAnAssignedOrderAsksFirstAndTakesItOffTheList() {
        MainActivity main = pendingTab();
        tap(main, "拒单");
        assertTrue(screen(main).contains("每天有3次拒单机会，超次数后扣2积分"));
        tap(main, "再想想");
        assertTrue(screen(main).contains("陕西北路花店"));
        tap(main, "拒单");
        tap(main, "拒绝接单");
        waitFor(() -> screen(main).contains("待完成(0)"));
        assertFalse(screen(main).contains("陕西北路花店"));
    }

    @Test
    public void pendingRowsOfferTheStepOfTheirStatus() throws Exception {
        riderWithFix("13800000001");
        Object assigned = order("R202401010004");
        setField(assigned, "sendTime", System.currentTimeMillis() / 1000 - 50);
        MainActivity main = start(MainActivity.class);
        tapRow(main, "待完成(1)");
        waitFor(() -> screen(main).contains("s后自动接单"));
        waitFor(() -> screen(main).contains("我已到达"));
        tap(main, "我已到达");
        waitFor(() -> screen(main).contains("开始送货"));
        setOrder("R202401010004", "status", 5);
        MainActivity later = start(MainActivity.class);
        tapRow(later, "待完成(1)");
        waitFor(() -> screen(later).contains("完成任务"));
        tap(later, "完成任务");
        waitFor(() -> screen(later).contains("提交验证码"));
        tap(later, "提交验证码");
        String first = server.lastSmsCode("13900000042");
        tap(later, "发送验证码");
        assertEquals("验证码发送成功", lastToast());
        assertTrue(screen(later).matches("(?s).*\\n\\d+s\\n.*"));
        assertNotEquals(first, server.lastSmsCode("13900000042"));
        typeCode(later, server.lastSmsCode("13900000042"));
        waitFor(() -> screen(later).contains("待完成(0)"));
        waitFor(() -> screen(later).contains("暂无数据"));
    }

    @Test
    public void taskWithoutPhotosIsPickedUpWhereTheRiderIs() throws Exception {
        setOrder("R202401010004", "type", 5);
        setOrder("R202401010004", "status", 4);
        riderWithFix("13800000001");
        UserOrderIngDetailActivity detail = start(UserOrderIngDetailActivity.class, new Intent().putExtra("no", "R202401010004"));
        waitFor(() -> screen(detail).contains("我已到达任务地点"));
        tap(detail, "提交");
        waitFor(() -> screen(detail).contains("完成任务"));
    }

    @Test
    public void orderUnderReviewAsksThePlatformToIntervene() throws Exception {
        setOrder("R202401010004", "status", 9);
        riderWithFix("13800000001");
        UserOrderIngDetailActivity detail = start(UserOrderIngDetailActivity.class, new Intent().putExtra("no", "R202401010004"));
        waitFor(() -> screen(detail).contains("订单待审核"));
        tap(detail, "申请平台介入");
        tap(detail, "提交");
        assertEquals("请输入平台处理原因", lastToast());
        OrderStepsTest.<EditText>inDialog(detail, ProcessOrderDialog.class, R.id.markEt).setText("收货人拒收");
        tap(detail, "提交");
        waitFor(() -> "提交成功".equals(lastToast()));
        assertFalse(screen(detail).contains("提交\n"));
        tap(detail, "申请平台介入");
        OrderStepsTest.<EditText>inDialog(detail, ProcessOrderDialog.class, R.id.markEt).setText("收货人拒收");
        tap(detail, "提交");
        waitFor(() -> "已申请平台介入，请等待处理".equals(lastToast()));
    }
}
