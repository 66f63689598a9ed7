/*
 * Sends questions and sameQuestion requests keyed by uuid, and exposes the local user's info.
 */
package com.gensee.player;

import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;

/**
 * Question-and-answer functions of the player.
 */
public interface IPlayerQA {
	boolean question(String uuid, String question);

	boolean sameQuestion(String uuid, OnTaskRet taskRet);

	UserInfo getSelfInfo();
}
