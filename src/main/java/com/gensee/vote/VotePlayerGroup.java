/*
 * A serializable vote group as sent to the room: id, text, type, flags for forced,
 * result-published and deadline, site and conference ids, and its questions. The two haveAnswer
 * checks walk the questions and ask each one whether it is answered. They differ in whether all
 * questions or just one must be answered, and in how an empty list is treated.
 */
package com.gensee.vote;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A vote (or answer card) as published to the room: its questions and, once results are
 * published, the counts. voteType "publish_card" / "publish_cardresult" marks an answer card.
 */
public class VotePlayerGroup implements Serializable {
	/**
	 * Java serialization checks this number. Changing it breaks reading older serialized groups.
	 */
	private static final long serialVersionUID = 1L;
	private String m_strId;
	private String m_strText;
	private String voteType;
	private boolean m_bForce;
	private boolean m_bPublishResult;
	private boolean m_bDeadline;
	private String siteId;
	private String confId;
	/**
	 * Never null: it starts empty, and the setter turns null into a new empty list.
	 */
	private List<VotePlayerQuestion> m_questions = new ArrayList<VotePlayerQuestion>();

	/**
	 * true when every question is answered (and there is at least one).
	 */
	public boolean haveAllAnswer() {
		// An empty group counts as not fully answered.
		if (m_questions.isEmpty()) {
			return false;
		}
		for (VotePlayerQuestion question : m_questions) {
			// A null question counts as unanswered. For example, questions [answered, null] return
			// false.
			if (question == null || !question.haveAnswer()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * true when at least one question is answered.
	 */
	public boolean haveAnswer() {
		// Null questions are skipped. An empty list returns false.
		for (VotePlayerQuestion question : m_questions) {
			if (question != null && question.haveAnswer()) {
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

	public String getVoteType() {
		return voteType;
	}

	public void setVoteType(String voteType) {
		this.voteType = voteType;
	}

	public boolean isM_bForce() {
		return m_bForce;
	}

	public void setM_bForce(boolean m_bForce) {
		this.m_bForce = m_bForce;
	}

	public boolean isM_bPublishResult() {
		return m_bPublishResult;
	}

	public void setM_bPublishResult(boolean m_bPublishResult) {
		this.m_bPublishResult = m_bPublishResult;
	}

	public boolean isM_bDeadline() {
		return m_bDeadline;
	}

	public void setM_bDeadline(boolean m_bDeadline) {
		this.m_bDeadline = m_bDeadline;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getConfId() {
		return confId;
	}

	public void setConfId(String confId) {
		this.confId = confId;
	}

	/**
	 * Returns the live list, so callers can add questions in place.
	 */
	public List<VotePlayerQuestion> getM_questions() {
		return m_questions;
	}

	public void setM_questions(List<VotePlayerQuestion> m_questions) {
		// Keeps the given list itself rather than a copy.
		this.m_questions = m_questions == null ? new ArrayList<VotePlayerQuestion>() : m_questions;
	}

	@Override
	public String toString() {
		// Includes the questions but not the site or conference ids.
		return "VotePlayerGroup [id=" + m_strId + ", text=" + m_strText + ", type=" + voteType
				+ ", force=" + m_bForce + ", publishResult=" + m_bPublishResult + ", deadline="
				+ m_bDeadline + ", questions=" + m_questions + "]";
	}
}
