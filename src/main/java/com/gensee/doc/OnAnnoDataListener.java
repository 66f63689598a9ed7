package com.gensee.doc;

/**
 * Receives the annotations drawn on a document view, to be sent to the room.
 */
public interface OnAnnoDataListener {
    void onAnnoData(Object anno);
}
