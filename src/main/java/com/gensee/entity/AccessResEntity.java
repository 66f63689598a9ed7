/*
 * Holds the reply's fields behind setters. webcastId is the only one with a getter, so the other
 * values leave the object only through toString.
 */
package com.gensee.entity;

/**
 * Reply of the room access step (accessInfo).
 */
public class AccessResEntity {
	/**
	 * loginType and confType are kept as raw integers. Nothing here maps them to named values or
	 * checks their range.
	 */
	private int loginType;
	private int confType;
	private String webcastId;
	private String loginTag;
	private String watchword;
	private String subject;
	private String result;
	private String webOnly;
	/**
	 * startTime is stored as given. The object does not interpret its unit.
	 */
	private long startTime;
	private boolean liveEnable;

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public void setConfType(int confType) {
		this.confType = confType;
	}

	public String getWebcastId() {
		return webcastId;
	}

	public void setWebcastId(String webcastId) {
		this.webcastId = webcastId;
	}

	public void setLoginTag(String loginTag) {
		this.loginTag = loginTag;
	}

	public void setWatchword(String watchword) {
		this.watchword = watchword;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setWebOnly(String webOnly) {
		this.webOnly = webOnly;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setLiveEnable(boolean liveEnable) {
		this.liveEnable = liveEnable;
	}

	/**
	 * Lists every field except watchword. Each unset String prints as null and each unset number
	 * as 0.
	 */
	@Override
	public String toString() {
		return "AccessResEntity [loginType=" + loginType + ", confType=" + confType + ", webcastId=" + webcastId + ", loginTag=" + loginTag + ", subject=" + subject + ", result=" + result + ", webOnly=" + webOnly + ", startTime=" + startTime + ", liveEnable=" + liveEnable + "]";
	}
}
