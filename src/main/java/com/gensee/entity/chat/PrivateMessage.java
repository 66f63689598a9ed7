/*
 * Adds the receiver to a chat message; MsgQueue matches the sender and receiver ids against the
 * open conversation in both directions.
 */
package com.gensee.entity.chat;

/**
 * Private chat message between the sender and one receiver.
 */
public class PrivateMessage extends AbsChatMessage {
	private long receiveUserId;
	private String receiveName;

	public long getReceiveUserId() {
		return receiveUserId;
	}

	public void setReceiveUserId(long receiveUserId) {
		this.receiveUserId = receiveUserId;
	}

	public String getReceiveName() {
		// Never returns null, so views can show the name directly.
		return receiveName == null ? "" : receiveName;
	}

	public void setReceiveName(String receiveName) {
		this.receiveName = receiveName;
	}
}
