/*
 * Checks a remote version file and, when it lists a newer version than the installed one, asks the
 * user on the top activity whether to upgrade. On confirmation the APK is downloaded on a
 * background thread into the cache directory, and then the system installer is launched. The
 * forceUpgrade field is set by the version response and read later by the dialog and by install,
 * so checkVersion must run before any download. When the upgrade is forced, the user cannot keep
 * the old version: cancelling kills the process, and so does launching the installer.
 */
package com.gensee.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.gensee.app.ActivityManager;
import com.gensee.net.AbsHandler;
import com.gensee.net.AbsHttpAction;
import com.gensee.net.ServerAddress;
import com.gensee.net.StreamRes;
import com.gensee.net.StringRes;
import com.gensee.ui.BaseActivity;
import com.gensee.utils.FileUtil;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class GSAppUpgrade {
    private static final String TAG = "GSAppUpgrade";
    /**
     * The response is expected to be JSON with an "android" object holding "version",
     * "forceUpgrade" and "appUrl".
     */
    private final String VERSION_URL = "https://download.upgrade.example/download/app4.5/eschool/app.ver";
    private Context context;
    /**
     * Raw "forceUpgrade" value from the latest response; only "1" counts as forced. It is written
     * in the response callback and read on the download thread by install.
     */
    private String forceUpgrade;

    public GSAppUpgrade(Context context) {
        this.context = context;
    }

    public void checkVersion() {

        // The override only forwards to super, so this behaves like a plain AbsHttpAction built
        // with a null argument.
        AbsHttpAction absHttpAction = new AbsHttpAction(null) {
            @Override
            public void doGetRequest(String urlString, StringRes stringRes) {
                super.doGetRequest(urlString, stringRes);
            }

        };

        // The request is asynchronous and nothing is returned; a connection error is only logged,
        // so a failed check shows nothing to the user.
        absHttpAction.doGetRequest(ServerAddress.of(VERSION_URL), new StringRes() {
            @Override
            public void onRes(String s) {
                JSONObject obj = AbsHandler.getJSONObj(AbsHandler.converToJson(s), "android");
                String versionName = AbsHandler.getJsonString(obj, "version");
                forceUpgrade = AbsHandler.getJsonString(obj, "forceUpgrade");
                final String apkUrl = AbsHandler.getJsonString(obj, "appUrl");
                String localVersionName = GenseeUtils.getVersionName(context);
                // Example: local "4.5.1" against remote "4.5.10" compares 1 with 10, gives a
                // negative result and prompts; an equal or newer local version prompts nothing.
                if (compareVersion(localVersionName, versionName) < 0) {
                    // The dialog needs an activity, so if none is on top the prompt is skipped;
                    // the cast requires the top activity to be a BaseActivity.
                    final BaseActivity activity = (BaseActivity) ActivityManager.getIns().getTopActivity();
                    if (activity != null) {
                        // Dialog work is posted to the UI thread, since Android views may only be
                        // touched there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String updateStr = context.getString(ResManager.getStringId("gs_upgrade_now"));
                                String tipStr;
                                String cancelStr = context.getString(ResManager.getStringId("gs_upgrade_continue"));
                                DialogInterface.OnClickListener cancelListener;
                                // In the forced case both the message and the negative button
                                // change, and that button exits the app instead of just closing
                                // the dialog.
                                if ("1".equals(forceUpgrade)) {
                                    tipStr = context.getString(ResManager.getStringId("gs_upgrade_force_msg"));
                                    cancelStr = context.getString(ResManager.getStringId("diagnose_exit_app"));
                                    cancelListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            ActivityManager.getIns().killProcess();
                                        }
                                    };
                                } else {
                                    tipStr = context.getString(ResManager.getStringId("gs_upgrade_msg"));
                                    cancelListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    };
                                }

                                // The positive button shows a progress dialog before starting the
                                // download; install or onConnectError later hides it.
                                activity.showDialog(null, tipStr, updateStr, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.showProgressDialog(context.getString(
                                                ResManager.getStringId("gs_upgrade_downloading")));
                                        downLoadApk(apkUrl);
                                    }
                                }, cancelStr, cancelListener, null);
                            }
                        });
                    }
                }
            }

            @Override
            public void onConnectError(int code, String s) {
                GenseeLog.w(TAG, "checkVersion onConnectError " + s);
            }
        });
    }

    /**
     * Each call starts a new thread, and every download is written to the same fixed file name in
     * the "upgrade" cache directory.
     */
    private void downLoadApk(final String url) {
        new Thread() {
            @Override
            public void run() {
                AbsHttpAction.getStream(url, new StreamRes() {
                    @Override
                    public void onRes(InputStream inputStream) throws Throwable {
                        String cachDir = FileUtil.getCachDir(context, "upgrade");
                        String apkPath = cachDir + File.separator + "eschool.apk";

                        File apkFile = new File(apkPath);
                        // FileOutputStream truncates an existing file, so an earlier download is
                        // replaced rather than appended to.
                        if (!apkFile.exists()) {
                            apkFile.createNewFile();
                        }
                        // Copies in 2 KB chunks until read returns -1 at end of stream.
                        byte[] byteArr = new byte[1024 * 2];
                        FileOutputStream fos = new FileOutputStream(apkFile);
                        try {
                            int len = 0;
                            while ((len = inputStream.read(byteArr)) != -1) {
                                fos.write(byteArr, 0, len);
                            }
                            fos.flush();
                        } finally {
                            fos.close();
                        }

                        install(apkPath);
                    }

                    @Override
                    public void onConnectError(int i, String s) {
                        GenseeLog.w(TAG, "downLoadApk onConnectError " + i + " s = " + s);
                        // Hides the progress dialog so the screen does not stay blocked after a
                        // failed download.
                        dissmissProgress();
                    }
                });
            }
        }.start();
    }

    /**
     * Called from the download thread, so the dismissal is posted to the UI thread; it does
     * nothing if no activity is on top.
     */
    private void dissmissProgress() {
        final BaseActivity activity = (BaseActivity) ActivityManager.getIns().getTopActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.dismissProgressDialog();
            }
        });
    }

    /**
     * Dot-separated segments are compared left to right, and missing segments count as "0", so
     * "4.5" equals "4.5.0". Each pair is compared as integers; if either is not an integer, they
     * are compared as strings, e.g. "2b" against "10" uses string order. The first unequal pair
     * decides the sign (negative means a is older).
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i].trim() : "0";
            String y = i < pb.length ? pb[i].trim() : "0";
            int c;
            try {
                c = Integer.valueOf(x).compareTo(Integer.valueOf(y));
            } catch (NumberFormatException e) {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Hides the progress dialog first, then asks the system to open the APK with the
     * package-archive MIME type.
     */
    private void install(String apkPath) {
        dissmissProgress();
        File apkFile = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required because the stored context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apkFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }

        // A failure to start the installer is only printed; a forced upgrade still kills the
        // process afterwards.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ("1".equals(forceUpgrade)) {
            ActivityManager.getIns().killProcess();
        }
    }
}
