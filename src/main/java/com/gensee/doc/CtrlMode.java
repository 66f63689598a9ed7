package com.gensee.doc;

/**
 * What a touch on the document view controls.
 */
public enum CtrlMode {
    /** touches move and zoom the page */
    PAGE,
    /** touches draw annotations */
    ANNO
}
