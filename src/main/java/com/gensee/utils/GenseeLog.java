/*
 * Mirrors each log call to android.util.Log and, once initLog has run, queues a timestamped line
 * for one background writer thread, which appends it to the diagnose log file. Until initLog sets
 * the file and the inited flag, write keeps no file copy. initLog also installs a crash handler
 * that writes uncaught exceptions straight to the file and leaves a marker beside it. The file,
 * the flag and the writer queue are static state shared by all threads, and flush lets the upload
 * code wait until queued lines are on disk before it reads the file.
 */
package com.gensee.utils;

import android.content.Context;
import android.util.Log;

import com.gensee.common.ServiceType;
import com.gensee.report.ReportInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Logs to android.util.Log and, once initLog has run, appends every line to the log file
 * (cache dir "log", file gensee.log) that the diagnose upload sends.
 */
public class GenseeLog {

    private static final String TAG = "GenseeLog";
    private static final String LOG_DIR = "log";
    private static final String LOG_FILE = "gensee.log";
    /**
     * The file is started again at initLog when it has grown past this size.
     */
    private static final long MAX_LOG_SIZE = 5 * 1024 * 1024;

    public static ReportInfo reportInfo;

    /**
     * Volatile because write reads it on any logging thread without taking the initLog lock.
     */
    private static volatile boolean inited = false;
    private static File logFile;
    /**
     * A single thread runs the queued appends one at a time in submission order, so lines stay in
     * logging order. It is a daemon, so it never keeps the process alive, and lines still queued
     * at exit can be lost.
     */
    private static final ExecutorService writer = Executors.newSingleThreadExecutor(new java.util.concurrent.ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "GenseeLogWriter");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Runs only once: a second call, or a null context, returns at once. The size check happens
     * only here, so during a run the file can grow past MAX_LOG_SIZE.
     */
    public static synchronized void initLog(Context context) {
        if (inited || null == context) {
            return;
        }
        File dir = new File(FileUtil.getCachDir(context, LOG_DIR));
        logFile = new File(dir, LOG_FILE);
        if (logFile.exists() && logFile.length() > MAX_LOG_SIZE) {
            logFile.delete();
        }
        // logFile is assigned above before inited turns true, so a writer that sees the flag also
        // finds a file.
        inited = true;
        // Installed once per process, because the inited guard stops any later call from reaching
        // this line.
        installCrashMark();
    }

    /**
     * An uncaught exception is written to the log file at once and leaves a "crash" mark next to
     * it, which GenseeUtils.autoSendCrashLog reports on the next room join. The previous handler
     * still runs.
     */
    private static void installCrashMark() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                try {
                    File file = logFile;
                    // The crash line is written directly on the crashing thread, not through the
                    // writer queue, so it is on disk before the previous handler runs.
                    FileWriter fw = new FileWriter(file, true);
                    fw.write("CRASH in " + t.getName() + ": " + getStackTrace(e) + "\n");
                    fw.close();
                    // This empty file is the marker that autoSendCrashLog looks for and deletes.
                    new File(file.getParentFile(), "crash").createNewFile();
                } catch (Exception ex) {
                    Log.w(TAG, "write crash failed " + ex.getMessage());
                }
                // Passing the exception on keeps the platform's default crash handling.
                if (null != previous) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    public static boolean isInited() {
        return inited;
    }

    public static File getLogFile() {
        return logFile;
    }

    public static void d(String tag, String msg) {
        // String.valueOf passes a null message as the text "null", so the platform logger still
        // gets a string.
        Log.d(tag, String.valueOf(msg));
        write("D", tag, msg);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        write("I", tag, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        write("W", tag, msg);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, Throwable e) {
        w(tag, getStackTrace(e));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        write("E", tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, Throwable e) {
        e(tag, getStackTrace(e));
    }

    /**
     * Sends the log file on the server's request (or on an automatic report).
     */
    public static void reportDiagonse(Context context, String domain, ServiceType serviceType,
                                      String extension, boolean isAuto) {
        i(TAG, "reportDiagonse domain=" + domain + ",serviceType=" + serviceType
                + ",auto=" + isAuto + "," + extension);
        // Only extension goes into the upload, as its description; domain and serviceType are only
        // logged.
        GenseeUtils.directSendLog(context, isAuto, extension, null);
    }

    private static String getStackTrace(Throwable e) {
        if (null == e) {
            return "null";
        }
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    private static void write(final String level, final String tag, final String msg) {
        // logFile is read once into a local, so the queued task keeps the same file even if the
        // static field changes later.
        final File file = logFile;
        if (!inited || null == file) {
            return;
        }
        // Time and thread id are taken on the caller's thread, so the line shows when and where it
        // was logged, not when the writer ran.
        final long time = System.currentTimeMillis();
        final long threadId = Thread.currentThread().getId();
        writer.execute(new Runnable() {
            @Override
            public void run() {
                FileWriter fw = null;
                try {
                    fw = new FileWriter(file, true);
                    // Each line has the form "time threadId level/tag: msg". Opening the file in
                    // append mode on each line means no handle stays open between writes.
                    fw.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time))
                            + " " + threadId + " " + level + "/" + tag + ": " + msg + "\n");
                } catch (Exception e) {
                    // A failed append drops that line from the file; it shows up only in logcat.
                    Log.w(TAG, "write log failed " + e.getMessage());
                } finally {
                    if (null != fw) {
                        try {
                            fw.close();
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }
            }
        });
    }

    /**
     * Waits (up to timeoutMs) until the lines logged so far are in the file.
     */
    static void flush(long timeoutMs) {
        try {
            // An empty task joins the queue behind every line already queued, so when get returns,
            // all of them have been written. A timeout or interrupt is swallowed, and the caller
            // simply goes on.
            writer.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get(timeoutMs, java.util.concurrent.TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // ignore
        }
    }
}
