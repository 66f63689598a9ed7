package com.gensee.doc;

import com.gensee.pdu.IGSDocView;

/**
 * Touch gestures recognised on a document view. Each returns whether the gesture was handled.
 */
public interface OnDocViewEventListener {
    /**
     * A horizontal swipe ended at the page edge.
     */
    boolean onEndHDirection(IGSDocView curView, int y, int start);

    boolean onDoubleClicked(IGSDocView curView);

    boolean onSingleClicked(IGSDocView curView);
}
