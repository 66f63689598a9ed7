package com.gensee.entity.chat;

/**
 * A chat list entry: plain text, rich (HTML) text, time in milliseconds and the sender.
 */
public abstract class AbsChatMessage {
	private String id;
	private String text;
	private String rich;
	private long time;
	private long sendUserId;
	private String sendUserName;
	private int senderRole;
	private int chatId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Rich text; the plain text when none was set.
	 */
	public String getRich() {
		return (rich == null || rich.length() == 0) ? (text == null ? "" : text) : rich;
	}

	public void setRich(String rich) {
		this.rich = rich;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getSendUserId() {
		return sendUserId;
	}

	public void setSendUserId(long sendUserId) {
		this.sendUserId = sendUserId;
	}

	public String getSendUserName() {
		return sendUserName;
	}

	public void setSendUserName(String sendUserName) {
		this.sendUserName = sendUserName;
	}

	public int getSenderRole() {
		return senderRole;
	}

	public void setSenderRole(int senderRole) {
		this.senderRole = senderRole;
	}

	/**
	 * Chat id of the sender (the id private chat is addressed to).
	 */
	public int getChatId() {
		return chatId;
	}

	public void setChatId(int chatId) {
		this.chatId = chatId;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [id=" + id + ", text=" + text + ", time=" + time
				+ ", sendUserId=" + sendUserId + ", sendUserName=" + sendUserName + "]";
	}
}
