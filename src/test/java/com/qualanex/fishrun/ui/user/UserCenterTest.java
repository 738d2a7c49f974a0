/*
 * Drives the user-center screen under Robolectric against a running RiderServer. Each test logs in
 * as a rider and starts the activity. It then asserts on the shown text and on the intents that
 * clicks start. The open helper clicks a view and takes the next started intent off the shadow
 * queue, so each assertion sees only the intent from its own click. The last two tests cover the
 * customer-service row. The second of them stops the server so the first request fails, then
 * restarts the server on the same port.
 */
package com.qualanex.fishrun.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qualanex.fishrun.AppTest;
import com.qualanex.fishrun.R;
import com.qualanex.fishrun.ui.goods.BuyGoodsActivity;
import com.qualanex.fishrun.ui.system.RankActivity;
import com.qualanex.fishrun.ui.user.order.MyOrderActivity;

import org.junit.Test;

import riderserver.RiderServer;

public class UserCenterTest extends AppTest {

    /**
     * Clicks the view with the given id and returns the intent of the activity that the click
     * started, or null when none was started. getNextStartedActivity also removes that intent from
     * Robolectric's queue, so later calls never see it again.
     */
    private static Intent open(UserCenterActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void dashboardShowsTheRiderFromTheServerAndEachRowOpensItsScreen() {
        login("13800000001");
        UserCenterActivity activity = start(UserCenterActivity.class);
        // The rider arrives from the server asynchronously, so the name is awaited before anything
        // on the screen is read.
        waitFor(() -> screen(activity).contains("李骑手"));
        String shown = screen(activity);
        // These are substring checks over the whole screen text. The trailing space in "ID: 1 "
        // keeps an id such as 10 from matching.
        for (String s : new String[]{"ID: 1 ", "¥128.50", "1笔", "3.2km", "¥860.00", "已购买", "已认证"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        // This is checked by exact view text because a bare "1" would match almost anywhere in the
        // screen text.
        assertEquals("1", text(activity, R.id.orderIngTv));

        // These are paired by index with screens, so both arrays must keep the same order and
        // length.
        int[] rows = {R.id.blanceLl, R.id.socreLl, R.id.rankLl, R.id.userRecomandLl, R.id.userClassLl, R.id.userAuthLl};
        Class<?>[] screens = {UserBalanceListActivity.class, UserScoreListActivity.class, RankActivity.class,
                UserRecommandActivity.class, UserClassCenterActivity.class, UserAuthShowActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i].getName(), open(activity, rows[i]).getComponent().getClassName());
        }
        // The -1 default tells a missing extra apart from a real 0. Only the extra is checked
        // here, not the target class.
        assertEquals(1, open(activity, R.id.orderEndSl).getIntExtra("from", -1));
        Intent ongoing = open(activity, R.id.orderIngSl);
        assertEquals(MyOrderActivity.class.getName(), ongoing.getComponent().getClassName());
        assertEquals(0, ongoing.getIntExtra("from", -1));
        // Null means the click started no activity, which is what this row does for a rider who
        // has already bought the equipment.
        assertNull("equipment already bought", open(activity, R.id.buyLl));
    }

    @Test
    public void newRiderIsSentToIdentityCheckAndEquipment() {
        login("13800000002");
        UserCenterActivity activity = start(UserCenterActivity.class);
        waitFor(() -> screen(activity).contains("王新手"));
        assertTrue(screen(activity).contains("未认证"));
        assertTrue(screen(activity).contains("未购买"));
        assertEquals(AuthActivity.class.getName(), open(activity, R.id.userAuthLl).getComponent().getClassName());
        assertEquals(BuyGoodsActivity.class.getName(), open(activity, R.id.buyLl).getComponent().getClassName());
    }

    @Test
    public void serviceRowDialsTheServersNumber() {
        login("13800000001");
        UserCenterActivity activity = start(UserCenterActivity.class);
        tap(activity, "联系客服");
        // peek leaves the intent queued, so the getNextStartedActivity call below still receives
        // it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getDataString());
    }

    @Test
    public void serviceRowAsksAgainAfterAFailedRequest() {
        login("13800000001");
        UserCenterActivity activity = start(UserCenterActivity.class);
        // The port is saved so that the restarted server listens where the app already sends its
        // requests.
        int port = server.port();
        server.stop();
        tap(activity, "联系客服");
        // Awaiting the toast ensures the failed request was reported before the server comes back.
        waitFor(() -> lastToast() != null);
        server = RiderServer.start(port);
        // The second tap must send a new request. If the first failure were kept, no dial intent
        // would follow.
        tap(activity, "联系客服");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("tel:400-800-1234", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
