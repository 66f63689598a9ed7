package com.gensee.praise;

/**
 * A user in a praise/medal message: how many he has received (recv) and how many he may still
 * give (remain).
 */
public class PraiseUserInfo {
	private long userId;
	private String userName;
	private int recv;
	private int remain;

	public PraiseUserInfo() {
	}

	public PraiseUserInfo(long userId, String userName, int recv, int remain) {
		this.userId = userId;
		this.userName = userName;
		this.recv = recv;
		this.remain = remain;
	}

	public long getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public int getRecv() {
		return recv;
	}

	public int getRemain() {
		return remain;
	}

	@Override
	public String toString() {
		return "PraiseUserInfo [userId=" + userId + ", userName=" + userName + ", recv=" + recv + ", remain=" + remain + "]";
	}
}
