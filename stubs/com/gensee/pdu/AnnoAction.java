// Stand-in for the document engine's annotation action type.
package com.gensee.pdu;

/**
 * What a drawing gesture does to the annotations.
 */
public enum AnnoAction {
    ADD, DEL, CLEAR
}
