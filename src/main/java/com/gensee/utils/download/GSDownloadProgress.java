/*
 * Shows a horizontal, cancelable progress dialog that downloads an APK through GSFileDownloader
 * once the dialog is created, then launches the system installer when the download succeeds. Each
 * download callback is routed through runOnUi, which posts to the host Activity's UI thread,
 * before it updates the bar, shows a toast or dismisses the dialog.
 */
package com.gensee.utils.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;

import java.io.File;

public class GSDownloadProgress extends ProgressDialog {

    public GSDownloadProgress(Context context) {
        super(context);
    }

    @Override
    public void show() {
        setProgressStyle(STYLE_HORIZONTAL);
        setTitle("应用升级中...");
        setCancelable(true);
        setMax(100);
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The download starts in onCreate, which runs on the first show, so constructing the
        // dialog alone does not start it.
        GSFileDownloader.startDownLoad(getContext(), "https://www.pgyer.com/apiv1/app/install?_api_key=YOUR_API_KEY&aKey=YOUR_APP_KEY", "eschool.apk", new GSFileDownloadListener() {
            @Override
            public void onSuccess(final String filePath) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "下载成功", Toast.LENGTH_SHORT).show();
                        dismiss();
                        startInstallApk(filePath);
                    }
                });
            }

            @Override
            public void onFail(String reason) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "下载失败", Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                });
            }

            @Override
            public void onProgress(long total, long now) {
                // Progress that arrives after the dialog is dismissed is dropped.
                if (!isShowing()) {
                    return;
                }
                // Computed in double to avoid integer division; for example total 2048 and now 512
                // give 0.25 times 100, a percent of 25.
                final int nowPercent = (int) (((double) now / (double) total) * 100);
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        setProgress(nowPercent);
                    }
                });
            }
        });
    }

    private void startInstallApk(final String filePath) {
        GenseeLog.i("startInstallApk filePath:" + filePath);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(filePath);
        Uri uri = null;
        // Below Android N a plain file URI works; from N on, file URIs cannot be shared with other
        // apps, so a content URI from the FileProvider registered as package name plus
        // ".fileProvider" is used, and read permission is granted to the installer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
        } else {
            String authority = getContext().getApplicationContext().getPackageName() + ".fileProvider";
            uri = FileProvider.getUriForFile(getContext(), authority, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        getContext().startActivity(intent);
    }

    private void runOnUi(Runnable runnable) {
        // The dialog's Context must resolve to an Activity, since runOnUiThread comes from the
        // Activity.
        GenseeUtils.getActivityFromContext(getContext()).runOnUiThread(runnable);
    }
}
