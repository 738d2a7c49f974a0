/*
 * Checks the rider's list of finished orders and its date filter. The first test reads the list
 * and its tab labels, then opens the detail of a finished order. The second narrows the list to
 * one day through OrderChoseTimeActivity. filterDay drives that screen, then hands its result back
 * to MyOrderActivity through receiveResult, with a stop before and a restart after, as a return
 * from another screen would.
 */
package com.qualanex.fishrun.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qualanex.fishrun.R;
import com.qualanex.fishrun.ui.user.order.MyOrderActivity;
import com.qualanex.fishrun.ui.user.order.MyOrderDetailActivity;
import com.qualanex.fishrun.ui.user.order.OrderChoseTimeActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MyOrdersTest extends OrderTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void finishedOrdersListAndOpenTheirDetail() {
        login("13800000001");
        MyOrderActivity orders = launch(MyOrderActivity.class, new Intent().putExtra("from", 1)).get();
        waitFor(() -> screen(orders).contains("徐家汇公园"));
        // Each tab label must fit on one line.
        for (String tab : new String[]{"全部订单", "万能帮帮"}) assertEquals(1, ((TextView) find(orders.getWindow().getDecorView(), tab)).getLineCount());
        assertTrue(screen(orders).contains("帮我取·钥匙\n已完成\n10.00\n淮海中路100号"));
        tapRow(orders, "徐家汇公园");
        MyOrderDetailActivity detail = startNext(orders, MyOrderDetailActivity.class);
        waitFor(() -> screen(detail).contains("R202312310001"));
        assertTrue(screen(detail).contains("帮我取·钥匙"));
        assertTrue(screen(detail).contains("徐家汇公园\n13900000052\n3.2km\n钥匙\n10.00元"));
    }

    /** Picks the day in the date picker that the field opens. */
    private static void pick(OrderChoseTimeActivity activity, int field, Calendar day) {
        // The field opens a DatePickerDialog; updateDate takes the zero-based month that Calendar
        // returns, so the day passes through unchanged.
        activity.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Opens the date filter, picks one day as start and end and comes back with it, as the rider would. */
    private static void filterDay(ActivityController<MyOrderActivity> controller, Calendar day) {
        controller.get().findViewById(R.id.msgIv).performClick();
        OrderChoseTimeActivity chose = startNext(controller.get(), OrderChoseTimeActivity.class);
        pick(chose, R.id.startTimeView, day);
        pick(chose, R.id.endTimeView, day);
        tap(chose, "确定");
        // The list is paused and stopped as if the chooser covered it, given the result, then
        // restarted and resumed in the order Android uses when returning to an activity.
        controller.pause().stop();
        // chose.getIntent() identifies the request, so receiveResult can match it against the
        // intents the list started and recover the request code.
        shadowOf(controller.get()).receiveResult(chose.getIntent(), shadowOf(chose).getResultCode(), shadowOf(chose).getResultIntent());
        controller.restart().resume();
        settle();
    }

    @Test
    public void dateFilterKeepsTheOrdersFinishedOnTheChosenDays() throws Exception {
        login("13800000001");
        Calendar finished = Calendar.getInstance();
        // The finish time is stored in seconds and is turned into milliseconds for Calendar; for
        // example, 1000 becomes 1000000.
        finished.setTimeInMillis(((JsonObject) field(order("R202312310001"), "o")).get("finish_time").getAsLong() * 1000);
        Calendar before = (Calendar) finished.clone();
        // The day before the finish holds no finished order, so filtering on it empties the list.
        before.add(Calendar.DAY_OF_MONTH, -1);
        ActivityController<MyOrderActivity> controller = launch(MyOrderActivity.class, new Intent().putExtra("from", 1));
        MyOrderActivity orders = controller.get();
        waitFor(() -> screen(orders).contains("徐家汇公园"));
        filterDay(controller, before);
        waitFor(() -> screen(orders).contains("暂无数据"));
        filterDay(controller, finished);
        waitFor(() -> screen(orders).contains("徐家汇公园"));
        // Reopening the chooser afterwards must show the chosen day as both the start and the end.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(finished.getTime());
        orders.findViewById(R.id.msgIv).performClick();
        assertTrue(screen(startNext(orders, OrderChoseTimeActivity.class)).contains(day + "\n" + day));
    }
}
