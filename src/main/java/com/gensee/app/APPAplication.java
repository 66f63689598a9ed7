/*
 * Prepares the app process before any activity runs. It installs multidex, keeps the application
 * context in a static field, and initializes logging, resources and preferences. It then starts
 * the X5 web engine and the Bugly upgrade and patch SDK. The Bugly setup puts listeners and
 * upgrade-dialog settings on static Beta fields before Bugly.init is called. The nested listener
 * classes only log download, upgrade and patch events under one tag; the dialog lifecycle listener
 * is the exception and rewrites the upgrade dialog on resume.
 */
package com.gensee.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.gensee.common.GenseeConfig;
import com.gensee.eschool.R;
import com.gensee.utils.GSGuardUtils;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.PreferUtil;
import com.gensee.utils.ResManager;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;
import com.tencent.bugly.beta.interfaces.BetaPatchListener;
import com.tencent.bugly.beta.ui.UILifecycleListener;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;
import com.tencent.smtt.sdk.QbSdk;

import java.util.Locale;

public class APPAplication extends Application {
    private static final String TAG = "APPAplication";

    public static final int APP_NORMAL = 0;
    public static final int APP_FORCE_KILLED = -1;
    /**
     * This is a static field, so it returns to APP_FORCE_KILLED each time a new process loads the
     * class; none of the code here changes it.
     */
    public static int appStatus = APP_FORCE_KILLED;

    /**
     * Assigned in onCreate, so code that reads it before onCreate reaches that line gets null.
     */
    public static Context appContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Done here rather than in onCreate so that secondary dex files can be loaded before any
        // other application code touches classes stored in them.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {

        super.onCreate();

        System.err.println("APPAplication oncreate");

        // Runs first, before appContext is assigned and before the helpers below are initialized.
        GSGuardUtils.getinstance().exitWhenNotSafe(this);
        appContext = getApplicationContext();
        // Logging, resources and preferences all take the context assigned just above, so that
        // assignment has to come first.
        GenseeLog.initLog(appContext);
        GenseeConfig.isTwoStep = false;
        ResManager.getIns().init(appContext);
        PreferUtil.initPref(appContext);

        initX5();
        initBugly();
    }


    private void initX5() {
        // The callback only logs whether the view layer finished initializing; the core-finished
        // notification is ignored.
        QbSdk.PreInitCallback cb= new QbSdk.PreInitCallback() {


            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5内核初始化完成的回调
                Log.e("app", " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };

        QbSdk.initX5Environment(appContext, cb);
    }


    /**
     * 初始化bugly
     */
    private void initBugly() {

        /**** 注册升级状态的回调 *****/
        Beta.betaPatchListener = new MyBetaPatchListener();
        // The three listeners and the dialog configuration are set on static Beta fields before
        // Bugly.init, so the SDK already has them when it starts.
        Beta.downloadListener = new MyBetaDownloadListener();
        Beta.upgradeStateListener = new MyBetaUpgradeStateListener();
        configCustomUpgrade();
        // Marks this device as not a development device before the SDK is initialized.
        Bugly.setIsDevelopmentDevice(this, false);
        Bugly.init(this, "YOUR_BUGLY_APP_ID", false);
    }

    private void configCustomUpgrade() {
        // 这里是修改更新弹框的布局
        Beta.upgradeDialogLayoutId = R.layout.gs_upgrade_dialog;

        Beta.strUpgradeDialogCancelBtn = "暂不更新";
        // 更新弹框的生命周期回调的监听
        Beta.upgradeDialogLifecycleListener = new UILifecycleListener<UpgradeInfo>() {
            @Override
            public void onCreate(Context context, View view, UpgradeInfo upgradeInfo) {

            }

            @Override
            public void onStart(Context context, View view, UpgradeInfo upgradeInfo) {

            }

            @Override
            public void onResume(Context context, View view, UpgradeInfo upgradeInfo) {
                // Runs every time the dialog resumes, so the changes below are reapplied each time
                // it returns to the foreground.
                GenseeLog.i(TAG, "upgradeDialogLifecycleListener onResume");
                view.findViewWithTag("beta_upgrade_info").setVisibility(View.GONE);
                // For example, an upgradeInfo with upgradeType 2 sets f and hides
                // gs_iv_bottom_center. An upgradeType of 1, or a null upgradeInfo, leaves that
                // view visible.
                boolean f = false;
                TextView textView = (TextView) view.findViewWithTag("beta_upgrade_feature");
                if (upgradeInfo != null) {
                    GenseeLog.i(TAG, "upgradeDialogLifecycleListener versionName:" + upgradeInfo.versionName + ",upgradeType:" + upgradeInfo.upgradeType + ",newFeature:" + upgradeInfo.newFeature + ",title:" + upgradeInfo.title);
                    if (upgradeInfo.upgradeType == 2) {
                        f = true;
                    }
                }
                if (f) {
                    view.findViewById(R.id.gs_iv_bottom_center).setVisibility(View.GONE);
                }
                // The feature text is always replaced with this fixed prompt, whatever newFeature
                // contains.
                textView.setText("示例应用有更新，是否立即升级到最新版本？");
            }

            @Override
            public void onPause(Context context, View view, UpgradeInfo upgradeInfo) {

            }

            @Override
            public void onStop(Context context, View view, UpgradeInfo upgradeInfo) {

            }

            @Override
            public void onDestroy(Context context, View view, UpgradeInfo upgradeInfo) {

            }
        };
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Pairs with the Beta setup done in onCreate.
        Beta.unInit();
    }

    /**
     * 下载任务的回调
     */
    private class MyBetaDownloadListener implements DownloadListener {

        /**
         * Each callback only logs a fixed message; the task, error code and message are not
         * inspected.
         */
        @Override
        public void onReceive(DownloadTask downloadTask) {
            GenseeLog.i(TAG, "downloadListener receive apk file");
        }

        @Override
        public void onCompleted(DownloadTask downloadTask) {
            GenseeLog.i(TAG, "downloadListener download apk file success");
        }

        @Override
        public void onFailed(DownloadTask downloadTask, int i, String s) {
            GenseeLog.i(TAG, "downloadListener download apk file fail");
        }
    }

    /**
     * 更新策略的回调
     */
    private class MyBetaUpgradeStateListener implements UpgradeStateListener {

        /**
         * The boolean flag passed to each of these callbacks is ignored; only a fixed message is
         * logged.
         */
        @Override
        public void onUpgradeFailed(boolean b) {
            GenseeLog.i(TAG, "upgradeStateListener upgrade fail");
        }

        @Override
        public void onUpgradeSuccess(boolean b) {
            GenseeLog.i(TAG, "upgradeStateListener upgrade success");
        }

        @Override
        public void onUpgradeNoVersion(boolean b) {
            GenseeLog.i(TAG, "upgradeStateListener upgrade has no new version");
        }

        @Override
        public void onUpgrading(boolean b) {
            GenseeLog.i(TAG, "upgradeStateListener upgrading");
        }

        @Override
        public void onDownloadCompleted(boolean b) {
            GenseeLog.i(TAG, "upgradeStateListener download apk file success");
        }
    }

    /**
     * 补丁回调接口
     */
    private class MyBetaPatchListener implements BetaPatchListener {

        @Override
        public void onPatchReceived(String patchFileUrl) {
            GenseeLog.i(TAG, "onPatchReceived 补丁下载地址" + patchFileUrl);
        }

        @Override
        public void onDownloadReceived(long savedLength, long totalLength) {
            // Multiplies before dividing, in long arithmetic, so the percentage is not truncated
            // to 0. For example, savedLength 512 and totalLength 2048 give 51200 / 2048 = 25,
            // logged as the downloading string followed by "25%". A totalLength of 0 logs 0%
            // instead of dividing by zero.
            GenseeLog.i(TAG, "onDownloadReceived " + String.format(Locale.getDefault(),
                    "%s %d%%",
                    Beta.strNotificationDownloading,
                    (int) (totalLength == 0 ? 0 : savedLength * 100 / totalLength)));
        }

        @Override
        public void onDownloadSuccess(String msg) {
            GenseeLog.i(TAG, "onDownloadSuccess 补丁下载成功 msg:" + msg);
        }

        @Override
        public void onDownloadFailure(String msg) {
            GenseeLog.i(TAG, "onDownloadFailure 补丁下载失败 msg:" + msg);
        }

        @Override
        public void onApplySuccess(String msg) {
            GenseeLog.i(TAG, "onApplySuccess 补丁应用成功 msg:" + msg);
        }

        @Override
        public void onApplyFailure(String msg) {
            GenseeLog.i(TAG, "onApplyFailure 补丁应用失败 msg:" + msg);
        }

        /**
         * Rollback notifications are accepted, but nothing is logged or changed.
         */
        @Override
        public void onPatchRollback() {

        }
    }

}
