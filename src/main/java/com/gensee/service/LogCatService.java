/*
 * Runs one background thread that starts a logcat process filtered to this process id and copies
 * its output into the log file. onStartCommand starts that thread only once per service instance.
 * onDestroy sets stopped and kills the logcat process under the service's lock, which ends the
 * read loop. The stopped check under the same lock covers a destroy that happens before the
 * process has been stored.
 */
package com.gensee.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import com.gensee.utils.FileUtil;
import com.gensee.utils.GenseeLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * While started, copies this process's logcat output into logcat.log in the cache "log"
 * directory (next to the GenseeLog file). Stopping the service ends the capture.
 */
public class LogCatService extends Service {

    private static final String TAG = "LogCatService";
    private java.lang.Process logcat;
    private boolean stopped;
    private Thread worker;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later start commands leave a running capture untouched.
        if (null == worker) {
            final File file = new File(FileUtil.getCachDir(this, "log"), "logcat.log");
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    capture(file);
                }
            }, TAG);
            worker.start();
        }
        // If the system kills the service it is not restarted, so the capture does not resume by
        // itself.
        return START_NOT_STICKY;
    }

    private void capture(File file) {
        FileOutputStream out = null;
        try {
            java.lang.Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time",
                    "--pid=" + Process.myPid()});
            // Checked under the lock onDestroy takes. A stop that lands while exec runs therefore
            // destroys the new process instead of leaving it running unseen.
            synchronized (this) {
                if (stopped) {
                    process.destroy();
                    return;
                }
                logcat = process;
            }
            // Opened with append false, so each capture overwrites the previous file.
            out = new FileOutputStream(file, false);
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 once logcat exits or is destroyed, which ends the loop. A stream
            // error falls into the catch and is only logged.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            GenseeLog.w(TAG, "logcat capture ended: " + e.getMessage());
        } finally {
            if (null != out) {
                try {
                    out.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        synchronized (this) {
            stopped = true;
            if (null != logcat) {
                logcat.destroy();
                logcat = null;
            }
        }
        worker = null;
        super.onDestroy();
    }
}
