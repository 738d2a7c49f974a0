/*
 * Tests of starting and stopping work on the main screen. The first test follows a qualified rider
 * through the battery prompt into the order pool, stops, and checks the pending tab. The second
 * walks an unqualified rider through each missing qualification, changing one rider field on the
 * server per step. It checks that each tap shows exactly one matching dialog and opens the right
 * screen.
 */
package com.qualanex.fishrun.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.PowerManager;
import android.widget.TextView;

import com.qualanex.fishrun.MainActivity;
import com.qualanex.fishrun.ui.goods.BuyGoodsActivity;
import com.qualanex.fishrun.ui.user.AuthActivity;
import com.qualanex.fishrun.ui.user.UserClassActivity;
import com.qualanex.fishrun.ui.user.UserDepositActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


public class WorkTest extends OrderTest {

    @Test
    public void riderStartsWorkSeesThePoolAndStops() {
        riderWithFix("13800000001");
        MainActivity main = start(MainActivity.class);
        assertTrue(screen(main).contains("积分规则更新"));
        // Guards against a message object shown through its toString instead of its title.
        assertFalse(screen(main).contains("MessageBean("));
        tap(main, "开始接单");
        assertTrue(screen(main).contains("检测到您未开启白名单开启后可\n保持应用后台运行,方便完成配送"));
        tap(main, "以后再说");
        waitFor(() -> screen(main).contains("人民广场东门"));
        assertTrue(screen(main).contains("接单中\n收工"));
        tap(main, "收工");
        waitFor(() -> screen(main).contains("暂无数据"));
        assertTrue(screen(main).contains("开始接单"));
        assertFalse(screen(main).contains("人民广场东门"));
        touch(main, "待完成(1)");
        waitFor(() -> screen(main).contains("陕西北路花店"));
        // The selected tab's text is drawn at 18 and the unselected one at 15, compared with no
        // tolerance.
        assertEquals(18f, ((TextView) find(main.getWindow().getDecorView(), "待完成(1)")).getTextSize(), 0f);
        assertEquals(15f, ((TextView) find(main.getWindow().getDecorView(), "抢单中心")).getTextSize(), 0f);
    }

    @Test
    public void riderMissingAQualificationIsSentToGetItInsteadOfWorking() throws Exception {
        riderWithFix("13800000002");
        Context app = RuntimeEnvironment.getApplication();
        // Whitelisted up front so the battery prompt cannot appear between the qualification
        // dialogs.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        MainActivity main = start(MainActivity.class);
        // The first missing qualification is already reported when the main screen starts.
        assertTrue(screen(main).contains("您还未实名认证，暂不能接单"));
        tap(main, "稍后再说");
        // Each row holds a rider field, its new value, the expected message, the button to press,
        // and the screen that button should open (null for none). Setting a field clears one step
        // and exposes the next missing one, so the rows depend on this order.
        Object[][] steps = {
                {"auth_status", 0, "您还未实名认证，暂不能接单", "立即认证", AuthActivity.class},
                {"auth_status", 2, "请购买装备后接单", "立即购买", BuyGoodsActivity.class},
                {"buy_equip", 2, "请耐心等待平台审核发货并确认收货后进行接单", "我知道了", null},
                {"buy_equip", 1, "您还未通过考试，\n请考试合格后再开始接单哦~", "立即考试", UserClassActivity.class},
                {"exam_pass", 1, "为保障您与客户的权益，\n请您交纳保障金后开始接单", "立即交纳", UserDepositActivity.class}};
        for (Object[] step : steps) {
            setRider(1, (String) step[0], (Integer) step[1]);
            tap(main, "开始接单");
            String shown = screen(main);
            assertTrue((String) step[2], shown.contains((String) step[2]));
            // Equal first and last positions mean the message appears exactly once, so a tap never
            // stacks a second dialog.
            assertEquals("one dialog a tap", shown.indexOf((String) step[2]), shown.lastIndexOf((String) step[2]));
            tap(main, (String) step[3]);
            if (step[4] == null) assertNull(shadowOf(main).getNextStartedActivity());
            else assertEquals(((Class<?>) step[4]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // After all the steps, the rider has still not started work.
        assertFalse(screen(main).contains("收工"));
    }
}
