/*
 * Base class for the app's Robolectric tests. Each test runs against a freshly started
 * RiderServer, whose URL the app reads from a system property. Looper helpers (run, waitFor,
 * settle, stepUntil) let the paused main looper and real time alternate so posted work and server
 * answers arrive. start and startNext create screens; tap, tapRow and touch act on views found by
 * their text. screen, roots and find read what is shown across the activity and its dialogs, and
 * the reflection helpers reach private state in the app and the server.
 */
package com.qualanex.fishrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.qualanex.fishrun.bean.UserParent;
import com.qualanex.fishrun.bean.Userinfo;
import com.qualanex.fishrun.dialog.PrefUtils;
import com.qualanex.fishrun.ui.user.account.LoginViewModel;
import com.solrebex.net.ResultBean;
import com.solrebex.toolslibrary.net.NetManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.koin.core.context.ContextFunctionsKt;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import riderserver.RiderServer;

/**
 * Each test gets a fresh server stand-in on 127.0.0.1 that the app's API setting points at, and the
 * app as Robolectric creates it from the manifest. Helpers let the main looper run while the server
 * answers, and tap views by their text as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected RiderServer server;

    @Before
    public void startServer() {
        // Port 0 is passed and the address is read back from baseUrl(), so tests never depend on a
        // fixed port.
        server = RiderServer.start(0);
        // Set before any screen is built, so the app's network setup sees this test's server.
        System.setProperty(NetManager.BASE_URL_PROPERTY, server.baseUrl());
    }

    /** FileProvider keeps the roots it first read for good, but each test has its own files folder. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Clearing the map forces the roots to be read again on the next lookup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopServer() {
        server.stop();
        // Koin's global context outlives the test. Stopping it lets the next test's application
        // start it afresh.
        ContextFunctionsKt.stopKoin();
    }

    /**
     * Runs the main looper for about {@code millis} of its clock, one task at a time with the clock a
     * millisecond on after each, so that work which re-posts itself until some time has passed (a
     * Scroller, as in pull-to-refresh) ends as on a device instead of spinning at one instant.
     */
    private static void run(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Deadline on the looper clock. For example, uptime 1000 and millis 100 give 1100.
        long stop = SystemClock.uptimeMillis() + millis;
        // getNextScheduledTaskTime is zero when the queue is empty, which ends the loop, as does a
        // task due after the deadline.
        for (Duration next = looper.getNextScheduledTaskTime(); !next.isZero() && next.toMillis() <= stop;
                next = looper.getNextScheduledTaskTime()) {
            looper.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        }
        // The rest of the window is skipped at once: if the queue empties at 1005, the clock jumps
        // straight to 1100.
        if (SystemClock.uptimeMillis() < stop) ShadowSystemClock.advanceBy(Duration.ofMillis(stop - SystemClock.uptimeMillis()));
        try {
            // A real sleep gives the server and background threads time to answer, since moving
            // the looper clock does not move them.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper run, with real time for the server's answers, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Real-time deadline of ten seconds. Each round is run(100), so the condition is first
        // checked after one round even if it already holds.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            run(100);
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
        }
    }

    /** Lets pending work and answers settle for about a second. */
    protected static void settle() {
        // Twenty rounds of run(100): about two seconds of looper clock and at least 400 ms of real
        // sleep.
        for (int i = 0; i < 20; i++) run(100);
    }

    protected static <A extends Activity> A start(Class<A> cls) {
        return start(cls, new Intent());
    }

    protected static <A extends Activity> A start(Class<A> cls, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible before
        // settling.
        A activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** The intent of the activity that {@code from} started last, which must be a {@code cls}. */
    protected static Intent started(Activity from, Class<? extends Activity> cls) {
        // getNextStartedActivity removes the intent it returns, so each started intent can be
        // checked only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        if (!cls.getName().equals(intent.getComponent().getClassName())) throw new AssertionError("started " + intent.getComponent());
        return intent;
    }

    /** Starts, with the intent the app used, the activity that {@code from} started last; it must be a {@code cls}. */
    protected static <A extends Activity> A startNext(Activity from, Class<A> cls) {
        return start(cls, started(from, cls));
    }

    /** Like waitFor, and then until no work is due within the next 50 ms (a header closing, say). */
    protected static void stepUntil(BooleanSupplier condition) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Zero means nothing is queued; otherwise the next task must be more than 50 ms ahead of
        // the looper clock.
        waitFor(() -> condition.getAsBoolean() && (looper.getNextScheduledTaskTime().isZero()
                || looper.getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 50));
    }

    /** Answers the camera that the screen opened with a small real picture, as the camera app would. */
    protected static void answerCamera(Activity activity) throws Exception {
        // Consumes the next intent started for a result, which must be the image capture.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file is rebuilt from the output URI's last segment in the external Pictures folder.
        // The screen must therefore have handed the camera a file there with that name.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 PNG written with ImageIO on the test JVM; its pixels stay black.
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        }
        // Null data, since the picture already sits in the file the screen chose.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        settle();
    }

    /** Logs a seed rider in through the app's LoginViewModel and stores the session as LoginActivity does. */
    protected static Userinfo login(String mobile) {
        LoginViewModel viewModel = KoinJavaComponent.get(LoginViewModel.class);
        viewModel.login(mobile, "123456");
        // A result without data keeps waiting, so a failed login ends in the ten-second timeout.
        waitFor(() -> {
            ResultBean<UserParent> result = viewModel.getUserLiveData().getValue();
            return result != null && result.getData() != null;
        });
        Userinfo userinfo = viewModel.getUserLiveData().getValue().getData().getUserinfo();
        PrefUtils.setToken(userinfo.getToken());
        PrefUtils.setPhone(userinfo.getMobile());
        PrefUtils.setUserId(String.valueOf(userinfo.getUser_id()));
        PrefUtils.setUserInfo(userinfo);
        return userinfo;
    }

    /** Types into the screen's field with the given id. */
    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses, so an
        // inherited field throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    protected static void setField(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    /** Sets a number of a seed rider in the server's state, as the back office or the platform's review would. */
    protected void setRider(int index, String name, int value) throws Exception {
        setField(((List<?>) field(field(server, "s"), "riders")).get(index), name, value);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the shown view (in the activity or a dialog over it) whose text is the given one. */
    protected static void tap(Activity activity, String text) {
        View view = null;
        List<View> roots = roots(activity);
        // Searches from the last root, the topmost dialog, down to the activity, so a dialog's
        // button wins over the same text behind it.
        for (int i = roots.size() - 1; i >= 0 && view == null; i--) view = find(roots.get(i), text);
        assertNotNull("no view shows \"" + text + "\"", view);
        // performClick skips touch handling, so views that react in onTouchEvent need touch()
        // instead.
        view.performClick();
        settle();
    }

    /** Taps the list row (the nearest clickable view around the text) that shows the given text. */
    protected static void tapRow(Activity activity, String text) {
        // Searches only the activity's own window, not dialogs.
        View view = find(activity.getWindow().getDecorView(), text);
        while (view != null && !view.isClickable()) view = view.getParent() instanceof View ? (View) view.getParent() : null;
        assertNotNull("no row shows \"" + text + "\"", view);
        view.performClick();
        settle();
    }

    /** Touches the screen at the middle of the view that shows the given text, as a finger would. */
    protected static void touch(Activity activity, String text) {
        View decor = activity.getWindow().getDecorView(), view = find(decor, text);
        assertNotNull("no view shows \"" + text + "\"", view);
        int[] at = new int[2];
        // Window coordinates match what the decor view receives, so the event lands on the middle
        // of the view.
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp, so the pair is read as a tap, never a long press.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            decor.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        settle();
    }

    /** All texts shown in the activity and the dialogs over it. */
    protected static String screen(Activity activity) {
        // Each text is followed by a newline, so a check for two lines matches whether they sit in
        // one view or in two views shown one after the other.
        StringBuilder out = new StringBuilder();
        for (View root : roots(activity)) texts(root, out);
        return out.toString();
    }

    protected static List<View> roots(Activity activity) {
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        if (activity instanceof FragmentActivity) dialogs(((FragmentActivity) activity).getSupportFragmentManager(), roots);
        return roots;
    }

    private static void dialogs(FragmentManager manager, List<View> roots) {
        for (Fragment fragment : manager.getFragments()) {
            // Only dialogs that are showing count; a dismissed dialog, or one not yet created, has
            // no window to read.
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                roots.add(((DialogFragment) fragment).getDialog().getWindow().getDecorView());
            }
            // getChildFragmentManager throws for a fragment not attached to a host, so the nested
            // search is limited to added fragments.
            if (fragment.isAdded()) dialogs(fragment.getChildFragmentManager(), roots);
        }
    }

    private static void texts(View view, StringBuilder out) {
        // isShown also checks the ancestors, so a hidden parent skips its whole subtree.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    protected static View find(View view, String text) {
        if (!view.isShown()) return null;
        // Matches the whole text exactly. The search is depth-first in child order, so the first
        // match in the tree wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
