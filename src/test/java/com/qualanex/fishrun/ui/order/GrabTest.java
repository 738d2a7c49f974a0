/*
 * Covers grabbing pool orders from the main page's order centre, with a rider who has a location
 * fix and has started work. atWork is the shared setup: it starts MainActivity, starts work and
 * waits until the pool order at 人民广场东门 is listed. The tests then either grab directly, go through
 * the grab dialog with its countdown and route map, lose the order to a change made on the server,
 * or resume the centre screen after a push about the order.
 */
package com.qualanex.fishrun.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.qualanex.fishrun.MainActivity;
import com.qualanex.fishrun.R;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class GrabTest extends OrderTest {

    private MainActivity atWork() {
        riderWithFix("13800000001");
        MainActivity main = start(MainActivity.class);
        startWork(main);
        // Waiting for the pool row makes sure the list has loaded before any tap.
        waitFor(() -> screen(main).contains("人民广场东门"));
        return main;
    }

    @Test
    public void riderGrabsAPoolOrderFromTheCentrePage() {
        MainActivity main = atWork();
        tap(main, "抢单");
        // The grabbed order opens its detail screen by order number, and the main page later
        // counts two pending orders.
        UserOrderIngDetailActivity detail = startNext(main, UserOrderIngDetailActivity.class);
        assertEquals("R202401010001", detail.getIntent().getStringExtra("no"));
        waitFor(() -> screen(detail).contains("我已到达"));
        assertTrue(screen(detail).contains("帮我取·文件"));
        assertFalse(screen(main).contains("人民广场东门"));
        waitFor(() -> screen(main).contains("待完成(2)"));
    }

    @Test
    public void grabDialogWaitsFiveSecondsShowsTheRouteAndGrabs() throws Exception {
        // The order's type is changed on the server before the page loads; the dialog for this
        // order shows no merchant line.
        setOrder("R202401010001", "type", 2);
        MainActivity main = atWork();
        // The first opening is dismissed through its voice switch and close button; the second tap
        // opens the grab dialog with its wait of five seconds.
        tapRow(main, "人民广场东门");
        tap(main, "关闭\n语音");
        tap(main, "关闭");
        tapRow(main, "人民广场东门");
        assertTrue(screen(main).contains("5s后方可抢单"));
        assertEquals("立即出发", GrabTest.<TextView>inDialog(main, OrderGrabDialog.class, R.id.orderTimeTv).getText().toString());
        assertFalse(screen(main).contains("商家"));
        tap(main, "查看地图");
        RoutePlanActivity route = startNext(main, RoutePlanActivity.class);
        // The map keeps the added lines in a field named polylines, which is read by reflection;
        // the first line is the leg to the pickup point, checked by its first and last latitude.
        List<?> lines = (List<?>) field(((MapView) route.findViewById(R.id.mapview)).getMap(), "polylines");
        assertEquals(2, lines.size());
        PolylineOptions toPickup = (PolylineOptions) lines.get(0);
        assertEquals(31.2304, toPickup.getPoints().get(0).latitude, 1e-6);
        assertEquals(31.2317, toPickup.getPoints().get(toPickup.getPoints().size() - 1).latitude, 1e-6);

        // The countdown runs in real time, so this wait lasts about five seconds before the grab
        // button can be used.
        waitFor(() -> screen(main).contains("倒计时结束，请立即抢单"));
        tap(main, "立即抢单");
        assertEquals("恭喜您，抢单成功", lastToast());
        assertEquals("R202401010001", started(main, UserOrderIngDetailActivity.class).getStringExtra("no"));
        assertFalse(screen(main).contains("人民广场东门"));
    }

    @Test
    public void orderTakenByAnotherRiderLeavesTheCentrePage() throws Exception {
        MainActivity main = atWork();
        // The status changes on the server after the list has loaded, so the row is still shown
        // and the grab fails only on the server's answer.
        setOrder("R202401010001", "status", 3);
        tap(main, "抢单");
        assertEquals("手慢了，订单已被抢走", lastToast());
        assertFalse(screen(main).contains("人民广场东门"));
        assertTrue(screen(main).contains("南京东路小吃店"));
        // No detail screen is opened for a lost order.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void centreScreenUnderAnotherDropsAnOrderAPushSaysChanged() throws Exception {
        riderWithFix("13800000001");
        setRider(0, "work_status", 1); // work started on the main page
        // The centre is launched on its own under a controller, so it can be paused while the
        // order changes.
        ActivityController<OrderCenterIActivity> centre = launch(OrderCenterIActivity.class, new Intent());
        waitFor(() -> screen(centre.get()).contains("人民广场东门"));
        centre.pause();
        setOrder("R202401010001", "status", 3);
        // The push arrives while the centre is paused; resuming must refresh the list so the order
        // drops out and the other order remains.
        push("notification", "1", "R202401010001");
        centre.resume();
        waitFor(() -> !screen(centre.get()).contains("人民广场东门"));
        assertTrue(screen(centre.get()).contains("南京东路小吃店"));
    }
}
