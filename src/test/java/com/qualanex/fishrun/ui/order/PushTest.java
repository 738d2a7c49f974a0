package com.qualanex.fishrun.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.MediaStore;

import com.qualanex.fishrun.MainActivity;
import com.qualanex.fishrun.R;
import com.qualanex.fishrun.dialog.PrefUtils;
import com.qualanex.fishrun.ui.system.MsgListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends OrderTest {

    @Test
    public void openedOrderPushShowsTheOrderOverTheScreenAndItIsGrabbed() {
        riderWithFix("13800000001");
        MainActivity main = start(MainActivity.class);
        startWork(main);
        push("opened", "1", "R202401010002");
        waitFor(() -> screen(main).contains("南京东路小吃店"));
        assertTrue(screen(main).contains("帮我买\n开启\n语音\n15.00"));
        tap(main, "立即抢单");
        assertEquals("抢单成功", lastToast());
        assertEquals("R202401010002", started(main, UserOrderIngDetailActivity.class).getStringExtra("no"));
        waitFor(() -> screen(main).contains("待完成(2)"));
    }

    @Test
    public void openedPushesOpenTheOrderScreenOrTheMessages() {
        login("13800000001");
        push("opened", "3", "R202401010004");
        Intent order = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserOrderIngDetailActivity.class.getName(), order.getComponent().getClassName());
        assertTrue(screen(start(UserOrderIngDetailActivity.class, order)).contains("R202401010004"));
        push("opened", "2", "");
        Intent messages = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MsgListActivity.class.getName(), messages.getComponent().getClassName());
    }

    @Test
    public void imageCheckPushAsksForAPhotoOfTheRider() throws Exception {
        riderWithFix("13800000001");
        ComponentName camera = new ComponentName("camera.app", "camera.app.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
        MainActivity main = start(MainActivity.class);
        push("notification", "6", "");
        tap(main, "去考核");
        RiderImageCheckActivity check = startNext(main, RiderImageCheckActivity.class);
        waitFor(() -> screen(check).contains("请拍摄一张穿着工作服、携带配送箱的全身照片"));
        tap(check, "提交");
        assertEquals("请上传照片", lastToast());
        check.findViewById(R.id.riderImageView).performClick();
        answerCamera(check);
        tap(check, "提交");
        waitFor(check::isFinishing);
        assertEquals("提交成功", lastToast());
        assertEquals("0", PrefUtils.getRiderImageCheck());
    }
}
