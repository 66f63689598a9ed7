/*
 * Chat message model of type "chat" holding plain text, styled text for sending and receiving,
 * target ids and metadata. The plain-text constructor and setRichText copy one styled string into
 * both the send and receive slots; the receive slot may be normalised by fixRichText when the
 * global style flag is on. Getters fall back to the plain content when styled text is missing, and
 * getSendRichText clears its slot after reading. The isPubValid, isPriValid and isPlayerPriValid
 * checks combine id, text, length and target-id rules before a message is sent.
 */
package com.gensee.entity;

import android.content.Context;

import com.gensee.common.GenseeConfig;
import com.gensee.utils.StringUtil;

import org.w3c.dom.Node;

public class ChatMsg extends EmsMsg {
	private static final long serialVersionUID = 808834629165790017L;
	public static final int CHAT_MSG_TYPE_PUBLIC = 0;
	public static final int CHAT_MSG_TYPE_PANELIST = 1;
	public static final int CHAT_MSG_TYPE_PRIVATE = 2;
	/**
	 * Read together with chatMsgType: isGroup() and getChatMsgType() each consult both fields.
	 */
	private boolean isGroup = false;// 向群体发送,还是私聊
	private String groupId = "";
	/**
	 * -1 means unset, in which case getChatMsgType derives the type from isGroup.
	 */
	private int chatMsgType = -1;
	private int chatId;
	private long receiverId;
	private String content;// 不含样式的纯文本
	private String sendRichText;// 含样式的文本 发送
	private String richText;// 含样式的文本 接收
	private String id;
	private long timeStamp;
	private String censorType;

	public ChatMsg() {
		super("chat");
	}

	/**
	 * 
	 * @param content
	 * @param richText
	 * @param chatType
	 *            {@link #CHAT_MSG_TYPE_PUBLIC} {@link #CHAT_MSG_TYPE_PANELIST}
	 *            {@link #CHAT_MSG_TYPE_PRIVATE}
	 * @param id
	 *            消息ID
	 */
	public ChatMsg(String content, String richText, int chatType, String id) {
		this.content = content;
		// Fills both sendRichText and richText, not just the received copy.
		setRichText(richText);
		this.chatMsgType = chatType;
		this.id = id;
		timeStamp = System.currentTimeMillis();
	}

	public ChatMsg(long peerId, String peerName, String content,
			String richText, boolean isGroup) {
		// Goes through the no-arg constructor so the base message is tagged "chat".
		this();
		this.isGroup = isGroup;
		this.content = content;
		this.setRichText(richText);
		setSender(peerName);
		setSenderId(peerId);
		this.timeStamp = System.currentTimeMillis();
	}

	public boolean isGroup() {
		// True if the flag is set or the type is public; e.g. flag false with chatMsgType 0 still
		// returns true.
		if (isGroup) {
			return isGroup;
		}

		if (CHAT_MSG_TYPE_PUBLIC == chatMsgType) {
			return true;
		}

		return isGroup;
	}

	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	public String getContent() {
		// Never returns null, so the rich-text fallbacks below never return null either.
		return content != null ? content : "";
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void receiveRichText(String richText) {
		// Rewrites the text with fixRichText only while GenseeConfig.sysChatStyle is on; otherwise
		// it is stored unchanged.
		this.richText = GenseeConfig.sysChatStyle ? fixRichText(richText) : richText;
	}

	public String getSendRichText() {
		// Null or empty falls back to plain content.
		String text = (sendRichText == null || "".equals(sendRichText)) ? getContent() : sendRichText;
		// Cleared after reading, so a second call returns the plain content unless setRichText is
		// called again.
		sendRichText = null;
		return text;
	}

	public String getRichText() {
		if (richText == null || "".equals(richText)) {
			return getContent();
		}
		return richText;
	}

	public void setRichText(String richText) {
		this.sendRichText = richText;
		receiveRichText(richText);
	}

	public long getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(long receiverId) {
		this.receiverId = receiverId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public int getChatId() {
		return chatId;
	}

	public void setChatId(int chatId) {
		this.chatId = chatId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public int getChatMsgType() {
		// Example: unset type (-1) with isGroup false yields CHAT_MSG_TYPE_PRIVATE (2).
		if (chatMsgType == -1) {
			if (isGroup) {
				return CHAT_MSG_TYPE_PUBLIC;
			} else {
				return CHAT_MSG_TYPE_PRIVATE;
			}
		}
		return chatMsgType;
	}

	public void setChatMsgType(int chatMsgType) {

		this.chatMsgType = chatMsgType;
	}

	public String getCensorType() {
		return censorType;
	}

	public void setCensorType(String censorType) {
		this.censorType = censorType;
	}

	/**
	 * 发送公聊的消息是否有效
	 * 
	 * @return true有效 false无效
	 */
	public boolean isPubValid() {
		// Checks the received rich text, not sendRichText, and caps content at 512 characters.
		return !StringUtil.isEmpty(getId()) && !StringUtil.isEmpty(content)
				&& !StringUtil.isEmpty(richText) && content.length() <= 512;
	}

	/**
	 * 发送私聊的消息是否有效
	 * 
	 * @return true有效 false无效
	 */
	public boolean isPriValid() {
		// A private message additionally needs a nonzero receiver id.
		return receiverId != 0 && isPubValid();
	}

	/**
	 * 发送移动端聊的消息是否有效
	 * 
	 * @return true有效 false无效
	 */
	public boolean isPlayerPriValid() {
		// Same rule, but keyed on chatId instead of receiverId.
		return chatId != 0 && isPubValid();
	}

	private String subClassId = "";

	/**
	 * 课程ID
	 */
	public String getSubClassId() {
		return subClassId;
	}
	
	/**
	 * 设置课ID
	 */
	public void setSubClassId(String subClassId) {
		this.subClassId = subClassId;
	}

	/**
	 * 默认text
	 * 
	 * @see #CONTENT_TYPE_TEXT
	 * @see #CONTENT_TYPE_PICTURE
	 */
	private String contentType = CONTENT_TYPE_TEXT;
	public static final String CONTENT_TYPE_TEXT = "text";// 文字
	public static final String CONTENT_TYPE_PICTURE = "picture";// 图片


	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	@Override
	protected BaseMsg onXmlNode(Context context, Node node) {
		return this;
	}
	
	@Override
	protected String getXml() {
		return "";
	}

	@Override
	public String toString() {
		return "ChatMsg [content=" + content + ", richText=" + richText
				+ ", receiverId=" + receiverId + ", chatId=" + chatId
				+ ", chatMsgType=" + chatMsgType + ", id=" + id + "]";
	}

	public static String fixRichText(String richText) {
		// Only text starting with an upper- or lower-case span tag is changed; anything else,
		// including null, is returned as is.
		if (richText != null && (richText.startsWith("<SPAN")|| richText.startsWith("<span"))) {
			// idx is the end of the opening tag; if there is no '>', idx is -1, so nothing is
			// lowercased or wrapped.
			int idx = richText.indexOf('>');
			char[] nRichText = new char[richText.length()];
			for (int i = 0; i < richText.length(); i++) {
				char currentChar = richText.charAt(i);
				// Index 5 onward skips the tag name, so only attribute characters before the first
				// '>' are lowercased; body and closing tag keep their case.
				if (i > 4 && i < idx) {
					if (currentChar >= 'A' && currentChar <= 'Z') {
						// Adding 32 maps ASCII 'A'..'Z' to 'a'..'z'.
						currentChar = (char) ((long) currentChar + 32);
					}
				}
				nRichText[i] = currentChar;
			}
			String rows = String.valueOf(nRichText);
			// A style word only counts if it lies inside the opening tag, e.g. "<SPAN
			// STYLE=\"FONT-WEIGHT:BOLD\">hi</SPAN>" becomes "<b><SPAN
			// style=\"font-weight:bold\">hi</SPAN></b>".
			int vi = rows.indexOf("italic");
			if (vi > 4 && vi < idx) {
				rows = "<em>" + rows + "</em>";
			}
			int vi2 = rows.indexOf("bold");
			if (vi2 > 4 && vi2 < idx) {
				rows = "<b>" + rows + "</b>";
			}
			return rows;
		} else {
			return richText;
		}
	}
}
