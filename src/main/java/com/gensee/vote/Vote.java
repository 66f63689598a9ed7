/*
 * A serializable subjective vote that groups questions under an id, a subject and a time limit.
 * Questions are added in order through appendQuestion, and each question carries its own answers,
 * so a whole vote travels as one object.
 */
package com.gensee.vote;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Subjective vote (picture answer) as published through the event extension. timelimit is the
 * answer time in seconds.
 */
public class Vote implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String subject;
	/**
	 * Stays 0 until set.
	 */
	private int timelimit;
	/**
	 * Starts empty and is only appended to, never replaced.
	 */
	private List<Question> questions = new ArrayList<Question>();

	public void appendQuestion(Question question) {
		questions.add(question);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getTimelimit() {
		return timelimit;
	}

	public void setTimelimit(int timelimit) {
		this.timelimit = timelimit;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<Question> getQuestions() {
		return questions;
	}

	@Override
	public String toString() {
		// Prints the nested questions and their answers as well.
		return "Vote [id=" + id + ", subject=" + subject + ", timelimit=" + timelimit + ", questions=" + questions + "]";
	}
}
