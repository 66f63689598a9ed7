package com.gensee.ui.holder.chat;

import com.gensee.routine.UserInfo;
import com.gensee.ui.holder.chat.impl.RTChatImpl;

/**
 * Chat state shared by the chat screens: the room chat mode (1 open, 0 closed for everyone), the
 * user's own permission to speak and whether students may chat privately.
 */
public abstract class AbsChatImpl {

    public static final int CHAT_MODE_DENY = 0;
    public static final int CHAT_MODE_ALLOW_ALL = 1;

    private volatile int chatMode = CHAT_MODE_ALLOW_ALL;
    private volatile boolean chatEnable = true;
    private volatile boolean privateChatEnable = true;
    protected RTChatImpl.OnChatModeChangeListener onChatModeChangeListener;

    public void setOnChatModeChangeListener(RTChatImpl.OnChatModeChangeListener listener) {
        onChatModeChangeListener = listener;
    }

    public int getChatMode() {
        return chatMode;
    }

    protected void setChatMode(int mode) {
        chatMode = mode;
        if (onChatModeChangeListener != null) {
            onChatModeChangeListener.onChatModeChage(mode);
        }
    }

    /**
     * false while the user himself is muted.
     */
    public boolean getChatEnable() {
        return chatEnable;
    }

    protected void setChatEnable(boolean enable) {
        chatEnable = enable;
        if (onChatModeChangeListener != null) {
            onChatModeChangeListener.onSelfChatEnable(enable);
        }
    }

    public boolean isPrivateChatEnable() {
        return privateChatEnable;
    }

    protected void setPrivateChatEnable(boolean enable) {
        privateChatEnable = enable;
    }

    public abstract boolean sendPublicMsg(String text, String rich);

    public abstract boolean sendPrivateMsg(String text, String rich, UserInfo toUser);

    public void release() {
        onChatModeChangeListener = null;
    }
}
