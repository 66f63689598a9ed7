package com.gensee.doc;

/**
 * Told whose annotations an erase removed.
 */
public interface OnAnnoEraseUserIdListener {
    void onAnnoEraseUserId(long userId);
}
