// Stand-in for the danmaku (scrolling comment) library, which is outside code not served here.
// Only the members the app calls; a plain working replacement written from the callers.
package com.gensee.master.flame.danmaku.danmaku.model.android;

import com.gensee.master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * Prepares the drawing of items; the Proxy hears when an item is drawn first and released.
 */
public abstract class BaseCacheStuffer {

    protected Proxy mProxy;

    public void setProxy(Proxy proxy) {
        mProxy = proxy;
    }

    public void prepare(BaseDanmaku item, boolean fromWorkerThread) {
        if (mProxy != null) {
            mProxy.prepareDrawing(item, fromWorkerThread);
        }
    }

    public void release(BaseDanmaku item) {
        if (mProxy != null) {
            mProxy.releaseResource(item);
        }
    }

    public interface Proxy {
        void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread);

        void releaseResource(BaseDanmaku danmaku);
    }
}
