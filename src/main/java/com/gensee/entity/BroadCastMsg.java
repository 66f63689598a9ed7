/*
 * Wraps one string. The no-argument constructor leaves content null until setContent is called.
 */
package com.gensee.entity;

/**
 * A system broadcast of the room.
 */
public class BroadCastMsg {
	private String content;

	public BroadCastMsg() {
	}

	public BroadCastMsg(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "BroadCastMsg [content=" + content + "]";
	}
}
