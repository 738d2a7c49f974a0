// Stand-in for the AliCloud push SDK (com.alibaba.sdk.android.push), which is not served: the callback of its calls.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
