/*
 * Shows a delayed "switched to background" toast after an activity pauses, and can end the process
 * when the app looks debugged. onPause adds a task to the shared list and the shared Timer.
 * onResume and onDestroy take the newest task off the list and flag it so it shows nothing. A task
 * that does show its toast removes itself from the list. exitWhenNotSafe exits at once for a
 * debuggable build, then keeps polling for a debugger or tracer on a background thread.
 */
package com.gensee.utils;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Debug;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import top.zibin.luban.R;

public class GSGuardUtils {
    private static final String TAG = "GSGuardUtils";
    /**
     * Created on the first getinstance call and reused after that, so every caller shares one
     * timer and one task list.
     */
    private static GSGuardUtils safeGuardUtils = null;

    private Timer timer = null;
    /**
     * Pending toast tasks, newest last; only the newest is cancelled by onResume or onDestroy.
     */
    private List<MyTimerTask> tasks = null;

    private GSGuardUtils() {
        tasks = new ArrayList<>();

        timer = new Timer();
    }

    public static GSGuardUtils getinstance() {
        if (safeGuardUtils == null) {
            safeGuardUtils = new GSGuardUtils();
        }
        return safeGuardUtils;
    }

    public void onPause(Activity activity) {
        Log.d(TAG, "onPause() called with: activity = [" + activity + "]");

        MyTimerTask task = new MyTimerTask(activity);
        tasks.add(task);
        // The toast fires 720 ms later unless it is flagged first. For example, pausing and then
        // resuming within 720 ms shows nothing.
        timer.schedule(task, 720);
    }

    public void onResume() {
        Log.d(TAG, "onResume() called");
        if (tasks.size() > 0) {
            // The timer still fires after this, but the UI-thread check sees canRun false and
            // skips the toast. With an empty list, this does nothing.
            tasks.get(tasks.size() - 1).setCanRun(false);
            tasks.remove(tasks.size() - 1);
        }
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy() called");
        if (tasks.size() > 0) {
            tasks.get(tasks.size() - 1).setCanRun(false);
            tasks.remove(tasks.size() - 1);
        }
    }


    /**
     * debug 包或被调试时直接退出
     */
    public void exitWhenNotSafe(Application application) {
        // A debuggable build exits before the watcher thread is started.
        if (isDebuggable(application)) {
            System.exit(0);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 100 ms for the rest of the process's life.
                while (true) {
                    try {
                        Thread.sleep(100);
                        if (Debug.isDebuggerConnected()) {
                            GenseeLog.e("APP isDebuggerConnected ,so exit!");
                            System.exit(0);
                        }
                        if (isUnderTraced()) {
                            GenseeLog.e("APP isUnderTraced ,so exit!");
                            System.exit(0);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "SafeGuardThread").start();
        // Checks once right away on the calling thread, without waiting for the watcher's first
        // 100 ms sleep.
        if (isUnderTraced()) {
            //如果被调试过 ，直接就关掉
            GenseeLog.e("APP isUnderTraced ,so exit!");
            System.exit(0);
        }
    }

    private boolean isUnderTraced() {
        int pid = android.os.Process.myPid();
        // Status file of the current process, for example /proc/1234/status for pid 1234.
        String statusPath = String.format(Locale.US, "/proc/%d/status", pid);
        File statusFile = new File(statusPath); //读取该文件
        BufferedReader reader;
        try {
            reader = new BufferedReader(new FileReader(statusFile));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("TracerPid")) {
                    //找到TracerPid这行， 如果不等于0  ,那么说明被调试了
                    String[] arr = line.split(":");
                    // A line such as "TracerPid:\t0" splits into two parts; any number other than
                    // zero means another process is tracing this one. A parse error falls into the
                    // catch and gives false.
                    if (arr.length == 2 && Integer.parseInt(arr[1].trim()) != 0) {
                        //不等于0 ，说明被调试了
                        return true;
                    }
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 获取debuggerable=true 需要设为false 才采集，否则直接退出
     */
    public boolean isDebuggable(Application application) {
        return (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }


    class MyTimerTask extends TimerTask {
        private Activity activity;
        private boolean canRun = true;

        public MyTimerTask(Activity activity) {
            this.activity = activity;
        }

        public void setCanRun(boolean canRun) {
            this.canRun = canRun;
        }

        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Read when the posted runnable runs on the UI thread. Removing the task keeps
                    // onResume from popping a task that already finished.
                    if (canRun) {
                        Toast.makeText(activity, activity.getString(R.string.app_name) + "切换至后台运行", Toast.LENGTH_LONG).show();
                        tasks.remove(MyTimerTask.this);
                    }
                }
            });
        }
    }

}
