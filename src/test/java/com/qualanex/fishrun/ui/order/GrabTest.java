package com.qualanex.fishrun.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.qualanex.fishrun.MainActivity;
import com.qualanex.fishrun.R;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;

import org.junit.Test;

import java.util.List;

public class GrabTest extends OrderTest {

    private MainActivity atWork() {
        riderWithFix("13800000001");
        MainActivity main = start(MainActivity.class);
        startWork(main);
        waitFor(() -> screen(main).contains("人民广场东门"));
        return main;
    }

    @Test
    public void riderGrabsAPoolOrderFromTheCentrePage() {
        MainActivity main = atWork();
        tap(main, "抢单");
        UserOrderIngDetailActivity detail = startNext(main, UserOrderIngDetailActivity.class);
        assertEquals("R202401010001", detail.getIntent().getStringExtra("no"));
        waitFor(() -> screen(detail).contains("我已到达"));
        assertTrue(screen(detail).contains("帮我取·文件"));
        assertFalse(screen(main).contains("人民广场东门"));
        waitFor(() -> screen(main).contains("待完成(2)"));
    }

    @Test
    public void grabDialogWaitsFiveSecondsShowsTheRouteAndGrabs() throws Exception {
        setOrder("R202401010001", "type", 2);
        MainActivity main = atWork();
        tapRow(main, "人民广场东门");
        assertTrue(screen(main).contains("5s后方可抢单"));
        assertFalse(screen(main).contains("商家"));
        tap(main, "查看地图");
        RoutePlanActivity route = startNext(main, RoutePlanActivity.class);
        List<?> lines = (List<?>) field(((MapView) route.findViewById(R.id.mapview)).getMap(), "polylines");
        assertEquals(2, lines.size());
        PolylineOptions toPickup = (PolylineOptions) lines.get(0);
        assertEquals(31.2304, toPickup.getPoints().get(0).latitude, 1e-6);
        assertEquals(31.2317, toPickup.getPoints().get(toPickup.getPoints().size() - 1).latitude, 1e-6);

        waitFor(() -> screen(main).contains("倒计时结束，请立即抢单"));
        tap(main, "立即抢单");
        assertEquals("恭喜您，抢单成功", lastToast());
        assertEquals("R202401010001", started(main, UserOrderIngDetailActivity.class).getStringExtra("no"));
        assertFalse(screen(main).contains("人民广场东门"));
    }

    @Test
    public void orderTakenByAnotherRiderLeavesTheCentrePage() throws Exception {
        MainActivity main = atWork();
        setOrder("R202401010001", "status", 3);
        tap(main, "抢单");
        assertEquals("手慢了，订单已被抢走", lastToast());
        assertFalse(screen(main).contains("人民广场东门"));
        assertTrue(screen(main).contains("南京东路小吃店"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
