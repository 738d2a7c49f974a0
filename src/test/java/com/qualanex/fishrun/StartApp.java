/*
 * Drives the app from its launcher entry the way a person would, one tap at a time, and records
 * each screen that results. start builds SplashActivity from a launcher intent, then for each
 * entry of the tap property calls tap on the current activity and passes that activity to show.
 * show lets the app settle, switches to any activity the current one started, prints the indented
 * screen text and writes a numbered PNG. The step counter is shared across show calls, so the
 * screenshot files sort in the order they were taken.
 */
package com.qualanex.fishrun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.qualanex.fishrun.ui.common.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The host's part of starting the app (README: start): the server stand-in on 127.0.0.1 (AppTest),
 * App from the manifest, the launcher activity, then a tap on each text of -Dtap (comma separated).
 * After each step it prints the screen's activity and visible texts and saves a screenshot to
 * target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    /**
     * Counts screenshots within one run; it is incremented before use, so the first file is
     * numbered 1.
     */
    private int step;

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = show(Robolectric.buildActivity(SplashActivity.class, launcher).setup().get());
        // An unset property gives a single empty string, and an entry list such as "a,,b" gives
        // empty entries; both are skipped, so no tap is made with empty text.
        for (String text : System.getProperty("tap", "").split(",")) {
            if (text.isEmpty()) continue;
            System.out.println("> tap \"" + text + "\"");
            tap(activity, text);
            // show returns the newly started activity when the tap started one, so later taps go
            // to that screen.
            activity = show(activity);
        }
    }

    /** Lets the app run, follows a started activity, and prints and draws what is on screen. */
    private Activity show(Activity activity) throws Exception {
        settle();
        // getNextStartedActivity removes the recorded intent from the queue, so each started
        // activity is followed only once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            // The started intent must name an explicit component; its class is started with the
            // same intent, so the intent's extras reach it.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = start(cls, next);
        }
        System.out.println("== " + activity.getClass().getName());
        // The regex puts three spaces at the start of every line, so the screen text nests under
        // the activity name.
        System.out.print(screen(activity).replaceAll("(?m)^", "   "));
        List<View> roots = roots(activity);
        // The first root is used as the decor; it fixes the bitmap size, and the other roots are
        // drawn over it.
        View decor = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : roots) {
            int save = canvas.save();
            // Each other root is centred in both directions, while the decor stays at the top
            // left; for example, a 1080x1920 decor and an 800x600 root give a translation of (140,
            // 660).
            canvas.translate((decor.getWidth() - root.getWidth()) / 2f, root == decor ? 0 : (decor.getHeight() - root.getHeight()) / 2f);
            // A translucent black layer dims everything already drawn before an overlay root is
            // painted.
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
}
