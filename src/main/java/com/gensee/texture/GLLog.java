/*
 * Static logging shortcuts that forward to GenseeLog, using a fixed tag for debug messages.
 */
package com.gensee.texture;

import com.gensee.utils.GenseeLog;

public class GLLog extends GenseeLog {

    public static void LOGD(String msg) {
        d("GLLog", msg);
    }
    
    public static void LOGE(String tag, String msg) {
        e(tag, msg);
    }
}
