package com.gensee.common;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK-wide settings kept in memory for the running process (for example "site.id" and
 * "pic.server.address"). A key that was never put gives the caller's default.
 */
public class RTSharedPref {
	private static RTSharedPref ins;
	private final Map<String, Object> values = new HashMap<String, Object>();

	public static synchronized RTSharedPref getIns() {
		if (ins == null) {
			ins = new RTSharedPref();
		}
		return ins;
	}

	public synchronized void putInt(String key, int value) {
		values.put(key, value);
	}

	public synchronized void putString(String key, String value) {
		values.put(key, value);
	}

	public synchronized int getInt(String key, int def) {
		Object value = values.get(key);
		return value instanceof Integer ? (Integer) value : def;
	}

	public synchronized String getString(String key, String def) {
		Object value = values.get(key);
		return value instanceof String ? (String) value : def;
	}
}
