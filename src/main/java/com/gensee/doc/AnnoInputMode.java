package com.gensee.doc;

/**
 * Which touches a document view turns into annotations.
 */
public enum AnnoInputMode {
    /** touches are not taken as annotation input */
    NONE,
    /** finger input */
    HAND,
    /** finger and outside (third-party) input */
    ALL
}
