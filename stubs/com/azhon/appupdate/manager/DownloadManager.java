// Stand-in for the app updater (com.azhon.appupdate), which is not served: download() shows a dialog
// with the new version's name, size and description; on "升级" it downloads the apk with OkHttp into
// the app's external files dir (getExternalFilesDir(null)/apkName). It does not install the apk.
// The newer-version toast is not shown (the caller always passes a newer version code).
package com.azhon.appupdate.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import com.azhon.appupdate.config.UpdateConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {
    private static DownloadManager instance;

    private Context context;
    private String apkName;
    private String apkUrl;
    private int smallIcon;
    private UpdateConfiguration configuration = new UpdateConfiguration();
    private int apkVersionCode;
    private String apkVersionName;
    private String apkSize;
    private String apkDescription;
    private Call call;
    private volatile boolean downloading;

    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager();
        }
        instance.context = context;
        return instance;
    }

    public DownloadManager setApkName(String apkName) {
        this.apkName = apkName;
        return this;
    }

    public DownloadManager setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public DownloadManager setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public DownloadManager setShowNewerToast(boolean showNewerToast) {
        return this;
    }

    public DownloadManager setConfiguration(UpdateConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public DownloadManager setApkVersionCode(int apkVersionCode) {
        this.apkVersionCode = apkVersionCode;
        return this;
    }

    public DownloadManager setApkVersionName(String apkVersionName) {
        this.apkVersionName = apkVersionName;
        return this;
    }

    public DownloadManager setApkSize(String apkSize) {
        this.apkSize = apkSize;
        return this;
    }

    public DownloadManager setApkDescription(String apkDescription) {
        this.apkDescription = apkDescription;
        return this;
    }

    /**
     * Shows the dialog whatever apkVersionCode is. The library first compares it with the
     * installed version code and shows no dialog when it is not newer.
     */
    public void download() {
        boolean forced = configuration.isForcedUpgrade();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setIcon(smallIcon)
                .setTitle("发现新版本 " + apkVersionName)
                .setMessage("新版本大小：" + apkSize + "\n\n" + apkDescription)
                .setCancelable(!forced)
                .setPositiveButton("升级", (dialog, which) -> start());
        if (!forced) {
            builder.setNegativeButton("取消", null);
        }
        builder.show();
    }

    private void start() {
        final File apk = new File(context.getExternalFilesDir(null), apkName);
        call = new OkHttpClient().newCall(new Request.Builder().url(apkUrl).build());
        downloading = true;
        log("download " + apkUrl + " (version " + apkVersionCode + ")");
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloading = false;
                log("download failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code());
                    }
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(apk)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                    downloading = false;
                    log("downloaded to " + apk);
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    private void log(String text) {
        if (configuration.isEnableLog()) {
            Log.d("AppUpdate", text);
        }
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
        downloading = false;
    }
}
