// Stand-in for the capture engine's GL event queue interface (com.gensee.pipline.Pipeline).
package com.gensee.pipline;

public interface Pipeline {
    void queueEvent(Runnable event);

    void queueEvent(Runnable event, boolean flag);
}
