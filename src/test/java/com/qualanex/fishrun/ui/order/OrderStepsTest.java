/*
 * Walks assigned orders through the rider's steps on the main page's pending tab and on
 * UserOrderIngDetailActivity: accept, arrive, upload a photo, and finish with the receiver's SMS
 * code. pendingTab sets up the rider and waits for the assigned order, and row and countdown find
 * a list row and read its seconds so a countdown can be followed through scrolling. To reach a
 * given state, order fields are changed on the server before the screen loads, such as a send time
 * in the past, a status or a type. Codes are taken from the server's record of the last SMS sent
 * to the receiver.
 */
package com.qualanex.fishrun.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.qualanex.fishrun.MainActivity;
import com.qualanex.fishrun.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;


public class OrderStepsTest extends OrderTest {

    /** Main's pending tab of a rider with a fix, once it lists the assigned order. */
    private MainActivity pendingTab() {
        riderWithFix("13800000001");
        MainActivity main = start(MainActivity.class);
        // The tab label carries the number of pending orders, so tapping 待完成(1) also checks that
        // exactly one order is pending.
        tapRow(main, "待完成(1)");
        waitFor(() -> screen(main).contains("陕西北路花店"));
        return main;
    }

    private static void typeCode(FragmentActivity activity, String code) {
        // The code field lives in the SmsCodeDialog shown over the activity.
        OrderStepsTest.<EditText>inDialog(activity, SmsCodeDialog.class, R.id.codeView).setText(code);
    }

    @Test
    public void assignedOrderIsAcceptedArrivedPhotographedAndCompletedWithTheReceiversCode() throws Exception {
        MainActivity main = pendingTab();
        tapRow(main, "陕西北路花店");
        // The first opening shows the auto-accept countdown; it is closed through the voice switch
        // and the close button, and a second tap opens the confirm dialog.
        assertTrue(screen(main).contains("s后自动接单"));
        tap(main, "关闭\n语音");
        tap(main, "关闭");
        tapRow(main, "陕西北路花店");
        assertEquals("立即出发", OrderStepsTest.<TextView>inDialog(main, OrderConfirmDialog.class, R.id.orderTimeTv).getText().toString());
        tap(main, "立即接单");
        UserOrderIngDetailActivity detail = startNext(main, UserOrderIngDetailActivity.class);
        waitFor(() -> screen(detail).contains("我已到达"));
        tap(detail, "我已到达");
        waitFor(() -> screen(detail).contains("我已到达取货地点"));
        waitFor(() -> screen(detail).contains("请在50分钟内到达"));
        tap(detail, "提交");
        // Submitting with no photo is refused by a toast before anything moves on.
        assertEquals("请上传照片", lastToast());
        tapRow(detail, "+");
        // answerCamera supplies a picture for the camera request that the + cell started.
        answerCamera(detail);
        tap(detail, "提交");
        waitFor(() -> screen(detail).contains("完成任务"));
        tap(detail, "完成任务");
        waitFor(() -> screen(detail).contains("提交验证码"));
        tap(detail, "提交验证码");
        String code = server.lastSmsCode("13900000042");
        // A wrong code is typed first: 111111 if the real code happens to be 000000, otherwise
        // 000000, so it always differs from the real one.
        typeCode(detail, code.equals("000000") ? "111111" : "000000");
        waitFor(() -> screen(detail).contains("验证码错误"));
        typeCode(detail, code);
        waitFor(() -> screen(detail).contains("返回我的订单"));
        assertEquals("提交成功", lastToast());
    }

    @Test
    public void assignedOrderWhoseCountdownRanOutIsStillAccepted() throws Exception {
        // The send time is set 120 seconds back, so the auto-accept countdown has already run out
        // when the list shows, and accepting must still work.
        setField(order("R202401010004"), "sendTime", System.currentTimeMillis() / 1000 - 120);
        MainActivity main = pendingTab();
        tapRow(main, "陕西北路花店");
        tap(main, "立即接单");
        UserOrderIngDetailActivity detail = startNext(main, UserOrderIngDetailActivity.class);
        waitFor(() -> screen(detail).contains("我已到达"));
    }

    /** The list row that shows the given text. */
    private static View row(MainActivity main, String text) {
        View view = find(main.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** The seconds that the countdown of the row showing the given text reads. */
    private static int countdown(MainActivity main, String text) {
        String shown = ((TextView) row(main, text).findViewById(R.id.tv_count_down)).getText().toString();
        // The shown text starts with the seconds followed by 's', so "37s后自动接单" gives 37; text
        // without an 's' makes substring throw.
        return Integer.parseInt(shown.substring(0, shown.indexOf('s')));
    }

    @Test
    @Config(qualifiers = "h320dp")
    public void assignedRowScrolledOutAndBackCountsOnFromWhereItWas() throws Exception {
        // Three pool orders get status 3 and rider 1, so the pending tab counts four orders
        // together with the assigned one.
        for (String no : new String[]{"R202401010001", "R202401010002", "R202401010003"}) {
            setOrder(no, "status", 3);
            setField(order(no), "rider", 1);
        }
        riderWithFix("13800000001");
        MainActivity main = start(MainActivity.class);
        tapRow(main, "待完成(4)");
        waitFor(() -> screen(main).contains("s后自动接单"));
        int first = countdown(main, "陕西北路花店");
        // Waiting until the count has dropped by at least two proves the countdown is running
        // before the scroll.
        waitFor(() -> countdown(main, "陕西北路花店") <= first - 2);
        RecyclerView list = (RecyclerView) row(main, "陕西北路花店").getParent();
        // Scrolling far down and back rebinds the row's view, and the countdown must carry on from
        // its running value instead of starting over.
        list.scrollBy(0, 10000);
        settle();
        list.scrollBy(0, -10000);
        settle();
        List<Integer> seen = new ArrayList<>();
        long until = System.currentTimeMillis() + 2500;
        // The condition records a reading on every poll and only becomes true after 2.5 seconds,
        // because add always returns true; the readings must never rise, and the first must still
        // be at least two below the starting value.
        waitFor(() -> seen.add(countdown(main, "陕西北路花店")) && System.currentTimeMillis() > until);
        for (int i = 1; i < seen.size(); i++) assertTrue(seen.toString(), seen.get(i) <= seen.get(i - 1));
        assertTrue(seen.toString(), seen.get(0) <= first - 2);
    }

    @Test
    public void refusingAnAssignedOrderAsksFirstAndTakesItOffTheList() {
        MainActivity main = pendingTab();
        tap(main, "拒单");
        // The warning states the daily refusal limit, and 再想想 cancels so the order stays listed.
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
        // With the send time 50 seconds back, the auto-accept countdown runs out within the wait,
        // after which the row offers 我已到达.
        setField(assigned, "sendTime", System.currentTimeMillis() / 1000 - 50);
        MainActivity main = start(MainActivity.class);
        tapRow(main, "待完成(1)");
        waitFor(() -> screen(main).contains("s后自动接单"));
        waitFor(() -> screen(main).contains("我已到达"));
        tap(main, "我已到达");
        waitFor(() -> screen(main).contains("开始送货"));
        // With status 5 on the server, a fresh main page offers the finishing step for the same
        // order.
        setOrder("R202401010004", "status", 5);
        MainActivity later = start(MainActivity.class);
        tapRow(later, "待完成(1)");
        waitFor(() -> screen(later).contains("完成任务"));
        tap(later, "完成任务");
        waitFor(() -> screen(later).contains("提交验证码"));
        tap(later, "提交验证码");
        String first = server.lastSmsCode("13900000042");
        // Resending replaces the code and starts a countdown in seconds, which is matched as a
        // line holding only digits followed by s.
        tap(later, "发送验证码");
        assertEquals("验证码发送成功", lastToast());
        assertTrue(screen(later).matches("(?s).*\\n\\d+s\\n.*"));
        assertNotEquals(first, server.lastSmsCode("13900000042"));
        // Typing the latest code completes the order and empties the pending tab.
        typeCode(later, server.lastSmsCode("13900000042"));
        waitFor(() -> screen(later).contains("待完成(0)"));
        waitFor(() -> screen(later).contains("暂无数据"));
    }

    @Test
    public void taskWithoutPhotosIsPickedUpWhereTheRiderIs() throws Exception {
        // Type 5 with status 4 opens at the task-location step, which is submitted without any
        // photo.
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
        // An empty reason is refused with a toast.
        assertEquals("请输入平台处理原因", lastToast());
        OrderStepsTest.<EditText>inDialog(detail, ProcessOrderDialog.class, R.id.markEt).setText("收货人拒收");
        tap(detail, "提交");
        waitFor(() -> "提交成功".equals(lastToast()));
        // After a successful submission, no submit button is left on the screen.
        assertFalse(screen(detail).contains("提交\n"));
        tap(detail, "申请平台介入");
        OrderStepsTest.<EditText>inDialog(detail, ProcessOrderDialog.class, R.id.markEt).setText("收货人拒收");
        // A second application for the same order is refused with a notice to wait.
        tap(detail, "提交");
        waitFor(() -> "已申请平台介入，请等待处理".equals(lastToast()));
    }
}
