// Stand-in for the danmaku (scrolling comment) library, which is outside code not served here.
// Only the members the app calls; a plain working replacement written from the callers.
package com.gensee.master.flame.danmaku.controller;

import com.gensee.master.flame.danmaku.danmaku.model.BaseDanmaku;
import com.gensee.master.flame.danmaku.danmaku.model.DanmakuTimer;

/**
 * Holds the callback type of the drawing loop.
 */
public class DrawHandler {

    private DrawHandler() {
    }

    public interface Callback {
        void prepared();

        void updateTimer(DanmakuTimer timer);

        void danmakuShown(BaseDanmaku danmaku);

        void drawingFinished();
    }
}
