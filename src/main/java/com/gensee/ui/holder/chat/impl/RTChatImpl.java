package com.gensee.ui.holder.chat.impl;

/**
 * Callbacks of the live chat towards the screens.
 */
public class RTChatImpl {

    private RTChatImpl() {
    }

    /**
     * Room chat mode (1 open, 0 closed) and the user's own permission to speak.
     */
    public interface OnChatModeChangeListener {
        void onChatModeChage(int nChatMode);

        void onSelfChatEnable(boolean bEnable);
    }

    /**
     * Top bar: a private message arrived, a broadcast arrived.
     */
    public interface OnChatTopMsgTipListener {
        void onPrivateMsg(String privMsg);

        void onBraodcastMsg(String msg);
    }
}
