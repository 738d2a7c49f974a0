/*
 * Tests of the ongoing-order screen for an order the rider already holds. They cover handing the
 * order to other riders and taking it back, calling the service line, and opening a map to the
 * pickup. Each test first sets the order's status on the test server, logs in, and opens the
 * screen by order number.
 */
package com.qualanex.fishrun.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import riderserver.RiderServer;

public class TransferTest extends OrderTest {

    @Test
    public void acceptedOrderIsOfferedToOtherRidersAndTakenBack() throws Exception {
        setOrder("R202401010004", "status", 3); // accepted, on the way to the pickup
        login("13800000001");
        UserOrderIngDetailActivity detail = start(UserOrderIngDetailActivity.class, new Intent().putExtra("no", "R202401010004"));
        waitFor(() -> screen(detail).contains("我已到达"));
        tap(detail, "转单");
        assertTrue(screen(detail).contains("转单失败后,需您继续派送订单\n是否转出"));
        tap(detail, "立即转单");
        waitFor(() -> screen(detail).contains("转单成功\n等待其他帮手接单"));
        tap(detail, "确定");
        assertTrue(screen(detail).contains("转单中，等待其他帮手接单"));
        // While the transfer is pending, the arrival button is hidden.
        assertFalse(screen(detail).contains("我已到达"));
        tap(detail, "取消转单");
        tap(detail, "确定");
        waitFor(() -> screen(detail).contains("取消成功"));
        tap(detail, "确定");
        assertTrue(screen(detail).contains("我已到达"));
        // Cancelling the transfer brings back both the arrival button and the transfer button.
        assertTrue(screen(detail).contains("\n转单\n"));
    }

    @Test
    public void orderScreenDialsTheServiceAndNavigatesToThePickup() throws Exception {
        setOrder("R202401010004", "status", 3);
        login("13800000001");
        UserOrderIngDetailActivity detail = start(UserOrderIngDetailActivity.class, new Intent().putExtra("no", "R202401010004"));
        // The port is kept so the server can come back at the address the app already uses.
        int port = server.port();
        server.stop(); // no signal at the first tap
        tap(detail, "联系客服");
        assertEquals("网络连接失败,请检查网络", lastToast());
        // Restarted on the same port, so the second tap reaches it without changing the app's
        // settings.
        server = RiderServer.start(port);
        tap(detail, "联系客服");
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getDataString());
        tap(detail, "导航");
        tap(detail, "腾讯地图");
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.tencent.map", map.getPackage());
        // The destination coordinates differ from the rider's fix set in riderWithFix. The data
        // string is passed as the failure message so a mismatch shows it.
        assertTrue(map.getDataString(), map.getDataString().contains("tocoord=31.229,121.458"));
    }
}
