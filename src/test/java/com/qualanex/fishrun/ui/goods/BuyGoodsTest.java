/*
 * Exercises ordering rider equipment on BuyGoodsActivity, covering the delivery form, the
 * three-level region picker, the size choice and the two payment choices. Both tests log in the
 * same rider and fill the form through views and taps. The first test follows a complete form to
 * payment and to the user centre's purchase state. The second checks that missing details are
 * refused one at a time, each with its own toast, in the order name, region, size.
 */
package com.qualanex.fishrun.ui.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.qualanex.fishrun.AppTest;
import com.qualanex.fishrun.R;
import com.qualanex.fishrun.ui.user.UserCenterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class BuyGoodsTest extends AppTest {

    /**
     * Collects every ListView under the view depth-first, in child order, so the picker's lists
     * come out in a fixed order.
     */
    private static void lists(View view, List<ListView> out) {
        if (view instanceof ListView) out.add((ListView) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) lists(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Picks province, city and district in the region picker by their positions. */
    private static void pickRegion(BuyGoodsActivity activity, int... positions) {
        // Clicking the region row opens an AlertDialog, and the most recent one is taken to be the
        // picker.
        activity.findViewById(R.id.cityll).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<ListView> lists = new ArrayList<>();
        lists(picker.getWindow().getDecorView(), lists);
        // Each list is clicked in turn, with the position passed as both position and id; exactly
        // three positions are needed, and the picker must hold at least three lists.
        for (int i = 0; i < 3; i++) lists.get(i).performItemClick(null, positions[i], positions[i]);
    }

    @Test
    public void equipmentOrderStaysUnpaidWithoutAPaymentApp() {
        login("13800000002");
        BuyGoodsActivity activity = start(BuyGoodsActivity.class);
        waitFor(() -> screen(activity).contains("骑手配送箱"));
        assertEquals("148.00", text(activity, R.id.allPriceTv));
        ((EditText) activity.findViewById(R.id.nameEt)).setText("王新手");
        ((EditText) activity.findViewById(R.id.phoneEt)).setText("13800000002");
        ((EditText) activity.findViewById(R.id.addressEt)).setText("世纪大道100号");
        pickRegion(activity, 1, 0, 2);
        assertEquals("上海市上海市浦东新区", text(activity, R.id.cityTv));
        tap(activity, "选择尺码");
        tap(activity, "L");
        tap(activity, "确定");
        assertEquals("L", text(activity, R.id.choseSizeTv));

        // With neither payment app installed, each attempt ends in a toast and the screen stays
        // open.
        tap(activity, "立即购买");
        tap(activity, "支付宝");
        waitFor(() -> "您未安装支付宝~".equals(lastToast()));
        tap(activity, "立即购买");
        tap(activity, "微信");
        waitFor(() -> "您未安装微信~".equals(lastToast()));
        assertFalse(activity.isFinishing());

        // After the failed payments, the user centre still shows the equipment as not bought.
        UserCenterActivity center = start(UserCenterActivity.class);
        waitFor(() -> screen(center).contains("未购买"));
    }

    @Test
    public void missingDeliveryDetailsAreRefusedInOrder() {
        login("13800000002");
        BuyGoodsActivity activity = start(BuyGoodsActivity.class);
        tap(activity, "立即购买");
        assertEquals("请输入收货人姓名", lastToast());
        ((EditText) activity.findViewById(R.id.nameEt)).setText("王新手");
        ((EditText) activity.findViewById(R.id.phoneEt)).setText("13800000002");
        tap(activity, "立即购买");
        assertEquals("请选择收货人地区", lastToast());
        pickRegion(activity, 0, 0, 0);
        ((EditText) activity.findViewById(R.id.addressEt)).setText("长安街1号");
        tap(activity, "立即购买");
        assertEquals("请选择尺码", lastToast());
        // Confirming the size sheet without choosing keeps the refusal, and the size options stay
        // on screen.
        tap(activity, "选择尺码");
        tap(activity, "确定");
        assertEquals("请选择尺码", lastToast());
        assertTrue(screen(activity).contains("XXL"));
    }
}
