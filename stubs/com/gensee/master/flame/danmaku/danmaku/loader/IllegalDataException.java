// Stand-in for the danmaku (scrolling comment) library, which is outside code not served here.
// Only the members the app calls; a plain working replacement written from the callers.
package com.gensee.master.flame.danmaku.danmaku.loader;

/**
 * The stream held no readable danmaku data.
 */
public class IllegalDataException extends Exception {
    public IllegalDataException(Throwable cause) {
        super(cause);
    }
}
