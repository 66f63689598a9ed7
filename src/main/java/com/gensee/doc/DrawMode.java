package com.gensee.doc;

/**
 * The annotation tool used for drawing.
 */
public enum DrawMode {
    FREEPEN, LINE, RECT, CIRCLE, POINTER, TEXT, ERASER
}
