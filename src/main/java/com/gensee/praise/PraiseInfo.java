package com.gensee.praise;

/**
 * An entry of a received-praise (or medal) list: a user and his total.
 */
public class PraiseInfo {
	private long userId;
	private String userName;
	private int total;

	public PraiseInfo() {
	}

	public PraiseInfo(long userId, String userName, int total) {
		this.userId = userId;
		this.userName = userName;
		this.total = total;
	}

	public long getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public int getTotal() {
		return total;
	}

	@Override
	public String toString() {
		return "PraiseInfo [userId=" + userId + ", userName=" + userName + ", total=" + total + "]";
	}
}
