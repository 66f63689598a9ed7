package com.gensee.vote;

/**
 * Vote events of a live room.
 */
public interface OnVoteListener {
	void onVotePublish(VotePlayerGroup voteGroup);

	void onVotePublishResult(VotePlayerGroup voteGroup);

	/**
	 * Refused submit: 1 a forced vote is not fully answered, 2 nothing answered.
	 */
	void onVoteSubmitRet(int ret);

	void onVotePostUrl(String url, long timeoutMs);
}
