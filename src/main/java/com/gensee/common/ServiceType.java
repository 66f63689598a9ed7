package com.gensee.common;

/**
 * Kind of room. The value is the path segment of the site API ("/webcast/site/..." or
 * "/training/site/...").
 */
public enum ServiceType {
	WEBCAST("webcast"), TRAINING("training");

	private final String value;

	ServiceType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
