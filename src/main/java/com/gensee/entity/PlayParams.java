package com.gensee.entity;

/**
 * Join parameters of the app: the InitParam plus the play type, "live" or "vod".
 */
public class PlayParams extends InitParam {
	private static final long serialVersionUID = 1L;
	private String play_type;

	public String getPlay_type() {
		return play_type;
	}

	public void setPlay_type(String play_type) {
		this.play_type = play_type;
	}

	@Override
	public String toString() {
		return "PlayParams [play_type=" + play_type + ", " + super.toString() + "]";
	}
}
