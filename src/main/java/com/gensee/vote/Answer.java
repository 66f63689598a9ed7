/*
 * A serializable value object for one answer to a subjective question, with an id, content, a
 * thumbnail and an original picture address. It has getters, setters and a readable toString, and
 * no logic of its own.
 */
package com.gensee.vote;

import java.io.Serializable;

/**
 * Answer of a subjective question: an uploaded picture (thumbnail and original address).
 */
public class Answer implements Serializable {
	/**
	 * Java serialization checks this number. Changing it makes previously serialized instances
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String content;
	private String thumbnail;
	private String imgsrc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getImgsrc() {
		return imgsrc;
	}

	public void setImgsrc(String imgsrc) {
		this.imgsrc = imgsrc;
	}

	@Override
	public String toString() {
		// Lists every field, printing null for those not set.
		return "Answer [id=" + id + ", content=" + content + ", thumbnail=" + thumbnail + ", imgsrc=" + imgsrc + "]";
	}
}
