// Stand-in for the danmaku (scrolling comment) library, which is outside code not served here.
// Only the members the app calls; a plain working replacement written from the callers.
package com.gensee.master.flame.danmaku.danmaku.loader;

import com.gensee.master.flame.danmaku.danmaku.parser.IDataSource;

import java.io.InputStream;

/**
 * Reads danmaku data from a stream.
 */
public interface ILoader {
    void load(InputStream stream) throws IllegalDataException;

    IDataSource<?> getDataSource();
}
