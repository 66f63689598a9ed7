/*
 * Mutable holder of one question and its answer, with no logic beyond getters, setters and
 * toString. Every field stays at its Java default until set, except readFlag.
 */
package com.gensee.entity.qa;

/**
 * A question of the room with its answer. Question timestamp in seconds, the message timestamp
 * and answer timestamp in milliseconds. readFlag 1 = unread, 0 = read.
 */
public class RtQaMsg {
	private String questId;
	private String question;
	private long questOwnerId;
	private String questOwnerName;
	/**
	 * Compare this with timestamp or answerTimestamp only after multiplying it by 1000: for
	 * example, 60 here matches 60000 there.
	 */
	private long questTimgstamp;
	/**
	 * The message time in milliseconds, separate from the question's own time above.
	 */
	private long timestamp;
	private String answer;
	/**
	 * Identifies the answer separately from questId; an unanswered question leaves this field,
	 * answer, answerOwner and answerTimestamp at null or 0.
	 */
	private String answerId;
	private String answerOwner;
	private long answerTimestamp;
	/**
	 * Starts at 1, so a newly built message counts as unread until setReadFlag(0) is called.
	 */
	private int readFlag = 1;

	public String getQuestId() {
		return questId;
	}

	public void setQuestId(String questId) {
		this.questId = questId;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public long getQuestOwnerId() {
		return questOwnerId;
	}

	public void setQuestOwnerId(long questOwnerId) {
		this.questOwnerId = questOwnerId;
	}

	public String getQuestOwnerName() {
		return questOwnerName;
	}

	public void setQuestOwnerName(String questOwnerName) {
		this.questOwnerName = questOwnerName;
	}

	public long getQuestTimgstamp() {
		return questTimgstamp;
	}

	public void setQuestTimgstamp(long questTimgstamp) {
		this.questTimgstamp = questTimgstamp;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getAnswerId() {
		return answerId;
	}

	public void setAnswerId(String answerId) {
		this.answerId = answerId;
	}

	public String getAnswerOwner() {
		return answerOwner;
	}

	public void setAnswerOwner(String answerOwner) {
		this.answerOwner = answerOwner;
	}

	public long getAnswerTimestamp() {
		return answerTimestamp;
	}

	public void setAnswerTimestamp(long answerTimestamp) {
		this.answerTimestamp = answerTimestamp;
	}

	public int getReadFlag() {
		return readFlag;
	}

	public void setReadFlag(int readFlag) {
		this.readFlag = readFlag;
	}

	/**
	 * Leaves out questTimgstamp, answerId and answerTimestamp, so logs show only the message
	 * timestamp.
	 */
	@Override
	public String toString() {
		return "RtQaMsg [questId=" + questId + ", question=" + question + ", questOwnerId=" + questOwnerId
				+ ", questOwnerName=" + questOwnerName + ", timestamp=" + timestamp + ", answer=" + answer
				+ ", answerOwner=" + answerOwner + ", readFlag=" + readFlag + "]";
	}
}
