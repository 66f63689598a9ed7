package com.gensee.common;

/**
 * SDK-wide settings of the running process (for example "site.id" and "pic.server.address").
 * Nothing in this app sets one, so each read gives the caller's default.
 */
public class RTSharedPref {
	private static RTSharedPref ins;

	public static synchronized RTSharedPref getIns() {
		if (ins == null) {
			ins = new RTSharedPref();
		}
		return ins;
	}

	public int getInt(String key, int def) {
		return def;
	}

	public String getString(String key, String def) {
		return def;
	}
}
