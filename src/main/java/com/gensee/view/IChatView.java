package com.gensee.view;

import com.gensee.player.IPlayerChat;
import com.gensee.player.OnChatListener;
import com.gensee.routine.UserInfo;

/**
 * A chat view the player drives directly.
 */
public interface IChatView extends OnChatListener {

    void setModuleHandle(IPlayerChat module);

    /**
     * A user changed (bLeave false) or left (true).
     */
    void updateChatTarget(UserInfo userInfo, boolean bLeave);

    void release();
}
