package com.gensee.player;

import com.gensee.routine.UserInfo;
import com.gensee.vote.VotePlayerGroup;

/**
 * Vote functions of the player.
 */
public interface IPlayerVote {
	void voteSubmit(VotePlayerGroup voteGroup);

	UserInfo getSelfInfo();
}
