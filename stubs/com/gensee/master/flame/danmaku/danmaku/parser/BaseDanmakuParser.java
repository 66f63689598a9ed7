// Stand-in for the danmaku (scrolling comment) library, which is outside code not served here.
// Only the members the app calls; a plain working replacement written from the callers.
package com.gensee.master.flame.danmaku.danmaku.parser;

import com.gensee.master.flame.danmaku.danmaku.model.IDanmakus;

/**
 * Turns a data source into the items a view starts with.
 */
public abstract class BaseDanmakuParser {

    protected IDataSource<?> mDataSource;

    public BaseDanmakuParser load(IDataSource<?> source) {
        mDataSource = source;
        return this;
    }

    protected abstract IDanmakus parse();

    public IDanmakus getDanmakus() {
        IDanmakus danmakus = parse();
        return danmakus;
    }
}
