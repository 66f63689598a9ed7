package com.gensee.entity;

/**
 * A bottom tab of the portal: its title and the page it opens.
 */
public class TabItem {
	private String text;
	private String url;

	public TabItem(String text, String url) {
		this.text = text;
		this.url = url;
	}

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return "TabItem [text=" + text + ", url=" + url + "]";
	}
}
