/*
 * Callbacks for private and public chat messages, user and room mute changes, reconnection,
 * publishing, censorship and onStuPriChat.
 */
package com.gensee.player;

import com.gensee.entity.ChatMsg;

/**
 * Chat events of a live room.
 */
public interface OnChatListener {
	void onChatWithPerson(ChatMsg msg);

	void onChatWithPublic(ChatMsg msg);

	void onMute(boolean isMute);

	void onRoomMute(boolean isMute);

	void onReconnection();

	void onPublish(boolean isPublish);

	void onChatcensor(String receivedId, String chatter);

	void onStuPriChat(boolean enable);
}
