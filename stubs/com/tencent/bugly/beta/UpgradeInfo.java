// Stand-in for Tencent Bugly's UpgradeInfo (the upgrade offer shown in the upgrade dialog).
package com.tencent.bugly.beta;

public class UpgradeInfo {
    public String title;
    public String newFeature;
    public String versionName;
    public int upgradeType;
}
