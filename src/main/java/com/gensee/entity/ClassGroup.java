/*
 * Serializable holder of one class group. It is filled through setters and read back through
 * getters, and nothing here validates a value.
 */
package com.gensee.entity;

import java.io.Serializable;

/**
 * A class group of a double-teacher room (login reply "starClazzList").
 */
public class ClassGroup implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * classId and groupCode are strings stored exactly as given, with no trimming or format check.
	 * Each stays null until its setter runs.
	 */
	private String classId;
	private String className;
	private String groupCode;
	private String groupName;
	/**
	 * siteId is a long and stays 0 until setSiteId is called.
	 */
	private long siteId;

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getGroupCode() {
		return groupCode;
	}

	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public long getSiteId() {
		return siteId;
	}

	public void setSiteId(long siteId) {
		this.siteId = siteId;
	}

	/**
	 * Prints all five fields. Null strings appear as the word null.
	 */
	@Override
	public String toString() {
		return "ClassGroup [classId=" + classId + ", className=" + className + ", groupCode=" + groupCode + ", groupName=" + groupName + ", siteId=" + siteId + "]";
	}
}
