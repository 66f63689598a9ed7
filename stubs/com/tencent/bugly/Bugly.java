// Stand-in for Tencent Bugly (crash report and upgrade SDK). Its back end can't be had: init does
// nothing, so no crash is reported and no upgrade is offered through it.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {

    public static void init(Context context, String appId, boolean isDebug) {
    }

    public static void setIsDevelopmentDevice(Context context, boolean isDevelopmentDevice) {
    }
}
