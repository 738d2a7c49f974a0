// Stand-in for the AliCloud push SDK (com.alibaba.sdk.android.push), which is not served: the entry
// point that hands out the one push service.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static final CloudPushService SERVICE = new CloudPushService();

    /** There is no push channel to open here. */
    public static void init(Context applicationContext) {
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
