/*
 * Serializable value holder that pairs an IDC id with its display text. Both fields stay null
 * until a setter or the two-argument constructor fills them, and toString prints both for logs.
 */
package com.gensee.entity;

import java.io.Serializable;

/**
 * An IDC (server room) the client may use: its id and shown name.
 */
public class PingEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String idcId;
	private String description;

	/**
	 * The no-argument constructor leaves both fields null, for callers that fill them through the
	 * setters.
	 */
	public PingEntity() {
	}

	public PingEntity(String idcId, String description) {
		this.idcId = idcId;
		this.description = description;
	}

	public String getIdcId() {
		return idcId;
	}

	public void setIdcId(String idcId) {
		this.idcId = idcId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return "PingEntity [idcId=" + idcId + ", description=" + description + "]";
	}
}
