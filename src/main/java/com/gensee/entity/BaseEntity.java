/*
 * Keeps the transport status apart from the server's own code, so a caller can tell a failed HTTP
 * exchange from a request the server refused. Each field has a getter and setter and starts at 0
 * or null.
 */
package com.gensee.entity;

import java.io.Serializable;

/**
 * Result of a server request: HTTP status (httpResultcode) and the server's own code and message.
 */
public class BaseEntity implements Serializable {
	/**
	 * A fixed value lets serialized instances be read back while the field set stays the same.
	 */
	private static final long serialVersionUID = 1L;
	private int httpResultcode;
	private int code;
	private String message;

	public int getHttpResultcode() {
		return httpResultcode;
	}

	public void setHttpResultcode(int httpResultcode) {
		this.httpResultcode = httpResultcode;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "BaseEntity [httpResultcode=" + httpResultcode + ", code=" + code + ", message=" + message + "]";
	}
}
