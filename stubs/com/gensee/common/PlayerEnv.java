// Stand-in for the live SDK's native environment set-up (the real one loads the native engine
// libraries and configures audio before a room is joined).
package com.gensee.common;

import android.content.Context;

import com.gensee.taskret.OnTaskRet;

/**
 * Prepares the engine for a join. Here there is nothing to load, so the set-up succeeds whenever a
 * context is given; the result is reported on the calling thread.
 */
public class PlayerEnv {

    public static void init(boolean isVod, int serviceType, int audioSampleRate, Context context, OnTaskRet taskRet) {
        boolean ok = context != null;
        if (taskRet != null) {
            taskRet.onTaskRet(ok, 0, ok ? "" : "no context");
        }
    }
}
