package com.gensee.entity;

/**
 * A reward (tip) the user gives: amount and the texts sent with it.
 */
public class Reward {
	private int money;
	private String comment;
	private String desc;

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Override
	public String toString() {
		return "Reward [money=" + money + ", comment=" + comment + ", desc=" + desc + "]";
	}
}
