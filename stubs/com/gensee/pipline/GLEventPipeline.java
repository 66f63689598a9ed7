// Stand-in for the capture engine's shared GL event thread (com.gensee.pipline.GLEventPipeline).
// Events run one at a time, in the order queued, on one daemon thread; no EGL context is bound
// to it. The second argument of queueEvent is accepted and not used.
package com.gensee.pipline;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class GLEventPipeline implements Pipeline {
    private static GLEventPipeline instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "GLEventPipeline");
            t.setDaemon(true);
            return t;
        }
    });

    private GLEventPipeline() {
    }

    public static synchronized GLEventPipeline getInstance() {
        if (instance == null) {
            instance = new GLEventPipeline();
        }
        return instance;
    }

    @Override
    public void queueEvent(Runnable event) {
        queueEvent(event, true);
    }

    @Override
    public void queueEvent(Runnable event, boolean flag) {
        executor.execute(event);
    }
}
