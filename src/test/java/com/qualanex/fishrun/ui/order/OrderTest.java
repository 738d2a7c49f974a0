/*
 * Shared setup for the order-area tests, built on AppTest's login, waiting and screen helpers. A
 * @Before step grants camera and storage permissions for every test. riderWithFix logs in, grants
 * location, starts the app's services and feeds one GPS fix, waiting until the app's location
 * stream changes. launch and startWork bring screens to a known state, and inDialog searches the
 * fragment tree for a dialog's view. push sends the broadcast the app's push receiver listens for,
 * and order and setOrder read or change an order in the test server's list by reflection.
 */
package com.qualanex.fishrun.ui.order;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonObject;
import com.qualanex.fishrun.App;
import com.qualanex.fishrun.AppTest;
import com.qualanex.fishrun.MainActivity;
import com.qualanex.fishrun.bean.Userinfo;
import com.solrebex.toolslibrary.utils.PreferenceUtil;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Helpers of the order tests: a rider with a location fix, the camera, dialogs, and the server's orders. */
public abstract class OrderTest extends AppTest {

    @Before
    public void cameraReady() {
        // Runs before every test in each subclass, so these permission checks already pass when a
        // screen asks for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Logs the rider in after the privacy consent, grants location and lets the platform report a fix near the seed orders. */
    protected static Userinfo riderWithFix(String mobile) {
        Userinfo rider = login(mobile);
        // Kept by reference so the wait below can tell a new location event from the one already
        // there. The wait compares by identity, so even an equal value posted again counts as new.
        Object before = App.Companion.getLocationEvents().getValue();
        // This flag stands for the privacy consent named in the doc comment, and it is written
        // before initServices runs.
        PreferenceUtil.putBoolean("register", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        // Called only after the flag and the grants above are in place, so initServices sees both.
        App.Companion.getInstance().initServices();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        // The shadow LocationManager hands this fix to the listeners registered with it, which is
        // how it reaches the app's location events.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Blocks until a different value appears, so callers always start with the fix already
        // delivered.
        waitFor(() -> App.Companion.getLocationEvents().getValue() != before);
        return rider;
    }

    /**
     * Starts an activity whose list refreshes in onResume. setup() idles the looper at one instant
     * once the window shows, where the refresh header's Scroller would re-post itself for ever; here
     * the window shows before onResume, so the refresh runs on the stepped clock of settle().
     */
    protected static <A extends Activity> ActivityController<A> launch(Class<A> cls, Intent intent) {
        // postCreate(null) passes no saved state, as for a fresh start of the activity.
        ActivityController<A> controller = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).visible().resume();
        settle();
        return controller;
    }

    /** Starts work on the order centre, declining the battery whitelist prompt. */
    protected static void startWork(MainActivity main) {
        // The first tap raises the battery whitelist prompt and the second dismisses it. Work
        // counts as started once the stop label appears.
        tap(main, "开始接单");
        tap(main, "以后再说");
        waitFor(() -> screen(main).contains("收工"));
    }

    /** A view of the shown dialog of the given class, among the fragments of the activity. */
    protected static <V extends View> V inDialog(FragmentActivity activity, Class<? extends DialogFragment> cls, int id) {
        V view = inDialog(activity.getSupportFragmentManager(), cls, id);
        assertNotNull("no " + cls.getSimpleName() + " shown", view);
        return view;
    }

    /**
     * Searches the fragment tree depth first. A fragment of the wanted class with a live dialog is
     * searched for the id. Any other fragment, or a matching one whose dialog is null, has its
     * child fragments searched instead. The first non-null view wins, and null means none was
     * found, which the public overload turns into a failed assertion.
     */
    private static <V extends View> V inDialog(FragmentManager manager, Class<? extends DialogFragment> cls, int id) {
        for (Fragment f : manager.getFragments()) {
            V view = cls.isInstance(f) && ((DialogFragment) f).getDialog() != null
                    ? ((DialogFragment) f).getDialog().findViewById(id) : inDialog(f.getChildFragmentManager(), cls, id);
            if (view != null) return view;
        }
        return null;
    }

    /** Delivers a push as the AliCloud push service does: a broadcast to the app's push receiver. */
    protected static void push(String kind, String type, String id) {
        // kind takes values such as opened or notification in these tests. extraMap carries type
        // and id as a JSON string built by concatenation.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.alibaba.sdk.android.push.RECEIVE")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("kind", kind)
                .putExtra("title", "跑腿鱼").putExtra("extraMap", "{\"type\":\"" + type + "\",\"id\":\"" + id + "\"}"));
        // Lets the receiver, and anything it posts, run before the caller asserts.
        settle();
    }

    /** The server's record of an order. */
    protected Object order(String no) throws Exception {
        // Walks the server's live order list by reflection and returns the first entry whose
        // JsonObject in field o has a matching no. Because the list is live, changes made to the
        // returned entry reach the server.
        for (Object order : (List<?>) field(field(server, "s"), "orders")) {
            if (((JsonObject) field(order, "o")).get("no").getAsString().equals(no)) return order;
        }
        // A missing order fails the test at once instead of returning null.
        throw new AssertionError("no order " + no);
    }

    /** Sets a field of an order on the server, as another rider or the platform would. */
    protected void setOrder(String no, String key, int value) throws Exception {
        ((JsonObject) field(order(no), "o")).addProperty(key, value);
    }
}
