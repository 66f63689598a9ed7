/*
 * Gives one process-wide cached thread pool for background tasks, reachable through the static
 * getExecutorService or through execute on the lazily created singleton. Both paths submit to the
 * same executor.
 */
package com.gensee.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared cached thread pool for background work.
 */
public class ThreadPool {

    private static ThreadPool instance;
    /**
     * A cached pool starts threads on demand and reuses idle ones, so the number of concurrent
     * tasks has no fixed limit.
     */
    private static final ExecutorService executorService = Executors.newCachedThreadPool();

    public static synchronized ThreadPool getInstance() {
        if (null == instance) {
            instance = new ThreadPool();
        }
        return instance;
    }

    public static ExecutorService getExecutorService() {
        return executorService;
    }

    public void execute(Runnable runnable) {
        executorService.execute(runnable);
    }
}
