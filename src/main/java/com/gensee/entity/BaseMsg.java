package com.gensee.entity;

import android.content.Context;

import org.w3c.dom.Node;

import java.io.Serializable;

/**
 * Base of the room messages that travel as XML. A subclass reads its own element in onXmlNode
 * and writes its content in getXml.
 */
public abstract class BaseMsg implements Serializable {
	private static final long serialVersionUID = 1L;
	private String sender;
	private long senderId;
	private int senderRole;

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public long getSenderId() {
		return senderId;
	}

	public void setSenderId(long senderId) {
		this.senderId = senderId;
	}

	public int getSenderRole() {
		return senderRole;
	}

	public void setSenderRole(int senderRole) {
		this.senderRole = senderRole;
	}

	/**
	 * Reads one message element; by default that is the subclass's onXmlNode.
	 */
	protected BaseMsg readNode(Context context, Node node) {
		return onXmlNode(context, node);
	}

	/**
	 * The message as XML text.
	 */
	public String toXml() {
		return getXml();
	}

	protected abstract BaseMsg onXmlNode(Context context, Node node);

	protected abstract String getXml();
}
