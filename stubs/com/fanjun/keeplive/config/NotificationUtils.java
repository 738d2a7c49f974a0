// Stand-in for KeepLive (com.fanjun.keeplive), which is not served: builds the foreground
// notification on channel "1" (the channel App creates); tapping it broadcasts the given intent.
package com.fanjun.keeplive.config;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class NotificationUtils {
    public static Notification createNotification(Context context, String title, String text, int iconRes, Intent intent) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, "1")
                : new Notification.Builder(context);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return builder.setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(iconRes)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
    }
}
