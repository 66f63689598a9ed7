// Stand-in for Tencent Bugly's DownloadTask (an APK download of the upgrade SDK).
package com.tencent.bugly.beta.download;

public class DownloadTask {
}
