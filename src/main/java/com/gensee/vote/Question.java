/*
 * A serializable question of a subjective vote, holding its id, type, content and the answers
 * attached to it. Answers are added one at a time through appendAnswer, and the list is never
 * replaced.
 */
package com.gensee.vote;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Question of a subjective vote with the answers given to it (a null answer means "no answer").
 */
public class Question implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String type;
	private String content;
	/**
	 * Starts empty, so getAnswers never returns null.
	 */
	private List<Answer> answers = new ArrayList<Answer>();

	/**
	 * Appends in arrival order without checking, so a null entry or a duplicate is kept as given.
	 */
	public void appendAnswer(Answer answer) {
		answers.add(answer);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returns the live list, so changes by the caller change this question.
	 */
	public List<Answer> getAnswers() {
		return answers;
	}

	@Override
	public String toString() {
		// Includes each answer through its own toString.
		return "Question [id=" + id + ", type=" + type + ", content=" + content + ", answers=" + answers + "]";
	}
}
