// Stand-in for KeepLive (com.fanjun.keeplive), which is not served: receives the tap on the
// foreground notification (action "CLICK_NOTIFICATION") and passes it to the listener given to
// KeepLive.startWork.
package com.fanjun.keeplive.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fanjun.keeplive.KeepLive;

public final class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("CLICK_NOTIFICATION".equals(intent.getAction()) && KeepLive.foregroundNotification != null) {
            KeepLive.foregroundNotification.getForegroundNotificationClickListener()
                    .foregroundNotificationClick(context, intent);
        }
    }
}
