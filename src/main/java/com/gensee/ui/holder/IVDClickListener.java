package com.gensee.ui.holder;

/**
 * Events of the video/doc float bars, handled by the screen's title holder. vdType: 1 video,
 * 2 doc.
 */
public interface IVDClickListener {

    int getUIMode();

    boolean isTop(int vdType);

    void onFloatBtnShow(int vdType, int show);

    void onFullScreenVDClick(int vdType, boolean fullScreen);

    void onFullContentSwitch(int vdType);

    void onSwitchToFull(int vdType);
}
