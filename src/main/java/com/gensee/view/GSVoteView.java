package com.gensee.view;

import com.gensee.player.IPlayerVote;
import com.gensee.vote.OnVoteListener;

/**
 * A vote view the player can drive: it receives the vote events and submits through the handle
 * the player gives it (Player.setGSVoteView).
 */
public interface GSVoteView extends OnVoteListener {

    void setModuleHandle(IPlayerVote playerVote);
}
