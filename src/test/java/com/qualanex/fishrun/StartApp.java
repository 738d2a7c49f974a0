package com.qualanex.fishrun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.qualanex.fishrun.ui.common.SplashActivity;
import com.solrebex.toolslibrary.net.NetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import riderserver.RiderServer;

/**
 * The host's part of starting the app (README: start): the server stand-in on 127.0.0.1, App from
 * the manifest, the launcher activity, then a tap on each text of -Dtap (comma separated). After
 * each step it prints the screen's activity and visible texts and saves a screenshot to
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private int step;

    @Test
    public void start() throws Exception {
        RiderServer server = RiderServer.start(0);
        System.setProperty(NetManager.BASE_URL_PROPERTY, server.baseUrl());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        activity = show(activity);
        for (String text : System.getProperty("tap", "").split(",")) {
            if (text.isEmpty()) continue;
            View view = find(roots(activity), text);
            if (view == null) throw new AssertionError("no view shows \"" + text + "\"");
            System.out.println("> tap \"" + text + "\"");
            view.performClick();
            activity = show(activity);
        }
        server.stop();
    }

    /** Lets the app run, follows a started activity, and prints and draws what is on screen. */
    private Activity show(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        List<View> roots = roots(activity);
        System.out.println("== " + activity.getClass().getName());
        for (View root : roots) texts(root);
        View decor = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : roots) {
            int save = canvas.save();
            canvas.translate((decor.getWidth() - root.getWidth()) / 2f, root == decor ? 0 : (decor.getHeight() - root.getHeight()) / 2f);
            if (root != decor) canvas.drawColor(0x66000000);
            root.draw(canvas);
            canvas.restoreToCount(save);
        }
        File file = new File("target/screens/" + (++step) + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file.getPath());
        return activity;
    }

    /** The activity's window, then each dialog shown over it. */
    private static List<View> roots(Activity activity) {
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        if (activity instanceof FragmentActivity) dialogs(((FragmentActivity) activity).getSupportFragmentManager(), roots);
        return roots;
    }

    private static void dialogs(FragmentManager manager, List<View> roots) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                roots.add(((DialogFragment) fragment).getDialog().getWindow().getDecorView());
            }
            if (fragment.isAdded()) dialogs(fragment.getChildFragmentManager(), roots);
        }
    }

    private static void texts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText().toString().replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i));
        }
    }

    private static View find(List<View> roots, String text) {
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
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
