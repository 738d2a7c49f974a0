/*
 * Robolectric tests of what the app does with push broadcasts. An opened order push shows the
 * order on the main screen, where it can be grabbed. Opened pushes route to the order screen or
 * the message list, an image-check notification leads to the photo flow, and spoken notices pass
 * through the speaking service. Each test builds its state with the OrderTest helpers, sends the
 * push, settles the looper, and then checks screen text, toasts, started activities or started
 * services.
 */
package com.qualanex.fishrun.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;

import com.qualanex.fishrun.MainActivity;
import com.qualanex.fishrun.R;
import com.qualanex.fishrun.dialog.PrefUtils;
import com.qualanex.fishrun.server.SpeakService;
import com.qualanex.fishrun.ui.system.MsgListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.Locale;
import java.util.function.BiConsumer;

public class PushTest extends OrderTest {

    @Test
    public void openedOrderPushShowsTheOrderOverTheScreenAndItIsGrabbed() {
        riderWithFix("13800000001");
        MainActivity main = start(MainActivity.class);
        startWork(main);
        push("opened", "1", "R202401010002");
        waitFor(() -> screen(main).contains("南京东路小吃店"));
        // The labels must appear next to each other in this order, separated by newlines.
        assertTrue(screen(main).contains("帮我买\n开启\n语音\n15.00"));
        tap(main, "立即抢单");
        assertEquals("抢单成功", lastToast());
        assertEquals("R202401010002", started(main, UserOrderIngDetailActivity.class).getStringExtra("no"));
        // The pending count rises to two: the grabbed order joins the one this rider already held,
        // which WorkTest shows as a count of one.
        waitFor(() -> screen(main).contains("待完成(2)"));
    }

    @Test
    public void grabFromAPushOfAnOrderAlreadyTakenSaysSo() throws Exception {
        riderWithFix("13800000001");
        MainActivity main = start(MainActivity.class);
        startWork(main);
        push("opened", "1", "R202401010002");
        waitFor(() -> screen(main).contains("南京东路小吃店"));
        // The order is marked taken on the server after it is shown but before the tap, so the
        // grab request reaches a server that refuses it.
        setOrder("R202401010002", "status", 3);
        tap(main, "立即抢单");
        assertEquals("手慢了，订单已被抢走", lastToast());
    }

    @Test
    public void openedPushesOpenTheOrderScreenOrTheMessages() {
        login("13800000001");
        push("opened", "3", "R202401010004");
        // getNextStartedActivity removes the intent from the application's queue, so the second
        // push's intent is read fresh below.
        Intent order = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserOrderIngDetailActivity.class.getName(), order.getComponent().getClassName());
        // Robolectric only records the start, so the test launches the screen itself from the
        // recorded intent.
        assertTrue(screen(start(UserOrderIngDetailActivity.class, order)).contains("R202401010004"));
        // Type 2 with an empty id leads to the message list instead of an order.
        push("opened", "2", "");
        Intent messages = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MsgListActivity.class.getName(), messages.getComponent().getClassName());
    }

    @Test
    public void imageCheckPushAsksForAPhotoOfTheRider() throws Exception {
        riderWithFix("13800000001");
        // This fake camera activity answers ACTION_IMAGE_CAPTURE in the default category, so the
        // capture intent resolves to something.
        ComponentName camera = new ComponentName("camera.app", "camera.app.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
        MainActivity main = start(MainActivity.class);
        // The kind is notification, not opened, so nothing starts by itself; the test taps the
        // prompt on the main screen instead.
        push("notification", "6", "");
        tap(main, "去考核");
        RiderImageCheckActivity check = startNext(main, RiderImageCheckActivity.class);
        waitFor(() -> screen(check).contains("请拍摄一张穿着工作服、携带配送箱的全身照片"));
        tap(check, "提交");
        // Submitting before a photo exists is refused with a toast.
        assertEquals("请上传照片", lastToast());
        check.findViewById(R.id.riderImageView).performClick();
        answerCamera(check);
        tap(check, "提交");
        waitFor(check::isFinishing);
        assertEquals("提交成功", lastToast());
        // After a successful submit, the stored rider-image-check value is "0".
        assertEquals("0", PrefUtils.getRiderImageCheck());
    }

    @Test
    public void noticesAreSpokenOnceInTheOrderTheyCameUntilVoiceIsSwitchedOff() {
        riderWithFix("13800000001");
        MainActivity main = start(MainActivity.class);
        startWork(main);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Cleared so that the queue holds only the services started by the notices below.
        app.clearStartedServices();
        BiConsumer<String, String> notice = (type, text) -> RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.alibaba.sdk.android.push.RECEIVE")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("extraMap", "{\"type\":\"" + type + "\",\"message\":\"" + text + "\"}"));
        notice.accept("2", "您有一条新的系统消息");
        notice.accept("8", "系统为您派了一单");
        notice.accept("2", "请及时查看");
        settle();
        // Robolectric only records the started services: run the one service with those intents, the
        // second notice coming before the engine is ready and the third while the first is spoken.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        // The startIds 1 to 3 match the three queued intents. Creating the service builds the
        // TextToSpeech instance that is taken on the next line.
        ServiceController<SpeakService> speaker = Robolectric.buildService(SpeakService.class, app.getNextStartedService()).create().startCommand(0, 1);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        speaker.withIntent(app.getNextStartedService()).startCommand(0, 2);
        // The engine reports ready between the second and third intents.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        speaker.withIntent(app.getNextStartedService()).startCommand(0, 3);
        // An empty queue here proves there was exactly one service start per notice.
        assertNull(app.getNextStartedService());
        settle();
        // Each text is spoken once, in arrival order, including the one queued before init and the
        // one that arrived while another was being spoken.
        assertEquals(Arrays.asList("您有一条新的系统消息", "系统为您派了一单", "请及时查看"), shadowOf(tts).getSpokenTextList());
        // The service stops itself once everything queued has been spoken.
        assertTrue(shadowOf(speaker.get()).isStoppedBySelf());
        // Once voice is off, the next notice starts no service at all.
        tap(main, "关闭\n语音");
        notice.accept("8", "不应朗读");
        settle();
        assertNull(app.getNextStartedService());
    }
}
