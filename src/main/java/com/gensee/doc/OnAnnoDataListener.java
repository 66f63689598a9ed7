package com.gensee.doc;

import com.gensee.pdu.AbsAnno;

/**
 * Receives the annotations drawn on a document view, to be sent to the room.
 */
public interface OnAnnoDataListener {
    void onAnnoData(AbsAnno anno);
}
