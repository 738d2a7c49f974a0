/*
 * End-to-end checks of the main screen against the server, built on OrderTest's helpers. They
 * cover the pending tab's count after a server push, the start-up prompts for GPS, location
 * permission and a newer version, and which location readings reach the server. Server state is
 * changed through reflection before the app is made to act. Results are read back from the screen
 * or from the server's first seed rider.
 */
package com.qualanex.fishrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qualanex.fishrun.ui.order.OrderTest;
import com.solrebex.toolslibrary.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

public class MainTest extends OrderTest {
    /**
     * Extra key under which the platform's permission request intent lists the names asked for.
     * The test reads it to answer the request as the system dialog would.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    @Test
    @Config(qualifiers = "h1000dp")
    public void pendingTabTitleCountsTheOrdersTheServerAssigned() throws Exception {
        riderWithFix("13800000001");
        MainActivity main = start(MainActivity.class);
        tapRow(main, "待完成(1)");
        setOrder("R202401010001", "status", 10);
        Object order = order("R202401010001");
        setField(order, "rider", 1);
        push("notification", "8", "R202401010001");
        // The tab title must count one more order after the push, and the second wait needs that
        // order's row on screen.
        waitFor(() -> screen(main).contains("待完成(2)"));
        waitFor(() -> screen(main).contains("新天地北里12号"));
    }

    @Test
    public void startChecksAskForGpsAndLocationAndOfferANewVersion() throws Exception {
        login("13800000001");
        PreferenceUtil.putBoolean("register", true); // the privacy terms agreed at the first start
        App.Companion.getInstance().initServices();
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity noGps = start(MainActivity.class);
        tap(noGps, "立即开启");
        // The button must open the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(noGps).getNextStartedActivity().getAction());

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ((JsonObject) field(field(server, "s"), "seed")).getAsJsonObject("version").addProperty("newversion", "1.1.0");
        MainActivity main = start(MainActivity.class);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) update.findViewById(android.R.id.message)).getText().toString().contains("修复已知问题"));
        update.dismiss();
        // screen() joins texts with newlines, so this matches the two-line prompt.
        assertTrue(screen(main).contains("检测到您未开启定位相关权限\n可能会获取不到附近订单"));
        tap(main, "立即开启");
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // The rider grants what is asked: location updates start, and a fix reaches the server.
        for (ShadowActivity.IntentForResult asked; (asked = shadowOf(main).getNextStartedActivityForResult()).intent.hasExtra(NAMES); settle()) {
            String[] names = asked.intent.getStringArrayExtra(NAMES);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
            // new int[n] is all zeros, which is PERMISSION_GRANTED for every name.
            shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra(NAMES, names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
        }
        shadowOf(locations).simulateLocation(fix(31.2401, 121.4902));
        waitFor(() -> serverPosition().equals("31.2401,121.4902"));
    }

    @Test
    public void eachFixOfALoggedInRiderReachesTheServerAndNoneBeforeLogin() throws Exception {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Read before anything runs, so the test can show later that the early location changed
        // nothing.
        String seeded = serverPosition();
        PreferenceUtil.putBoolean("register", true);
        // Granted up front, so no permission prompt takes part in this test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Updates asked for before login stay off: a fix after it is not sent until they start again.
        App.Companion.getInstance().initServices();
        login("13800000001");
        shadowOf(locations).simulateLocation(fix(30.5, 120.5));
        settle();
        assertEquals(seeded, serverPosition());
        riderWithFix("13800000001");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(18)); // the request's interval
        shadowOf(locations).simulateLocation(fix(31.2401, 121.4902));
        waitFor(() -> serverPosition().equals("31.2401,121.4902"));
        // Logged out, the app takes no more fixes and sends none.
        App.Companion.logout(false);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(18));
        shadowOf(locations).simulateLocation(fix(30.5, 120.5));
        settle();
        // The last event still holds the latitude of the location sent before logout; a delta of 0
        // asks for an exact match.
        assertEquals(31.2401, App.Companion.getLocationEvents().getValue().getLat(), 0);
    }

    private static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Stamped with the current elapsed realtime, as a fresh reading from the provider would
        // be.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /** The position the server holds for the first seed rider. */
    private String serverPosition() {
        try {
            Object rider = ((List<?>) field(field(server, "s"), "riders")).get(0);
            return field(rider, "lat") + "," + field(rider, "lng");
        } catch (Exception e) {
            // Checked exceptions become AssertionError so this can run inside waitFor's
            // BooleanSupplier.
            throw new AssertionError(e);
        }
    }
}
