package com.gensee.understands;

/**
 * "Did you understand?" prompt of the teacher: its id and the answer time (confirm) in seconds.
 */
public class UnderStandEvent {
	private String understandId;
	private int confirm;

	public UnderStandEvent() {
	}

	public UnderStandEvent(String understandId, int confirm) {
		this.understandId = understandId;
		this.confirm = confirm;
	}

	public String getUnderstandId() {
		return understandId;
	}

	public void setUnderstandId(String understandId) {
		this.understandId = understandId;
	}

	public int getConfirm() {
		return confirm;
	}

	public void setConfirm(int confirm) {
		this.confirm = confirm;
	}

	@Override
	public String toString() {
		return "UnderStandEvent [understandId=" + understandId + ", confirm=" + confirm + "]";
	}
}
