/*
 * Sends private or public chat messages, each reporting through OnTaskRet, and exposes textFilter
 * and the local user's info.
 */
package com.gensee.player;

import com.gensee.entity.ChatMsg;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;

/**
 * Chat functions of the player.
 */
public interface IPlayerChat {
	boolean chatToPersion(ChatMsg chatMsg, OnTaskRet taskRet);

	boolean chatToPublic(ChatMsg chatMsg, OnTaskRet taskRet);

	String textFilter(String text);

	UserInfo getSelfInfo();
}
