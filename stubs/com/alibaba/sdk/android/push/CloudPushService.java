// Stand-in for the AliCloud push SDK (com.alibaba.sdk.android.push), which is not served: the push
// service. No network; it keeps the device id it generates on register and the bound alias, and
// answers each call with onSuccess.
package com.alibaba.sdk.android.push;

import android.content.Context;

import java.util.UUID;

public class CloudPushService {
    private String deviceId;
    private String alias;

    /**
     * Answers onSuccess at once and never calls onFailed, while the SDK registers over the network
     * and can fail.
     */
    public void register(Context context, CommonCallback callback) {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onSuccess("success");
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void addAlias(String alias, CommonCallback callback) {
        this.alias = alias;
        callback.onSuccess(alias);
    }

    /** A null alias removes whichever alias is bound. */
    public void removeAlias(String alias, CommonCallback callback) {
        if (alias == null || alias.equals(this.alias)) {
            this.alias = null;
        }
        callback.onSuccess(alias);
    }
}
