// Stand-in for KeepLive (com.fanjun.keeplive), which is not served. A plain stand-in: it keeps no
// process alive; startWork keeps the foreground notification (read by the app and by
// NotificationClickReceiver) and tells the service it is working.
package com.fanjun.keeplive;

import android.app.Application;

import com.fanjun.keeplive.config.ForegroundNotification;
import com.fanjun.keeplive.config.KeepLiveService;

public final class KeepLive {
    public enum RunMode {
        ROGUE
    }

    public static ForegroundNotification foregroundNotification;

    public static void startWork(Application application, RunMode runMode,
                                 ForegroundNotification notification, KeepLiveService keepLiveService) {
        foregroundNotification = notification;
        // Called at once here, while the library calls it from its keep-alive service once that
        // service has started.
        keepLiveService.onWorking();
    }
}
