// Stand-in for Tencent Bugly's Beta (upgrade and patch settings). The app sets its listeners and
// dialog settings here; with no Bugly back end nothing calls them.
package com.tencent.bugly.beta;

import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.interfaces.BetaPatchListener;
import com.tencent.bugly.beta.ui.UILifecycleListener;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;

public class Beta {
    public static BetaPatchListener betaPatchListener;
    public static DownloadListener downloadListener;
    public static UpgradeStateListener upgradeStateListener;
    public static int upgradeDialogLayoutId;
    public static String strUpgradeDialogCancelBtn;
    public static UILifecycleListener<UpgradeInfo> upgradeDialogLifecycleListener;
    public static String strNotificationDownloading = "正在下载";

    public static void unInit() {
        betaPatchListener = null;
        downloadListener = null;
        upgradeStateListener = null;
        upgradeDialogLifecycleListener = null;
    }
}
