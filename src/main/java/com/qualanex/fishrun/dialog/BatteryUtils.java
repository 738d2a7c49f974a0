/*
 * Checks and requests the app's exemption from Android battery optimization. Both methods take the
 * package name from AppUtils.getApp(), so the passed Context only supplies the power service or
 * starts the system settings screen.
 */
package com.qualanex.fishrun.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import com.solrebex.toolslibrary.utils.AppUtils;
import com.solrebex.toolslibrary.utils.LogUtils;

public class BatteryUtils {

    //是否进行了省电设置
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Without a power service the result stays false.
        if (powerManager != null) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(AppUtils.getApp().getPackageName());
        }
        return isIgnoring;
    }

    // 进行省电设置
    public static void requestIgnoreBatteryOptimizations(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + AppUtils.getApp().getPackageName()));
            // Failures to launch, such as no activity handling the action, are logged and
            // swallowed, so callers learn nothing.
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e("sssssss",e.toString());
            e.printStackTrace();
        }
    }
}
