// Stand-in for the danmaku (scrolling comment) library, which is outside code not served here.
// Only the members the app calls; a plain working replacement written from the callers.
package com.gensee.master.flame.danmaku.danmaku.model;

import java.util.List;

/**
 * A set of danmaku items.
 */
public interface IDanmakus {
    void addItem(BaseDanmaku item);

    int size();

    List<BaseDanmaku> items();
}
