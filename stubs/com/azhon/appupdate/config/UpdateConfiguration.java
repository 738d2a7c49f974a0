// Stand-in for the app updater (com.azhon.appupdate), which is not served: settings for
// DownloadManager. This stand-in uses the forced-upgrade flag (the dialog cannot be dismissed) and
// the log flag; it has no install page, progress notification, toast or styled buttons, so those
// settings are accepted and not used.
package com.azhon.appupdate.config;

public class UpdateConfiguration {
    private boolean enableLog;
    private boolean forcedUpgrade;

    public UpdateConfiguration setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }

    public UpdateConfiguration setJumpInstallPage(boolean jumpInstallPage) {
        return this;
    }

    public UpdateConfiguration setDialogButtonTextColor(int color) {
        return this;
    }

    public UpdateConfiguration setShowNotification(boolean showNotification) {
        return this;
    }

    public UpdateConfiguration setShowBgdToast(boolean showBgdToast) {
        return this;
    }

    public UpdateConfiguration setForcedUpgrade(boolean forcedUpgrade) {
        this.forcedUpgrade = forcedUpgrade;
        return this;
    }

    public boolean isEnableLog() {
        return enableLog;
    }

    public boolean isForcedUpgrade() {
        return forcedUpgrade;
    }
}
