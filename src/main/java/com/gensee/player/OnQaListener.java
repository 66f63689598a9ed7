/*
 * Callbacks for questions with their answers and read state, question muting and room muting.
 */
package com.gensee.player;

/**
 * Question-and-answer events of a live room.
 */
public interface OnQaListener {
	void onQa(String uuid, String question, String questionerName, String questionerId,
			String answer, String answerTime, int isOpen, int width, long userId, boolean isRead);

	void onQaMute(boolean isMute);

	void onRoomMute(boolean isMute);
}
