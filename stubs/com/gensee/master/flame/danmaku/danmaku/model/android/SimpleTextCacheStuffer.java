// Stand-in for the danmaku (scrolling comment) library, which is outside code not served here.
// Only the members the app calls; a plain working replacement written from the callers.
package com.gensee.master.flame.danmaku.danmaku.model.android;

/**
 * Plain text items.
 */
public class SimpleTextCacheStuffer extends BaseCacheStuffer {
}
