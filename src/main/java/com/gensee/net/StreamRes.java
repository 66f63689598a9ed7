package com.gensee.net;

import java.io.InputStream;

/**
 * Body stream of an HTTP request; the stream is closed once onRes returns.
 */
public interface StreamRes {
	void onRes(InputStream inputStream) throws Throwable;

	void onConnectError(int code, String msg);
}
