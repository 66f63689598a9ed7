/*
 * Serializable holder of a sub room's code, subject and id as plain strings. Each stays null until
 * its setter runs, and toString lists all three.
 */
package com.gensee.entity;

import java.io.Serializable;

/**
 * A sub room of a room (login reply "roomList").
 */
public class SubClass implements Serializable {
	/**
	 * Fixed version id used by Java serialization of this class.
	 */
	private static final long serialVersionUID = 1L;
	private String code;
	private String subject;
	private String id;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "SubClass [code=" + code + ", subject=" + subject + ", id=" + id + "]";
	}
}
