// Stand-in for appupdate (com.azhon.appupdate): downloads the apk with okhttp into the app's cache dir,
// then offers it with an ACTION_VIEW install intent.
package com.azhon.appupdate.manager;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {
    private final Context context;
    private String apkName = "update.apk", apkUrl;
    private int smallIcon;
    private boolean showNewerToast;

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DownloadManager getInstance(Context context) {
        // This stub returns a new manager on each call, while the library's getInstance keeps one
        // shared instance.
        return new DownloadManager(context);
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
        this.showNewerToast = showNewerToast;
        return this;
    }

    /** The install intent uses a file Uri, so no provider authority is needed. */
    public DownloadManager setAuthorities(String authorities) {
        return this;
    }

    public void download() {
        if (showNewerToast) Toast.makeText(context, "正在后台下载新版本", Toast.LENGTH_SHORT).show();
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        final File apk = new File(dir, apkName);
        final Handler main = new Handler(Looper.getMainLooper());
        new OkHttpClient().newCall(new Request.Builder().url(apkUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response; OutputStream out = new FileOutputStream(apk)) {
                    if (!r.isSuccessful()) throw new IOException("HTTP " + r.code());
                    r.body().byteStream().transferTo(out);
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                main.post(() -> done(apk));
            }
        });
    }

    private void done(File apk) {
        // This posts only a completion notification, while the library also shows download
        // progress in its notification.
        context.getSystemService(NotificationManager.class).notify(apkName.hashCode(), new NotificationCompat.Builder(context)
                .setSmallIcon(smallIcon).setContentTitle(apkName).setContentText("下载完成").build());
        context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }
}
