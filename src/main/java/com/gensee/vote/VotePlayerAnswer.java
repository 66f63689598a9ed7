package com.gensee.vote;

import java.io.Serializable;

/**
 * One option of a vote question: whether the local user chose it, whether it is correct, and
 * (in a result) how many users chose it.
 */
public class VotePlayerAnswer implements Serializable {
	private static final long serialVersionUID = 1L;
	private String m_strId;
	private String m_strText;
	private boolean m_bChoose;
	private boolean m_bCorrect;
	private int total;
	private String[] m_users = new String[0];

	public String getM_strId() {
		return m_strId;
	}

	public void setM_strId(String m_strId) {
		this.m_strId = m_strId;
	}

	public String getM_strText() {
		return m_strText;
	}

	public void setM_strText(String m_strText) {
		this.m_strText = m_strText;
	}

	public boolean isM_bChoose() {
		return m_bChoose;
	}

	public void setM_bChoose(boolean m_bChoose) {
		this.m_bChoose = m_bChoose;
	}

	public boolean isM_bCorrect() {
		return m_bCorrect;
	}

	public void setM_bCorrect(boolean m_bCorrect) {
		this.m_bCorrect = m_bCorrect;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * Names of the users who chose this option; never null.
	 */
	public String[] getM_users() {
		return m_users;
	}

	public void setM_users(String[] m_users) {
		this.m_users = m_users == null ? new String[0] : m_users;
	}

	@Override
	public String toString() {
		return "VotePlayerAnswer [id=" + m_strId + ", text=" + m_strText + ", choose=" + m_bChoose
				+ ", correct=" + m_bCorrect + ", total=" + total + "]";
	}
}
