package com.gensee.entity;

import android.content.Context;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A typed room message. As XML it is one element named after its type, carrying the sender as
 * attributes and the subclass content inside, e.g.
 * {@code <chat sender="Tom" senderId="12" senderRole="8">...</chat>}.
 */
public abstract class EmsMsg extends BaseMsg {
	private static final long serialVersionUID = 1L;
	private String type;

	public EmsMsg() {
	}

	public EmsMsg(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	/**
	 * Reads the sender attributes of the element, then lets the subclass read the element.
	 */
	@Override
	protected BaseMsg readNode(Context context, Node node) {
		readSender(node);
		return super.readNode(context, node);
	}

	private void readSender(Node node) {
		if (node instanceof Element) {
			Element element = (Element) node;
			if (element.hasAttribute("sender")) {
				setSender(element.getAttribute("sender"));
			}
			if (element.hasAttribute("senderId")) {
				try {
					setSenderId(Long.parseLong(element.getAttribute("senderId")));
				} catch (NumberFormatException e) {
					setSenderId(0);
				}
			}
			if (element.hasAttribute("senderRole")) {
				try {
					setSenderRole(Integer.parseInt(element.getAttribute("senderRole")));
				} catch (NumberFormatException e) {
					setSenderRole(0);
				}
			}
		}
	}

	@Override
	public String toXml() {
		String tag = (type == null || type.length() == 0) ? "msg" : type;
		StringBuilder sb = new StringBuilder();
		sb.append('<').append(tag);
		if (getSender() != null) {
			sb.append(" sender=\"").append(escape(getSender())).append('"');
		}
		sb.append(" senderId=\"").append(getSenderId()).append('"');
		sb.append(" senderRole=\"").append(getSenderRole()).append('"');
		sb.append('>');
		String content = getXml();
		if (content != null) {
			sb.append(content);
		}
		sb.append("</").append(tag).append('>');
		return sb.toString();
	}

	protected static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
