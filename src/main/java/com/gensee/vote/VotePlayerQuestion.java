package com.gensee.vote;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One question of a vote. Type "single" or "multi" is answered by choosing options, type "text"
 * by the text answer.
 */
public class VotePlayerQuestion implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TYPE_SINGLE = "single";
	public static final String TYPE_MULTI = "multi";
	public static final String TYPE_TEXT = "text";

	private String m_strId;
	private String m_strText;
	private String m_strType = TYPE_SINGLE;
	private String m_strAnwser;
	private int total;
	private List<VotePlayerAnswer> m_answers = new ArrayList<VotePlayerAnswer>();

	/**
	 * A text question counts as answered when its answer has non-blank text, any other when at
	 * least one option is chosen.
	 */
	public boolean haveAnswer() {
		if (TYPE_TEXT.equals(m_strType)) {
			return m_strAnwser != null && m_strAnwser.trim().length() > 0;
		}
		for (VotePlayerAnswer answer : m_answers) {
			if (answer != null && answer.isM_bChoose()) {
				return true;
			}
		}
		return false;
	}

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

	public String getM_strType() {
		return m_strType;
	}

	public void setM_strType(String m_strType) {
		this.m_strType = m_strType;
	}

	public String getM_strAnwser() {
		return m_strAnwser;
	}

	public void setM_strAnwser(String m_strAnwser) {
		this.m_strAnwser = m_strAnwser;
	}

	/**
	 * Number of users who answered this question (in a result).
	 */
	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<VotePlayerAnswer> getM_answers() {
		return m_answers;
	}

	public void setM_answers(List<VotePlayerAnswer> m_answers) {
		this.m_answers = m_answers == null ? new ArrayList<VotePlayerAnswer>() : m_answers;
	}

	@Override
	public String toString() {
		return "VotePlayerQuestion [id=" + m_strId + ", text=" + m_strText + ", type=" + m_strType
				+ ", answer=" + m_strAnwser + ", total=" + total + ", answers=" + m_answers + "]";
	}
}
