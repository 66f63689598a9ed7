/*
 * Holds a bounded FIFO of Runnables that other threads post and one thread drains, sleeping before
 * each task. runPendings polls until the queue is empty and calls antiShake before each poll. The
 * delay shrinks as the backlog grows and is recomputed at most once a second. addToPending drops
 * new tasks once more than MAX_RUN_ON_DRAW_SIZE are waiting.
 */
package com.gensee.texture;

import com.gensee.utils.GenseeLog;

import java.util.concurrent.ConcurrentLinkedQueue;

public class GSPendingThreadAider {
    /**
     * A concurrent queue lets posting threads and the draining thread use it without a lock.
     */
    private final ConcurrentLinkedQueue<Runnable> mRunOnDraw = new ConcurrentLinkedQueue<Runnable>();
    private int sleepTime;
    private long lastTime;
    private final int MAX_SLEEP_TIME = 25;
    private final int MIN_SLEEP_TIME = 10;
    private final int MAX_REMAIN_DRAWS = 15;
    private final int MAX_RUN_ON_DRAW_SIZE = 8;

    public void removeAllPendings() {
        mRunOnDraw.clear();
    }

    public void runPendings() {
        while (!mRunOnDraw.isEmpty()) {
            antiShake();
            final Runnable runnable = mRunOnDraw.poll();
            // Polling can still return null if another thread empties the queue, for example via
            // removeAllPendings, between the isEmpty check and the poll.
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    // Sleeps before each pending task; the delay is recomputed at most once a second
    // and shrinks as the backlog grows.
    private void antiShake() {
        long time = System.currentTimeMillis();
        // lastTime starts at 0, so the first call always computes sleepTime; between recomputes
        // the old delay is reused even if the backlog changes.
        if (time - lastTime > 1000) {
            lastTime = time;
            int size = mRunOnDraw.size();
            if (size == 1) {
                sleepTime = MAX_SLEEP_TIME;
            } else {
                // Integer maths: six queued gives 25 - 6*15/15 = 19 ms, and nine gives 16 ms.
                sleepTime = Math.max(MAX_SLEEP_TIME - size * (MAX_SLEEP_TIME - MIN_SLEEP_TIME) / MAX_REMAIN_DRAWS, MIN_SLEEP_TIME);
            }
            GenseeLog.i("GSPendingThreadAider mRunOnDraw remains:" + size + ",sleepTime:" + sleepTime);
        }
        try {
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void addToPending(Runnable runnable) {
        // The check is size > 8, so up to nine tasks are held; any further task is dropped without
        // an error.
        if (mRunOnDraw.size() > MAX_RUN_ON_DRAW_SIZE) {
            return;
        }
        mRunOnDraw.offer(runnable);
    }
}
