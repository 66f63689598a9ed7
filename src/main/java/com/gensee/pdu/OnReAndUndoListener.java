package com.gensee.pdu;

/**
 * Told when the redo or undo stack of a document view changes size.
 */
public interface OnReAndUndoListener {
    void onReAndUndo(int redoSize, int undoSize);
}
