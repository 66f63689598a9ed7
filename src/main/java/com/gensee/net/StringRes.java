package com.gensee.net;

/**
 * Text reply of an HTTP request. Negative error codes are local failures, positive ones HTTP
 * statuses.
 */
public interface StringRes {
	void onRes(String res);

	void onConnectError(int code, String msg);
}
