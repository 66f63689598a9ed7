package com.gensee.ui.holder;

/**
 * The pad screen's variant of the float-bar events.
 */
public interface IPadVDClickListener extends IVDClickListener {

    void showHongbaoRecordRed();
}
