/*
 * Three free-text fields, each with a getter and setter. LoginResEntity extends this class, so a
 * login reply object also carries these texts.
 */
package com.gensee.entity;

import java.io.Serializable;

/**
 * Descriptive information of a live room: schedule, speaker and description texts.
 */
public class LiveInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The texts are stored as given, with no parsing or length limit. Each one stays null until
	 * its setter runs.
	 */
	private String scheduleInfo;
	private String speakerInfo;
	private String description;

	public String getScheduleInfo() {
		return scheduleInfo;
	}

	public void setScheduleInfo(String scheduleInfo) {
		this.scheduleInfo = scheduleInfo;
	}

	public String getSpeakerInfo() {
		return speakerInfo;
	}

	public void setSpeakerInfo(String speakerInfo) {
		this.speakerInfo = speakerInfo;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return "LiveInfo [scheduleInfo=" + scheduleInfo + ", speakerInfo=" + speakerInfo + ", description=" + description + "]";
	}
}
