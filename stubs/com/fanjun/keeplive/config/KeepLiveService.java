// Stand-in for KeepLive (com.fanjun.keeplive), which is not served: the app's keep-alive callbacks.
package com.fanjun.keeplive.config;

public interface KeepLiveService {
    void onWorking();

    void onStop();
}
