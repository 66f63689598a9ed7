/*
 * Plain holder for one money notice of the room. It only stores and returns the three values and
 * formats them in toString, with no checks on the type or the total.
 */
package com.gensee.entity;

/**
 * A money notice of the room: type ("tip", "hongbao"...), the giver's name and the total.
 */
public class RewardResult {
	private String msgType;
	private String name;
	/**
	 * Kept as a long so large summed amounts are not limited to int range; it is zero until set.
	 */
	private long total;

	public RewardResult() {
	}

	public RewardResult(String msgType, String name, long total) {
		this.msgType = msgType;
		this.name = name;
		this.total = total;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	@Override
	public String toString() {
		return "RewardResult [msgType=" + msgType + ", name=" + name + ", total=" + total + "]";
	}
}
